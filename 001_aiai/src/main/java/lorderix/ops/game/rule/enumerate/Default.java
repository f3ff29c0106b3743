/*
 * Counts the moves available in the current state by generating the full action list and returning
 * its size as an Integer.
 */
package lorderix.ops.game.rule.enumerate;

import aiai.core.action.ActionInstance;
import aiai.core.domain.game.Game;

import java.util.List;

public class Default extends BaseEnumerateRule
    {

    @Override
    public Object act(Object... args)
        {
        Game game = (Game) args[0];
        List<? extends ActionInstance> actions = game.generateActions();
        return actions.size();
        }

    }
