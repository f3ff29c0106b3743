/*
 * Lets a logged-in user send one message to every player. It prompts for the text, asks for
 * confirmation, then posts the message with the user's credentials and reports the outcome. It is
 * enabled only while logged in.
 */
package actions;

import aiai.core.swing.StandardDialogs;
import aiai.core.web.WebResponse;

import gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class BroadcastMessageAction extends AbstractAction implements Managed
{
	private static final String TITLE = "Broadcast";
	
	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public BroadcastMessageAction()
	{
		super("Broadcast",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        try
        {        	
    		String message = StandardDialogs.promptForString(Main.mainWindow, "Enter Message", ""); 
    		
    		// A cancelled prompt (null) or an empty entry ends the action silently, before any
    		// confirmation or network call.
    		if ((message == null) || message.isEmpty()) return;
    		
    		// Any answer other than Yes, including closing the dialog, aborts without sending.
    		if (JOptionPane.showConfirmDialog(Main.mainWindow, "This will send a message to ALL players.  Are you sure?","Confirm broadcast",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
    		
        	WebResponse response = RemoteCalls.broadcastMessage(Identity.getUsername(), Identity.getPassword(),message);

            RemoteCalls.messageOnCompletion(TITLE,response);
		}
        catch (Exception ex)
        {
            RemoteCalls.showException(TITLE,ex);
        }
	}
	
	@Override
	public void identityChange()
	{
		setEnabled(Identity.isLoggedIn());
	}
}
