package game.asmv;

import java.awt.Color;

/**
 * Each index is the integer stored in the game logic. lookup maps it back to the enum constant.
 */
public enum DiscColours
{
    // Three integer colours plus a colourless null and a dead colour
    NULL("x", -2, Color.LIGHT_GRAY),
    DEAD("x", -1, Color.DARK_GRAY),
    RED("R", 1, new Color(240, 0, 0, 255)),
    YELLOW("Y", 2, new Color(220, 220, 0, 255)),
    BLUE("B", 3, new Color(0, 0, 255, 255));

    /**
     * Private constructor for enum
     *
     * @param shortName The name for notation purposes
     * @param pieceId   the piece's ID.
     * @param rgb       Its colour on screen
     */
    private DiscColours(final String shortName, final int pieceId, final Color rgb)
    {
        this.shortName = shortName;
        this.index = pieceId;
        this.rgb = rgb;
    }

    /**
     * Look up an integer to find the corresponding disc colour element
     *
     * @param n The integer value to be looked up
     * @return The DiscColours enum element corresponding to the integer
     */
    public static DiscColours lookup(final int n)
    {
        switch (n)
        {
            // Any value other than -2, -1, 1, 2 or 3 also gives NULL, so a bad colour never throws
            // here.
            case -2: return NULL;
            case -1: return DEAD;
            case 1: return RED;
            case 2: return YELLOW;
            case 3: return BLUE;
            default: return NULL;
        }
    }

    /**
     * Short, ascii name for algebraic notation purposes
     */
    final String shortName;

    /**
     * What disc colour it is in the logic
     */
    final int index;

    /**
     * Its colour on screen
     */
    final Color rgb;
}
