/*
 * Changes one piece already on the board where it stands. fromCell and toCell both give the
 * piece's targetCell, so nothing is shown moving.
 */
package game.cooperj.homeworlds;

import aiai.core.action.hashless.Modify;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Capture extends Modify {
    final Piece piece;
    public static final int IDX = 2;
    public Capture(Piece piece) {
        super(piece.cell);
        this.piece = piece;
    }

    @Override
    public int toCell(Domain resolver) {
        return ((HomeworldsGame)resolver).targetCell(piece);
    }

    @Override
    public int fromCell(Domain resolver) {
        return ((HomeworldsGame)resolver).targetCell(piece);
    }

    @Override
    public String notation(Domain resolver) {
        // The name comes from the piece itself, so a piece with a negative cell is named without
        // its type.
        return "[RED/CAPTURE] " + Utils.pieceName(piece) + " " + ((Game)resolver).topology().cellToDescription(cell());
    }

    @Override
    public int idx() {
        return IDX;
    }
}
