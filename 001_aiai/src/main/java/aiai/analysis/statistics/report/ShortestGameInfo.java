/*
 * Runs an iterative-deepening search from the start position to find the fewest moves that end a
 * game and to count the positions reached up to each depth, then writes these as an HTML report
 * section. doCalculations repeats recurse with depth limits 1, 2, 3 and so on until a time budget
 * runs out. The deadline, the per-pass hash tables, the visit counter and the solution state are
 * shared through fields. Results go into the config map, which paragraph, results, headers and
 * updateRequired read later, so doCalculations must run before paragraph. When the game's hashes
 * are usable, repeated positions are pruned and counted once; otherwise every path is counted.
 */
package aiai.analysis.statistics.report;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import search.WorkerListener;

/**
 * Searches for the shortest game(s) and counts the positions reachable at each depth
 *
 */
public class ShortestGameInfo extends BaseGameStat
{
    /**
     * Concise result columns cover depths 1 to 5; depth 0, the start position, is left out.
     */
    private static final int MAX_CONCISE_COLS = 6;

    private static final String LAST_SEARCH_TIME = "lastSearchTime";
    private static final String SEARCH_TIME = "shortestGameSearchTime";
    private static final String TRANSPOSITIONS_DISCLAIMER = "<p class=\"footnote\">Note: most games do not take board rotation and reflection into consideration.<br/>" +
            "Multi-part turns could be treated as the same or different depth depending on the implementation.<br/>" +
            "Counts to depth N include all moves reachable at lower depths.<br/>" +
            "Zobrist hashes are not available for this game, so transpositions are included in the counts.<br/> </p>";
    private static final String HASH_SAFE_DISCLAIMER = "<p class=\"footnote\">Note: most games do not take board rotation and reflection into consideration.<br/>" +
            "Multi-part turns could be treated as the same or different depth depending on the implementation.<br/>" +
            "Counts to depth N include all moves reachable at lower depths.<br/>" +
            "Inaccuracies may also exist due to hash collisions, but Ai Ai uses 64-bit hashes so these will be a very small fraction of a percentage point.</p>";
    private static final String MAX_SOLUTIONS = "maximumShortestGames";
    private static final String COUNTS = "uniqueCountsByDepth";
    private static final String ANIMATIONS = "animations";
    private static final String SKIPPED = "skipped";
    private static final String SOLUTION_COUNT = "solutionCount";
    private static final String SOLUTION_DEPTH = "solutionDepth";
    private static final String SEARCH_DEPTH = "searchDepth";

    private long solutionCount = 0L;
    /**
     * Children pruned as repeats, summed over all passes.
     */
    private long skipped = 0L;
    /**
     * Every position hash reached during the current pass, at any depth; its size becomes that
     * pass's count, so counts to depth N include shallower positions.
     */
    private final Set<Long> hashes = new HashSet<>();
    /**
     * For each hash in the current pass, the most moves remaining with which it has been searched.
     */
    private final Map<Long, Integer> hashDepths = new HashMap<>();
    private final boolean isHashSafe;
    /**
     * Deadline in epoch milliseconds, set in doCalculations and checked by recurse.
     */
    private long end = 0L;
    /**
     * Stays -1 until a fully finished pass has found a solution; while it is negative, recurse
     * records terminal positions at depth 0.
     */
    private int solutionDepth;
    /**
     * Moves applied during the current pass; this is the count used when hashes are not usable.
     */
    private int visitedCount;

    public ShortestGameInfo(final DomainWrapper dw, final GameReport parent) throws Exception
    {
        super(dw, parent);

        // Decided once, from a copy of the initial state; it selects pruning in recurse, the
        // heading and disclaimer, and whether the concise columns and the unique-moves contents
        // entry appear.
        isHashSafe = DomainUtils.isHashSafe(dw.initialState().deepCopy());
    }

    @Override
    public Map<String, Object> params()
    {
        final Map<String, Object> params = new HashMap<>();
        // Defaults: 60 seconds of search and up to 12 sampled shortest games.
        params.put(SEARCH_TIME, 60.0d);
        params.put(MAX_SOLUTIONS, 12);
        return params;
    }

    @Override
    public void setParams(Map<String, Object> params)
    {
        // Only the two tunable keys are copied; the other entries written by doCalculations stay
        // in config.
        config.put(SEARCH_TIME, params.get(SEARCH_TIME));
        config.put(MAX_SOLUTIONS, params.get(MAX_SOLUTIONS));
    }

    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        if (isHashSafe)
            sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_unique\">Unique Moves by Depth</a></li>\n");
        sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_shortest\">Shortest Game(s)</a></li>\n");
    }

    @Override
    public void paragraph(final StringBuilder report)
    {
        // doCalculations must have filled these keys first, because they are cast and used without
        // null checks.
        final List<String> animations = (List<String>) config.get(ANIMATIONS);
        final List<Number> counts = (List<Number>) config.get(COUNTS);
        final long solnCount = ((Number) config.get(SOLUTION_COUNT)).longValue();

        report.append("<div class=\"section\">\n");
        if (isHashSafe)
        {
            report.append("<h2 id=\"" + getClass().getSimpleName() + "_unique\">Unique Positions Reachable at Depth</h2>\n");
        }
        else
        {
            report.append("<h2 id=\"" + getClass().getSimpleName() + "_unique\">Positions Reachable at Depth (Includes Transpositions)</h2>\n");
        }
        report.append("<table class=\"compact_report\">");
        report.append("<tr>");
        // Header cell i is the depth and the cell below it is the count for that depth, starting
        // with 1 for the start position at depth 0.
        for (int i = 0; i < counts.size(); ++i)
        {
            report.append("<th>").append(i).append("</th>");
        }
        report.append("</tr>");
        report.append("<tr>");
        for (final Number ct : counts)
        {
            report.append("<td>").append(ct).append("</td>");
        }
        report.append("</tr>");
        report.append("</table>");
        report.append(isHashSafe ? HASH_SAFE_DISCLAIMER : TRANSPOSITIONS_DISCLAIMER);

        report.append("</div>\n");

        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"" + getClass().getSimpleName() + "_shortest\">Shortest Game(s)</h2>\n");
        if (animations.size() > 0)
        {
            // Image paths are stored as absolute paths and written relative to the report file's
            // folder.
            final Path pathBase = Paths.get(parent.reportFile.getParent());
            report.append("<p>");
            for (final String filename : animations)
            {
                final Path pathAbsolute = Paths.get(filename);
                final Path pathRelative = pathBase.relativize(pathAbsolute);
                report.append("<img src=\"" + pathRelative.toString() + "\">");
                report.append("&nbsp;");
            }
            report.append("</p>\n");
        }
        if (solnCount > 0)
        {
            final Number solDepth = (Number)config.get(SOLUTION_DEPTH);
            // A depth of -1 means solutions were counted only in a pass stopped by the time limit,
            // so no finished shortest depth is known.
            if (solDepth.intValue() > 0)
            {
                report.append("<p>").append(solnCount).append(" solutions found at depth ").append(solDepth).append(".</p>\n");
            }
            else
            {
                report.append("<p>").append(solnCount).append(" solutions found - search incomplete.</p>\n");
            }
        }
        else
        {
            // SEARCH_DEPTH is the deepest pass that finished, or 0 if none did.
            report.append("<p>No solutions found to depth ").append(config.get(SEARCH_DEPTH)).append(".</p>\n");
        }

        report.append("</div>\n");
    }

    @Override
    protected List<String> results()
    {
        final List<String> results = new ArrayList<>();
        if (!isHashSafe)
            return results;

        // Values for depths 1 to 5 are padded with empty strings to stay aligned with headers:
        // with counts for depths 0 to 3, the entries are the counts for 1, 2 and 3, then two empty
        // strings.
        final List<Number> counts = (List<Number>) config.get(COUNTS);
        for (int i = 1; i < MAX_CONCISE_COLS; ++i)
        {
            results.add(i < counts.size() ? counts.get(i).toString() : "");
        }
        return results;
    }

    @Override
    protected List<String> headers()
    {
        final List<String> headers = new ArrayList<>();
        if (!isHashSafe)
            return headers;

        for (int i = 1; i < MAX_CONCISE_COLS; ++i)
        {
            headers.add("Positions@depth=" + i);
        }
        return headers;
    }

    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        final double searchTime = (double)config.get(SEARCH_TIME);

        // Search to depth 1, then 2, ...
        final long duration = (int)(1000 * searchTime);
        // The budget is in milliseconds: the default of 60.0 seconds puts the deadline 60000 ms
        // after start.
        final long start = System.currentTimeMillis();
        end = start + duration;

        final List<String[]> solutions = new ArrayList<>();
        // Depth 0 is the start position, counted as one; depths of 1000 or more are searched but
        // not recorded, so the guards on the store and the read below avoid an index error.
        final int[] positionCounts = new int[1000];
        positionCounts[0] = 1;
        // Progress is measured in whole seconds, matching the elapsed seconds passed to
        // reportProgress below.
        listener.startWork((int)(searchTime));
        long lastPass = 0;
        int completedDepth = 0;
        solutionDepth = -1;
        try
        {
            // A new pass starts only if it could finish by the deadline, assuming it takes as long
            // as the last one: with 4 s left and a last pass of 5 s the loop stops; the first pass
            // starts with lastPass at 0.
            for (int depth = 1; System.currentTimeMillis() + lastPass <= end; ++depth)
            {
                System.out.println("Searching to depth " + depth);
                // Per-pass state is reset because each pass searches again from the start
                // position.
                hashes.clear();
                hashDepths.clear();
                visitedCount = 0;
                final long now = System.currentTimeMillis();
                recurse(solutions, new int[0], new String[0], dw.newInstance(), depth);
                lastPass = System.currentTimeMillis() - now;
                // Set only after recurse returns; a pass cut off by the deadline throws past here,
                // so its depth and counts are not kept.
                completedDepth = depth;
                if (solutionCount > 0 && solutionDepth < 0)     // first at this depth is a solution
                    solutionDepth = depth;
                if (depth < positionCounts.length)
                    positionCounts[depth] = isHashSafe ? hashes.size() : visitedCount;
                listener.reportProgress((int)((System.currentTimeMillis() - start) / 1000));
            }
        }
        catch (Exception e)
        {
            // Time limit reached
        }
        // Counts for depths 0 up to the last finished depth, stored as longs.
        final List<Number> uniques = new ArrayList<>();
        for (int d = 0; d <= completedDepth && d < positionCounts.length; ++d)
        {
            uniques.add((long)positionCounts[d]);
        }
        final int maxSolutions = ((Number)config.get(MAX_SOLUTIONS)).intValue();
        final List<String> animations = new ArrayList<>();
        if (solutions.size() <= maxSolutions)   // too many to sensibly sample
        {
            // Each kept game becomes one numbered PNG animation.
            for (int i = 0; i < solutions.size(); ++i)
            {
                final File solFile = animateGame(i, solutions.get(i));
                animations.add(solFile.getAbsolutePath());
            }
        }
        // These keys are what paragraph, results and updateRequired read back.
        config.put(COUNTS, uniques);
        config.put(ANIMATIONS, animations);
        config.put(LAST_SEARCH_TIME, searchTime);
        config.put(SKIPPED, skipped);
        config.put(SOLUTION_COUNT, solutionCount);
        config.put(SOLUTION_DEPTH, (long)solutionDepth);
        config.put(SEARCH_DEPTH, (long)completedDepth);
        listener.endWork("ShortestGames completed successfully.");
    }

    private File animateGame(final int ct, final String[] moves)
    {
        // The report folder is created if absent; the animation is drawn at half the report's
        // image size.
        final File folder = reportFile.getParentFile();
        if (!folder.exists())
            folder.mkdirs();
        final File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name() + "_shortest_" + ct + ".png"));

        DomainUtils.animateMoves(imgFile, dw.initialState(), moves, parent.imageWidth / 2, parent.imageHeight / 2);
        return imgFile;
    }

    private void recurse(final List<String[]> solutions, final int[] moves, final String[] notation, final Domain dom, final int depth) throws Exception
    {
        // At the depth limit only terminal positions count as solutions, and only while no earlier
        // finished pass has found one.
        if (depth == 0)
        {
            if (solutionDepth < 0 && dom.isTerminal())
            {
                ++solutionCount;
                final int maxSolutions = ((Number) config.get(MAX_SOLUTIONS)).intValue();
                // Reservoir sampling keeps at most maxSolutions games, each solution equally
                // likely: with 12 kept, the 24th is stored with chance 12/24 and replaces a random
                // slot.
                if (solutionCount <= maxSolutions) {
                    solutions.add(notation);
                }
                else if (ThreadLocalRandom.current().nextDouble() * solutionCount < maxSolutions)
                {
                    solutions.set(ThreadLocalRandom.current().nextInt(solutions.size()), notation);
                }
            }
            return;
        }

        // Abort the search once the time limit has passed
        if (end < System.currentTimeMillis())
            throw new Exception();

        // A terminal position reached with moves still left has no children to search.
        if (dom.isTerminal())
            return;

        for (int mv = 0; mv < dom.numActions(); ++mv)
        {
            // Avoid all-pass games
            if (dom.numActions() <= 1 || dom.historyCount() >= 10 || !dom.generateActions().get(mv).isPass())
            {
                // The parent is copied so it stays unchanged for its remaining moves; the notation
                // is taken from dom, whose action list mv indexes, before the copy plays the move.
                final Domain child = dom.deepCopy();
                final int[] childMoves = Arrays.copyOf(moves, moves.length + 1);
                childMoves[childMoves.length - 1] = mv;
                final String[] childNotation = Arrays.copyOf(notation, notation.length + 1);
                childNotation[childNotation.length - 1] = dom.actionDescription(mv);
                child.applyNthAction(mv);
                ++visitedCount;
                // With hashing, a position already reached in this pass with as many moves left is
                // not searched again, so each count is of unique positions, not paths.
                if (!isHashSafe || firstOrShallower(child.hash(), depth - 1))
                {
                    recurse(solutions, childMoves, childNotation, child, depth - 1);
                }
                else
                {
                    ++skipped;
                }
            }
        }
    }

    /**
     * Records the hash and allows the search only if the hash is new this pass or now has more
     * moves left than before: reached with 3 left and then with 2, the second is skipped; reached
     * later with 4, it is searched again and 4 is stored.
     */
    private boolean firstOrShallower(final long hash, final int remaining)
    {
        hashes.add(hash);
        final Integer seen = hashDepths.get(hash);
        if (seen != null && seen >= remaining)
            return false;
        hashDepths.put(hash, remaining);
        return true;
    }

    @Override
    protected boolean updateRequired()
    {
        // Recomputes unless the last run used the same search time; a change to the maximum number
        // of games alone does not start a new search.
        if (config.containsKey(LAST_SEARCH_TIME) &&
                ((double)config.get(LAST_SEARCH_TIME)) == ((double)config.get(SEARCH_TIME)))
            return false;
        return true;
    }

    @Override
    public boolean isGameConsumer()
    {
        return false;
    }
}
