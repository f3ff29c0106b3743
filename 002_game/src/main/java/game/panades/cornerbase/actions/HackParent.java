package game.panades.cornerbase.actions;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Parent of a chained action. Applying it does nothing; it only prefixes
 * the description of its piece to the notation of the child action, then
 * passes the result on to its own parent.</p>
 * 
 */
public class HackParent implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece this parent stands for.
	 * @param whither The parent of this action, or <code>null</code> if there is none.
	 */
	public HackParent(int mv_by, int pidx, CornerbaseAction whither)
	{
		this.pidx = pidx;
		this.owner = mv_by;
		this.parent = whither;
	}
	@Override
	public int pieceIndex()
	{
		return pidx;
	}
	@Override
	public void applyMe(CornerbaseGame g)
	{
		// nothing to apply
	}
	@Override
	public String decoratedNotation(CornerbaseGame g, String pallid)
	{
		// This piece's description is prefixed to the child notation before it goes up the chain,
		// so outer parents come first.
		String oruj = g.pd(owner, pidx) + pallid;
		if(parent == null)
			return oruj;
		else
			return parent.decoratedNotation(g, oruj);
	}
	@Override
	public int rootCause()
	{
		// A chain reports the piece index held by its topmost parent.
		if(parent == null)
			return pidx;
		else
			return parent.rootCause();
	}
	final int owner, pidx;
	final CornerbaseAction parent;
}
