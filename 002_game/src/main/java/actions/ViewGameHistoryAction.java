/*
 * Shows the server's game records for one chosen game file. The user picks a game in a selection
 * dialog, and its file name is made relative and sent with the user's credentials. The returned
 * records go to a list dialog together with that relative name. Failures show an error, and
 * exceptions are shown and then printed. It is enabled only while logged in.
 */
package actions;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.Main;
import gui.NotMyGameListDlg;
import gui.SelectActiveGameDlg;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class ViewGameHistoryAction extends AbstractAction implements Managed
{
	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public ViewGameHistoryAction()
	{
		super("View Game History",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        try
        {
        	SelectActiveGameDlg selGameDlg = new SelectActiveGameDlg("Select Game");
        	
        	selGameDlg.setVisible(true);
        	
        	String filename = selGameDlg.gameFile;
        	
        	// No selection, or an empty file name, ends the action before any network call.
        	if ((filename == null) || filename.isEmpty()) return;
        	
        	// The same relative name is used both for the request and for the list dialog, so both
        	// refer to the game in one form.
        	String relativeFilename = FileUtils.relativeFilename(filename);
    		
        	WebResponse response = RemoteCalls.gameHistory(Identity.getUsername(), Identity.getPassword(), relativeFilename);
            
            if (!response.isSuccess())
            {
                RemoteCalls.showError("History",response);
                return;
            }
                      
            @SuppressWarnings("unchecked")
			Map<String,Object> json = (Map<String,Object>) JSONUtilities.stringToJSON(response.responseBody);
            List<Map<String,Object>> records = (List<Map<String,Object>>) json.get("records");
            
            if (records.size() == 0)
            {
                JOptionPane.showMessageDialog(Main.mainWindow,"You currently have no completed games.","History Successful",JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            
            // NotMyGameListDlg gets the game file as well as the records, unlike the list dialogs
            // the other actions open.
            NotMyGameListDlg ild = new NotMyGameListDlg(relativeFilename,records);
            ild.setVisible(true);				
        }
        catch (Exception e1)
        {
            RemoteCalls.showException("History",e1);
            e1.printStackTrace();
        }
	}
	
	@Override
	public void identityChange()
	{
		setEnabled(Identity.isLoggedIn());
	}
}
