package lorderix.ops.game.rule.nextAgent;

/**
 * Where a game is solely played between 2 players, and the following one always follows the previous
 */
public class Alternating2P extends BaseNextAgentRule 
{
	/**
	 * Shared boxed values, so the result is always one of these two instances.
	 */
	private static final Integer p1=Integer.valueOf(1),p2=Integer.valueOf(2);
		
	@Override
	public Object act(Object ... args)
	{	
		// Anything other than player 1, including an unexpected index, yields player 1.
		return ((Integer)args[1]).equals(p1)?p2:p1;
	}

}
