/*
 * Checks the domain's hashing while it replays a game by index. At each position, each action's
 * relative hash must equal the domain's relative action hash for the same index. After the indexed
 * move is applied, the new position hash must be initialised and must differ from the old one and
 * from its complement. On failure, message holds a short reason and the exception carries the
 * state text.
 */
package aiai.analysis.integrity;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.utility.json.JSONUtilities;

public class HashCodes extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {
        // Reset so that DISABLED or failure text from an earlier run on this instance does not
        // carry over.
        message = "FAIL";

        // Non-heuristic domains can turn hashing off with UseGuctHashing, which defaults to true;
        // the test then reports DISABLED without checking anything.
        if (!dom.isHeuristic()) {
            boolean guctHash = JSONUtilities.findBoolean(dom.config(), "UseGuctHashing", true);

            if (!guctHash) {
                message = "DISABLED";
                return;
            }
        }

        for (int n : ns) {
            long domhash = dom.hash();

            // check relative hash codes
            int idx = 0;
            for (ActionInstance ai : dom.generateActions()) {
                long relhash = ai.relativeHash(dom);
                if (relhash == -1L)
                    continue; // Invalid hash code

                // Zero is treated as an unset hash and fails at once.
                if (relhash == 0L) {
                    message = "#" + ai.notation(dom) + ": hash=0L";
                    throw new UnsupportedOperationException("hash not valid: " + message + stateDescription(dom));
                }
                if (relhash != dom.relativeActionHash(idx)) {
                    message = "#" + ai.notation(dom) + ":" + Long.toHexString(relhash) + "!=" + Long.toHexString(dom.relativeActionHash(idx)) + "(actionHash)";
                    throw new UnsupportedOperationException("action hash mismatch: " + message + stateDescription(dom));
                }
                idx++;
            }

            // Read before the move is applied, because afterwards index n refers to the new
            // position's actions.
            String description = dom.actionDescription(n);
            dom.applyNthAction(n);
            // This uses hash() and compares it with the earlier hash() value.
            long hash = dom.hash();
            if (hash == 0L || hash == -1L) {
                message = "Uninitialised after #" + description;
                throw new UnsupportedOperationException("game hash uninitialised" + stateDescription(dom));
            }
            if (hash == domhash) {
                message = "Unchanged after #" + description;
                throw new UnsupportedOperationException("game hash uninitialised" + stateDescription(dom));
            }
            // Example: if the old hash ends in 0x00FF and the new one in 0xFF00, every bit has
            // flipped, and that is rejected.
            if (hash == ~domhash) {
                message = "Flipped after #" + description;
                throw new UnsupportedOperationException("game hash uninitialised" + stateDescription(dom));
            }
        }
    }

    @Override
    public String description() {
        return "Hash codes";
    }

    @Override
    public String level() {
        return YELLOW;
    }
}
