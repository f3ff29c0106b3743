/*
 * Starts a new game from a setup dialog in which two navia and two armies are chosen. A helper
 * turns the four choices into a game definition map, which becomes the active domain before the
 * board is redrawn.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.DisplayController;
import aiai.analysis.game.naviadratp.NaviaDratpHelper;
import aiai.core.domain.DomainWrapper;
import aiai.gui.DomainView;
import aiai.gui.dialogue.NaviaDratpArmySelection;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.util.Map;

public class NaviaDratpGameOption extends CommonOptionProvider {
	private static final long serialVersionUID = -9198241939923389189L;
	private static final String ACTION_NAME = "Start Navia Dratp game...";
	public NaviaDratpGameOption() {
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
	}
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			NaviaDratpArmySelection dlg = new NaviaDratpArmySelection();
			dlg.setVisible(true);
			if (dlg.userCancelled) return;
			Map<String,Object> def = NaviaDratpHelper.getGameConf(dlg.navia1, dlg.navia2, dlg.army1, dlg.army2);
			DomainWrapper dw = new DomainWrapper(def, false);
			// The new wrapper is installed first, so the forced redraw and the refresh that follow
			// draw the new game rather than the old one.
			DisplayController.changeDomainWrapper(dw);
			DomainView dv = (DomainView) Context.get("domainView");
			dv.forceRedraw();
			DisplayController.refreshView(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs even when building the game threw, but a cancelled dialog returns before it is
		// reached.
		DisplayController.refreshViewAndDomain(null);
	}
}
