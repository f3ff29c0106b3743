/*
 * Asks the server to reset the password for a typed username and shows the outcome. It needs no
 * stored credentials and is enabled only while logged out.
 */
package actions;

import aiai.core.swing.StandardDialogs;
import aiai.core.web.WebResponse;

import gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class ResetPasswordAction extends AbstractAction implements Managed
{
	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public ResetPasswordAction()
	{
		super("Reset Password",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        try
        {        	
    		String uname = StandardDialogs.promptForString(Main.mainWindow, "Please enter your username.", ""); 
    		
    		// A cancelled or empty prompt ends the action before any request is made.
    		if ((uname == null) || uname.isEmpty()) return;
    		
        	// Only the username is sent with this call, and no password is involved.
        	WebResponse response = RemoteCalls.resetPassword(uname);
            
            RemoteCalls.messageOnCompletion("Reset Password",response);
		}
        catch (Exception ex)
        {
            RemoteCalls.showException("Reset Password",ex);
        }
	}
	
	@Override
	public void identityChange()
	{
		setEnabled(!Identity.isLoggedIn());
	}
}
