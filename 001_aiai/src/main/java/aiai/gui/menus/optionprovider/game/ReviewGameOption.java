/*
 * Opens a review dialog on the current game wrapper, with V as the mnemonic and the review
 * accelerator. Any exception while building or showing the dialog is printed rather than passed
 * back to the menu.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.ReviewGame;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class ReviewGameOption extends CommonOptionProvider {
	private static final String ACTION_NAME = "Review...";
	private static final long serialVersionUID = 2369174283377973731L;
	public ReviewGameOption() {
		super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_V, Accelerators.REVIEW_GAME, OptionAccessType.ALWAYS);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			DomainWrapper dw = Context.getDomainWrapper();
			// The dialog receives the wrapper held in Context itself, not a copy made here.
			ReviewGame viewer = new ReviewGame(dw);
			viewer.setVisible(true);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
