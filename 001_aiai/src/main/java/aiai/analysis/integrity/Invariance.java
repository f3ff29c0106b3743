/*
 * Checks that a deep copy behaves like the original. At each step the original applies the move by
 * notation and a fresh copy applies it by index. Both must then generate the same moves in the
 * same order, and the original must finish in a terminal state.
 */
package aiai.analysis.integrity;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

import java.util.List;

public class Invariance extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {
        // ns and moves must describe the same game step for step, and moves needs at least
        // ns.length entries.
        for (int i = 0; i < ns.length; i++) {
            // A fresh copy at each step, so both sides start the step from the same position.
            Domain temp = dom.deepCopy();

            DomainUtils.applyAction(dom, moves[i]);
            temp.applyNthAction(ns[i]);

            List<? extends ActionInstance> ais1 = dom.generateActions();
            List<? extends ActionInstance> ais2 = temp.generateActions();

            if (ais1.size() != ais2.size()) {
                throw new UnsupportedOperationException("Move count mismatch " + stateDescription(dom) + " vs " + stateDescription(temp));
            }

            // Compared by position in the list, so the same moves in a different order also fail.
            for (int aix = 0; aix < ais1.size(); aix++) {
                String n1 = ais1.get(aix).notation(dom);
                String n2 = ais2.get(aix).notation(temp);

                if (!n1.equals(n2)) {
                    throw new UnsupportedOperationException("Move mismatch. "+n1+" does not match "+n2+". " + stateDescription(dom) + " vs " + stateDescription(temp));
                }
            }
        }

        if (!dom.isTerminal())
            throw new UnsupportedOperationException("Domain should be in terminal state " + stateDescription(dom));
    }

    @Override
    public String description() {
        return "Invariant under copy";
    }
}
