/*
 * Maps pointer coordinates onto board cells and turns a click or drag into the notations of the
 * matching actions. The constructor gathers the positions of every board skin and keeps the
 * smallest cell size as a hit radius; closestCell searches those positions, and clickActions
 * filters the domain's generated actions by the cells found at the release, press and previous
 * release points.
 */
package lorderix.game;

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

public class MglGameController implements Controller {
    final List<XYZ> posns = new ArrayList<>();
    /**
     * Starts at the drawing width and shrinks to the smallest cell size of any board skin;
     * squared, it bounds how far a click may land from a position.
     */
    int cellSize;

    private static final boolean DEBUG = false;

    public MglGameController(Game game, int width, int height) {
        final List<Skin> skins = game.skins();
        this.cellSize = width;
        for (Skin s : skins) {
            if (s instanceof BoardSkin) {
                final BoardSkin bs = (BoardSkin) s;
                posns.addAll(bs.getPositions());
                cellSize = Math.min(cellSize, bs.getCellSize());
            }
        }
    }

    /**
     * Returns position indexes, or null for negative coordinates or no nearby position. When
     * nothing lies strictly inside cellSize, bestChoice stays -1 and a single or flat result comes
     * back as {-1}, which clickActions treats as no cell.
     */
    public int [] closestCell(Domain dom, int x, int y, boolean isPress) {
        if (x < 0 || y < 0) {
            return null;
        }
        int bestChoice = -1;
        int rangeSqrd = cellSize * cellSize;
        int minDistSqrd = rangeSqrd;
        int p;
        for (p = 0; p < posns.size(); p++) {
            final XYZ pt = posns.get(p);
            if (pt != null) {
                final int dx = pt.x - x;
                final int dy = pt.y - y;
                final int distSqrd = (dx * dx) + (dy * dy);
                if (distSqrd < minDistSqrd) { // Insist upon closer
                    minDistSqrd = distSqrd;
                    bestChoice = p;
                }
            }
        }
        // Every position within the nearest squared distance plus 25 is a candidate, e.g. nearest
        // at 9 keeps those up to 34, so stacked or overlapping positions are gathered together.
        final int choiceRangeSqrd = 25;
        final List<Integer> choices = new ArrayList<>();
        int maxLevel = 0;
        for (p = 0; p < posns.size(); p++) {
            final XYZ pt = posns.get(p);
            if (pt != null) {
                final int dx = pt.x - x;
                final int dy = pt.y - y;
                final int distSqrd = (dx * dx) + (dy * dy);
                if (distSqrd <= minDistSqrd + choiceRangeSqrd) {
                    choices.add(p);
                    // maxLevel takes the z of the last raised candidate; only whether it is
                    // nonzero matters below.
                    if (pt.z > 0) {
                        maxLevel = pt.z;
                    }
                }
            }
        }
        if (choices.size() == 0) {
            return null;
        }
        if (choices.size() == 1) {
            return new int[]{bestChoice};
        }
        // Only raised positions justify returning several candidates; on a flat board the single
        // nearest wins.
        if (maxLevel == 0) { // It's a flat board
            return new int[]{bestChoice};
        }
        final int[] result = new int[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            result[i] = choices.get(i);
        }
        return result;
    }

    public String[] clickActions(Drawer drawer, Domain dom, int downX, int downY, int upX, int upY, int lastUpX, int lastUpY, boolean isFlip) {
        final int[] cellUp = closestCell(dom, upX, upY, false);
        if (cellUp == null || (cellUp.length == 1 && cellUp[0] == -1)) {
            return null;
        }
        // Press and previous-release cells are null for negative coordinates, which filterActions
        // reads as no constraint.
        final int[] cellDown = closestCell(dom, downX, downY, true);
        final int[] cellLastUp = closestCell(dom, lastUpX, lastUpY, false);
        List<? extends ActionInstance> allMoves;
        try {
            allMoves = dom.generateActions();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        List<? extends ActionInstance> actions = filterActions(dom, allMoves, null, cellUp);
        // With several actions ending at the released cell, a drag filter (starting at the press
        // cell) or a click-click filter (starting at the previous release) narrows them; a filter
        // giving exactly one action wins, else one giving several, else the list stays as it was.
        if (actions.size() > 1) { // Unusual so worth processing
            final List<? extends ActionInstance> dragActions = filterActions(dom, actions, cellDown, null);
            final List<? extends ActionInstance> clickClickActions = filterActions(dom, actions, cellLastUp, null);
            if (dragActions.size() == 1) {
                actions = dragActions;
            } else if (clickClickActions.size() == 1) {
                actions = clickClickActions;
            } else if (dragActions.size() > 1) {
                actions = dragActions;
            } else if (clickClickActions.size() > 1) {
                actions = clickClickActions;
            }
        }

        final String[] prompts = new String[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            prompts[i] = actions.get(i).notation(dom);
        }

        return prompts;
    }

    /**
     * Matches actions by their from and to cells first; only if none match does it retry,
     * accepting any action for which a listed cell is a key cell. A null cell list lets everything
     * through.
     */
    private static final List<? extends ActionInstance> filterActions(Domain dom, List<? extends ActionInstance> allMoves, int[] fromCell, int[] toCell) {
        final List<ActionInstance> results = new ArrayList<>();
        for (ActionInstance ai : allMoves) {
            if (isAllowed(ai.fromCell(dom), fromCell) && isAllowed(ai.toCell(dom), toCell)) {
                results.add(ai);
            }
        }
        if (results.size() > 0) {
            return results;
        }
        for (ActionInstance ai : allMoves) {
            if (isAllowed(dom, ai, fromCell) && isAllowed(dom, ai, toCell)) {
                results.add(ai);
            }
        }
        return results;
    }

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
