package lorderix.ops.game.rule.nextAgent;

import aiai.core.domain.game.Game;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

/**
 * Used for games in which each player makes a given number of moves in turn.
 * In progressive mode the number of successive moves grows by one at each change of player.
 */
public class MultiMove extends BaseNextAgentRule
{
	int start, cap;
	boolean progressive;
	/**
	 * If not configured, then the base player order of the game is used
	 */
	int[] order;
	
	@Override
 public void init(Object resolver, Object defn)
	{		
		super.init(resolver,defn);
		Map<String,Object> defaults=mglDefaults();
		
		start=(int)JSONUtilities.findLong(defn, "start",defaults);
		cap=(int)JSONUtilities.findLong(defn, "cap",defaults);
		progressive=JSONUtilities.findBoolean(defn, "progressive",defaults);
		List<Long> mglOrdering=(List<Long>) JSONUtilities.objectFromPath(defn, "order",defaults);
		
		// Without a configured order, players run 1 to numAgents in sequence.
		if (mglOrdering==null)
		{
			int numAgents=((Game)resolver).numAgents();
			
			order=new int[numAgents];
			for(int i=0;i<numAgents;i++)
				order[i]=i+1;
		}
		else
		{
			int numAgents=mglOrdering.size();
			
			order=new int[numAgents];
			for(int i=0;i<numAgents;i++)
				order[i]=mglOrdering.get(i).intValue();
		}
 }
 
	/**
	 * Defaults, essentially for alternating games
	 *   start: start of game after which successive players play the specified number of turns
	 *   cap: number of moves played in succession until the next player starts
	 *   progressive: if true, the number of moves played in succession grows by one at each change of player, else cap is followed
	 *   order, optional (default to ordering of game) ordering to be used
	 */
 
	@Override
	public Map<String,Object> mglDefaults()
	{
		Map<String,Object> defaults=super.mglDefaults();
		
		defaults.put("start", 1);
		defaults.put("cap",1);
		defaults.put("progressive", Boolean.FALSE);
		defaults.put("order",null);
		
		return defaults;
	}
 
 /**
  * @param game, current player
  * @return agent
  */
 @Override
 public Object act(Object ... args)
 {		
 	Game game=(Game) args[0];
 	// Turns are counted from 1, so the move about to be made is history plus one.
 	int totalTurns=game.historyCount()+1;
	
	// Before the start turn player 1 always moves.
	if (totalTurns<start)
		return 1;

 	int numPlayers=game.numAgents();
 	
	if (progressive)
	{
	 	// Triangular series: n is the smallest block with n(n+1)/2 >= totalTurns
	 	int n=(int)Math.ceil(((Math.sqrt(1+8*totalTurns)-1)/2));
	 	
	 	// Progressive mode uses game player numbers 1 to numPlayers and ignores the configured
	 	// order and start.
	 	int playerOrder=n % numPlayers;
		
		return (playerOrder)==0?numPlayers:playerOrder;
	}
	else
	{
	 	// Example: start 1, cap 2, totalTurns 3 gives count 2, so order[2 % length]; cap must not
	 	// be 0.
	 	int playerTurnCount=(totalTurns-start)/cap+1;
	 	
	 	int playerToMove=order[playerTurnCount%order.length];
	    	    	
	 	return playerToMove;
	}
 }
}
