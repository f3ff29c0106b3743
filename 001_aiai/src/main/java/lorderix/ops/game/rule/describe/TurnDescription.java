package lorderix.ops.game.rule.describe;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;

public class TurnDescription extends BaseDescribeRule {
    /**
     * return the nth move in "legal moves", formatted for turning a square on an X shaped board
     * Action instance parameters are two points on the grid, designating the source quad by
     * the first point, then the direction of the rotation by the second(representing
     * "rotate the quad pointed to by p1 in direction p2's rotation".
     */
    @Override
    public Object act(Object... args) {
        // Output has the form "source-neighbour", where the neighbour is p1 moved one step along
        // direction p2.
        final int n;
        final MglGame mover;
        ActionInstanceImpl ai;
        int next;

        n = (Integer) args[1];

        if (n < 0) {
            return "pass";
        }

        mover = (MglGame) args[0];
        ai = (ActionInstanceImpl) mover.generateActions().get(n);

        // If no cell lies that way, nextCell may return a negative id before it is described.
        next = mover.board().nextCell(ai.p1, ai.p2);

        return mover.board().topology().cellToDescription(ai.p1) + '-' +
                mover.board().topology().cellToDescription(next);
    }//act

}//class
