/*
 * A multi-jump capture that starts at one cell and lands on a sequence of cells. Its source is the
 * start cell and its target is the last landing. Those two cells are the only key cells, and the
 * notation chains every landing after the start. The arrays are kept as passed in, so a caller
 * changing them afterwards changes this action.
 */
package game.st.sleepers;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

public final class JumpCapture extends AbstractActionInstance {

    final int from;
    /**
     * Stored alongside landings; none of the methods shown here read it.
     */
    final int[] captures;
    /**
     * Landing cells in jump order. The last one is the move's destination, so this must hold at
     * least one cell or toCell throws ArrayIndexOutOfBoundsException.
     */
    final int[] landings;

    public static final int IDX = 19;

    public JumpCapture(int from, int[] captures, int[] landings) {
        this.from = from;
        this.captures = captures;
        this.landings = landings;
    }

    @Override
    public int priority() {
        return 0;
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
    public <T extends Domain> boolean isKeyCell(T resolver, int cell) {
        // Only the start cell and the final landing count; intermediate landings do not.
        if (cell != from && cell != toCell(resolver)) {
            return false;
        }
        return true;
    }

    @Override
    public <T extends Domain> boolean isKeyCode(T resolver, int code) {
        return false;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        return from;
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        return landings[landings.length - 1];
    }

    @Override
    public <T extends Domain> int[] keyCells(T resolver) {
        // Builds a new two-cell array on each call, so callers can change it freely.
        return new int[]{fromCell(resolver), toCell(resolver)};
    }

    @Override
    public <T extends Domain> long relativeHash(T resolver) {
        // Every instance gives −1, so this value cannot tell two jump captures apart.
        return -1;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        SleepersGame game = (SleepersGame) resolver;
        StringBuilder sb = new StringBuilder();
        sb.append(game.topology().cellToDescription(fromCell(game)));

        // Each landing is appended after an 'x'. For example, a start "a1" with landings "c3" and
        // "e5" yields "a1xc3xe5".
        for (int cell : landings) {
            sb.append('x').append(game.topology().cellToDescription(cell));
        }

        return sb.toString();
    }

    @Override
    public ActionDisplayStyle displayStyle() {
        return ActionDisplayStyle.DEFAULT;
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
