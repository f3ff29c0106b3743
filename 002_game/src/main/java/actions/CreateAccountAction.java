/*
 * Creates a new account. It shows the account dialog, sends the entered username, password, email
 * and notification choice to the server, and shows the outcome. It is enabled only while nobody is
 * logged in, the reverse of most actions here.
 */
package actions;

import aiai.core.web.WebResponse;

import gui.Main;
import gui.NewAccountDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class CreateAccountAction extends AbstractAction implements Managed
{
	private static final long serialVersionUID = -8351108503034491082L;

	private static final String TITLE = "Create Account";
	
	/**
	 * Constructor
	 */
	public CreateAccountAction()
	{
		super("Create Account",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        try
        {
            NewAccountDlg dlg = new NewAccountDlg();
            dlg.setVisible(true);
            
            // A null username or password is taken as cancellation, so nothing is sent.
            if ((dlg.username == null) || 
                (dlg.password == null))  return;
            
        	WebResponse response = RemoteCalls.newAccount(dlg.username,dlg.password,dlg.emailAddress,dlg.notificationsOn);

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
		setEnabled(!Identity.isLoggedIn());
	}
}
