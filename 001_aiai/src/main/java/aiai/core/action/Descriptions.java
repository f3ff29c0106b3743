package aiai.core.action;

/**
 * Constants for Aiai Metagames
 */
public class Descriptions {

    /**
     * These separators are combined into move notation strings, so changing them changes how every
     * move displays.
     */
    public static final String SWAP_SEPARATOR = "<->";
    public static final String CAPTURE_INDICATOR = "x";
    public static final String TRANSLATE_SEPARATOR = "-";

    //private constructor to prevent instantiation of this class
    private Descriptions() {
    }
}
