package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Move a piece from one cell to another.</p>
 * 
 * <p>Notation is the piece description, a dash and the target cell.</p>
 * 
 */
public class StandardMove extends Translate implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece to move.
	 * @param cf The cell from.
	 * @param ct The cell to.
	 */
	public StandardMove(int mv_by, int pidx, int cf, int ct)
	{
		super(cf, ct);
		this.owner = mv_by;
		this.pidx = pidx;
	}
	@Override
	public String notation(Domain domain_resolver_TODO_hack)
	{
		CornerbaseGame g = (CornerbaseGame) domain_resolver_TODO_hack;
		return decoratedNotation(g, "" + g.pd(owner, pidx) + "-" + g.topology().cellToDescription(getTo()));
	}
	@Override
	public void applyMe(CornerbaseGame g)
	{	final int pidx = pieceIndex();

		// The old location's hash term is removed, then the new one added, so the hash tracks the
		// board.
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = getTo();
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		
		// Captures, then the win check, then the turn change; checkWin depends on the board after
		// captures.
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
