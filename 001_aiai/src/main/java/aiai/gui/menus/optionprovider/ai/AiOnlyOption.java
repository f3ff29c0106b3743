/*
 * Menu option, always accessible with mnemonic A and the play-none accelerator, that sets every
 * player to an AI through Listeners.doChooseSides.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Listeners;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class AiOnlyOption extends CommonOptionProvider {
    private static final long serialVersionUID = 5661567648728713918L;

    public AiOnlyOption() {
        super("Ai vs Ai (no Humans)", null, "Set all players to AIs", KeyEvent.VK_A, Accelerators.PLAY_NONE, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes 0, where HumansOnlyOption passes -1 to the same call.
        Listeners.doChooseSides(0);
    }
}
