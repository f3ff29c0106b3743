package game.cooperj.homeworlds;

public class Constants {
    /** Colours: red captures, yellow moves, green builds, blue trades */
    public static final int RED = 0, YELLOW = 1, GREEN = 2, BLUE = 3;
    /**
     * Indexed by the colour constants above.
     */
    public static final String[] COLOURNAMES = { "red", "yellow", "green", "blue" };
    /**
     * Indexed by piece type: 0 star, 1 ship.
     */
    public static final String[] TYPENAMES = { "star", "ship" };
    /** Copies of each colour and size in the bank */
    public static final int COPIES = 3;
}
