package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Move and push a piece at the same time.</p>
 * 
 * <p>Notation is the pushing piece, the pushed piece, a dash and the
 * target cell, decorated by the parent action if there is one.</p>
 * 
 */
public class PushMove extends Translate implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece that pushes.
	 * @param cf The cell of the pushed piece.
	 * @param ct The cell it is pushed to, or negative if it is pushed off the board.
	 */
	public PushMove(int mv_by, int pidx, int cf, int ct, CornerbaseAction dna)
	{
		super(cf, ct);
		this.owner = mv_by;
		this.pidx = pidx;
		this.parent = dna;
	}
	@Override
	public String notation(Domain domain_resolver_TODO_hack)
	{
		CornerbaseGame g = (CornerbaseGame) domain_resolver_TODO_hack;
		// The pushed piece is found by cell before the move and may be an enemy.
		int victim = g.pieceIndex(getFrom());
		int vowner = g.cellOwner(getFrom());
		return decoratedNotation(g, "" + g.pd(owner, pidx) + g.pd(vowner, victim) + "-" + g.topology().cellToDescription(getTo()));
	}
	@Override
	public int[] keyCells(Domain resolver_hack) 
	{
		CornerbaseGame g = (CornerbaseGame) resolver_hack;
		if(parent != null)
			return new int[] { getFrom(), getTo(), g.pieceLocations[owner][pidx], g.pieceLocations[g.mover][rootCause()] };
		else
			return new int[] { getFrom(), getTo(), g.pieceLocations[owner][pidx] };
	}
	@Override

	public void applyMe(CornerbaseGame g)
	{	// move whichever piece stands on the from cell
		int ct =  getTo(), cf = getFrom();
		// Must be read before pieceLocations changes, or the from cell would no longer find the
		// pushed piece.
		int sowner = g.cellOwner(cf), sindex = g.pieceIndex(cf);
		
		g.hash ^= g.pieceStateHashes[sowner][sindex][g.pieceLocations[sowner][sindex]];
		// A negative target means the piece is pushed off the board and goes to removed cell 25.
		g.pieceLocations[sowner][sindex] = ct >= 0 ? ct : /* pushed off the board */ 25;
		g.hash ^= g.pieceStateHashes[sowner][sindex][g.pieceLocations[sowner][sindex]];
		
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
		return parent.decoratedNotation(g, pallid);
	}
	@Override
	public int rootCause()
	{
		if(parent == null)
			return pidx;
		return parent.rootCause();
	}
}
