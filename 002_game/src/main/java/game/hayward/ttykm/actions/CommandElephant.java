package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import game.hayward.ttykm.Memory;
import game.hayward.ttykm.TimeGame;
import game.hayward.ttykm.pieces.Elephant;
import game.hayward.ttykm.pieces.TimePiece;

/**
 * Moves an elephant to another cell, removing an agent standing there.
 * Any other occupant of the destination is not supported yet.
 */
public class CommandElephant extends AbstractActionInstance implements TimeAction {
    final int from, to;
    final int dirn; // direction of the move

    public CommandElephant(final int from, final int to, final int dirn) {
        this.from = from;
        this.to = to;
        this.dirn = dirn;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        return from;
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        return to;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        return "Elephant@"+game.topology().cellToDescription(from)+"-"+game.topology().cellToDescription(to);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public void apply(final TimeGame game) {
        // Only an agent may be displaced; it is removed outright, not pushed.
        final TimePiece destPiece = game.getPieceAt(to);
        if(destPiece!=null && destPiece.what() == TimePiece.PieceType.TYPE_AGENT)
            game.removePiece(to);
        else if(destPiece!=null) {
            // Any other occupant aborts the action before the board changes.
            throw new UnsupportedOperationException("Chapter 4 feature!");
        }
        // The destination is cleared first so the move never lands on an occupied cell.
        game.movePiece(from, to);
        // Memory finds the Elephant by the cell it keeps for its colour and era.
        ((Memory) game.chapter).elephantPos[((Elephant) game.getPieceAt(to)).colour][TimeGame.era(to)] = to;
    }
}
