/*
 * Opens an OpeningTreeDialogue over the current domain and the opening table held in Context. It
 * does so only when the domain's configuration does not turn off useGuctHashing.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.OpeningTreeDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import search.book.openings.OpeningTable;

@SuppressWarnings("unused")
public class BrowseOpeningsOption extends CommonOptionProvider
{
	private static final long serialVersionUID = -2633739181165825082L;
	private static final String ACTION_NAME = "Browse and generate openings...";
	
	public BrowseOpeningsOption()
	{
		super(ACTION_NAME, null,
			ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}
	
	public void actionPerformed(final ActionEvent e)
	{
		try 
		{
			DomainWrapper dw = Context.getDomainWrapper();
			// useGuctHashing counts as true when it is absent, so only an explicit false in the
			// domain config blocks the browser; the user is told why and nothing opens.
			if (!JSONUtilities.findBoolean(dw.domConfig(), "useGuctHashing", true))
			{
				JOptionPane.showMessageDialog((Component)Context.get("mainWindow"), "Hashing disabled for this game, no openings available.");
				return;
			}
			
			OpeningTable table = Context.getOpenings();
			// A null table from Context means no dialog and no message.
			if (table != null)
			{
				JDialog d = new OpeningTreeDialogue(dw, table);
				d.setVisible(true);
			}
		
		} 
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
