/*
 * Holds one board cell's id, label, neighbour ids, regions, grid and world positions, dead flag
 * and line lengths; isAt matches grid coordinates.
 */
package aiai.core.world.topology;

public class Cell
{
    public final int cellId;
    public final String label;
    public final int[] nbors;
    public final Region[] regions;
    public final int[] gridPos;
    public final double[] worldPos;
    public final boolean isDead;
    public final int[] maxLineLengths;

    /**
     * The arrays are stored as passed and are not copied, so later changes the caller makes to
     * them show through this cell.
     */
    public Cell(int cellId, String label, int[] nbors, Region[] regions,
            int[] gridPos, double[] worldPos, boolean isDead, int[] maxLineLengths)
    {
        this.cellId = cellId;
        this.label = label;
        this.nbors = nbors;
        this.regions = regions;
        this.gridPos = gridPos;
        this.worldPos = worldPos;
        this.isDead = isDead;
        this.maxLineLengths = maxLineLengths;
    }

    /**
     * A match needs equal counts and equal values, e.g. gridPos {2,3} matches isAt(2,3) but not
     * isAt(2) or isAt(3,2).
     */
    public boolean isAt(int... pos)
    {
        if (pos.length != this.gridPos.length) return false;

        for (int i = 0; i < pos.length; i++)
        {
            if (pos[i] != this.gridPos[i]) return false;
        }

        return true;
    }
}
