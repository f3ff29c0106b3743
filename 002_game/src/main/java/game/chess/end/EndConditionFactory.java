/*
 * Turns one JSON end-condition definition into its EndCondition by reading the "condition" string,
 * lowercasing it and switching on the result, so names match regardless of case.
 */
package game.chess.end;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.piece.PieceResolver;

public final class EndConditionFactory {
    public static EndCondition endCondition(final PieceResolver pieceResolver, final Object json, final Topology topology) {
        // An absent key falls back to the empty string, which hits the default and throws, as any
        // unknown name does.
        final String endType = JSONUtilities.findString(json, "condition", "");
        switch(endType.toLowerCase()) {
            case "backrankany":           return new BackRankAny(json, topology);
            case "backrankpawn":          return new BackRankPawn(json, topology);
            case "bareking":              return new BareKing(json, topology);
            case "boredom":               return new Boredom(json, topology);
            case "checkmated":            return new Checkmated(json, topology);
            case "elimination":           return new Elimination(json, topology);
            // Extinction alone needs the piece resolver, which it uses to turn its species names
            // into pieces.
            case "extinction":            return new Extinction(pieceResolver, json, topology);
            case "insufficientmaterial":  return new InsufficientMaterial(json, topology);
            case "noroyals":              return new NoRoyals(json, topology);
            case "onlykingmoves":         return new OnlyKingMoves(json, topology);
            case "repetition":            return new Repetition(json, topology);
            case "stalemated":            return new Stalemated(json, topology);
            // The key is the singular "threecheck", though the class built is ThreeChecks.
            case "threecheck":            return new ThreeChecks(json, topology);
            case "yavamate":              return new Yavamate(json, topology);
            default:
                throw new UnsupportedOperationException("Definition does not contain a valid end condition: " + json);
        }
    }
}
