/*
 * End condition that applies its outcome to the side to move when that player is in check yet
 * still has legal moves, so a check that is not mate ends the game. It adds nothing to scores and
 * prints a notice when constructed.
 */
package game.chess.end;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

public final class Yavamate extends BaseEndCondition {

    public Yavamate(Object json, Topology topology) {
        super(json, topology);
        System.out.println("Yavamate is active!");
    }

    @Override
    public final void apply(ChessEngine game) {
        if (game.isTerminal()) return;
        else if (!validPlayer(game.getOwner())) return;
        else if (game.isInCheck() && game.hasLegalMoves()) {
                applyOutcome(game);
                game.setReason("Check without mate!");
        }
    }

    @Override public final boolean isCheck(ChessEngine game, int whom) { return false; }

    @Override
    public final void addToScores(ChessEngine game, PieceState state, double[] scores) {
    }

    @Override
    public final String explainScores(ChessEngine game, PieceState state) {
        return "";
    }
}
