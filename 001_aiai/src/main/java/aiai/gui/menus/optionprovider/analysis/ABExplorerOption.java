/*
 * Opens an ABExplorer dialog over the domain wrapper currently held in Context when the menu
 * option fires. Any failure is printed rather than thrown back to the caller.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.ABExplorer;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

@SuppressWarnings("unused")
public class ABExplorerOption extends CommonOptionProvider
{
	private static final long serialVersionUID = -6406478076984426442L;
	private static final String ACTION_NAME = "Debug AB Search...";
	
	public ABExplorerOption()
	{
		// The action name doubles as the second text argument, and the option belongs to the
		// AI_DEV access type.
		super(ACTION_NAME, null,
			ACTION_NAME, -1, null, OptionAccessType.AI_DEV);
	}
	
	public void actionPerformed(final ActionEvent e)
	{
		try 
		{
			DomainWrapper dw = Context.getDomainWrapper();
			JDialog d = new ABExplorer(dw);
			d.setVisible(true);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
