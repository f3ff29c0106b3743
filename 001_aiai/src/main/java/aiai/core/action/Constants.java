package aiai.core.action;

/**
 * Generic constants for use in AI Action definitions
 */
public class Constants {

    /**
     * One shared zero-length array; having no elements, it cannot be changed through this
     * reference.
     */
    public static final int [] EMPTY = new int[0];

    public static final int OFF = -1;
    /**
     * These priorities run on a different scale from those in ActionInstance, where normal is 10,
     * not 5.
     */
    public static final int HIGH_PRIORITY = 1;
    public static final int STANDARD_PRIORITY = 5;
    public static final int LOW_PRIORITY = 10;

    public static final String PASS_DESCRIPTION = "Pass";
    public static final String NEXT_DESCRIPTION = "Next";
    public static final String SWAP_DESCRIPTION = "Swap";

    //private constructor to prevent instantiation of this class
    private Constants() {
    }
}
