/*
 * Menu option, given the W key code for its base class and always-available access, that opens the
 * project web page in the system's default browser.
 */
package aiai.gui.menus.optionprovider.info;

import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URI;

public class VisitSiteOption extends CommonOptionProvider {

	private static final long serialVersionUID = -5262773370560500356L;
	private static final String ACTION_NAME = "Visit Ai Ai Web Site...";

	public VisitSiteOption() {
		super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_W, null, OptionAccessType.ALWAYS);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any failure, such as a platform without Desktop browse support or a malformed URI, is
		// printed instead of propagated, so the menu action returns normally.
		try {
			String url = "http://www.project-site.example/index.php/aiai-home/aiai/";
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
