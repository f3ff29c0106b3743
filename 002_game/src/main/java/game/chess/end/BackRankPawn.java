/*
 * End condition that checks the pawns of every player in turn. It ends the game as soon as any
 * pawn stands on a cell whose adjacency entry 1 or 5 is negative, and it adds nothing to scores.
 */
package game.chess.end;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ThreatMap;
import game.chess.piece.PieceState;

public final class BackRankPawn extends BaseEndCondition {
    public BackRankPawn(Object json, Topology topology) {
        super(json, topology);
    }

    @Override
    public final void addToScores(ChessEngine game, PieceState state, double[] scores) {
    }

    @Override
    public final String explainScores(ChessEngine game, PieceState state) {
        return "";
    }

    @Override
    public final void apply(ChessEngine game) {
        if (game.isTerminal()) return;
        else if (!validPlayer(game.getOwner())) return;
        else {
            for (int whom = 1; whom <= game.numAgents(); ++whom) {
                final ThreatMap tmap = game.threatMaps.myThreatMap(whom);
                for(int i = tmap.pawnCells.nextSetBit(0); i >= 0; i = tmap.pawnCells.nextSetBit(i+1)) {
                    // Stops at the first such pawn so the outcome and reason are set only once;
                    // the outcome still goes to the side to move, whichever player owns the pawn.
                    if(game.topology().adjacencies()[i][1] < 0 || game.topology().adjacencies()[i][5] < 0) {
                        applyOutcome(game);
                        game.setReason("Pawn reached back rank!");
                        return;
                    }
                }
            }
        }
    }
}
