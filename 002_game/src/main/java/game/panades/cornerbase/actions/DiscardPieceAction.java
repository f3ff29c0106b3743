package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Option;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Discard one of the mover's pieces, offered as an option for each piece.</p>
 * 
 */
public class DiscardPieceAction extends Option implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece to discard.
	 */
	public DiscardPieceAction(int mv_by, int pidx)
	{
		super(pidx, null);
		this.pidx = pidx;
		this.owner = mv_by;
	}
	@Override
	public int pieceIndex()
	{
		return pidx;
	}
	@Override
	public String notation(Domain domain_resolver_TODO_hack)
	{
		CornerbaseGame g = (CornerbaseGame) domain_resolver_TODO_hack;
		return "-" + g.pieceMapping[pidx].name();
	}
	@Override
	public void applyMe(CornerbaseGame g)
	{	final int pidx = pieceIndex();

		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		// Cell 25 holds removed pieces, the same cell Suicide and off-board pushes use.
		g.pieceLocations[owner][pidx] = 25; // off-board cell for removed pieces
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		// no captures and no win check here
		g.advanceTurn(-1);
	}
	@Override
	public int fromCell(Domain g)
	{
		CornerbaseGame game = (CornerbaseGame) g;
		// A discarded piece is shown leaving from its off-board display cell.
		return game.offboardDisplayCell(pieceIndex());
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
