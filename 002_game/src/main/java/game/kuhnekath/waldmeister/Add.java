/*
 * An action that places one of the owner's off-board pieces on a board cell. Its source cell is
 * not stored: fromCell asks the game for it on each call, so the answer follows the game state
 * passed in.
 */
package game.kuhnekath.waldmeister;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

public class Add extends AbstractActionInstance {

	final int piece;
	final int to;

	public static final int IDX = 0;
	
	public Add(int piece, int to) {
		this.piece = piece;
		this.to = to;
	}

	@Override
	public int fromCell(Domain resolver) {
		WaldmeisterGame game = (WaldmeisterGame) resolver;

		return game.offPieceCell(game.getOwner(), piece);
	}

	@Override
	public int toCell(Domain resolver) {
		return to;
	}

	@Override
	public String notation(Domain resolver) {
		WaldmeisterGame game = (WaldmeisterGame) resolver;
		Topology t = game.topology();
		// Notation is the piece name, a dash, then the target cell's description.
		return WaldmeisterGame.pieceName(piece) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.ADD;
	}

	@Override
	public int idx() {
		return IDX;
	}
}
