/*
 * Builds one move constraint from a JSON definition, choosing it by its "constraint" string
 * without regard to case.
 */
package game.chess.constraint;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

public final class ConstraintFactory {
    public static final Constraint createConstraint(final Object json, final Topology topology) {
        // A missing key yields the empty default, which matches no case and so throws like any
        // unknown name; "NoFacingKings" and "nofacingkings" both select NoFacingKings.
        final String endType = JSONUtilities.findString(json, "constraint", "");
        switch(endType.toLowerCase()) {
            // Only this constraint is given the JSON and topology; the others are built with no
            // settings.
            case "dropfilecountlimit": return new DropFileCountLimit(json, topology);
            case "filterlionexchanges": return new FilterLionExchanges();
            case "nofacingkings": return new NoFacingKings();
            case "nofacingkingsandalusia": return new NoFacingKingsAndalusia();
            case "nodropunlessmoves": return new NoDropUnlessMoves();
            case "nopawndropcheckmate": return new NoPawnDropCheckmate();
            case "nopawndroponfirstonlastrank": return new NoPawnDropOnFirstOnLastRank();
            case "nopawndropwithfriendlypawnonfile": return new NoPawnDropWithFriendlyPawnOnFile();
            default: throw new UnsupportedOperationException("Definition does not contain a valid constraint: " + json);
        }
    }
}
