package game.chess.end;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * Like the 50-move rule; the number of moves that constitutes "boredom" comes from the definition.
 * This goes off when the boredom counter is >= the moves value.
 */
public final class Boredom extends BaseEndCondition {
    final int moves;

    public Boredom(Object json, Topology topology) {
        super(json, topology);
        // Defaults to 50 when the definition gives no "moves" value.
        moves = JSONUtilities.findInt(json, "moves", 50);
    }

    @Override
    public final void apply(ChessEngine game) {
        if (game.isTerminal()) return;
        else if (!validPlayer(game.getOwner())) return;
        else if (game.getBoredomCounter() >= moves) {
            applyOutcome(game);
            game.setReason(moves + " moves without anything interesting happening!");
        }
    }

    @Override
    public final void addToScores(final ChessEngine game, final PieceState state, final double[] scores) {
        return;
    }

    @Override
    public final String explainScores(ChessEngine game, PieceState state) {
        return "";
    }
}
