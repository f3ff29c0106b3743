/*
 * Lets a game developer choose a new board size from a fixed list, applies it to the current game
 * and refreshes the view. It also stores its menu item in Context.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JMenu;

public class SetBoardSizeOption extends CommonOptionProvider {
	private static final String ACTION_NAME = "Board Size...";
	private static final long serialVersionUID = 418476376271527508L;
	public SetBoardSizeOption() {
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}
	@Override
	public void actionPerformed(final ActionEvent e) {
		DomainWrapper dw = Context.getDomainWrapper();
		int size = dw.boardSize();
		// A game that reports a size of zero or less gets no dialog, so the option does nothing
		// for it.
		if (size>0) {
			int minSize=2;
			int maxSize=26;
			// Holds one entry per size from 2 to 26 inclusive, which is 26 - 2 + 1 = 25 strings,
			// and prompts[0] = "2" is the preselected value.
			String [] prompts = new String[maxSize-minSize+1];
			for (int i=minSize; i<=maxSize; i++) {
				prompts[i-minSize] = ""+i;
			}
			String s = (String)JOptionPane.showInputDialog(null,
					"<HTML><BODY>"
							+"WARNING: Not all games support this option.<BR>"
							+"There may be unexpected side effects on non-standard board sizes."
							+"</BODY></HTML>",
					"Select size", JOptionPane.PLAIN_MESSAGE, null, prompts, prompts[0]);
			// showInputDialog returns null on cancel, and the size is then left unchanged.
			if (s!=null) {
				// s is always one of the prompt strings, so it parses to an integer from 2 to 26.
				int newSize = Integer.valueOf(s);
				System.out.println("Was " + size + " now " + newSize);
				try {
					dw.setBoardSize(newSize);
					DisplayController.refreshView(dw.domain().name() + " - board size now " + newSize);
					DisplayController.enableDisableControls();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Runs whether or not setBoardSize threw, so the view and domain are refreshed in
				// both cases.
				DisplayController.refreshViewAndDomain(dw.domain().name() + " - board size now " + newSize);
			}
		}
	}

	/** Registers the menu item, which is updated when the game changes */
	@Override
	public boolean addToMenu(JMenu menu) {
		if (!super.addToMenu(menu)) return false;
		// Stores the menu's last item, taken right after the superclass call, under the key
		// menuItemBoardSize. When the superclass returns false this step is skipped and false is
		// passed back.
		Context.put("menuItemBoardSize", menu.getItem(menu.getItemCount() - 1));
		return true;
	}
}
