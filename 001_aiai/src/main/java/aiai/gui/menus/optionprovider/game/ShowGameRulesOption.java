/*
 * Shows the current game's metadata as HTML in a rules dialog and also prints that HTML to
 * standard output.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.RulesDlg;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class ShowGameRulesOption extends CommonOptionProvider {
	private static final String ACTION_NAME = "Rules...";
	private static final long serialVersionUID = 1841827588773155576L;
	public ShowGameRulesOption() {
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			DomainWrapper dw = Context.getDomainWrapper();
			// The HTML is built once and used both for the console echo and for the dialog.
			String thisShouldWrap = dw.metadataAsHtml(600,true);
			System.out.println(thisShouldWrap);
			RulesDlg dlg = new RulesDlg(thisShouldWrap);
			dlg.setVisible(true);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
