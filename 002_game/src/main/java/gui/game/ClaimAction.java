/*
 * Toolbar action that ends the parent dialog's game as claimed for slow play. It reloads the game
 * instance from the server, rebuilds the game from its stored description, and marks it ended with
 * the claim reason. It then sends the resulting description and state back with the claim request
 * and closes the dialog. Whether the action is enabled depends on the parent's canClaim.
 */
package gui.game;

import aiai.core.domain.DomainWrapper;
import aiai.core.domain.Result;
import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import remote.Identity;
import remote.RemoteCalls;

public class ClaimAction extends AbstractAction implements Changeable
  {
  private static final long serialVersionUID = -3539081899122675909L;
  private final ViewOrEditGameDlg parent;
	private static final Icon disabledIcon = GlyphImages.CLAIM.toIcon(IconDecorations.LOWLIGHT);
  private static final Icon enabledIcon = GlyphImages.CLAIM.toIcon(IconDecorations.NONE);

	public ClaimAction(ViewOrEditGameDlg parent)
	  { 
	  super("", enabledIcon);
	  this.parent = parent;
	  putValue(SHORT_DESCRIPTION, "Claim game");
	  }

	@Override
	public void actionPerformed(ActionEvent e)
  	{
		try
			{
			DomainWrapper dw = endGamePrematurely(parent.game_instance_id, Result.CLAIMED, Identity.getUsername() + " ended the game (slow play)");
			WebResponse result = RemoteCalls. claim(Identity.getUsername(), Identity.getPassword(), parent.game_instance_id, dw.fullMglDescription(true), dw.stateDescription());
			RemoteCalls.messageOnCompletion("Claim #" + parent.game_instance_id + " ", result);
			// Closes the dialog once the result has been reported, whatever the response was.
			parent.setVisible(false);
			parent.dispose();
			}
		catch (IOException ex)
			{
			ex.printStackTrace();
			RemoteCalls.showException("Claim", ex);
			}
	  catch (Exception e1)
		  {
		  e1.printStackTrace();
		  }
  	}

	/**
	 * Uses the first record of the instance detail response; an empty list throws, and
	 * actionPerformed only logs that. A missing to_move becomes -1 and a missing game_file becomes
	 * an empty string before endGame is applied.
	 */
	private static DomainWrapper endGamePrematurely(int gameId, Result result, String reason) throws Exception
  	{
  	WebResponse response = RemoteCalls.instanceDetail(Identity.getUsername(), Identity.getPassword(), gameId);
  	Map<String, Object> body = JSONUtilities.stringToMap(response.responseBody);
		List<Map<String, Object>> jsonList = (List<Map<String, Object>>) body.get("records");
		Map<String, Object> json = jsonList.get(0);
		String game_file = JSONUtilities.findString(json, "game_file", "");
		Map<String,Object> mgl = (Map<String,Object>)json.get("mgl");
		int to_move = JSONUtilities.findInt(json,  "to_move", -1);
		DomainWrapper dw = new DomainWrapper(game_file, mgl);
		dw.endGame(result,to_move,reason);
		return dw;
  	}
	
	@Override
	public void updateState()
  	{
		boolean isEnabled = parent.canClaim();
		setEnabled(isEnabled);
		putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
  	}
	
  }
