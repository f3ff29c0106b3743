/*
 * Turns a mouse release into the notations of the legal actions it could mean, matching the
 * release cell against each action's destination, or its source when it has none. When several
 * match, the cell under the press or the previous release narrows the set to actions starting
 * there.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller that matches clicks against the source and destination cells of actions only,
 * never against other cells an action passes over.
 */
public class StrictController extends GameController {

	public StrictController(Game game, int width, int height) {
		super(game, width, height);
	}

	@Override
	public String[] clickActions(Drawer drawer, Domain dom, int downX, int downY, int upX, int upY, int lastUpX,
			int lastUpY, boolean isFlip) {
		int[] cellUp = closestCell(dom, upX, upY, false);
		// A null result or a lone -1 means the release hit no cell, so no actions are offered.
		if (cellUp == null || (cellUp.length == 1 && cellUp[0] == -1)) {
			return null;
		}
		List<? extends ActionInstance> allMoves;
		try {
			allMoves = dom.generateActions();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		List<ActionInstance> actions = new ArrayList<>();
		for (ActionInstance ai : allMoves) {
			// an action without a destination (a removal) is matched by its source
			int target = ai.toCell(dom) >= 0 ? ai.toCell(dom) : ai.fromCell(dom);
			if (contains(cellUp, target))
				actions.add(ai);
		}
		if (actions.size() > 1) {
			List<ActionInstance> drag = fromCells(dom, actions, closestCell(dom, downX, downY, true));
			List<ActionInstance> clickClick = fromCells(dom, actions, closestCell(dom, lastUpX, lastUpY, false));
			// The press cell wins if it picks exactly one action, or several while the previous
			// release fails to pick exactly one. Otherwise a non-empty previous-release set is
			// used, else all matches stay.
			if (drag.size() == 1 || (drag.size() > 1 && clickClick.size() != 1))
				actions = drag;
			else if (!clickClick.isEmpty())
				actions = clickClick;
		}
		String[] prompts = new String[actions.size()];
		for (int i = 0; i < actions.size(); ++i) {
			prompts[i] = actions.get(i).notation(dom);
		}
		return prompts;
	}

	private static List<ActionInstance> fromCells(Domain dom, List<ActionInstance> actions, int[] cells) {
		List<ActionInstance> result = new ArrayList<>();
		if (cells == null)
			return result;
		for (ActionInstance ai : actions) {
			// Actions without a destination are never kept, since they were matched by their
			// source already.
			if (ai.toCell(dom) >= 0 && contains(cells, ai.fromCell(dom)))
				result.add(ai);
		}
		return result;
	}

	private static boolean contains(int[] cells, int cell) {
		for (int c : cells) {
			if (c == cell)
				return true;
		}
		return false;
	}
}
