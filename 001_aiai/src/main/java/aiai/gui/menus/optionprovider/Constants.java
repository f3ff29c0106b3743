/*
 * Named boolean flags for readability: default on/off state and whether a change needs
 * re-rendering.
 */
package aiai.gui.menus.optionprovider;

public final class Constants {
    public static final boolean DEFAULT_ON = true;
    public static final boolean DEFAULT_OFF = false;
    public static final boolean RERENDER_REQUIRED = true;
    public static final boolean NO_RERENDER = false;
}
