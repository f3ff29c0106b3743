/*
 * Checks that applying the recorded notations in order through DomainUtils reaches a terminal
 * state.
 */
package aiai.analysis.integrity;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

public class ReplayFromDescriptions extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {
        for (String move : moves) {
            DomainUtils.applyAction(dom, move);
        }

        // moves must be the complete game, so ending early is also a failure.
        if (!dom.isTerminal())
            throw new UnsupportedOperationException("Domain should be in terminal state " + stateDescription(dom));
    }

    @Override
    public String description() {
        return "Replay from Notation";
    }

}
