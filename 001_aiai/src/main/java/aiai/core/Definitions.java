package aiai.core;

import java.text.DecimalFormat;

public final class Definitions {

    /** Official name of this program */
    public static final String PROGRAM_NAME = "Ai Ai";

    /** Version of this program */
    public static final String PROGRAM_VERSION = "6.1.0";

    /** Empty or off constant */
    public static final int OFF = -1;

    /** Empty cell constant */
    public static final int EMPTY = 0;

    /** The golden ratio */
    public static double PHI = (1.0 + Math.sqrt(5.0)) / 2.0;

    /**
     * DecimalFormat is not thread-safe, so callers sharing these instances across threads must
     * synchronise.
     */
    public static final DecimalFormat twodp = new DecimalFormat("#0.00");
    public static final DecimalFormat nodp = new DecimalFormat("#0");
    public static final DecimalFormat twoDigits = new DecimalFormat("#00");

    /** A human player's name */
    public static final String HUMAN_DESCRIPTOR = "Human";


    /** MGS File save extension */
    public static final String FILE_EXTENSION_POSITION = "mgs";

    /** MGS File save suffix */
    public static final String SAVE_GAME_FILE_SUFFIX = "." + FILE_EXTENSION_POSITION;

    /** Derived from the file-extension for consistency */
    public static final String BASE_SAVE_GAME_FOLDER = FILE_EXTENSION_POSITION + "/";

    /** Image save extension */
    public static final String FILE_EXTENSION_IMAGE = "png";

    /** MGL File save extension */
    public static final String FILE_EXTENSION_GAME = "mgl";

    /** MGC File save extension */
    public static final String FILE_EXTENSION_CONFIG = "mgc";

    /**
     * Utility functions to format time measurements
     * @param ms milliseconds
     * @return a string containing the formatted time
     */
    public static final String formatMs(final long ms) {
        // Below one second the value prints as whole milliseconds, e.g. 999 gives "999ms".
        if (ms < 1000) {
            return ms + "ms";
        } else if (ms < 60000) {
            return twodp.format(ms / 1000.0) + "s";
        } else if (ms < 60000 * 60) {
            // Under an hour, minutes come first and the seconds remainder follows, e.g. 61500
            // gives "1m1.50s".
            return ms / 60000 + "m" + twodp.format((ms % 60000) / 1000.0) + "s";
        } else {
            // From an hour up, hours, minutes and seconds are split apart, e.g. 3723000 gives
            // "1h2m3.00s".
            return ms / (60000 * 60) + "h" + (ms % (60000 * 60)) / 60000 + "m" + twodp.format((ms % 60000) / 1000.0) + "s";
        }
    }

    /** Alpha - beta constants */
    public static final String ALPHA_BETA = "\u03B1\u03B2";

    /** Root 2 */
    public static final double ROOT_2 = Math.sqrt(2.0);

    /** Plus or minus */
    public static final String PLUS_MINUS = "\u00B1";

    /** Infinity (in 'unicode' */
    public static final String INFINITY = "\u221e";

    /** Unicode for a tick */
    public static final String TICK = "\u2713";

    /** Unicode for a cross */
    public static final String CROSS = "\u2717";

    /** Unicode for half */
    public static final String HALF = "\u00BD";

    /** A practical maximum number of options for a single choice */
    public static final int MAX_OPTIONS = 16;
}
