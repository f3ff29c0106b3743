/*
 * A Translate action that moves a whole piece from its own cell to a target cell, flagged for
 * capturing an enemy and for blessing. Its notation puts the two cell descriptions side by side
 * with no separator, then "X" for an enemy capture and "!" for a blessing, in that order.
 */
package game.ae.benediction;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class MovePiece extends Translate
{
	final Piece piece;
	final boolean blessed;
	final boolean enemy;
	
	public MovePiece(final Piece piece,final int to,final boolean blessed,final boolean enemy)
	{
		super(piece.cell,to);
		this.piece = piece;
		this.blessed = blessed;
		this.enemy = enemy;
	}

	@Override
	public String notation(final Domain resolver)
	{
		final Topology t = ((Game)resolver).topology();
		return t.cellToDescription(fromCell(resolver))+t.cellToDescription(toCell(resolver))+(enemy?"X":"")+(blessed?"!":"");
	}

}
