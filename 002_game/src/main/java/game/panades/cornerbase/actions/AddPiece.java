package game.panades.cornerbase.actions;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

import game.panades.cornerbase.CornerbaseGame;

/**
 * <p>Add a piece from off the board to the board.</p>
 * 
 * <p>Notation is the piece name followed by the cell it is added to.</p>
 * 
 */
public class AddPiece extends Add implements CornerbaseAction
{
	/**
	 * @param pidx The index of the piece to add.
	 * @param at The cell to add it.
	 */
	public AddPiece(int mv_by, int pidx, int at)
	{
		super(at);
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
		return g.pieceMapping[pidx].name() + g.topology().cellToDescription(cell());
	}
	@Override
	public void applyMe(CornerbaseGame g)
	{	final int pidx = pieceIndex();

		// The old location's hash term is removed before the move and the new one added after, so
		// the hash always matches the piece locations.
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		g.pieceLocations[owner][pidx] = cell();
		g.hash ^= g.pieceStateHashes[owner][pidx][g.pieceLocations[owner][pidx]];
		++g.numAdds;
		// The phashes[0] term is toggled on every add, so the hash also reflects how many adds
		// have been made.
		g.hash ^= g.phashes[0];
		// Captures are resolved before the win check, so a capture made by this add counts toward
		// the result.
		g.killSurroundedEnemies();
		g.checkWin();
		g.advanceTurn(rootCause());
	}
	@Override
	public int fromCell(Domain domain_resolver_TODO_hack)
	{
		CornerbaseGame g = (CornerbaseGame) domain_resolver_TODO_hack;
		// Before it is added the piece has no board cell, so the display cell for its off-board
		// position is used.
		return g.offboardDisplayCell(pieceIndex());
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
