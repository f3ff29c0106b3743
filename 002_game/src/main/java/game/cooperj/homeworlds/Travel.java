/*
 * Moves a piece from its cell to another cell, held as the Translate base's from and to. For
 * display, it starts at the piece's targetCell and ends at the centreCell of the destination.
 * notation names the piece together with both cells' descriptions.
 */
package game.cooperj.homeworlds;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Travel extends Translate {
    final Piece piece;
    public static final int IDX = 6;
    public Travel(Piece piece, int to) {
        super(piece.cell, to);
        this.piece = piece;
    }

    @Override
    public String notation(Domain resolver) {
        Topology t = ((Game)resolver).topology();
        return "[YELLOW/TRAVEL] " + Utils.pieceName(piece) + "@" + t.cellToDescription(getFrom()) + "-" + t.cellToDescription(getTo());
    }

    @Override
    public int fromCell(Domain resolver) {
        return ((HomeworldsGame)resolver).targetCell(piece);
    }

    @Override
    public int toCell(Domain resolver) {
        return ((HomeworldsGame)resolver).centreCell(getTo());
    }

    @Override
    public int idx() {
        return IDX;
    }
}
