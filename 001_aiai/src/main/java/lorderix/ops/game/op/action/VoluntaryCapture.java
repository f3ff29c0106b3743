package lorderix.ops.game.op.action;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

public class VoluntaryCapture extends ActionOp
{
	@SuppressWarnings("synthetic-access")
	@Override
	protected List<ActionInstanceImpl> processActions(
			final MglGame game,
			final List<ActionInstanceImpl> source,
			final List<ActionInstanceImpl> dest) {
		// Each source action yields itself plus every combination with any of its captures
		// skipped, so k captures give up to 2^k actions.
		dest.clear();
		final Board board = game.board();
		for(final ActionInstanceImpl ai : source) {

			final List<ActionInstanceImpl> holdingList = new ArrayList<>();
			holdingList.add(ai);

			for (ActionInstanceImpl cur = ai; cur != null; cur = cur.next) {
				final int captureCell = identifyCaptureCell(board, cur);
				if(captureCell != -1){
					// You can choose to capture a piece and choose to not capture it

					final List<ActionInstanceImpl> holdingHoldingList = new ArrayList<>(holdingList.size());

					for (ActionInstanceImpl hold : holdingList){
						final ActionInstanceImpl aiCopy = ActionInstanceImpl.copy(hold);
						// Each copy drops the action directly after the first one in its chain,
						// whichever capture triggered this pass.
						for(ActionInstanceImpl ref = aiCopy;ref!=null;ref = ref.next) {
							if(ref.next != null){
								ref.next = ref.next.next;
								break;
							}
						}
						holdingHoldingList.add(aiCopy);
					}
					holdingList.addAll(holdingHoldingList);

				}
			}

			dest.addAll(holdingList);
		}
		return dest;
	}
}
