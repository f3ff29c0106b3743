package aiai.core.action;

/**
 * Styles in which actions can be displayed
 */
public enum ActionDisplayStyle {

    /**
     * Each flag can be read on its own, so a check for dashing also matches DASHED_COLOURED.
     */
    DEFAULT(false, false),  // No styles provided
    DASHED(true, false),  // Dashed lines
    COLOURED(false, true),  // Coloured
    DASHED_COLOURED(true, true);  // Both

    public final boolean isDashed, isColoured;

    ActionDisplayStyle(final boolean isDashed, final boolean isColoured) {
        this.isDashed = isDashed;
        this.isColoured = isColoured;
    }
}
