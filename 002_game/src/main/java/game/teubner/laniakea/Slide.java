/*
 * Describes a move that takes a tile from the game's off-board cell for that tile to the slide
 * cell of one side of a row, and formats it as text; both cell lookups are cast to and delegated
 * to LaniakeaGame.
 */
package game.teubner.laniakea;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

public class Slide extends AbstractActionInstance {

    public static final int IDX = 102;

    final int row;
    final int side;
    final int tile;

    public Slide(int row, int side, int tile) {
        this.row = row;
        this.side = side;
        this.tile = tile;
    }

    @Override
    public int fromCell(Domain resolver) {
        LaniakeaGame game = (LaniakeaGame)resolver;
        return game.offTileCell(tile);
    }

    @Override
    public int toCell(Domain resolver) {
        LaniakeaGame game = (LaniakeaGame)resolver;
        return game.slideCell(row, side);
    }

    @Override
    public String notation(Domain resolver) {
        // The tile code picks the prefix: 0 gives "--", 1 gives "-x", 2 gives "x-", and any other
        // value gives "xx". The row is printed one-based, and side 0 means left while any other
        // side means right, so tile 2, row 0, side 1 gives "x- 1 right".
        switch(tile) {
        case 0: return "-- " + Integer.toString(row + 1) + (side == 0 ? " left" : " right");
        case 1: return "-x " + Integer.toString(row + 1) + (side == 0 ? " left" : " right");
        case 2: return "x- " + Integer.toString(row + 1) + (side == 0 ? " left" : " right");
        default: return "xx " + Integer.toString(row + 1) + (side == 0 ? " left" : " right");
        }
    }

    @Override
    public int idx() {
        return IDX;
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }
}
