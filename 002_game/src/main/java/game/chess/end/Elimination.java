/*
 * End condition keyed on the side to move running out of material, judged from that player's
 * threat map counts. It contributes nothing to scores but can explain a per-piece uniqueness
 * penalty.
 */
package game.chess.end;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ThreatMap;
import game.chess.piece.PieceState;

/**
 * elimination. applies the outcome when the player to move has no pieces and no pawns.
 */
public final class Elimination extends BaseEndCondition {
    public Elimination(Object json, Topology topology) {
        super(json, topology);
    }

    @Override
    public final void addToScores(final ChessEngine game, final PieceState state, final double[] scores) {
        ;
    }

    @Override
    public final String explainScores(final ChessEngine game, final PieceState state) {
        final StringBuilder sb = new StringBuilder();
        final ThreatMap tmap = game.threatMaps.myThreatMap(state.owner);
        // The line appears only when this piece is the last of its type its owner has on the
        // board, and it shows the negated uniquePiecePenalty.
        if(tmap.onboardPieceCounts[state.pieceType.ordinal()] == 1) {
            sb.append("uniqueness penalty for ").append(state.toString(game)).append(": ").append(-game.data.uniquePiecePenalty).append("\n");
        }
        return sb.toString();
    }

    @Override
    public final void apply(ChessEngine game) {
        if(game.isTerminal()) return;
        else if(!validPlayer(game.getOwner())) return;
        else {
            final ThreatMap tmap = game.threatMaps.myThreatMap(game.getOwner());
            // Pieces and pawns are counted separately, so a single remaining pawn, 0 + 1, keeps
            // the game going.
            if(tmap.pieceCount + tmap.pawnCount == 0) {
                applyOutcome(game);
                game.setReason(game.getOwnerName() + " has no pieces remaining!");
            }
        }
    }
}
