/*
 * Logs a user in. It collects a username and password and checks them with the server. On success
 * it stores them in Identity and notifies Main so that registered actions can update. It is
 * enabled only while logged out.
 */
package actions;

import aiai.core.web.WebResponse;

import gui.Main;
import gui.UsernamePwdDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class LogInAction extends AbstractAction implements Managed
{
	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public LogInAction()
	{
		super("Log In",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        try
        {
            UsernamePwdDlg dlg = new UsernamePwdDlg();
            dlg.setVisible(true);
            
            if ((dlg.username == null) || 
                    (dlg.password == null))  return;
            
        	WebResponse response = RemoteCalls.loginAndGetStatus(dlg.username, dlg.password);
            
            // On failure nothing is stored in Identity, and this method shows no message of its
            // own.
            if (response.isSuccess())
            {
                // Identity is set before the notification, so anything reacting to it sees the new
                // login.
                Identity.setUsername(dlg.username);
                Identity.setPassword(dlg.password);
                Main.notifyIdentityChanged();
            }
		}
        catch (Exception ex)
        {
            RemoteCalls.showException("Log In",ex);
        }
	}
	
	@Override
	public void identityChange()
	{
		setEnabled(!Identity.isLoggedIn());
	}
}
