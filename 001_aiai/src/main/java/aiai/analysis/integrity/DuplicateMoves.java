/*
 * Replays a game by index and fails if any position offers two actions with the same notation. The
 * replay must then end in a terminal state.
 */
package aiai.analysis.integrity;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import java.util.HashSet;
import java.util.Set;

public class DuplicateMoves extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {
        Set<String> aset = new HashSet<>();

        for (int n : ns) {
            // Cleared for each position, so the same notation at different positions is allowed.
            aset.clear();
            for (ActionInstance ai : dom.generateActions()) {
                String move = ai.notation(dom);
                if (aset.contains(move))
                    throw new UnsupportedOperationException("Duplicate move " + move + stateDescription(dom));
                aset.add(move);
            }
            dom.applyNthAction(n);
        }

        // A sequence that stops short of the end fails here even when there are no duplicates.
        if (!dom.isTerminal())
            throw new UnsupportedOperationException("Domain should be in terminal state");
    }

    @Override
    public String description() {
        return "Duplicate moves";
    }

}
