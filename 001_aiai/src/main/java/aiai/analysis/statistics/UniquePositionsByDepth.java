/*
 * For each mgl file, counts distinct positions by iterative deepening from the initial state until
 * a time budget runs out. Within each pass, the positions reached are deduplicated through 64-bit
 * hashes. It also records the first depth at which terminal leaf positions appear and how many
 * there are. Each file is searched by a fresh instance, because the fields hold the state of one
 * run. Each result becomes one HTML table row, in italics when the game's hashing is not safe,
 * since no deduplication is done in that case.
 */
package aiai.analysis.statistics;

import aiai.analysis.utility.TestUtilities;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import search.WorkerListener;

/**
 * Test class to show number of unique game positions by depth.
 */
public class UniquePositionsByDepth {
    /**
     * Appended once after the table to explain the italic rows and the limits of hash-based
     * counting.
     */
    private static final String DISCLAIMER = "<p><em>Note: figures do not take board rotation and reflection into consideration." +
            "Inaccuracies may also exist due to hash collisions, but Ai Ai uses 64-bit hashes so these will be a very small fraction of a percentage point." +
            "Not all Ai Ai games support hashing. These rows will be in italics, and show upper bounds only.</em></p>";

    /**
     * Counts terminal leaves found while no solution depth has been fixed yet.
     */
    private long solutionCount = 0;
    /**
     * Stays -1 until the first pass that finds a terminal leaf, which then freezes solutionCount.
     */
    private int solutionDepth = -1;
    /**
     * Hashes reached in the current pass; cleared at the start of every depth.
     */
    private Set<Long> hashes = new HashSet<Long>();
    /**
     * Remaining depth at which each hash was last expanded; a later visit re-expands it only with
     * more depth to spare.
     */
    private Map<Long, Integer> hashDepths = new HashMap<Long, Integer>();
    private boolean noHashes = false;
    /**
     * Deadline in epoch milliseconds, checked by recurse.
     */
    private long end = 0;
    /**
     * Distinct positions reached in the current pass, excluding the root unless a move leads back
     * to it.
     */
    private int visitedCount;

    /**
     * Runs find on every valid file with the same time budget and returns the assembled HTML
     * table.
     */
    public static String allTests(WorkerListener listener, final double searchTime) throws Exception {
        StringBuilder sb = new StringBuilder(1000);

        final List<String> matchingFiles = FileUtils.findMatchingFiles("mgl", "mgl");
        listener.startWork(matchingFiles.size());
        int progress = 0;

        sb.append("<html><body>");
        sb.append("<h2>Unique positions/depth</h2>");
        sb.append("<table rules=all>");
        sb.append("<tr>");
        sb.append("<th>Filename</th>");
        sb.append("<th>Shortest Game</th>");
        sb.append("<th>#(Shortest)</th>");
        for (int d = 0; d <= 10; d++) {
            sb.append("<th>Depth ").append(d).append("</th>");
        }
        sb.append("</tr>");

        // A failing file prints its stack trace and is skipped, so the remaining files are still
        // processed.
        for (final String filename : matchingFiles) {
            listener.reportProgress(progress++);
            listener.reportProgress(filename);

            try {
                if (!TestUtilities.isValid(filename)) {
                    continue;
                }
                final DomainWrapper dw = DomainWrapper.defaultForTesting(filename);
                boolean hashSafe = DomainUtils.isHashSafe(dw.initialState().deepCopy());

                String name = dw.domain().name();
                if (name == null || name.isEmpty()) {
                    name = FileUtils.relativeFilename(filename);
                }
                // A new instance per file keeps counters and hash sets from leaking between games.
                String result = new UniquePositionsByDepth().find(dw, searchTime);
                sb.append("<tr>");
                if (hashSafe) {
                    sb.append("<td>").append(name).append("</td>");
                } else {
                    sb.append("<td><em>").append(name).append("</em></td>");
                }
                sb.append(result);
                sb.append("</tr>");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        sb.append("</table>");
        sb.append(DISCLAIMER);
        sb.append("</body></html>");
        listener.endWork("Search complete");
        return sb.toString();
    }

    private String find(DomainWrapper dw, final double searchTime) {
        // have a guess at how long you need for this depth

        long duration = (int) (1000 * searchTime);
        long start = System.currentTimeMillis();
        end = start + duration;
        noHashes = !DomainUtils.isHashSafe(dw.initialState().deepCopy());

        // Index 0 stands for the root position, counted as one.
        int[] positionCounts = new int[1000];
        positionCounts[0] = 1;

        long lastPass = 0;
        int completedDepth = 0;
        // When the deadline passes, recurse throws. The empty catch then ends the search, and the
        // interrupted pass never updates completedDepth or positionCounts.
        try {
            // A deeper pass starts only if the previous pass's duration still fits before the
            // deadline. For example, with 5 s left and a 3 s last pass, the next depth runs; with
            // 2 s left it does not.
            for (int depth = 1; System.currentTimeMillis() + lastPass <= end; depth++) {
                System.out.println("Searching to depth " + depth);
                hashes.clear();
                hashDepths.clear();
                visitedCount = 0;
                long now = System.currentTimeMillis();
                recurse(dw.newInstance(), depth);
                lastPass = System.currentTimeMillis() - now;
                completedDepth = depth;
                if (solutionCount > 0 && solutionDepth < 0) {
                    solutionDepth = depth;
                }
                if (depth < positionCounts.length) {
                    positionCounts[depth] = visitedCount;
                }
            }
        } catch (Exception ex) {
            // time limit reached
        }

        StringBuilder row = new StringBuilder();
        if (solutionCount > 0) {
            row.append("<td>").append(noHashes ? "<em>" : "").append(solutionDepth).append(noHashes ? "</em>" : "").append("</td>\n");
            row.append("<td>").append(noHashes ? "<em>" : "").append(solutionCount).append(noHashes ? "</em>" : "").append("</td>\n");
        } else {
            row.append("<td>&nbsp;" + "" + "</td>\n");
            row.append("<td>&nbsp;" + "" + "</td>\n");
        }
        // Cells cover depths 0 to completedDepth - 1, never past depth 10, so the row stays within
        // the header's columns.
        for (int d = 0; d < completedDepth && d <= 10; d++) {
            row.append("<td>").append(noHashes ? "<em>" : "").append(positionCounts[d]).append(noHashes ? "</em>" : "").append("</td>\n");
        }
        String returnValue = row.toString();
        System.out.println(returnValue);
        return returnValue;
    }

    private void recurse(Domain dom, int depth) throws Exception {
        // Leaves at exactly the target depth are the only places terminal positions are counted.
        if (depth == 0) {
            if (solutionDepth < 0 && dom.isTerminal()) {
                solutionCount++;
            }
            return;
        } else {
            // Checked at every interior node, so a timeout unwinds the whole pass through the
            // thrown exception.
            if (end < System.currentTimeMillis()) {
                throw new Exception();
            }
            for (int mv = 0; mv < dom.numActions(); mv++) {
                Domain child = dom.deepCopy();
                child.applyNthAction(mv);
                // A position already seen in this pass is not counted again, and is expanded again
                // only if reached with more depth remaining. Without hashing, every child counts,
                // so transpositions are counted again.
                long h = noHashes ? 0 : child.hash();
                boolean isNew = noHashes || hashes.add(h);
                Integer seenDepth = hashDepths.get(h);
                // isNew is tested first, so seenDepth, which is null for a fresh hash, is never
                // unboxed then. For example, a hash last expanded with 1 move left and now reached
                // with 3 (depth - 1 = 2) is expanded again but not counted again.
                if (isNew || seenDepth < depth - 1) {
                    if (isNew) {
                        visitedCount++;
                    }
                    if (!noHashes) {
                        hashDepths.put(h, depth - 1);
                    }
                    recurse(child, depth - 1);
                }
            }
        }
    }

    /**
     * Default setting of 60 seconds for the time limit.
     */
    public static Map<String, Object> parameters() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("maxSearchSecs", 60.0);
        return values;
    }
}
