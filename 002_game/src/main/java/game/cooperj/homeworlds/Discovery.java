/*
 * Moves a ship to a newly found system whose star is newStar. The Translate base holds the piece's
 * cell and the new cell, which notation prints as from-to. For display, the piece leaves its
 * targetCell and heads to the off-board slot of the new star, looked up with type 0 and the star's
 * colour and size.
 */
package game.cooperj.homeworlds;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Discovery extends Translate {
    final Piece piece;
    final Piece newStar;
    public static final int IDX = 4;
    public Discovery(Piece piece, int to,Piece newStar) {
        super(piece.cell, to);
        this.piece = piece;
        this.newStar = newStar;
    }

    @Override
    public int fromCell(Domain resolver) {
        return ((HomeworldsGame)resolver).targetCell(piece);
    }

    @Override
    public int toCell(Domain resolver) {
        return ((HomeworldsGame)resolver).offCell(0, newStar.colour, newStar.size);
    }

    @Override
    public String notation(Domain resolver) {
        Topology t = ((Game)resolver).topology();
        return "[YELLOW/DISCOVERY] " + Utils.pieceName(piece) + " " + t.cellToDescription(getFrom()) + "-" + t.cellToDescription(getTo()) + "=" + Utils.pieceName(newStar);
    }

    @Override
    public int idx() {
        return IDX;
    }
}
