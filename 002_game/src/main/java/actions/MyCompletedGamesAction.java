/*
 * Fetches the logged-in user's completed games from the server and shows them in a history list
 * dialog, or an information message when there are none. Server failures show an error dialog. Any
 * exception, including one from parsing the JSON reply, is reported through RemoteCalls. It is
 * enabled only while logged in.
 */
package actions;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.HistoryListDlg;
import gui.Main;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class MyCompletedGamesAction extends AbstractAction implements Managed
{
	private static final String TITLE = "My Completed Games"; //$NON-NLS-1$

	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public MyCompletedGamesAction()
	{
		super("My Completed Games",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        try
        {        	
        	WebResponse response = RemoteCalls.listMyHistory(Identity.getUsername(), Identity.getPassword());
        	
            if (!response.isSuccess())
            {
                RemoteCalls.showError(TITLE,response);
                return;
            }
                      
            // The reply body must be a JSON object whose records entry is a list of objects, one
            // per game. Other shapes fail the cast and end in the catch below.
            @SuppressWarnings("unchecked")
			Map<String,Object> json = (Map<String,Object>) JSONUtilities.stringToJSON(response.responseBody);
            List<Map<String,Object>> records = (List<Map<String,Object>>) json.get("records");
            
            if (records.size() == 0)
            {
                JOptionPane.showMessageDialog(Main.mainWindow,"You currently have no completed games.",TITLE + " Successful",JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            
            HistoryListDlg ild = new HistoryListDlg(records);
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
