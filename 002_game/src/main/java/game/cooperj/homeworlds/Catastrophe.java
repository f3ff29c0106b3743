/*
 * Clears one colour from a cell, reading the pieces now at that cell from the game each time.
 * keyCells returns the targetCell of each piece of that colour. notation names those pieces and,
 * when no star of another colour remains, also names every other piece at the cell.
 */
package game.cooperj.homeworlds;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.Modify;
import aiai.core.domain.Domain;

import java.util.Arrays;

public class Catastrophe extends Modify {
    final int colour;
    public static final int IDX = 7;

    public Catastrophe(int cell, int colour) {
        super(cell);
        this.colour = colour;
    }

    @Override
    public int toCell(Domain resolver) {
        // -1 marks that the removed pieces have no destination cell.
        return -1;
    }

    @Override
    public int fromCell(Domain resolver) {
        return ((HomeworldsGame)resolver).centreCell(cell());
    }

    @Override
    public <T extends Domain> int[] keyCells(T resolver) {
        HomeworldsGame game = (HomeworldsGame) resolver;
        Piece[] all = game.piecesForCell(cell());
        // The array is sized for every piece and trimmed by copyOf, e.g. four pieces with two of
        // the colour give a two-element result.
        int results[] = new int[all.length];
        int count = 0;
        for( Piece p : all ) {
            if( p.colour == colour ) {
                results[count++] = game.targetCell(p);
            }
        }
        return Arrays.copyOf(results, count);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.REMOVE;
    }

    @Override
    public String notation(Domain resolver) {
        HomeworldsGame game = (HomeworldsGame) resolver;
        StringBuilder captures = new StringBuilder();
        Piece[] all = game.piecesForCell(cell());
        boolean starRemains = false;
        for( Piece p : all ) {
            if( p.colour == colour ) {
                if( captures.length() != 0 ) { captures.append(","); }
                captures.append(Utils.pieceName(p));
            }
            if( p.isStar() && p.colour != colour ) {
                starRemains = true;
            }
        }
        // A star of the catastrophe's own colour never sets starRemains, so a cell whose only
        // stars match that colour lists all of its pieces.
        if( ! starRemains ) {
            for( Piece p : all ) {
                if( p.colour != colour ) {
                    if( captures.length() != 0 ) { captures.append(","); }
                    captures.append(Utils.pieceName(p));
                }
            }
        }
        return "[CATASTROPHE] " + game.topology().cellToDescription(cell()) + " x " + captures.toString();
    }

    @Override
    public int idx() {
        return IDX;
    }
}
