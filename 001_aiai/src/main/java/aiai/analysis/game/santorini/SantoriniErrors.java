package aiai.analysis.game.santorini;

import aiai.core.domain.Domain;

import game.Santorini.SantoriniGame;

import search.WorkerListener;

/**
 * Utility to run a depth-restricted recursive search exploring all possible games,
 * checking for errors in the generator.
 *
 */
public class SantoriniErrors {

    /**
     * Run recursive analysis to a specified depth, checking for errors in copying and move generation
     * @param listener Reports back progress and completion
     * @param dom The domain to search
     * @param duration The maximum duration to run search, in seconds
     * @return A text representation of any errors discovered
     */
    public static String test(WorkerListener listener, Domain dom, int duration) {
        listener.startWork(duration);
        StringBuilder sb = new StringBuilder();

        // The deadline is absolute so every recursion level checks the same cut-off; duration *
        // 1000 is int arithmetic and overflows above about 24 days.
        long end = System.currentTimeMillis() + duration * 1000;

        try {
            // Iterative deepening: each pass restarts from the root one level deeper, so shallow
            // errors are found before deep ones.
            for (int maxDepth = 0; maxDepth < 100; maxDepth++) {
                recurseAndTest(maxDepth, 0, duration, end, dom, listener, sb);
                listener.reportProgress("Search to depth " + maxDepth + " completed");
            }
            sb.append("Full-depth search completed without errors");
        } catch(IllegalStateException e) {
            sb.append(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sb.append("Search failed: ").append(e);
        }

        // Every catch above writes a message (a timeout gives "Time out!"), so this is only a
        // fallback.
        if (sb.length() == 0) sb.append("Search timed out");
        return sb.toString();
    }

    private static void recurseAndTest(int maxDepth, int depth, int totalTime, long end, Domain dom, WorkerListener listener, StringBuilder sb)
    throws Exception {
        if (System.currentTimeMillis() > end) {
            throw new IllegalStateException("Time out!");
        }

        // Converted to whole seconds, so progress advances in one-second steps.
        int timeLeft = (int)((end - System.currentTimeMillis()) / 1000);
        int timeSoFar = totalTime - timeLeft;
        listener.reportProgress(timeSoFar);

        // The copy is taken before any query on dom, so it records the state from before
        // generation and recursion, for the comparisons below.
        Domain copy = dom.deepCopy();

        if (dom.isTerminal()) {
            return;
        }

        // Test 1. The copy should give the same actions and state as the original
        if (!((SantoriniGame)dom).isSamePosition((SantoriniGame)copy)) {
            reportMismatch(sb,dom,copy,"State mismatch after copy: "+((SantoriniGame)dom).reportPositionDifferences((SantoriniGame)copy));
            throw new IllegalStateException("Error found!");
        }
        // numActions on dom triggers move generation; the next check then confirms generation left
        // the state untouched.
        if (dom.numActions() != copy.numActions()) {
            reportMismatch(sb,dom,copy,"Move list mismatch after copy");
            throw new IllegalStateException("Error found!");
        }
        // Test 2: The generate methods should not alter the state
        if (!((SantoriniGame)dom).isSamePosition((SantoriniGame)copy)) {
            reportMismatch(sb,dom,copy,"State mismatch after generate: "+((SantoriniGame)dom).reportPositionDifferences((SantoriniGame)copy));
            throw new IllegalStateException("Error found!");
        }

        if (depth >= maxDepth) {
            return;
        }

        for (int i = 0; i < dom.numActions(); i++) {
            // Each child works on its own deep copy so applying an action never touches dom, which
            // Tests 3 and 4 then verify.
            Domain copy2 = dom.deepCopy();
            copy2.applyNthAction( i);
            recurseAndTest(maxDepth,depth+1,totalTime, end, copy2, listener, sb);
        }

        // Test 3: The moves should still be unchanged
        if (dom.numActions() != copy.numActions()) {
            reportMismatch(sb,dom,copy,"Move list mismatch after recursion");
            throw new IllegalStateException("Error found!");
        }
        // Test 4: The state should still be unchanged
        if (!((SantoriniGame)dom).isSamePosition((SantoriniGame)copy)) {
            reportMismatch(sb,dom,copy,"State mismatch after recursiom: "+((SantoriniGame)dom).reportPositionDifferences((SantoriniGame)copy));
            throw new IllegalStateException("Error found!");
        }
    }

    public static String domainStateString(Domain domain){
        StringBuilder sb = new StringBuilder();
        sb.append(domain.name()).append(" ").append(domain.getInitialStateDescription()).append("\n");
        sb.append("\nActions: {");
        for (int m = 0; m < domain.numActions(); m++) {
            sb.append(domain.actionDescription(m)).append(",");
        }
        sb.append("}");
        return sb.toString();
    }

    private static void reportMismatch(StringBuilder sb, Domain dom, Domain copy, String testDescription) {
        sb.append("Test: ").append(testDescription).append(" - mismatch discovered.\n");
        sb.append("Original:\n");
        sb.append(domainStateString(dom));
        sb.append("Copy:\n");
        sb.append(domainStateString(copy));
    }
}
