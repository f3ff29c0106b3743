/*
 * Pairs a name with an int vector passed as varargs and stored as given.
 */
package aiai.core.world.topology;

public class Direction
{
    public final String name;
    public final int[] vector;

    public Direction(String newName, int... newVector)
    {
        this.name = newName;
        this.vector = newVector;
    }
}
