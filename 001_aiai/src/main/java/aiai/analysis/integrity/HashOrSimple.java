/*
 * Plays two games between a plain search and a hashing search, swapping seats, and scores the
 * hashing side to label which did better. Only two-agent domains are accepted. The test always
 * ends by throwing so that its message is displayed.
 */
package aiai.analysis.integrity;

import aiai.analysis.SearchUtils;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

import search.Search;

public class HashOrSimple extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {

        if (dom.numAgents() != 2) {
            message = "N/A";
            throw new UnsupportedOperationException("Not 2P");
        }

        // The two searches differ only in the first argument; all other arguments match.
        Search sSimple = SearchUtils.getInstance(false, -1, 0.1, null);
        Search sHash = SearchUtils.getInstance(true, -1, 0.1, null);

        int hscore = 0;

        Domain d = dom.deepCopy();
        while (!d.isTerminal()) {
            // In this game agent 1 uses the simple search, so the hashing search plays as agent 2.
            Search s = d.getOwner() == 1 ? sSimple : sHash;
            String move = s.search(null,d,null);
            DomainUtils.applyAction(d, move);
        }

        // For the hashing side, a positive score adds 2 and a zero score adds 1.
        if (d.mcScore(2) > 0)
            hscore+=2;
        if (d.mcScore(2) == 0)
            hscore+=1;

        // Seats are swapped, so the hashing search now plays as agent 1.
        d = dom.deepCopy();
        while (!d.isTerminal()) {
            Search s = d.getOwner() == 2 ? sSimple : sHash;
            String move = s.search(null,d,null);
            DomainUtils.applyAction(d, move);
        }

        if (d.mcScore(1) > 0)
            hscore+=2;
        if (d.mcScore(1) == 0)
            hscore+=1;

        // Example: a win and a draw give 3 and report Hash, two draws give 2 and report ???, and
        // anything lower reports Simple.
        if (hscore > 2)
            message = "Hash";
        else if (hscore == 2)
            message = "???";
        else message = "Simple";

        throw new UnsupportedOperationException("Force error for display");
    }

    @Override
    public String description() {
        return "Best Node";
    }
}
