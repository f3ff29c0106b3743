/*
 * Builds an HTML table with one row per entry of Utility.documentedDefinitions(), with the key in
 * a header cell and the value in a data cell, and shows it in a scrolling dialog.
 */
package aiai.gui.menus.optionprovider.mgl;

import aiai.Utility;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.JDialog;

public class DocumentedDefinitionsOption extends CommonOptionProvider
{
	private static final long serialVersionUID = -8970035290921667576L;
	public DocumentedDefinitionsOption()
	{
		super("Documented Definitions...", null, "Documented Definitions...", -1, null, OptionAccessType.NEVER);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Catching Throwable means errors are printed as well as exceptions.
		try
		{
			showDocumentedDefinitions();
		} 
		catch (Throwable t)
		{
			t.printStackTrace();
		}

	}

	private static final void showDocumentedDefinitions()
	{
		StringBuilder sb = new StringBuilder();
		Map<String,String> map = Utility.documentedDefinitions();
		sb.append("<HTML><BODY><TABLE>");
		// Rows follow the map's iteration order, and keys and values go in verbatim. An empty map
		// gives a table with no rows.
		for (Map.Entry<String,String> entry : map.entrySet())
		{
			sb.append("<TR><TH>");
			sb.append(entry.getKey());
			sb.append("</TH><TD>");
			sb.append(entry.getValue());
			sb.append("</TD></TR>");
		}
		sb.append("</TABLE></BODY></HTML>");
	
		JDialog d = new ScrollingTextDialogue("System properties", sb.toString());
		d.setVisible(true);
	}

}
