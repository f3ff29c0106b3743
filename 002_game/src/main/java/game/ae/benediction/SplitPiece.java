/*
 * A Translate action that moves count pieces off a stack at the piece's cell to a target cell,
 * flagged for capturing an enemy and for blessing. Its notation joins source cell, "-", count, "-"
 * and target cell, then adds "X" for an enemy capture and "!" for a blessing.
 */
package game.ae.benediction;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class SplitPiece extends Translate
{
	final Piece piece;
	final int count;
	final boolean blessed;
	final boolean enemy;
	
	public SplitPiece(final Piece piece,final int to,final int count,final boolean blessed,final boolean enemy)
	{
		super(piece.cell,to);
		this.piece = piece;
		this.count = count;
		this.blessed = blessed;
		this.enemy = enemy;
	}

	@Override
	public String notation(final Domain resolver)
	{
		final Topology t = ((Game)resolver).topology();
		return t.cellToDescription(fromCell(resolver))+"-"+count+"-"+t.cellToDescription(toCell(resolver))+(enemy?"X":"")+(blessed?"!":"");
	}
}
