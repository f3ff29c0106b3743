/*
 * A named set of cell ids that grows one id at a time: add copies the ids into an array one slot
 * longer, and contains scans them in order.
 */
package aiai.core.world.topology;

import java.lang.reflect.Array;

public class Region
{
    /**
     * Stays null until the first add when the region was built from a name alone; the field is
     * public and mutable, so callers can also replace it.
     */
    public int[] cellIds;
    public final String name;

    public Region(String newName)
    {
        this.cellIds = null;
        this.name = newName;
    }

    public Region(String newName, int[] newCellIds)
    {
        this.name = newName;
        this.cellIds = newCellIds;
    }

    /**
     * Duplicates are kept: adding 5 twice to {3} gives {3,5,5}. Each add copies the whole array,
     * so n adds cost quadratic time.
     */
    public void add(int cellId)
    {
        if (this.cellIds == null)
        {
            this.cellIds = new int[1];
            this.cellIds[0] = cellId;
        }
        else
        {
            int i = this.cellIds.length;
            this.cellIds = (int[])ResizeArray(this.cellIds, i + 1);
            this.cellIds[i] = cellId;
        }
    }

    public boolean contains(int cellId)
    {
        // a region without cells yet contains nothing
        if (this.cellIds == null) return false;

        for (int i : this.cellIds)
        {
            if (i == cellId) return true;
        }
        return false;
    }

    /**
     * Reflective copy that works for any array type; a smaller newSize truncates, and the length
     * check skips arraycopy when there is nothing to copy.
     */
    private static Object ResizeArray(Object oldArray, int newSize)
    {
        int oldSize = Array.getLength(oldArray);
        Class<?> elementType = oldArray.getClass().getComponentType();
        Object newArray = Array.newInstance(elementType, newSize);
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0) System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
        return newArray;
    }
}
