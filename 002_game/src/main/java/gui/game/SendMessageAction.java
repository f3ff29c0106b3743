/*
 * Prompts for a text and sends it to the players of the parent dialog's game instance through
 * RemoteCalls, using the username and password held by Identity. Once the send returns, the
 * parent's chat widget reloads its messages. A failure in the prompt, the send or the reload is
 * passed to RemoteCalls.showException under the "Message players" title. The action is always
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

// ====================================================================================================
public class SendMessageAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = 2015813627835905490L;

	private static final Icon disabledIcon = GlyphImages.ENVELOPE.toIcon(IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.ENVELOPE.toIcon(IconDecorations.NONE);
	
	private final ViewOrEditGameDlg parent;
	
	public SendMessageAction(ViewOrEditGameDlg parent) 
	{	
		super("", enabledIcon);
		
		this.parent = parent;

		putValue(SHORT_DESCRIPTION, "Send message");
	}

	public void actionPerformed(ActionEvent e) 
	{
		try 
		{
			String message = StandardDialogs.promptForString(Main.mainWindow, "Enter Message", "");
			// A null or empty reply returns here with no remote call. A reply made only of spaces
			// is not empty and is sent.
			if( message==null || message.isEmpty() )
			{ return; }
					
			// Java evaluates sendMessage first as the argument, then messageOnCompletion receives
			// its result together with the "Message players" label.
			RemoteCalls.messageOnCompletion(
					"Message players",
					RemoteCalls.sendMessage(Identity.getUsername(), Identity.getPassword(), message, parent.game_instance_id)	
					);	
			// The reload runs only after the send, so the chat can include the new message. If
			// sending throws, this line is skipped.
			parent.chatWidget.updateMessages();
		} catch (Exception ex) 
		{
			RemoteCalls.showException("Message players", ex);
		}
	}

	@Override
	public void updateState() {

		// Sending is allowed in every state, so each update forces enabled to true with the normal
		// icon.
		final boolean isEnabled = 
				true;
		setEnabled(isEnabled);
		putValue(SMALL_ICON, enabledIcon);
	}
} // end SendMessageAction
