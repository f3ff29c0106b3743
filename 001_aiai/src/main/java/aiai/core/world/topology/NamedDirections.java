/*
 * Pairs a set name with an int array of directions; the string constants give fixed set names.
 */
package aiai.core.world.topology;

public class NamedDirections
{
    /**
     * Each value is its constant's suffix in camel case, e.g. DIRNS_NOT_ORTHOGONAL is
     * "notOrthogonal", so names compared against these must use that exact spelling.
     */
    public static final String DIRNS_ORTHOGONAL = "orthogonal";
    public static final String DIRNS_NOT_ORTHOGONAL = "notOrthogonal";
    public static final String DIRNS_DIAGONAL = "diagonal";
    public static final String DIRNS_NOT_DIAGONAL = "notDiagonal";
    public static final String DIRNS_KNIGHT = "knight";
    public static final String DIRNS_ALL = "all";

    public static final String DIRNS_SUPPORTED = "supported";
    public static final String DIRNS_SUPPORTING = "supporting";
    public static final String DIRNS_BOTTOM = "bottom";
    public static final String DIRNS_TOP = "top";
    public static final String DIRNS_LEFT = "left";
    public static final String DIRNS_RIGHT = "right";
    public static final String DIRNS_FLAT = "flat";

    /**
     * Both fields are final, but whoever holds the directions array can still change its elements.
     */
    public final String name;
    public final int[] directions;

    public NamedDirections(String newName, int[] newDirections)
    {
        this.name = newName;
        this.directions = newDirections;
    }
}
