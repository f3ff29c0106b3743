/*
 * Removes a ship from the board, reported as earning actions. Both display cells are the piece's
 * own targetCell, so nothing is shown moving.
 */
package game.cooperj.homeworlds;

import aiai.core.action.hashless.Remove;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Sacrifice extends Remove {
    final Piece piece;
    public static final int IDX = 5;
    public Sacrifice(Piece piece) {
        super(piece.cell);
        this.piece = piece;
    }

    @Override
    public int fromCell(Domain resolver) {
        return ((HomeworldsGame)resolver).targetCell(piece);
    }

    @Override
    public int toCell(Domain resolver) {
        return ((HomeworldsGame)resolver).targetCell(piece);
    }

    @Override
    public String notation(Domain resolver) {
        // The count is the piece size, e.g. a size 3 piece reports 3 actions.
        return "[SACRIFICE] " + Utils.pieceName(piece) + "@" + ((Game)resolver).topology().cellToDescription(cell()) + " -> " + piece.size + " actions";
    }

    @Override
    public int idx() {
        return IDX;
    }
}
