/*
 * Places a piece of the given type, colour and size on a cell for a HomeworldsGame. The cell given
 * to the Add base is the destination. For display, the piece moves from the game's offCell slot
 * for that type, colour and size to the centreCell of the destination.
 */
package game.cooperj.homeworlds;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class AddPiece extends Add {
    final Piece piece;
    final int who;
    final int type;
    public static final int IDX = 0;
    public AddPiece(Piece piece, int type, int who, int cell) {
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
        // The name is built from cell(), not piece.cell, so a piece placed on the board always
        // shows its type name.
        return "+" + Utils.pieceName(cell(), type, piece.colour, piece.size) + " " + ((Game)resolver).topology().cellToDescription(cell());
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
