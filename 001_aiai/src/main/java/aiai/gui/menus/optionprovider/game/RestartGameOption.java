/*
 * A menu action named Restart, with R as its mnemonic and the restart accelerator, which passes
 * the work to the shared restart handler and is registered with ALWAYS access.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Listeners;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class RestartGameOption extends CommonOptionProvider {
	private static final String ACTION_NAME = "Restart";
	private static final long serialVersionUID = 6001081137678323871L;
	public RestartGameOption() {
		// VK_R goes in the fourth argument, where options without a key pass -1.
		super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_R, Accelerators.RESTART_GAME, OptionAccessType.ALWAYS);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		Listeners.doRestart();
	}
}
