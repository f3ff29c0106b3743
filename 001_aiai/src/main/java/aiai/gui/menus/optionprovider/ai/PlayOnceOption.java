/*
 * Menu option, always accessible with mnemonic O and the move-once accelerator, that asks the AI
 * to make one move by calling Listeners.doMoveOnce.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Listeners;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class PlayOnceOption extends CommonOptionProvider {
    private static final long serialVersionUID = 7207201962216635821L;

    public PlayOnceOption() {
        super("Move Once", null, "AI makes a single move", KeyEvent.VK_O,  Accelerators.MOVE_ONCE,  OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All of the work is delegated, and this class keeps no state of its own.
        Listeners.doMoveOnce();
    }

}
