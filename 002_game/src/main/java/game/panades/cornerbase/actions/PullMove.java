package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Move and pull a piece at the same time.</p>
 * 
 * <p>Notation is the pulling piece, the pulled piece, a dash and the
 * target cell, decorated by the parent action if there is one.</p>
 * 
 */
public class PullMove extends Translate implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece that pulls.
	 * @param cf The cell of the pulled piece.
	 * @param ct The cell it is pulled to.
	 */
	public PullMove(int mv_by, int pidx, int cf, int ct, CornerbaseAction dna)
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
		// The pulled piece is the one on the from cell, which may belong to either player.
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
		final int ct = getTo(), cf = getFrom(); 
		// Owner and index are read from the board before the move, since the from cell is empty
		// afterwards.
		final int sowner = g.cellOwner(cf), sindex = g.pieceIndex(cf);
		
		g.hash ^= g.pieceStateHashes[sowner][sindex][g.pieceLocations[sowner][sindex]];
		// The pulled piece moves, not the owner's piece with index pidx.
		g.pieceLocations[sowner][sindex] = ct;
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
