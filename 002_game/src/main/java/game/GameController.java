package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps screen coordinates to board cells using the positions gathered from every board skin, so
 * hit testing follows whatever layout the skins draw.
 */
public class GameController implements Controller {
	protected final List<XYZ> posns = new ArrayList<>();
	protected int cellSize;
	private static final boolean DEBUG = false;

	public GameController(Game game, int width, int height) {
		List<Skin> skins = game.skins();
		// Starting from the width means the smallest cell size among board skins wins; with no
		// board skin the search radius is the whole width.
		this.cellSize = width;
		for (Skin s : skins) {
			if (s instanceof BoardSkin bs) {
				this.posns.addAll(bs.getPositions());
				this.cellSize = Math.min(this.cellSize, bs.getCellSize());
			}
		}
	}

	/**
	 * Returns the closest cell, or several candidate cells when positions close to
	 * the closest one lie on raised levels. Returns null for negative coordinates
	 * or when nothing could be matched.
	 *
	 * @param isPress If true then the cell should come from a mouse press. If
	 *                false, then it should come from a mouse release.
	 */
	@Override
	public int[] closestCell(Domain dom, int x, int y, boolean isPress) {
		if (x < 0 || y < 0) {
			return null;
		}
		// The first check is to find the closest cell within one cell diameter, to
		// guarantee some cell
		// triggering.
		int bestChoice = -1;
		// Squared distances avoid a square root; a press farther than one cell size from every
		// position matches nothing and leaves bestChoice at -1.
		final int rangeSqrd = cellSize * cellSize;
		int minDistSqrd = rangeSqrd;
		int p;
		for (p = 0; p < posns.size(); ++p) {
			final XYZ pt = posns.get(p);
			if (pt == null) {
				continue;
			}
			final int dx = pt.x - x;
			final int dy = pt.y - y;
			final int distSqrd = dx * dx + dy * dy;
			if (distSqrd < minDistSqrd) {
				minDistSqrd = distSqrd;
				bestChoice = p;
			}
		}
		// Extra squared slack, so any cell whose squared distance is at most 25 beyond the best
		// still counts as a candidate.
		final int choiceRangeSqrd = 25;
		List<Integer> choices = new ArrayList<>();
		int maxLevel = 0;
		// Now find what cells are in a range too
		for (p = 0; p < posns.size(); ++p) {
			final XYZ pt = posns.get(p);
			if (pt == null) {
				continue;
			}
			final int dx = pt.x - x;
			final int dy = pt.y - y;
			final int distSqrd = dx * dx + dy * dy;
			// Uses the closest distance found above, so the best cell is always among the choices
			// when one was found.
			if (distSqrd <= minDistSqrd + choiceRangeSqrd) {
				choices.add(p);
				if (pt.z > 0) {
					// Only records that some candidate is raised; the value is the last positive z
					// seen, not the largest.
					maxLevel = pt.z;
				}
			}
		} // end for cells
		// Reached when the first pass found nothing in range, since then only positions within the
		// original range plus 25 could match.
		if (choices.size() == 0) {
			return null; // No choices
		}
		if (choices.size() == 1) {
			return new int[] { bestChoice };
		}
		// With every candidate at level 0 the overlap is only nearby cells on one plane, so the
		// single closest wins.
		if (maxLevel == 0) { // If choices are all on the same level, go for the closest.
			return new int[] { bestChoice };
		}
		int[] result = new int[choices.size()];
		for (int i = 0; i < choices.size(); ++i) {
			result[i] = choices.get(i);
		}
		return result;
	}

	/**
	 * Return an array of strings explaining the action that would occur if 'last'
	 * was clicked. Returns null if no click events seem to make sense.
	 * <p>
	 * NB In the case of a drag or a flip, down/up can represent different pieces
	 * that will be considered.
	 */
	@Override
	public String[] clickActions(Drawer drawer, Domain dom, int downX, int downY, int upX, int upY, int lastUpX,
			int lastUpY, boolean isFlip) {
		int[] cellUp = closestCell(dom, upX, upY, false);
		// A one-element result holding -1 is treated as no cell at all.
		if (cellUp == null || (cellUp.length == 1 && cellUp[0] == -1)) {
			return null;
		}
		int[] cellDown = closestCell(dom, downX, downY, true);
		int[] cellLastUp = closestCell(dom, lastUpX, lastUpY, false);
		List<? extends ActionInstance> allMoves;
		try {
			allMoves = dom.generateActions();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		List<ActionInstance> actions = filterActions(dom, allMoves, null, cellUp);
		// Several actions end in the released cell, so the press point or the previous release
		// narrows them down.
		if (actions.size() > 1) {
			// We need to sort things somehow. Pointer moves are much more intentional so
			// give it that check first.
			List<ActionInstance> dragActions = filterActions(dom, actions, cellDown, null);// Down is where we're coming
																							// from
			List<ActionInstance> clickClickActions = filterActions(dom, actions, cellLastUp, null);// lastUp is what we
																									// remember we
																									// clicked on last
			if (dragActions.size() == 1) {
				// Almost certainly the intended move. But beware a capturing sequence that goes
				// over the previous piece.
				actions = dragActions;
			} else if (clickClickActions.size() == 1) {
				// Click-click: the cell released last time is taken as the source of this move.
				actions = clickClickActions;
			} else {
				// If neither narrows to one, the larger candidate set that still matches is kept;
				// if both are empty, all actions ending at the up cell stay.
				if (dragActions.size() > 1)
					actions = dragActions;
				else if (clickClickActions.size() > 1)
					actions = clickClickActions;
			}
		}
		String[] prompts = new String[actions.size()];
		for (int i = 0; i < actions.size(); ++i) {
			prompts[i] = actions.get(i).notation(dom);
		}
		return prompts;
	}

	/**
	 * A null cell array means that end is unconstrained. Exact from/to matches are preferred; only
	 * when none exist are key cells anywhere in the action tried.
	 */
	protected static final List<ActionInstance> filterActions(Domain dom, List<? extends ActionInstance> allMoves,
			int[] fromCell, int[] toCell) {
		// Try matching fromCell and toCell with actions.
		var results = new ArrayList<ActionInstance>();
		// As a whole...
		for (ActionInstance ai : allMoves) {
			if (isAllowed(ai.fromCell(dom), fromCell))
				if (isAllowed(ai.toCell(dom), toCell)) {
					results.add(ai);
				}
		}
		if (results.size() > 0) {
			return results;
		}
		// .. In any part - it might be a capture move
		for (ActionInstance ai : allMoves) {
			if (isAllowed(dom, ai, fromCell)) {
				if (isAllowed(dom, ai, toCell)) {
					results.add(ai);
				}
			}
		}
		return results;
	}

	/**
	 * Null list accepts any cell.
	 */
	private static boolean isAllowed(int test, int[] list) {
		if (list == null) {
			return true;
		}
		for (int cell : list) {
			if (cell == test) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches any key cell of the action, so intermediate cells of a multi-part move can be
	 * selected.
	 */
	private static boolean isAllowed(Domain dom, ActionInstance ai, int[] list) {
		if (list == null) {
			return true;
		}
		for (int cell : list) {
			if (ai.isKeyCell(dom, cell)) {
				return true;
			}
		}
		return false;
	}
}
