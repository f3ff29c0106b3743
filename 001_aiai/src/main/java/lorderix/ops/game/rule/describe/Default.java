/*
 * Names the n-th generated action by its notation, or returns "pass" for a negative n.
 */
package lorderix.ops.game.rule.describe;

import aiai.core.action.ActionInstance;
import aiai.core.domain.game.Game;

public class Default extends BaseDescribeRule {
    /**
     * return the nth move in "legal moves".
     */
    @Override
    public Object act(Object... args) {
        final int n;
        final Game game;

        n = (Integer) args[1];

        if (n < 0) {
            return "pass";
        }

        game = (Game) args[0];

        // n must be below the number of generated actions.
        return ((ActionInstance) game.generateActions().get(n)).notation(game);
    }//act
}//class
