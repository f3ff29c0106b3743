/*
 * A Translate action that moves count pieces from the given piece's cell onto another cell,
 * optionally marked blessed. Its notation joins source cell, "+", count, "+" and target cell,
 * adding "!" when blessed.
 */
package game.ae.benediction;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class MergePiece extends Translate
{
	final Piece piece;
	final int count;
	final boolean blessed;
	
	public MergePiece(final Piece piece,final int to,final int count,final boolean blessed)
	{
		// The source cell comes from the piece, so the piece must already be placed.
		super(piece.cell,to);
		this.piece = piece;
		this.count = count;
		this.blessed = blessed;
	}

	@Override
	public String notation(final Domain resolver)
	{
		final Topology t = ((Game)resolver).topology();
		return t.cellToDescription(fromCell(resolver))+"+"+count+"+"+t.cellToDescription(toCell(resolver))+(blessed?"!":"");
	}
}
