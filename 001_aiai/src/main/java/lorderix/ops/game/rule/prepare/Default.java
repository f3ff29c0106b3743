package lorderix.ops.game.rule.prepare;

/**
 * Default does no prep
 */
public class Default extends BasePrepareRule 
{
 @Override
 public Object act(Object ... args)
	{
 	 // Returns null as its result; no preparation is done.
 	 return null;
	}
}
