/*
 * End condition and scoring term for a configured set of species. The constructor resolves each
 * name from the "species" array into a PieceSet. apply checks whether the side to move has none
 * left on board of any listed species. addToScores penalises any player left with exactly one of a
 * listed species.
 */
package game.chess.end;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceResolver;
import game.chess.piece.PieceSet;
import game.chess.piece.PieceState;

/**
 * Applies the outcome when the player to move has no pieces left of one of the listed species.
 */
public final class Extinction extends BaseEndCondition {
    private final PieceSet species;

    public Extinction(final PieceResolver pieceResolver, Object json, Topology topology) {
        super(json, topology);
        species = pieceResolver.emptySet();
        final String[] pieceNames = JSONUtilities.findStringArray(json, "species");
        // Names are resolved once here, so apply and scoring work on Piece ordinals rather than
        // strings.
        for(final String t : pieceNames)  {
            final Piece targetPiece = pieceResolver.resolvePiece(t);
            species.add(targetPiece);
        }
    }

    @Override
    public final void addToScores(final ChessEngine game, final PieceState state, final double[] scores) {
        for (int whom = 1; whom <= game.numAgents(); ++whom) {
            final ThreatMap tmap = game.threatMaps.myThreatMap(whom);
            for(final Piece p : species) {
                // The penalty is counted per species and per player and ignores the state
                // argument: a player down to one each of two listed species loses 2 ×
                // uniquePiecePenalty.
                if (tmap.onboardPieceCounts[p.ordinal()] == 1) {
                    scores[whom] -= game.data.uniquePiecePenalty;
                }
            }
        }
    }

    @Override
    public final String explainScores(final ChessEngine game, final PieceState state) {
        final StringBuilder sb = new StringBuilder();
        final ThreatMap tmap = game.threatMaps.myThreatMap(state.owner);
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
            for(final Piece p : species) {
                // The break keeps the reason naming only the first extinct species the loop
                // reaches.
                if(tmap.onboardPieceCounts[p.ordinal()] == 0) {
                    applyOutcome(game);
                    game.setReason(p.name() + " is extinct!");
                    break;
                }
            }
        }
    }
}
