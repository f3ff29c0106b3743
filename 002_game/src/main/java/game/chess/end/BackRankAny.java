/*
 * End condition that triggers when the opponent of the side to move occupies any of that
 * opponent's promotion cells. For scoring, each player gains for every one of their own promotion
 * cells they attack, and the side to move loses a penalty when in check.
 */
package game.chess.end;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ThreatMap;
import game.chess.piece.PieceState;

public final class BackRankAny extends BaseEndCondition {
    private static final int CHECK_PENALTY = 100;
    private static final int THREAT_BONUS = 30;

    public BackRankAny(Object json, Topology topology) {
        super(json, topology);
    }

    @Override
    public final void addToScores(final ChessEngine game, final PieceState state, final double[] scores) {
        for (int whom = 1; whom <= game.numAgents(); ++whom) {
            final ThreatMap tmap = game.threatMaps.myThreatMap(whom);
            // The bitboard is copied so the and below does not overwrite the threat map's own
            // bitboard; e.g. attacking 2 promotion cells adds 2 × 30 = 60.
            final IBitBoard2D mycells = tmap.attackedCellsAll.deepCopy();
            mycells.and(game.data.allPromotionCells[whom]);
            scores[whom] += THREAT_BONUS * mycells.cardinality();
        }
        if (game.isInCheck()) {
            scores[game.getOwner()] -= CHECK_PENALTY;
        }
    }

    @Override
    public final String explainScores(ChessEngine game, PieceState state) {
        return game.getOwnerName() + ": in check penalty=" + CHECK_PENALTY;
    }

    @Override
    public final void apply(ChessEngine game) {
        if (game.isTerminal()) return;
        else if (!validPlayer(game.getOwner())) return;
        else {
            final int whom = game.getOwner() ^ 3; // flip 1 and 2.
            final ThreatMap tmap = game.threatMaps.myThreatMap(whom);
            final IBitBoard2D mycells = tmap.occupiedCells.deepCopy();
            mycells.and(game.data.allPromotionCells[whom]);
            // The outcome is applied relative to getOwner, the side to move, not to the player who
            // reached the rank.
            if (!mycells.isEmpty()) {
                applyOutcome(game);
                game.setReason("Piece reached back rank!");
            }
        }
    }
}
