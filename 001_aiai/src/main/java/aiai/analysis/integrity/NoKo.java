/*
 * Replays a game by notation and fails if any position's hash repeats one seen earlier, counting
 * the start position. hashes keeps the whole sequence for the error text.
 */
package aiai.analysis.integrity;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class NoKo extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {
        Set<Long> values = new HashSet<>();

        // One slot for the start and one for each move; for example, five moves give six entries.
        long[] hashes = new long[moves.length + 1];
        hashes[0] = dom.hash();
        values.add(dom.hash());

        int moveCount = 0;
        for (String move : moves) {
            DomainUtils.applyAction(dom, move);
            moveCount++;
            hashes[moveCount] = dom.hash();
            Long hash = dom.hash();
            // Checked before the hash is added, so the error names the first move that returned to
            // a known hash.
            if (values.contains(hash))
                throw new UnsupportedOperationException("Duplicate hash found after move " + moveCount + " in " + Arrays.toString(moves) + " hashes: " + Arrays.toString(hashes) + ", domState=" + stateDescription(dom));
            values.add(hash);
        }
    }

    @Override
    public String description() {
        return "No ko";
    }

    @Override
    public String level() {
        return YELLOW;
    }
}
