/*
 * Lets the user edit the current game's parameters, then hands the same wrapper back to the
 * display controller and refreshes the view and domain. The option is enabled only for
 * parameterised games while no actor is busy, and it stores its menu item in Context.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.gui.actor.ActorManager;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.JMenu;

public class SetGameParameters extends CommonOptionProvider {
	private static final String ACTION_NAME = "Game Parameters...";
	private static final long serialVersionUID = 4105862157700691940L;
	public SetGameParameters() {
		super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_P, Accelerators.GAME_PARAMETERS, OptionAccessType.ALWAYS);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		DomainWrapper dw = Context.getDomainWrapper();
		try {
			dw.updateParameters();
			// Passes the updated wrapper back to the display controller once the parameters have
			// been changed.
			DisplayController.setDomainWrapper(dw);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		// Runs after the update succeeds or fails, with a status message that names the game.
		DisplayController.refreshViewAndDomain(dw.domain().name() + " - parameters updated");
	}
	@Override
	public void identityChange() {
		// The option is enabled only when the access level allows it, no actor is busy, and the
		// current game is parameterised.
		setEnabled( accessLevel.isAccessible()  && !ActorManager.isBusy() && Context.getDomainWrapper().isParameterised() );
	}

	/** Registers the menu item, which is updated when the game changes */
	@Override
	public boolean addToMenu(JMenu menu) {
		if (!super.addToMenu(menu)) return false;
		// Uses the same last-item pattern as the board size option, with the key
		// menuItemBoardParams.
		Context.put("menuItemBoardParams", menu.getItem(menu.getItemCount() - 1));
		return true;
	}
}
