/*
 * Saves the game shown in the parent dialog to a .mgs file chosen by the user. The chooser is
 * opened with the "saveGame" key and the "mgs" filter, and the chosen name goes to save on the
 * parent's dw() result. updateState enables saving only when the parent's listType is HISTORY and
 * shows the low-lit icon otherwise.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;
import aiai.core.swing.StandardDialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import remote.ListType;

// ====================================================================================================
public class SaveAsAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = -510922573818888300L;

	private static final Icon disabledIcon = GlyphImages.SAVE_AS.toIcon(IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.SAVE_AS.toIcon(IconDecorations.NONE);
	
	private final ViewOrEditGameDlg parent;
	
	public SaveAsAction(ViewOrEditGameDlg parent) 
	{	
		super("", enabledIcon);		
		this.parent = parent;
		putValue(SHORT_DESCRIPTION, "Save game");
	}

	public void actionPerformed(ActionEvent e) 
	{
		try 
		{
			String fileName = StandardDialogs.persistentSelectFile("saveGame", false, "Save Game", "mgs");
			// A null result from the chooser skips saving entirely.
			if( fileName != null )
			{
				// The suffix is added only when missing, so "game" becomes "game.mgs" while
				// "game.mgs" is kept. A name such as "xmgs" already ends in "mgs" and is also kept
				// unchanged.
				if( !fileName.endsWith("mgs") )
				{ fileName = fileName + ".mgs";	}
				parent.dw().save(fileName, true, null);	
			}
		} 
		catch (Exception e1) 
		{
			// Errors from the chooser or from save are printed and not shown in any dialog.
			e1.printStackTrace();
		}
	}

	@Override
	public void updateState() {

		// Only the HISTORY list type allows saving. Any other value disables the action and
		// switches it to the low-lit icon.
		final boolean isEnabled = 
				(parent.listType == ListType.HISTORY);
		setEnabled(isEnabled);
		putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
	}
} // end SaveAsAction
