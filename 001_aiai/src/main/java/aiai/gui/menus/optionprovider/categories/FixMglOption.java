/*
 * Menu action that opens the MglMetadataEditor dialog; its access type is NEVER, and any exception
 * raised while building or showing the editor is printed rather than thrown.
 */
package aiai.gui.menus.optionprovider.categories;

import aiai.gui.dialogue.MglMetadataEditor;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class FixMglOption extends CommonOptionProvider
	{
	private static final long serialVersionUID = 3733221641861292361L;
	private static final String ACTION_NAME = "Categorise/Cleanup (*.mgl)...";

	public FixMglOption()
		{
		super(ACTION_NAME,null,ACTION_NAME, -1, null, OptionAccessType.NEVER);
		}

	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			MglMetadataEditor lister = new MglMetadataEditor();
			lister.setVisible(true);
			}
		catch (Exception ex) { ex.printStackTrace(); }
		}
	}
