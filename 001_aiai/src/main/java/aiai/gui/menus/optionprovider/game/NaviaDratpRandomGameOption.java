/*
 * Starts a randomly generated game. A dialog collects a uniqueness selection and the values ll and
 * ul, a helper builds the game definition map from them, and that map becomes the active domain
 * before the board is redrawn.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.DisplayController;
import aiai.analysis.game.naviadratp.NaviaDratpHelper;
import aiai.core.domain.DomainWrapper;
import aiai.gui.DomainView;
import aiai.gui.dialogue.NaviaDratpRandomArmySelection;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.util.Map;

public class NaviaDratpRandomGameOption extends CommonOptionProvider {
	private static final String ACTION_NAME = "Start Navia Dratp random game...";
	private static final long serialVersionUID = -5141585375824768100L;
	public NaviaDratpRandomGameOption() {
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
	}
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			NaviaDratpRandomArmySelection dlg = new NaviaDratpRandomArmySelection();
			dlg.setVisible(true);
			// Cancelling returns before any domain change and also skips the refreshViewAndDomain
			// call at the end.
			if (dlg.userCancelled) return;
			Map<String,Object> def = NaviaDratpHelper.getRandomGameConf(dlg.uniquenessSel, dlg.ll, dlg.ul);
			DomainWrapper dw = new DomainWrapper(def, false);
			// The wrapper is installed before the redraw so that the view draws the new game.
			DisplayController.changeDomainWrapper(dw);
			DomainView dv = (DomainView) Context.get("domainView");
			dv.forceRedraw();
			DisplayController.refreshView(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached after both success and a caught failure.
		DisplayController.refreshViewAndDomain(null);
	}
}
