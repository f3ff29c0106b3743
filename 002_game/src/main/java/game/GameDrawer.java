package game;

import aiai.core.domain.game.Game;
import aiai.core.skin.DisplayFlag;
import lorderix.game.MglGameDrawer;

import java.util.EnumSet;

/**
 * Default drawer for the games of this package: the general MGL drawer, plus the board size skins draw against.
 */
public class GameDrawer extends MglGameDrawer {

    public GameDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
        super(game, w, h, flags);
    }

    /** Size in pixels of the square the board is drawn in. */
    public int boardSize() {
        // The smaller side, so a square board fits whole in a non-square area; e.g. 800 by 600
        // gives 600.
        return Math.min(width, height);
    }
}
