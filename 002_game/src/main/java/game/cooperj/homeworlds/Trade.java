/*
 * Swaps a piece on the board for newPiece, as a change at the old piece's cell. For display, it
 * runs as a translation from the offCell slot of the new piece, looked up with the old piece's
 * type, onto the old piece's targetCell. The replacement therefore appears to slide in from off
 * the board.
 */
package game.cooperj.homeworlds;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.Modify;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Trade extends Modify {
    final Piece oldPiece;
    final Piece newPiece;
    public static final int IDX = 3;
    public Trade(Piece oldPiece, Piece newPiece) {
        super(oldPiece.cell);
        this.oldPiece = oldPiece;
        this.newPiece = newPiece;
    }

    @Override
    public int fromCell(Domain resolver) {
        return ((HomeworldsGame)resolver).offCell(oldPiece.type, newPiece.colour, newPiece.size);
    }

    @Override
    public int toCell(Domain resolver) {
        return ((HomeworldsGame)resolver).targetCell(oldPiece);
    }

    @Override
    public String notation(Domain resolver) {
        return "[BLUE/TRADE] " + Utils.pieceName(oldPiece) + "@" + ((Game)resolver).topology().cellToDescription(cell()) + "->" + Utils.pieceName(newPiece);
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
