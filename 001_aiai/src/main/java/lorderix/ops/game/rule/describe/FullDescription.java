package lorderix.ops.game.rule.describe;

import aiai.core.action.ActionInstance;
import aiai.core.domain.game.Game;

import lorderix.action.ActionInstanceImpl;

public class FullDescription extends BaseDescribeRule {
    /**
     * return the nth move in "legal moves", with complete description of embedded sub moves.
     * In Go and other games, we sometimes have actions that result in a cascade of moves that are taken automatically.
     * In some games, we need to see these as a block of moves, while in others we want to see only the first move.
     */
    @Override
    public Object act(Object... args) {
        // Joins the notation of an action and each one chained after it, separated by commas, e.g.
        // "a,b,c".
        final int n;
        final Game game;
        StringBuilder sb;
        int i;
        ActionInstance ai;

        n = (Integer) args[1];

        if (n < 0) {
            return "pass";
        }

        game = (Game) args[0];
        sb = new StringBuilder();
        i = 0;

        ai = (ActionInstance) game.generateActions().get(n);
        while (ai != null) {
            if (i++ > 0) {
                sb.append(',');
            }

            sb.append(ai.notation(game));
            // Only ActionInstanceImpl carries a next link; any other kind stops after its own
            // notation.
            if (ai instanceof ActionInstanceImpl) {
                ai = ((ActionInstanceImpl) ai).next;
            } else {
                break;
            }
        }//while

        return sb.toString();
    }//act
}//class
