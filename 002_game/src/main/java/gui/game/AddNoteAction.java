/*
 * Toolbar action that prompts for a note and sends it to the server against the parent dialog's
 * game instance. It then reports the outcome and refreshes the dialog's chat view. It is always
 * enabled.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;
import aiai.core.swing.StandardDialogs;

import gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import remote.Identity;
import remote.RemoteCalls;

public class AddNoteAction extends AbstractAction implements Changeable
  {
  private static final long serialVersionUID = 2015813627835905490L;
  private final ViewOrEditGameDlg parent;
	private static final Icon disabledIcon = GlyphImages.ANNOTATE.toIcon(IconDecorations.LOWLIGHT);
  private static final Icon enabledIcon = GlyphImages.ANNOTATE.toIcon(IconDecorations.NONE);

	public AddNoteAction(ViewOrEditGameDlg parent)
	  { 
	  super("", enabledIcon);
	  this.parent = parent;
	  putValue(SHORT_DESCRIPTION, "Add note");
	  }

	@Override
	public void actionPerformed(ActionEvent e)
  	{
		try
			{
			String message = StandardDialogs.promptForString(Main.mainWindow, "Enter Note", "NOTE: ");
			// A cancelled prompt (null) or an empty note sends nothing.
			if (message == null || message.isEmpty())
				return;
			RemoteCalls.messageOnCompletion("Add note", RemoteCalls.addNote(Identity.getUsername(), Identity.getPassword(), parent.game_instance_id, message));
			// Refreshed after the server call returns, so the new note can appear in the chat.
			parent.chatWidget.updateMessages();
		  } 
		catch (Exception ex)
		  { RemoteCalls.showException("Add note", ex); }
			
  	}
	
	@Override
	public void updateState()
  	{
		boolean isEnabled = true;
		setEnabled(isEnabled);
		putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
  	}
	
  }
