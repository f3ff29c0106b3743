package lorderix.ops.game.rule.evaluate;

import aiai.core.domain.game.Game;

/**
 * Not implemented; any call throws.
 */
public class AreaOwned extends BaseEvaluateRule
    {

    @Override
    public Object act(Object... args)
        {
        Game game = (Game) args[0];
        
        /*  TODO: 
        Implement the area owned so that we wire up the WIN outcome parameter nicely.
        Return GAME_OVER or NOT_OVER as appropriate too.
         */
        
        throw new UnsupportedOperationException();
        }

    }
