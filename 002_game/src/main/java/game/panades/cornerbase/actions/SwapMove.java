package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Swap a piece with the piece on the target cell.</p>
 * 
 * <p>Notation is the moving piece followed by the piece it swaps with,
 * decorated by the parent action if there is one.</p>
 * 
 */
public class SwapMove extends Translate implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece to move.
	 * @param cf The cell from.
	 * @param ct The cell to.
	 */
	public SwapMove(int mv_by, int pidx, int cf, int ct, CornerbaseAction dna)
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
		// The swapped piece is read from the target cell, so this must run before the swap is
		// applied.
		int victim = g.pieceIndex(getTo());
		int vowner = g.cellOwner(getTo());
		return decoratedNotation(g, "" + g.pd(owner,pidx)+ g.pd(vowner, victim));
	}
	@Override
	public int[] keyCells(Domain resolver_hack) 
	{
		CornerbaseGame g = (CornerbaseGame) resolver_hack;
		if(parent != null)
			return new int[] { getFrom(), getTo(), g.pieceLocations[g.mover][rootCause()] };
		else
			return new int[] { getFrom(), getTo() };
	}
	@Override
	public void applyMe(CornerbaseGame g)
	{	// the piece on the target cell goes to the from cell
		final int dct = getTo(), dcf = getFrom(); 
		// The occupant of the target cell is found before this piece moves onto it; afterwards the
		// cell lookup would return the mover.
		final int downer = g.cellOwner(dct), dindex = g.pieceIndex(dct);
		
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = dct;
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];

		// Uses the owner and index saved before the move, so the target cell lookup is not
		// repeated after this piece has taken it.
		g.hash ^= g.pieceStateHashes[downer][dindex][g.pieceLocations[downer][dindex]];
		g.pieceLocations[downer][dindex] = dcf;
		g.hash ^= g.pieceStateHashes[downer][dindex][g.pieceLocations[downer][dindex]];
		
		// Captures are resolved only once both pieces have moved.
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
