/*
 * Builds and issues a game challenge. It first fetches the user list and returns early with a
 * message if that list is null or empty. It then shows the challenge parameters dialog and reads
 * the chosen game, description, timeout and usernames. These go into a JSON body, with the player
 * order optionally shuffled, and are sent with the logged-in user's credentials. The server reply
 * is shown as success or error, and the action is enabled only while logged in.
 */
package actions;

import aiai.core.graphics.drawable.ViewerType;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gui.ChallengeParamsDlg2;
import gui.Main;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.RemoteCalls;

import utility.Managed;

public class ChallengeAction extends AbstractAction implements Managed
{
	private static final long serialVersionUID = -8351108503034491082L;

	/**
	 * Constructor
	 */
	public ChallengeAction()
	{
		super("Challenge",null);
		Main.addToManagedComponents(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String[] users = ChallengeParamsDlg2.fetchUsers();
		
		if ((users == null) || (users.length == 0)) 
		{
			JOptionPane.showMessageDialog(Main.mainWindow,"Error fetching user list. Please try later.");
			return;
		}

		ChallengeParamsDlg2 dlg = new ChallengeParamsDlg2(users);
		
		// The fields of dlg are read straight after this call, so the user's choices must already
		// be set on it by the time setVisible returns.
		dlg.setVisible(true);
		
		if (dlg.wasCancelled) return;
		
		// All good.  Issue the challenge:
		try
        {		    
		    Map<String,Object> body = new HashMap<String,Object>();
		    
		    body.put("description",dlg.description);
		    body.put("game_name",dlg.dw.domain().name());
		    body.put("game_file",FileUtils.relativeFilename(dlg.dw.getFileName()));
		    body.put("days_per_move",dlg.timeout);
		    body.put("num_players",dlg.dw.domain().numAgents());
		    body.put("to_move",dlg.dw.domain().getOwner());
		    body.put("challenger_id",Identity.getUsername());
		    body.put("state_description",dlg.dw.domain().stateDescription(ViewerType.HUMAN, 1));
		    body.put("initial_state_description",dlg.dw.domain().getInitialStateDescription());
		    body.put("mgl",dlg.dw.fullMglDescription(true));
		    
		    // The comma-separated usernames become the player list in the order typed, so "a,b"
		    // gives [a, b]. No whitespace is trimmed.
		    String[] userArray = dlg.usernames.split(",");
	 
		    List<String> userList = Arrays.asList(userArray);
		   
		    if (dlg.randomiseTurnOrder.isSelected())
		    {
		    	// Arrays.asList gives a fixed-size list backed by the array, and in-place
		    	// shuffling is allowed on it.
		    	Collections.shuffle(userList);
		    }
	    
		    body.put("player_list",userList);
		    		    
		    String bodyString =	JSONUtilities.objectToString(body);
		    
        	WebResponse response = RemoteCalls.issueChallenge(Identity.getUsername(), Identity.getPassword(),bodyString);
            
        	if (response.isSuccess())
            {
        		RemoteCalls.showSuccess("Challenge",response);
            }
        	else			
        	{
        		RemoteCalls.showError("Challenge",response);
        	}
			
			
		}
        catch (IOException e1)
        {
        	// I/O failures are shown to the user. Any other exception is only printed to standard
        	// error.
        	RemoteCalls.showException("Challenge",e1);
			
		}
        catch (Exception e1)
        {
        	e1.printStackTrace();
		}
	}
	
	@Override
	public void identityChange()
	{
		setEnabled(Identity.isLoggedIn());
	}
}
