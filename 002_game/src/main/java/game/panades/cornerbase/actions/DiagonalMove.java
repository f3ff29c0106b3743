package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Move a piece diagonally.</p>
 * 
 * <p>Notation is the piece description, a dash and the target cell,
 * decorated by the parent action if there is one.</p>
 * 
 */
public class DiagonalMove extends Translate implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece to move.
	 * @param cf The cell from.
	 * @param ct The cell to.
	 */
	public DiagonalMove(int mv_by, int pidx, int cf, int ct, CornerbaseAction parent)
	{
		super(cf, ct);
		this.owner = mv_by;
		this.pidx = pidx;
		this.parent = parent;
	}
	@Override
	public String notation(Domain domain_resolver_TODO_hack)
	{
		CornerbaseGame g = (CornerbaseGame) domain_resolver_TODO_hack;
		return decoratedNotation(((CornerbaseGame)domain_resolver_TODO_hack), "" + g.pd(owner, pidx) + "-" + g.topology().cellToDescription(getTo()));
	}
	@Override
	public int[] keyCells(Domain resolver_hack) 
	{
		CornerbaseGame g = (CornerbaseGame) resolver_hack;
		if(parent != null)
			return new int[] { getFrom(), getTo(), g.pieceLocations[g.mover][rootCause()] };
		return new int[] { getFrom(), getTo() };
	}
	@Override
	public void applyMe(CornerbaseGame g)
	{	final int pidx = pieceIndex();

		// Both XORs use the same pieceLocations entry, one before and one after the update, so the
		// order of these three lines must not change.
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = getTo();
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		
		// Captures come first so that checkWin sees the board after them; the turn advances last.
		g.killSurroundedEnemies();
		g.checkWin();
		// The root cause of the whole chain, not this piece, is passed on to advanceTurn.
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
	public String decoratedNotation(CornerbaseGame g, String ntn)
	{
		if(parent == null)
			return ntn;
		else
			return parent.decoratedNotation(g, ntn);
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
