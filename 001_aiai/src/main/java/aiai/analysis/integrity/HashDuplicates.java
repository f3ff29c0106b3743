/*
 * Replays a game by notation and fails if two actions generated at the same position share a
 * relative hash. Actions whose hash is -1 are left out. Non-heuristic domains with UseGuctHashing
 * off are reported as DISABLED instead.
 */
package aiai.analysis.integrity;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashDuplicates extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {

        if (!dom.isHeuristic()) {
            boolean guctHash = JSONUtilities.findBoolean(dom.config(), "UseGuctHashing", true);

            if (!guctHash) {
                message = "DISABLED";
                return;
            }
        }

        for (String move : moves) {
            // A new map for each position, so equal hashes at different positions are allowed. The
            // map keeps the first notation seen for each hash, which the error uses.
            Map<Long, String> values = new HashMap<>();

            List<? extends ActionInstance> ais = dom.generateActions();
            for (ActionInstance ai : ais) {
                long relativeHash = ai.relativeHash(dom);
                if (relativeHash == -1L)
                    continue; // disabled
                Long hash = relativeHash;
                if (values.containsKey(hash)) { // Duplicate hash encountered
                    // The message names both clashing moves, the move before which they appeared
                    // and the whole sequence.
                    throw new UnsupportedOperationException("Duplicate hash 0x" + Long.toHexString(hash) + " found in child of move " + move + ": " + ai.notation(dom) + " vs " + values.get(hash) + " in sequence " + Arrays.toString(moves) + " " + stateDescription(dom));
                }
                values.put(hash, ai.notation(dom));
            }
            // Applied only after the check, so the position after the last move is never examined.
            DomainUtils.applyAction(dom, move);
        }
    }

    @Override
    public String description() {
        return "Sibling hash conflicts";
    }

    @Override
    public String level() {
        return RED;
    }

}
