package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller for games with both drops and moves onto the same cells: a click on a cell drops a
 * piece there, a drag from one cell to another moves the piece.
 */
public class MoveAndDropController extends GameController {

	public MoveAndDropController(Game game, int width, int height) {
		super(game, width, height);
	}

	@Override
	public String[] clickActions(Drawer drawer, Domain dom, int downX, int downY, int upX, int upY, int lastUpX,
			int lastUpY, boolean isFlip) {
		int[] cellUp = closestCell(dom, upX, upY, false);
		int[] cellDown = closestCell(dom, downX, downY, true);
		// Only a press and a release that each land on a single cell are handled here, and the
		// release cell must be valid.
		if (cellUp != null && cellDown != null && cellUp.length == 1 && cellDown.length == 1 && cellUp[0] >= 0) {
			// A press and release on the same cell is a click; different cells make a drag.
			boolean isDrag = cellUp[0] != cellDown[0];
			List<String> prompts = new ArrayList<>();
			for (ActionInstance ai : dom.generateActions()) {
				// Only legal actions ending on the release cell are considered.
				if (ai.toCell(dom) != cellUp[0])
					continue;
				int from = ai.fromCell(dom);
				// A drag needs an action from the press cell. A click needs one with a negative
				// from cell, i.e. a drop.
				if (isDrag ? from == cellDown[0] : from < 0)
					prompts.add(ai.notation(dom));
			}
			// If nothing matches, the generic controller interprets the gesture.
			if (!prompts.isEmpty())
				return prompts.toArray(new String[0]);
		}
		return super.clickActions(drawer, dom, downX, downY, upX, upY, lastUpX, lastUpY, isFlip);
	}
}
