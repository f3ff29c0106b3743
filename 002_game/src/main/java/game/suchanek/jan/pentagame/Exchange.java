/*
 * Swaps one of the mover's pieces, picked by colour, with a piece on another cell: a black stone,
 * a grey stone or another player's piece. The stored cells are used only for notation. fromCell
 * and toCell instead ask the Pentagame for the current virtual piece locations, and they read the
 * mover from the game state at call time.
 */
package game.suchanek.jan.pentagame;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * Exchange one of the mover's pieces with another piece, which may be a black stone,
 * a grey stone or another player's piece.
 */
public class Exchange extends AbstractActionInstance
{
    final int from;
    final int to;
    final int fromColour;
    final int toColour;
    final int toWho;
    public static final int IDX = 9;


    public Exchange(int fromColour, int initiatingCell, int exchangeCell, int toWho, int toColour)
    {
        this.from = initiatingCell;
        this.to = exchangeCell;
        this.fromColour = fromColour;
        this.toColour = toColour;
        this.toWho = toWho;             // 0 for black, 5 for grey, otherwise a player
    }

    @Override
    public int fromCell(Domain resolver)
    {
        Pentagame pentagame = (Pentagame)resolver;
        // Uses the game's current mover and virtualPieceLocation, not the stored initiating cell.
        return pentagame.virtualPieceLocation(pentagame.mover, fromColour);
    }
    @Override
    public int toCell(Domain resolver)
    {
        Pentagame pentagame = (Pentagame)resolver;
        // The target is resolved the same way, through toWho and toColour, so black and grey use
        // the codes 0 and 5.
        return pentagame.virtualPieceLocation(toWho, toColour);
    }
    @Override
    public String notation(Domain resolver)
    {
        Topology t = ((Game)resolver).topology();

        // Colour and player abbreviations are read from Pentagame tables, indexed by fromColour
        // and by the current mover.
        String movingPiece = Pentagame.C_ABBR[fromColour] + " " + Pentagame.W_ABBR[((Pentagame)resolver).mover];

        String fromDesc = t.cellToDescription(from);
        String toDesc = t.cellToDescription(to);

        if( toWho == 0) { // Exchanged with black
            return movingPiece + "@" + fromDesc + "-" + toDesc + "xBlack";
        } else if( toWho == 5) { // Exchanged with grey
            return movingPiece + "@" + fromDesc + "-" + toDesc + "xGrey";
        } else {
            // A player-to-player swap reads moving@from <-> swap @to, with a space before the
            // second @, while stone swaps end in xBlack or xGrey.
            String swapPiece = Pentagame.C_ABBR[toColour] + " " + Pentagame.W_ABBR[toWho];

            return movingPiece +
                "@" + fromDesc +
                " <-> " +
                swapPiece +
                " @" + toDesc;
        }
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public int idx() { return IDX; }
}
