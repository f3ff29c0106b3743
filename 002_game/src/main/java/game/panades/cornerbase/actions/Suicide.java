package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Remove;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Remove one of the mover's own pieces from the board.</p>
 * 
 * <p>Notation is the piece name, its cell and an <code>X</code>.</p>
 * 
 */
public class Suicide extends Remove implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece to remove.
	 * @param defenestrate The cell to remove it from.
	 */
	public Suicide(int mv_by, int pidx, int defenestrate)
	{
		super(defenestrate);
		this.owner = mv_by;
		this.pidx = pidx;
	}
	@Override
	public String notation(Domain domain_resolver_TODO_hack)
	{
		CornerbaseGame g = (CornerbaseGame) domain_resolver_TODO_hack;
		return decoratedNotation(g, "" + g.pieceMapping[pidx].name() + g.topology().cellToDescription(cell()) + "X");
	}
	@Override
	public void applyMe(CornerbaseGame g)
	{	final int pidx = pieceIndex();

		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		// A removed piece goes to cell 25, the shared removed-pieces cell.
		g.pieceLocations[owner][pidx] = 25; // off-board cell for removed pieces
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		// no captures and no win check here
		g.advanceTurn(rootCause());
	}
	@Override
	public int pieceIndex()
	{
		return pidx;
	}
	final int owner, pidx;
	@Override
	public String decoratedNotation(CornerbaseGame g, String pallid)
	{
		return pallid;
	}
	@Override
	public int rootCause()
	{
		return pidx;
	}
}
