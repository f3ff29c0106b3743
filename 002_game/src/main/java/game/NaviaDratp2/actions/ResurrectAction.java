/*
 * Dratp action in which an instigator pays its dratp cost to bring a dead piece back onto a target
 * cell, and is then destroyed. The from cell shown is the graveyard slot the piece occupies, and
 * the key cells add the target and the instigator's cell.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.NaviaDratp2.Constants;
import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;

public class ResurrectAction extends NDTranslate {

	final int instigator;

	public ResurrectAction(final int instigator, final int pidx, final int to) {
		super(pidx, to);
		this.instigator = instigator;

	}

	@Override
	public int fromCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		// Counts the dead pieces listed before this one in the mover's I_BP list, and that count
		// picks the graveyard slot. For a list [p0, p1, p2] with target p2, where p0 is dead and
		// p1 is alive, idx is 1 and the second graveyard cell is returned.
		int idx = 0;
		for (final int p : Constants.I_BP[game.mover]) {
			if (p == getPieceIndex())
				break;
			if (game.pieceDetails[p].isDead())
				idx++;
		}
		return Constants.GRAVEYARD_CELLS[game.mover][idx];
	}


	@Override
	public int[] keyCells(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return new int[] { fromCell(resolver), to, game.pieceDetails[instigator].cell };
	}

	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		final Topology t = game.topology();
		return game.pieceDescriptor(instigator) + " resurrects " + game.pieceDetails[getPieceIndex()].piece.name()
				+ " to " + t.cellToDescription(toCell(resolver));
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		final PieceDetails inst = game.pieceDetails[instigator];
		// The cost is computed at the instigator's cell before that cell is destroyed below.
		game.updateGyullasPool(inst.controller, -game.calcInvokeCost(inst.cell, inst.piece.dratpCost));
		game.consecutivePasses = 0;
		game.resurrect(getPieceIndex(), to);
		// The instigator is destroyed after the resurrection.
		game.destroy(inst.cell);
	}

	@Override
	public NDActionType actionType() {
		return NDActionType.DRATP;
	}

	@Override
	public boolean isCapture() {
		return false;
	}

}
