package lorderix.ops.game.rule.nextAgent;

import lorderix.agent.Agent;
import lorderix.game.MglGame;

/**
 * Passes the turn to the next agent that is still active
 */
public class NextActive extends BaseNextAgentRule
{
 /**
  * @param game, current player
  * @return agent
  */
 @Override
 public Object act(Object ... args)
 {
 	MglGame game=(MglGame) args[0];
 	int player=(Integer) args[1];
 	int numAgents=game.agents().size();
	
	// Look through the other agents in order for an active one
	for(int p=1;p<numAgents;p++)
	{
		// Indexing assumes player is a 0-based position in the agent list; the returned value is a
		// board index instead.
		Agent nextPlayer=game.agents().get(((player+p)%numAgents));
	
		if (nextPlayer!=null && nextPlayer.state.active)
			return nextPlayer.colour.boardIndex;
	}
  
	/** 
	 * No other active agent found, so the current player keeps the turn
	 */
	return player;
 }
}
