/*
 * Checks that the position hash does not depend on move order. After the first two moves, each
 * child hash is predicted by XOR of the position hash and the action's relative hash. The
 * prediction is compared with a copy that plays the two moves in reverse order and then the
 * action. The message gives the match rate.
 */
package aiai.analysis.integrity;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

public class HashOrdering extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {

        // Copied first, because the two moves below change dom in place; moves needs at least two
        // entries.
        Domain save = dom.deepCopy();
        int count = 0, success = 0;

        DomainUtils.applyAction(dom, moves[0]);
        DomainUtils.applyAction(dom, moves[1]);

        for (ActionInstance ai : dom.generateActions()) {
            count++;
            try {
                if ((dom.hash() ^ ai.relativeHash(dom)) == calcHash(save, ai.notation(dom), moves[1], moves[0]))
                    success++;

            }
            catch (Throwable t) { /* ignore */ }
        }

        // Example: 7 matches out of 8 give 87.5, which is truncated to 87%.
        message = (int)(100.0 * success / count) + "%";

        if (success < count)
            throw new UnsupportedOperationException("Not all moves are reversible");
    }

    /**
     * Works on a copy so the saved position can be reused for every action.
     */
    private static long calcHash(final Domain dom, String... moves) {
        Domain temp = dom.deepCopy();
        for (String move : moves)
            DomainUtils.applyAction(temp, move);
        return temp.hash();
    }

    @Override
    public String description() {
        return "Transposition test";
    }

    @Override
    public String level() {
        return GREEN;
    }
}
