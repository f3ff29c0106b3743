/*
 * Menu option, always accessible with mnemonic H and the play-all accelerator, that makes every
 * player human through Listeners.doChooseSides.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Listeners;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class HumansOnlyOption extends CommonOptionProvider {
    private static final long serialVersionUID = 5727412535400586883L;

    public HumansOnlyOption() {
        super("Player vs Player (no AIs)", null, "Set all players to Human", KeyEvent.VK_H, Accelerators.PLAY_ALL, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes -1, where AiOnlyOption passes 0 to the same call.
        Listeners.doChooseSides(-1);
    }
}
