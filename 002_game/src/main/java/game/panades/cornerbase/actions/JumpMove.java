package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Jump over a piece and move to the other side.</p>
 * 
 * <p>Notation is the piece description, a dash and the target cell,
 * decorated by the parent action if there is one.</p>
 * 
 */
public class JumpMove extends Translate implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece to move.
	 * @param cf The cell from.
	 * @param ct The cell to.
	 */
	public JumpMove(int mv_by, int pidx, int cf, int ct, CornerbaseAction iamvillein)
	{
		super(cf, ct);
		this.owner = mv_by;
		this.pidx = pidx;
		this.parent = iamvillein;
	}
	@Override
	public String notation(Domain domain_resolver_TODO_hack)
	{
		CornerbaseGame g = (CornerbaseGame) domain_resolver_TODO_hack;
		return decoratedNotation(g, "" + g.pd(owner,pidx) + "-" + g.topology().cellToDescription(getTo()));
	}
	@Override
	public int[] keyCells(Domain resolver_hack) 
	{
		CornerbaseGame g = (CornerbaseGame) resolver_hack;
		if(parent != null)
			return new int[] { getFrom(), getTo(), g.pieceLocations[g.mover][rootCause()] }; // mover, not us
		else
			return new int[] { getFrom(), getTo() };
	}
	@Override
	public void applyMe(CornerbaseGame g)
	{	final int pidx = pieceIndex();

		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = getTo();
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		
		// Captures come before the win check, and the turn advances after both.
		g.killSurroundedEnemies();
		g.checkWin();
		g.advanceTurn(rootCause());
	}
	@Override
	public int pieceIndex()
	{
		return pidx;
	}
	final int owner, pidx;
	final CornerbaseAction parent;
	@Override
	public String decoratedNotation(CornerbaseGame g, String pallid)
	{
		if(parent == null)
			return pallid;
		else
			return parent.decoratedNotation(g, pallid);
	}
	@Override
	public int rootCause()
	{
		if(parent == null)
			return pidx;
		else
			return parent.rootCause();
	}
}
