package lorderix.ops.game.op.action;

import aiai.core.world.topology.Topology;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

/**
 * Only allows the operation if there is supporting ground below or against the
 * location of the piece to be played.
 */
public class SupportedOnly extends ActionOp
{
	public SupportedOnly() {
	}

	@Override
	protected List<ActionInstanceImpl> processActions(final MglGame game,
			final List<ActionInstanceImpl> source,
			final List<ActionInstanceImpl> dest) {
		final Board b = game.board();
		final Topology t = b.topology();

		final int[] down = t.findDirections("bottom").directions;

		for(final ActionInstanceImpl ai : source) {
			final int pos = actionDest(ai);
			// We only allow this if there is some sort of support below it,
			// either solid ground or at least one piece
			boolean isSupported = true;
			// Every downward direction must be supported; the loop stops at the first unsupported
			// one.
			for(int i=0;isSupported && i<down.length;++i) {
				final int d = down[i];
				final int newPos = b.nextCell(pos,d);
				// A next cell of -1 (off the board) counts as solid ground.
				isSupported = (newPos==-1) ? true : !b.isEmpty(newPos);
			
				// If it's a translate operation, then it can't fall back on
				// itself.
				if(isSupported && ai.actionType==BoardActionType.TRANSLATE) {
					// The cell being moved from will be empty after the move, so it cannot hold
					// the piece up.
					isSupported = newPos!=ai.p1;
				}
			}
			if(isSupported) { dest.add(ai); }
		}
		return dest;
	}

	private static final int actionDest(ActionInstanceImpl ai)
	{
		if(ai.actionType==BoardActionType.TRANSLATE) { return ai.p2; }
		return ai.p1;
	}
}
