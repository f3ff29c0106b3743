package game.st.four;

/**
 * Definitions shared across the components of the Four game pieces.
 *
 */
public final class Constants {

    private Constants() {
    }

    // Piece descriptors
    /**
     * Plain dot
     */
    public static final int I_DOT = 0;
    /**
     * line index
     */
    public static final int I_LINE = 1;
    /**
     * El index
     */
    public static final int I_EL = 2;
    /**
     * Box index
     */
    public static final int I_BOX = 3;
    /**
     * Bit for dot
     */
    public static final int DOT = 1 << I_DOT;
    /**
     * Bit for line
     */
    public static final int LINE = 1 << I_LINE;
    /**
     * Bit for El
     */
    public static final int EL = 1 << I_EL;
    /**
     * Bit for box
     */
    public static final int BOX = 1 << I_BOX;
    /**
     * Bit for blue
     */
    public static final int BLUE = 1 << (I_DOT + 4);
    /**
     * Bit for green
     */
    public static final int GREEN = 1 << (I_LINE + 4);
    /**
     * Bit for red
     */
    public static final int RED = 1 << (I_EL + 4);
    /**
     * Bit for yellow
     */
    public static final int YELLOW = 1 << (I_BOX + 4);
    /**
     * No direction
     */
    public static final int NO_DIRECTION = -1;

    // Board dimensions and topology
    public static final int WIDTH = 16 + 1;
    public static final int HEIGHT = 16 + 1;
    public static final int DISPLAY_WIDTH = 20;
    public static final int DISPLAY_HEIGHT = 14;
    public static final int TRANSLUCENCY = 150;

    // directions 
    /**
     * NW
     */
    public static final int I_NW = 0;
    /**
     * North
     */
    public static final int I_NORTH = 1;
    /**
     * NE
     */
    public static final int I_NE = 2;
    /**
     * East
     */
    public static final int I_EAST = 3;
    /**
     * SE
     */
    public static final int I_SE = 4;
    /**
     * South
     */
    public static final int I_SOUTH = 5;
    /**
     * SW
     */
    public static final int I_SW = 6;
    /**
     * West
     */
    public static final int I_WEST = 7;

    
    /**
     * Conversion from x-y coords to cell index.
     * @param x x-coord
     * @param y y-coord
     * @return cell index
     */
    public static final int XYtoCell(int x, int y) {
        // Row-major index with no bounds check, e.g. (2,3) gives 3*17+2 = 53.
        return y * WIDTH + x;
    }

    /**
     * Orthogonal directions only.
     */
    public static final int ORTH_DIRNS[] = new int[] { I_NORTH, I_EAST, I_SOUTH, I_WEST };

    // preconditions for movement - used for answers below
    /**
     * In-bounds.
     */
    public static final int I_IN_BOUNDS = 9;
    /**
     * Empty.
     */
    public static final int I_EMPTY = 10;
    /**
     * Not anchored.
     */
    public static final int I_NOT_ANCHORED = 11;

    // answers
    /**
     * In bounds.
     */
    public static final int F_IN_BOUNDS = 1 << I_IN_BOUNDS;
    /**
     * Empty
     */
    public static final int F_EMPTY = 1 << I_EMPTY;
    /**
     * Legal
     */
    public static final int F_LEGAL = F_EMPTY | F_IN_BOUNDS;
    /**
     * Not anchored
     */
    public static final int F_NOT_ANCHORED = 1 << I_NOT_ANCHORED;
    
    /**
     * Table of strings for game piece colours.
     */
    public static final String[] COLOURS = new String[] {"B", "G", "R", "Y"};
    
    /**
     * Table of strings for game piece counts.
     */
    public static final String[] SIZE = new String[] {"1", "2", "3", "4"};

}
