/*
 * Fetches the logged-in user's active games from the server and shows them in a list dialog, or an
 * information message when there are none. The action is enabled only while a user is logged in,
 * through identityChange. Its constructor registers it with Main so that identity changes can
 * reach it. Credentials come from Identity on each click, and any server failure or parsing
 * exception ends in an error dialog.
 */
package actions;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.ActiveListDlg;
import gui.Main;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class AllActiveGamesAction extends AbstractAction implements Managed
{
	private static final String TITLE = "Active Games";  //$NON-NLS-1$

	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public AllActiveGamesAction()
	{
		super("Active Games",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        try
        {       	
        	// Credentials are read when the action runs, so a later login or logout applies
        	// without rebuilding the action.
        	WebResponse response = RemoteCalls.listActive(Identity.getUsername(), Identity.getPassword());
        	
            if (!response.isSuccess())
            {
                RemoteCalls.showError(TITLE,response);
                return;
            }
                      
            @SuppressWarnings("unchecked")
			Map<String,Object> json = (Map<String,Object>) JSONUtilities.stringToJSON(response.responseBody);
            List<Map<String,Object>> records = (List<Map<String,Object>>) json.get("records");
            
            // An empty list counts as a successful result and is reported as information, not as
            // an error.
            if (records.size() == 0)
            {
                JOptionPane.showMessageDialog(Main.mainWindow,"There are no active games.",TITLE + " Successful",JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            
            ActiveListDlg ild = new ActiveListDlg(records);
            ild.setVisible(true);				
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
