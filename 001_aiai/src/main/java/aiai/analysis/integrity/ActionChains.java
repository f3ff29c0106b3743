/*
 * Warns at YELLOW level when generated actions are linked through a next field. It replays the
 * game by index and inspects every action at each position before applying the indexed move.
 */
package aiai.analysis.integrity;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;

public class ActionChains extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {
        // MglGame domains return at once, so this test always passes for them.
        if (dom instanceof MglGame)
            return;

        for (int n : ns) {
            for (ActionInstance ai : dom.generateActions()) {
                // Only ActionInstanceImpl is inspected; actions of other types are never flagged.
                if (ai instanceof ActionInstanceImpl)
                    if (((ActionInstanceImpl) ai).next != null)
                        throw new UnsupportedOperationException("Actions are chained - inefficient.");
            }
            dom.applyNthAction(n);
        }
    }

    @Override
    public String description() {
        return "Action Chains";
    }

    @Override
    public String level() {
        return YELLOW;
    }

}
