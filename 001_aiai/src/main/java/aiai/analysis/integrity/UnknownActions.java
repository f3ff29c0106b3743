/*
 * Replays by index and fails if any action generated at any position is not an
 * AbstractActionInstance. The replay must then end in a terminal state.
 */
package aiai.analysis.integrity;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.domain.Domain;

public class UnknownActions extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {

        for (int n : ns) {
            for (ActionInstance ai : dom.generateActions()) {
                if (!(ai instanceof AbstractActionInstance))
                    throw new UnsupportedOperationException("Actions not of type AbstractActionInstance");
            }
            dom.applyNthAction(n);
        }

        // Checked only after every index is applied, so ns must be the whole game.
        if (!dom.isTerminal())
            throw new UnsupportedOperationException("Domain should be in terminal state");
    }

    @Override
    public String description() {
        return "non-Standard Action Types";
    }

    @Override
    public String level() {
        return YELLOW;
    }

}
