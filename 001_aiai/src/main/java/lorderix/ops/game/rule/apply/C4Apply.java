/*
 * Applies the n-th drop move. Each cell of the topology's "bottom" region starts a column, which
 * is climbed toward "top" past occupied cells. A column with an empty cell counts as open, and
 * open columns are counted in region order.
 */
package lorderix.ops.game.rule.apply;

import aiai.core.domain.game.Game;
import aiai.core.world.topology.Region;

import lorderix.game.MglGame;
import lorderix.world.board.Board;

public class C4Apply extends BaseApplyRule {
    int[] drops;
    int direction;

    @Override
    public void init(Object resolver, Object defn) {
        super.init(resolver, defn);
        drops = ((Region) ((Game) resolver).topology().namedRegions().get("bottom")).cellIds;
        direction = ((Game) resolver).topology().findDirections("top").directions[0];
    }

    @Override
    public Object act(Object... args) {
        final MglGame game = (MglGame) args[0];
        final Board board = game.board();
        int n = (Integer) args[1];
        int m;
        int cell;

        for (m = 0; m < drops.length; m++) {
            // A negative cell means the climb left the board, so that column is full.
            for (cell = drops[m]; cell >= 0 && !board.isEmpty(cell); cell = board.nextCell(cell, direction)) {
                ;
            }
            if (cell >= 0) {
                // With n=1 the first open column is skipped and the piece lands in the second.
                if (n-- == 0){
                    board.add(cell, game.currentAgent(), true);
                    game.nextAgent(true);
                    return null;
                }
            }
        }
        game.nextAgent(true); // nothing available, just pass.
        return null;
    }
}
