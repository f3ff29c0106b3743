package lorderix.ops.game.rule.nextAgent;

import aiai.core.domain.game.Game;

/**
 * Two players, each playing two moves in succession
 */
public class DoubleMove extends BaseNextAgentRule
{
	private static final Integer p1=Integer.valueOf(1),p2=Integer.valueOf(2);
	
 /**
  * @param game, current player
  * @return agent
  */
 @Override
 public Object act(Object ... args)
 {			
 	Game game=(Game) args[0];
	
	// The player changes every two moves of history
	return ((game.historyCount()>>1)&1)==0?p2:p1;
 }
}
