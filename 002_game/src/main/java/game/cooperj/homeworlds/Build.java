/*
 * An add action for a build on a cell, with the same fields and cell logic as AddPiece. For
 * display, the piece moves from the game's offCell slot for its type, colour and size to the
 * centreCell of the target cell, and notation tags it as a build.
 */
package game.cooperj.homeworlds;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Build extends Add {
    final Piece piece;
    final int who;
    final int type;
    /**
     * IDX 1 against AddPiece's 0 lets the two same-shaped actions be told apart.
     */
    public static final int IDX = 1;
    public Build(Piece piece, int type, int who, int cell) {
        super(cell);
        this.piece = piece;
        this.who = who;
        this.type = type;
    }

    @Override
    public int fromCell(Domain resolver) {
        return ((HomeworldsGame)resolver).offCell(type, piece.colour, piece.size);
    }

    @Override
    public int toCell(Domain resolver) {
        return ((HomeworldsGame)resolver).centreCell(cell());
    }

    @Override
    public String notation(Domain resolver) {
        return "[GREEN/BUILD] " + Utils.pieceName(cell(), type, piece.colour, piece.size) + " " + ((Game)resolver).topology().cellToDescription(cell());
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
