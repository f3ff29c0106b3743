package lorderix.ops.game.rule.apply;

import aiai.core.action.ActionInstance;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;

/**
 * makes the moves from the "legal moves" of the action set.
 */
public class Default extends BaseApplyRule {
    /**
     * apply moves obtained from the "Legal moves" list.
     *
     * @param args The game and action to apply.
     * @return always returns null (no special properties).
     */
    @Override
    public Object act(Object... args) {
        // Applies the nth generated action together with its chained sub-actions, following the
        // next links.
        final MglGame game;
        final List<? extends ActionInstance> actions;
        ActionInstanceImpl ai;

        int n;

        game = (MglGame) args[0];
        n = (Integer) args[1];

        actions = game.generateActions();
        ai = null;
        // An index outside 0..size-1 leaves ai null, and the next check throws.
        if (n >= 0 && n < actions.size()) {
            ai = (ActionInstanceImpl) actions.get(n);
        }

        if (ai == null) {
            throw new UnsupportedOperationException("Requested move " + n + " is out of range 0.." + actions.size());
        }

        while (ai != null) {
            if (ai.isPass()) {
                game.nextAgent(true);
                // Each pass adds one to the consecutive pass count, which the end rules compare
                // with the number of active agents.
                n = game.consecutivePasses();
                n++;
                game.setConsecutivePasses(n);
            } else if (ai.isNextPlayer()) {
                game.nextAgent(true);
            } else {
                ai.applyMove(game);
                // Any real move resets the pass streak.
                game.setConsecutivePasses(0);
            }

            ai = ai.next;
        }

        // Clears the generated list once the moves are applied.
        actions.clear();

        return null;
    }//act
}//class
