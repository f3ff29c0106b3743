package lorderix.ops.game.op.value;

import aiai.core.domain.game.Game;

/**
 * number of actions taken since the game start.
 */
public class ActionsSoFar extends BaseValueOp {
////////////////////////////////////////////////////////////////////////////////////////////////////////
@Override public Object act(Object... args) {
    // The game is expected as the first argument; the count comes from the game's history, so it
    // includes every recorded action, passes among them if the game records them.
    Game game = (Game) args[0];
    return game.historyCount();
}

}
