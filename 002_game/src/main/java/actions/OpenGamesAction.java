/*
 * Lists the open challenges the server reports and shows them in a dialog, or a message when none
 * exist. The request carries the logged-in user's credentials, and server failures show an error.
 * Any exception, including one from a reply without the expected JSON shape, is reported through
 * RemoteCalls. It is enabled only while logged in.
 */
package actions;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.Main;
import gui.OpenListDlg;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class OpenGamesAction extends AbstractAction implements Managed
{
	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public OpenGamesAction()
	{
		super("Open Challenges",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        try
        {        	
        	WebResponse response = RemoteCalls.listOpen(Identity.getUsername(), Identity.getPassword());
        	
            if (!response.isSuccess())
            {
                RemoteCalls.showError("Open Challenges",response);
                return;
            }
                      
            @SuppressWarnings("unchecked")
			Map<String,Object> json = (Map<String,Object>) JSONUtilities.stringToJSON(response.responseBody);
            // records is the list of challenge objects in the JSON reply. Each map is passed
            // unchanged to OpenListDlg.
            List<Map<String,Object>> records = (List<Map<String,Object>>) json.get("records");
            
            // Zero records is a normal result, so it gets an information message rather than an
            // error.
            if (records.size() == 0)
            {
                JOptionPane.showMessageDialog(Main.mainWindow,"There are currently no open challenges.","Open Challenges Successful",JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            
            OpenListDlg ild = new OpenListDlg(records);
            ild.setVisible(true);				
		}
        catch (Exception ex)
        {
            RemoteCalls.showException("Open Challenges",ex);
        }
	}
	
	@Override
	public void identityChange()
	{
		setEnabled(Identity.isLoggedIn());
	}
}
