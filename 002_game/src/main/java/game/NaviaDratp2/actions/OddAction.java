/*
 * Dratp action in which a piece pays its dratp cost, returns dead BlackGulled pieces to chosen
 * cells and then destroys itself. Both display cells are the instigator's own cell, and that cell
 * is also the only key cell. It displays as MODIFY with fixed index 1018 and priority 10, matches
 * no key code and reports a relative hash of -1.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDefinitions;
import game.NaviaDratp2.PieceDetails;

public class OddAction implements NaviaDratpAction, ActionInstance {

	/**
	 * Cells to refill, taken in array order. A cell gets a piece only while dead BlackGulled
	 * pieces remain to fill it.
	 */
	public final int[] cells;
	final int pidx;

	public OddAction(final int pidx, final int[] cells) {
		this.pidx = pidx;
		this.cells = cells;
	}

	@Override
	public int fromCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDetails[getPieceIndex()].cell;
	}


	@Override
	public int toCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDetails[getPieceIndex()].cell;
	}

	@Override
	public <T extends Domain> String notation(final T resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		final StringBuilder sb = new StringBuilder();
		sb.append(game.pieceDescriptor(getPieceIndex()) + " restores ");

		// Descriptions are joined with "+" and no separator comes before the first, so three cells
		// give A+B+C.
		for (int i = 0; i < cells.length; i++) {
			if (i > 0)
				sb.append("+");
			final int cell = cells[i];
			sb.append(game.topology().cellToDescription(cell));
		}
		return sb.toString();
	}

	@Override
	public int getPieceIndex() {
		return pidx;
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		game.consecutivePasses = 0;
		final PieceDetails pd = game.pieceDetails[getPieceIndex()];
		game.updateGyullasPool(pd.controller, -game.calcInvokeCost(pd.cell, pd.piece.dratpCost));
		// dead BlackGulled pieces are brought back, one per chosen cell
		int count = 0;
		// Pieces are scanned in index order, and the scan stops once every cell is filled or the
		// pieces run out. With two cells and three dead BlackGulled pieces, the two lowest-indexed
		// ones return. With only one such piece, just cells[0] is used.
		for (int i = 0; i < game.pieceDetails.length && count < cells.length; i++) {
			final PieceDetails other = game.pieceDetails[i];
			if (other.isDead() && other.piece == PieceDefinitions.BlackGulled)
				game.resurrect(i, cells[count++]);
		}
		// The instigator is destroyed only after the resurrections, at the cell that fromCell
		// reads from its details.
		game.destroy(fromCell(game));
	}

	@Override
	public NDActionType actionType() {
		return NDActionType.DRATP;
	}

	@Override
	public boolean isCapture() {
		return false;
	}

	public static final int IDX = 1018;

	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.MODIFY;
	}

	@Override
	public int idx() {
		return IDX;
	}

	@Override
	public int priority() {
		return 10;
	}

	@Override
	public boolean isPass() {
		return false;
	}

	@Override
	public boolean isSwapSides() {
		return false;
	}

	@Override
	public boolean isKeyCell(final Domain resolver, final int testCell) {
		// Linear scan over keyCells, which here holds the single instigator cell.
		for (final int key : keyCells(resolver)) {
			if (key == testCell)
				return true;
		}
		return false;
	}

	@Override
	public <T extends Domain> boolean isKeyCode(final T resolver, final int code) {
		return false;
	}

	@Override
	public <T extends Domain> int[] keyCells(final T resolver) {
		final int fromCell = fromCell(resolver);
		return new int[] { fromCell };
	}

	@Override
	public <T extends Domain> long relativeHash(final T resolver) {
		return -1;
	}

	@Override
	public ActionDisplayStyle displayStyle() {
		return ActionDisplayStyle.DEFAULT;
	}
}
