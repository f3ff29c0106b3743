/*
 * Warns at YELLOW level when the game has fewer than MIN_GAME_LENGTH moves, and reports the length
 * either way.
 */
package aiai.analysis.integrity;

import aiai.core.domain.Domain;

public class SuspiciouslyShortGame extends AbstractIntegrityTest {

    private static final int MIN_GAME_LENGTH = 4;

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {
        // Set before the check so the length shows even on a pass; for example, three moves report
        // 3 and fail.
        message = Integer.toString(ns.length);
        if (ns.length < MIN_GAME_LENGTH)
            throw new UnsupportedOperationException("Game is only: " + ns.length + " moves long - probable bug?");
    }

    @Override
    public String description() {
        return "Game Length";
    }

    @Override
    public String level() {
        return YELLOW;
    }

}
