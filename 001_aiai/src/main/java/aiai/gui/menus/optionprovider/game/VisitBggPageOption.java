/*
 * Menu action that opens the current game's BoardGameGeek page in the desktop browser. It reads
 * the "bgg_url" string from the "detail" entry of the game config, and registers its menu item in
 * Context under "bggUrl".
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

public class VisitBggPageOption extends CommonOptionProvider {
	
	private static final long serialVersionUID = 2028198964899117020L;
	private static final String ACTION_NAME = "BoardGameGeek entry...";
	  public VisitBggPageOption() {
	    super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_B, null, OptionAccessType.ALWAYS);
	  }


		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				Object detail = JSONUtilities.valueForKey(Context.getDomainWrapper().domConfig(), "detail");
				// With the empty default, a missing URL opens nothing; a malformed URI or an
				// unsupported Desktop throws into the catch, where it is only printed.
				String bggurl = JSONUtilities.findString(detail, "bgg_url", "");
				if(!bggurl.isEmpty()) Desktop.getDesktop().browse(new URI(bggurl));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

    /** Registers the menu item, which is updated when the game changes */
    @Override
    public boolean addToMenu(JMenu menu) {
        if (!super.addToMenu(menu)) return false;
        // Takes the menu's last item, relying on super.addToMenu having just appended this
        // action's item; if the superclass declines, nothing is registered.
        Context.put("bggUrl", menu.getItem(menu.getItemCount() - 1));
        return true;
    }
}
