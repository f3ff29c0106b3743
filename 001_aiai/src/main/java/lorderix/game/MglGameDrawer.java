/*
 * Adds nothing to AbstractGameDrawer; the constructor passes the game, size and display flags
 * straight to it.
 */
package lorderix.game;

import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.skin.DisplayFlag;

import java.util.EnumSet;

/**
 * General drawer for MGL games.
 *
 */
public class MglGameDrawer extends AbstractGameDrawer {

    public MglGameDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
        super(game, w, h, flags);
    }
}
