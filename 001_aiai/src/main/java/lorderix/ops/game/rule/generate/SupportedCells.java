package lorderix.ops.game.rule.generate;

import aiai.core.world.topology.NamedDirections;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.board.MglBoard;

/**
 * All cells in the base tier plus any cell whose supporting cells are all filled.
 * Thus for a cubic (3-dimensional) board, we generate placements for all cells in plane 0,
 * and for any cell whose cells in every supporting direction below are filled.
 *
 */
public class SupportedCells extends BaseGenerateRule {

	private int baseLevelCount;
	private int numStruts;
	private int[][] struts = null;
	private Topology t;


	@Override
	public void init(final Object resolver, final Object defn) {
		super.init(resolver, defn);
		final MglGame game = (MglGame)resolver;
		final Board board = game.board();
		this.t = board.topology();
		// Relies on the Tier0 cells having the lowest ids, so that a cell id below this count is
		// on the base level.
		this.baseLevelCount = this.t.findRegion("Tier0").cellIds.length;

		final NamedDirections supportingDirections = this.t.findDirections("supporting");
		this.numStruts = supportingDirections.directions.length;
		// The supporting neighbours of every cell are computed once at init from the init-time
		// board, and act reuses them.
		this.struts = new int[this.t.cellCount()][this.numStruts];

		for (int cellId = 0; cellId < this.t.cellCount(); cellId++) {
			for (int d = 0; d < supportingDirections.directions.length; d++) {
				this.struts[cellId][d] = board.nextCell(cellId, supportingDirections.directions[d]);
			}
		}
	}


	@Override
	public Object act(final Object... args) {
		final MglGame game = (MglGame)args[0];
		final MglBoard board = game.board();

		final int numCells = board.emptyCellCount();
		final int[] emptyCells = board.emptyCellRef();
		final List<ActionInstanceImpl> acts = new ArrayList<>(16);

		final int player = game.currentAgent();

		for (int i = 0; i < numCells; i++) {
			final int cellId = emptyCells[i];
			// cell is on 'ground'
			if (cellId < this.baseLevelCount) {
				acts.add(BoardActions.add(board, this.addNextActorAction, cellId, player));
			}
			else {
				boolean isSupported = true;
				for (int d = 0; d < this.numStruts && isSupported; d++) {
					// Requires an owner above 0; a negative strut id from an off-board direction
					// is passed to cellOwner unchanged.
					isSupported = board.cellOwner(this.struts[cellId][d]) > 0;
				}
				if (isSupported) { acts.add(BoardActions.add(board, this.addNextActorAction, cellId, player)); }
			}
		}
		return acts;
	}

}
