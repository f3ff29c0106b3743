package aiai.gui.menus.optionprovider;

import aiai.gui.utility.Managed;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Callers use the return value of addToMenu to decide whether a group gets a separator.
 */
public interface OptionProvider extends Action, Managed {

    /**
     * Add self to menu, if permitted.
     *
     * @param menu The menu to add the option to
     * @return True if added to menu, false if blocked
     */
    boolean addToMenu(JMenu menu);

}
