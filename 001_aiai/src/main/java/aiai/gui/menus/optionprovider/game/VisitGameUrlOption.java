/*
 * Menu action that opens the game's own web site in the desktop browser, using the "url" string
 * under the config's "detail" entry. It also registers its menu item in Context under "gameUrl".
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URI;
import javax.swing.JMenu;

public class VisitGameUrlOption extends CommonOptionProvider {

	private static final long serialVersionUID = -2470542903659718266L;
	private static final String ACTION_NAME = "Visit Game Web Site...";
	  public VisitGameUrlOption() {
	    super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_G, null, OptionAccessType.ALWAYS);
	  }


		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				Object detail = JSONUtilities.valueForKey(Context.getDomainWrapper().domConfig(), "detail");
				// The empty default makes a missing URL a silent no-op; a bad URI or a missing
				// browser throws, and the exception is only printed.
				String url = JSONUtilities.findString(detail, "url", "");
				if(!url.isEmpty()) Desktop.getDesktop().browse(new URI(url));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

    /** Registers the menu item, which is updated when the game changes */
    @Override
    public boolean addToMenu(JMenu menu) {
        if (!super.addToMenu(menu)) return false;
        // Relies on super.addToMenu having appended this action's item as the menu's last one;
        // when the superclass returns false, nothing is stored.
        Context.put("gameUrl", menu.getItem(menu.getItemCount() - 1));
        return true;
    }
}
