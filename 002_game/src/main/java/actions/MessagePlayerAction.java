/*
 * Sends one message to one or more named players. The dialog supplies a comma-separated list of
 * usernames and a message. Each name gets its own server call with the sender's credentials, and a
 * final dialog reports how many names were sent to. It is enabled only while logged in.
 */
package actions;

import aiai.core.web.WebResponse;

import gui.Main;
import gui.SendToUserDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class MessagePlayerAction extends AbstractAction implements Managed
{
	private static final String TITLE = "Message Player(s)";
	
	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public MessagePlayerAction()
	{
		super("Message Player(s)",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        try
        {        	
        	SendToUserDlg dlg = new SendToUserDlg();
        	
        	dlg.setVisible(true);
        	
        	// If either field is null or empty, the action ends with nothing sent.
        	if ((dlg.usernames == null) ||
        		dlg.usernames.isEmpty()) return;
        	
        	if ((dlg.message == null) ||
            	dlg.message.isEmpty()) return;
        	
        	// Names are split on commas without trimming, so "a, b" sends to "a" and to " b".
        	String[] ulist = dlg.usernames.split(",");
        	
        	for (String u : ulist)
        	{
        		WebResponse response = RemoteCalls.sendMessageToPlayer(Identity.getUsername(), Identity.getPassword(),dlg.message,u);
        		
        		if (!response.isSuccess())
        		{
        			// The loop stops at the first failure. Messages already sent to earlier names
        			// stay sent, and no count is shown.
        			RemoteCalls.showError(TITLE,response);
        			return;
        		}
        	}
        	
        	JOptionPane.showMessageDialog(Main.mainWindow,"Send message to " + ulist.length + " users","Success",JOptionPane.PLAIN_MESSAGE);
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
