/*
 * Replays the game by action index and fails unless the domain is then terminal.
 */
package aiai.analysis.integrity;

import aiai.core.domain.Domain;

public class ReplayFromIndices extends AbstractIntegrityTest {
    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {
        for (int n : ns) {
            dom.applyNthAction(n);
        }

        // An empty ns leaves the start position, which fails unless it is already terminal.
        if (!dom.isTerminal())
            throw new UnsupportedOperationException("Domain should be in terminal state " + stateDescription(dom));
    }

    @Override
    public String description() {
        return "Replay from Index";
    }
}
