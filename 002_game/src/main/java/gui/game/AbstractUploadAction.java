/*
 * Base toolbar action that sends the moves made since the last commit in the parent game dialog to
 * the server. actionPerformed asks the user to confirm, then plays out any pending random turns
 * using the game's online random source. It packs the game description, state, move list and final
 * scores into a JSON body and posts it. Subclasses supply the icons and what happens on success.
 * updateState enables the action when there are uncommitted moves, or when the view is at the
 * committed position on a random turn owned by the player's seat.
 */
package gui.game;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.RemoteCalls;

public abstract  class AbstractUploadAction extends AbstractAction implements Changeable
  {
  private static final long serialVersionUID = 6963300810879369227L;
  protected final ViewOrEditGameDlg parent;
	
	public AbstractUploadAction(ViewOrEditGameDlg parent, Icon icon)
	  { 
	  super("", icon);
	  this.parent = parent;
	  }
	
	protected abstract Icon disabledIcon();
	protected abstract Icon enabledIcon();

	@Override
	public void actionPerformed(ActionEvent e)
  	{
		try
			{
			DomainWrapper currentGame = parent.dw();
			String summary = assembleMoves("</li><li>");
			// Adds a red warning to the prompt when the turn still belongs to the user's seat and
			// is not a random turn.
			boolean stillMyMove =  !currentGame.isTerminal() && currentGame.domain().getOwner() == parent.playerPos && currentGame.domain().getTurnType() != TurnType.RANDOM;
			if (JOptionPane.showConfirmDialog(parent, "<html>" + (stillMyMove ? "<p color=red>It is still your move!</p>" : "") + "<p>This will send the following moves to the server:</p><ul><li>" + summary + "</li></ul><p>Are you sure?</p></html>",  "Upload Moves", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			
			/*
			 * Perform any pending random plays, using the online random source
			 */
			if (!currentGame.isTerminal() && currentGame.domain().getTurnType() == TurnType.RANDOM)
				{
				Random r = currentGame.randomForOnline();
				while (!currentGame.isTerminal() && currentGame.domain().getTurnType() == TurnType.RANDOM)
					{
					
					int move = FastMaths.selectRandom(r, currentGame.domain().randomActionWeights());
					currentGame.applyAction(move);
					}
				}
			
			Map<String,Object> body = new HashMap<String, Object>();
			body.put("mgl", currentGame.fullMglDescription(true));
			body.put("to_move", currentGame.domain().getOwner());
			body.put("state_description", currentGame.stateDescription());
			body.put("game_over", currentGame.isTerminal());
			// Built after the random plays, so it lists those moves along with the user's own.
			body.put("action_description", assembleMoves(","));
			List<Integer> results = new ArrayList<Integer>();
			// Scores are sent only once the game is over, one per agent from 1 to numAgents;
			// otherwise the list is empty.
			if (currentGame.isTerminal())
				{
				for (int p = 1; p <= currentGame.domain().numAgents(); p++)
					results.add(Integer.valueOf(currentGame.domain().mcScore(p)));
				}
			body.put("results", results);
			
			try
				{
				String json  = JSONUtilities.objectToString(body);
				WebResponse response = RemoteCalls.move(Identity.getUsername(), Identity.getPassword(), parent.game_instance_id, json);
				if (response.isSuccess())
				  successBehaviour();
				else
					RemoteCalls.showError("Upload ", response);
				}
			catch (IOException ex)
				{
				ex.printStackTrace();
				RemoteCalls.showException("Upload", ex);
				}
			}
	  catch (Exception e1)
		  {
		  e1.printStackTrace();
		  }
  	}

	protected abstract void successBehaviour();

	/**
	 * Joins the display strings of the moves from lastComittedMoveIndex up to the current history
	 * count, and adds "(random events)" when a random turn is pending. For example, with moves m0,
	 * m1 and m2, lastComittedMoveIndex 1 and separator ",", the result is "m1,m2".
	 */
	private String assembleMoves(String separator)
		{
		String[] moves = parent.dw().movesSoFar();
		StringBuilder actionsTaken = new StringBuilder();
		Domain dom = parent.dw().domain();
		for(int i=parent.lastComittedMoveIndex; i<dom.historyCount(); i++)
			{
			if (actionsTaken.length() > 0)
				actionsTaken.append(separator);
			actionsTaken.append(moves[i]);
			}
		try
			{
			if (!parent.dw().isTerminal() && dom.getTurnType() == TurnType.RANDOM)
				{
				if (actionsTaken.length() > 0)
					actionsTaken.append(separator);
				actionsTaken.append("(random events)");
				}
			}
		catch (Exception e) { e.printStackTrace();}
		return actionsTaken.toString();
		}
	
	@Override
	public void updateState()
  	{
		boolean isEnabled = false;
		try
  		{
  		int historyCount = parent.dw().domain().historyCount();
  		boolean movesQueuedToSend = historyCount > parent.lastComittedMoveIndex;
  		boolean inPresent = historyCount == parent.lastComittedMoveIndex;
  		boolean isRandomTurn = !parent.dw().isTerminal() && parent.dw().domain().getTurnType() == TurnType.RANDOM;
  		boolean underPlayerControl = !parent.dw().isTerminal() && parent.playerPos == parent.dw().domain().getOwner();
  		System.out.println("== UpdateAction: movesQueuedToSend: " + movesQueuedToSend + ", inPresent: " + inPresent + ", isRandomTurn: " + isRandomTurn + ", underPlayerControl: " + underPlayerControl);
  		// For example, with historyCount 5 and lastComittedMoveIndex 4 the action is enabled. With
  		// both at 4 it is enabled only on a random turn owned by playerPos.
  		isEnabled = movesQueuedToSend || (underPlayerControl && (inPresent && isRandomTurn));
  		}
		catch (Exception e) {e.printStackTrace();}
		setEnabled(isEnabled);
		putValue(SMALL_ICON, isEnabled ? enabledIcon() : disabledIcon());
  	}

	
  }
