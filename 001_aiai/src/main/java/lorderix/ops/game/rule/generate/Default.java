/*
 * Gathers the actions that every generator returned by the game for the current agent adds, in
 * generator order, into a new list on each call; no filtering is applied.
 */
package lorderix.ops.game.rule.generate;

import aiai.core.action.ActionInstance;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionGenerator;
import lorderix.game.MglGame;

/**
 * Uses the default generation provided by the <code>Game</code> object.
 *
 */
public class Default extends BaseGenerateRule {


    @Override
    public Object act(final Object... args) {
        final MglGame game = (MglGame)args[0];
        final List<ActionInstance> acts = new ArrayList<>(100);

        final List<ActionGenerator> actions = game.generators(game.currentAgent());
        for (final ActionGenerator ag : actions) {
            ag.addActions(acts, game);
        }

        return acts;
    }

}
