/*
 * Builds the openings section of a game report, but only for two-player domains. doCalculations
 * first feeds every game log line from the table's gameCount onward into a lazily created
 * OpeningTable. While doing so it replays each game to count where moves land and how often a swap
 * follows the first move. It then writes a move heat map and, when a swap was ever possible, a
 * swap heat map as PNG files beside the report. Next it walks the table from the initial state,
 * turns each stored move sequence into an Opening, sorts them and animates the best few. Results
 * go into config under string keys, which htmlTableOfContents and paragraph read to emit HTML.
 */
package aiai.analysis.statistics.report;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.logging.Fields;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import search.WorkerListener;
import search.book.openings.OpeningTable;
import search.hash.OpeningEntry;

public class OpeningsInfo extends BaseGameStat
{
    private static final String SWAP_HEATMAP = "swapHeatmap";
    private static final String OPENING_COUNT = "openingCount";
    private static final String OPENINGS = "openings";
    private static final String ANIMATION = "animation";
    private static final String MOVE_LIST = "moveList";
    /**
     * Openings shorter than this many moves are left out of the report; see the break in
     * doCalculations.
     */
    private static final int MIN_DEPTH = 3;
    /**
     * Depth cap shared by table insertion, the heat-map replay and the recursion. Because recurse
     * stops adding children at this depth, an Opening can hold up to MAX_DEPTH + 1 moves.
     */
    private static final int MAX_DEPTH = 10;
    private static final String MOVE_HEATMAP = "moveHeatmmap";
    /**
     * Created on first use by openingTable() and kept on the instance, so the catch-up loop in
     * doCalculations starts from its gameCount rather than from the first log line.
     */
    private OpeningTable openingTable;

    /**
     * One step of an opening, read from an OpeningEntry: its mean and lower bound, the action
     * description, the action index within the position it was played from, and the player to move
     * there.
     */
    public static class Move
    {
        final double meanScore;
        final double lowerBound;
        final String notation;
        final int moveIdx;
        final int owner;

        public Move(double meanScore, double lowerBound, String notation, int moveIdx, int owner)
        {
            this.meanScore = meanScore;
            this.lowerBound = lowerBound;
            this.notation = notation;
            this.moveIdx = moveIdx;
            this.owner = owner;
        }
    }

    /**
     * A move sequence from the initial state, scored by the mean of its last entry. hashes
     * collects the hash of each position a move was played from, and recurse checks it before
     * extending the sequence.
     */
    public static class Opening
    {
        double score;
        final int owner;
        final List<Move> moves = new ArrayList<>();
        final Set<Long> hashes = new HashSet<>();

        public Opening(double score, int owner)
        {
            this.score = score;
            this.owner = owner;
        }

        /**
         * Copies the list and the set so a child opening can grow without changing its parent; the
         * Move objects are shared, and their fields are final.
         */
        public Opening deepCopy()
        {
            Opening o = new Opening(score, owner);
            o.moves.addAll(moves);
            o.hashes.addAll(hashes);
            return o;
        }

        /**
         * Used as the tie-breaker when openings are sorted in doCalculations.
         */
        public double fixedScore()
        {
            return score;
        }
    }

    public OpeningsInfo(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    private OpeningTable openingTable()
    {
        if (openingTable == null)
            openingTable = new OpeningTable(null, dw);

        return openingTable;
    }

    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        Domain d = dw.domain();
        Game domain = (Game)d;
        // Both heat maps and the swap test assume two players; for any other count nothing new is
        // written to config.
        if (domain.numAgents() != 2)
        {
            return;
        }

        // The stored value must be a Long, as params() supplies it; any other Number type would
        // fail this cast.
        int openingCount = ((Long)config.get(OPENING_COUNT)).intValue();
        OpeningTable table = openingTable();

        int cellCount = domain.topology().cellCount();
        int[] heatmapHits = new int[cellCount];
        int[] heatmapScores = new int[cellCount];
        int[] firstPlayHits = new int[cellCount];
        int[] swaps = new int[cellCount];
        int maxSwapHits = 0;
        int maxHeatmapHits = 0;
        boolean swapFound = false;
        // One work unit per log line not yet absorbed by the table.
        listener.startWork(parent.getLoglines().size() - table.gameCount);
        int count = 0;

        // Catch up with any new games records.
        for (int idx=table. gameCount; idx<parent.getLoglines().size(); idx++)
        {
            Map<Fields, Object> gameInfo = parent.getLoglines().get(idx);
            long seed = (Long)gameInfo.get(Fields.Seed);
            Domain newDom = dw.newInstance(seed);
            int[] moves = (int[])gameInfo.get(Fields.Moves);
            int[] result = (int[])gameInfo.get(Fields.Result);
            int firstMove = -1;
            // The table is fed from a domain built with the game's seed, while the heat-map replay
            // below starts from a copy of the wrapper's initial state.
            table.addPossiblyIncompleteGame(newDom, moves, result, MAX_DEPTH);

            Domain dom = dw.initialState().deepCopy();
            for (int mv: moves)
            {
                // mv is an index into the actions generated in the current position, so the replay
                // must apply the same moves in the same order.
                ActionInstance ai = dom.generateActions().get(mv);
                int to = ai.toCell(dom);
                // Only moves with a destination cell on the board are counted.
                if (to >=0 && to <cellCount)
                {
                    heatmapHits[to]++;
                    maxHeatmapHits = Math.max(maxHeatmapHits, heatmapHits[to]);
                    // The result is credited to the player who made the move, using that player's
                    // entry in the game result array.
                    heatmapScores[to] += result[dom.getOwner()];
                    // History count 0 is the first move of the game; its cell is remembered so
                    // that a swap chance on the second move can be charged to it.
                    if (dom.historyCount() == 0)
                    {
                        firstMove = to;
                    }
                    else if (dom.historyCount() == 1)
                    {
                        // Only games where the second mover may swap feed the swap map.
                        // firstPlayHits counts how often each first-move cell was followed by a
                        // swap chance, and swaps counts how often the swap was taken.
                        if (DomainUtils.canSwap(dom))
                        {
                            swapFound = true;
                            firstPlayHits[firstMove]++;
                            maxSwapHits = Math.max(maxSwapHits, firstPlayHits[firstMove]);
                            if (ai.isSwapSides())
                                swaps[firstMove]++;
                        }
                    }
                    else if (dom.historyCount() >= MAX_DEPTH)
                    {
                        // The move found at history count MAX_DEPTH has already been counted
                        // above, so at most MAX_DEPTH + 1 on-board moves per game reach the heat
                        // map.
                        break;
                    }
                }

                // Applied for every move, including those with no board destination, so the
                // history count stays in step with the game.
                dom.applyNthAction(mv);
            }
            count++;
            listener.reportProgress(count);
        }
        listener.endWork("Openings loaded.");

        listener.startWork(1);
        // Skipped when no game offered a swap; SWAP_HEATMAP then stays unset and the swap section
        // is left out.
        if (swapFound)
        {
            try
            {
                double[] radii = new double[cellCount];
                Color[] colours = new Color[cellCount];
                for (int cell = 0; cell < swaps.length; ++cell)
                {
                    if (firstPlayHits[cell] > 0)
                    {
                        // Radius is relative to the most played first move, and colour is the
                        // fraction of those games where the swap was taken. For example, 4 plays
                        // against a maximum of 8, with 1 swap, give radius 0.5 and heat 0.25.
                        radii[cell] = (double) firstPlayHits[cell] / maxSwapHits;
                        colours[cell] = heatColour((float) swaps[cell] / firstPlayHits[cell]);
                    }
                }
                Drawer drawer = domain.getDrawer(parent.imageWidth, parent.imageHeight, DomainUtils.displayFlags(dw));
                BufferedImage bi = drawer.renderOver(ViewerType.HUMAN, 1, colours, radii, false);
                File folder = reportFile.getParentFile();
                File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name() + "_swaps.png"));
                ImageIO.write(bi, "png", imgFile);
                config.put(SWAP_HEATMAP, imgFile.toString());
            }
            catch (Exception e)
            {
                // A drawing or file error is printed and the key is not set, so the report leaves
                // this section out.
                e.printStackTrace();
            }
        }
        listener.endWork("Swap map processed.");

        listener.startWork(1);
        try
        {
            double[] radii = new double[cellCount];
            Color[] colours = new Color[cellCount];
            for (int cell = 0; cell < heatmapHits.length; ++cell)
            {
                if (heatmapHits[cell] > 0)
                {
                    radii[cell] = (double) heatmapHits[cell] / maxHeatmapHits;
                    // Maps the mean result for moves to this cell onto 0..1 by (1 + mean) / 2, so
                    // -1 gives 0 and 1 gives 1. For example, 3 hits with results summing to 1 give
                    // (1 + 0.333) / 2 ≈ 0.67; the float cast keeps the mean from being truncated.
                    colours[cell] = heatColour((1.0f + (float) heatmapScores[cell] / heatmapHits[cell]) / 2.0f);
                }
            }
            Drawer drawer = domain.getDrawer(parent.imageWidth, parent.imageHeight, DomainUtils.displayFlags(dw));
            BufferedImage bi = drawer.renderOver(ViewerType.HUMAN, 1, colours, radii, false);
            File folder = reportFile.getParentFile();
            File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name() + "_moves.png"));
            ImageIO.write(bi, "png", imgFile);
            config.put(MOVE_HEATMAP, imgFile.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
            listener.endWork("Heat map processed.");


        listener.startWork(1);

        // Recursively traverse the openings held in the table.
        System.out.println("Openings - starting recursion");

        List<Opening> openings = new ArrayList<>();
        // Every prefix reached by the recursion is its own entry, so the list holds openings of
        // every length from 1 up to MAX_DEPTH + 1.
        startRecursion(table, openings, dw.initialState());
        System.out.println("Openings table entries:" + openings.size());
        // Longer openings come first, and ties go to the higher score. signum keeps small score
        // gaps from truncating to 0 in the int cast.
        openings.sort((a, b) -> {
            if (a.moves.size() != b.moves.size())
            {
                return b.moves.size() - a.moves.size();
            }
            else
                return (int)Math.signum(b.fixedScore() - a.fixedScore());
        });
        listener.endWork("openings processed.");


        listener.startWork(1);
        System.out.println("Openings - generating report");
        // For top opening short-list, make an animation and a list of moves.
        List<Map<String, Object>> report = new ArrayList<>();
        for (int i=0; i<openingCount && i<openings.size(); i++)
        {
            Opening opening = openings.get(i);
            // The list is sorted longest first, so once one opening is shorter than MIN_DEPTH,
            // every later one is too and the loop can stop.
            if (opening.moves.size() < MIN_DEPTH)
            {
                break;
            }
            // The index i names the animation file, which keeps file names distinct within one
            // run.
            report.add(openingReport(i, opening, dw.initialState()));
        }

        listener.endWork("work complete");
        config.put(OPENINGS, report);
    }

    /**
     * Returns a map with the comma-joined move descriptions under MOVE_LIST and, if the GIF was
     * written, its path under ANIMATION. A failed animation leaves ANIMATION absent, and
     * reportOpenings then renders an empty cell.
     */
    private Map<String, Object> openingReport(int imgCount, Opening opening, Domain initialState)
    {
        Map<String, Object> map = new HashMap<>();
        int[] history = new int[opening.moves.size()];
        int[] movers = new int[opening.moves.size()];
        String[] moveLabels = new String[opening.moves.size()];
        double[] mvScoresUCT = new double[opening.moves.size()];

        File folder = reportFile.getParentFile();
        // The folder must exist before the animation file is written into it.
        if (!folder.exists())
            folder.mkdirs();

        for (int i=0; i<movers.length; i++)
        {
            Move m = opening.moves.get(i);
            movers[i] = m.owner;
            moveLabels[i] = m.notation;
            mvScoresUCT[i] = m.meanScore * 2 - 1;
            history[i] = m.moveIdx;
        }

        String moves = String.join(",", moveLabels);
        map.put(MOVE_LIST, moves);
        // Animate the opening.
        try
        {
            File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name() + "_ani_" + imgCount + ".gif"));
            // Animates from the given initial state using the move descriptions, at half the
            // report's image size.
            DomainUtils.animateMoves(imgFile, initialState, moveLabels, parent.imageWidth / 2, parent.imageHeight / 2);
            map.put(ANIMATION, imgFile.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Starts one Opening for each action of the initial state that has a table entry. Entries are
     * looked up by the position hash XOR the action's relative hash, the same key recurse uses for
     * deeper moves.
     */
    private void startRecursion(OpeningTable table, List<Opening> openings, Domain initialState)
    {
        for (int i=0; i<initialState.numActions(); i++)
        {
            long moveHash = initialState.hash() ^ initialState.relativeActionHash(i);
            OpeningEntry oe = table.viewEntry(moveHash);

            if (oe != null)
            {
                double mean = oe.mean();
                Opening o = new Opening(mean, initialState.getOwner());
                openings.add(o);
                recurse(openings, table, o, oe, initialState, i, 0);
            }
        }

    }

    /**
     * Appends move n from parentDom to o, then tries each child move. A child is followed only if
     * its entry was seen in more than one result and its key is not in o.hashes. Each such child
     * gets a copy of o, added to openings with the child's mean as score, and the recursion
     * descends. depth counts moves after the first, so at MAX_DEPTH the opening is recorded but
     * not extended.
     */
    private void recurse(List<Opening> openings, OpeningTable table, Opening o, OpeningEntry oe, Domain parentDom, int n, int depth)
    {
        int owner = parentDom.getOwner();
        String description = parentDom.actionDescription(n);
        Move move = new Move(oe.mean(), oe.lowerBound(), description, n, owner);
        o.moves.add(move);
        o.hashes.add(parentDom.hash());
        // Works on a copy so parentDom stays unchanged for the sibling moves in the caller's loop.
        Domain dom = parentDom.deepCopy();
        dom.applyNthAction(n);

        if (depth < MAX_DEPTH)
        {
            for (int mv = 0; mv < dom.numActions(); mv++)
            {
                long moveHash = dom.hash() ^ dom.relativeActionHash(mv);
                OpeningEntry childEntry = table.viewEntry(moveHash);
                if (childEntry != null && childEntry.resultCount() > 1 && ! o.hashes.contains(moveHash))
                {
                    Opening childOpening = o.deepCopy();
                    openings.add(childOpening);
                    childOpening.score = childEntry.mean();
                    recurse(openings, table, childOpening, childEntry, dom, mv, depth + 1);
                }
            }
        }
    }

    /**
     * Links mirror the paragraph methods. The openings link needs at least two reported openings,
     * and each heat-map link needs its config key. Each anchor id must match the id written by the
     * matching report method.
     */
    @Override
    public void htmlTableOfContents(StringBuilder sb)
    {
        List<Map<String, Object>> openings = ((List<Map<String, Object>>) config.get(OPENINGS));
        if (openings != null && openings.size() >= 2)
        {
            sb.append("<li><a href=\"#").append(this.getClass().getSimpleName()).append("\">Openings</a></li>\n");
        }

        Object heatO = config.get(MOVE_HEATMAP);
        if (heatO != null)
        {
            String heatmapImg = heatO.toString();
            if (heatmapImg != null)
            {
                sb.append("<li><a href=\"#").append(this.getClass().getSimpleName()).append("_moveHeatmap\">").append("Move Heatmap").append("</a></li>\n");
            }
        }

        Object swapO = config.get(SWAP_HEATMAP);
        if (swapO != null)
        {
            String swapHeatmapImg = swapO.toString();
            if (swapHeatmapImg != null)
            {
                sb.append("<li><a href=\"#").append(this.getClass().getSimpleName()).append("_swapHeatmap\">").append("Swap Heatmap (Historic)").append("</a></li>\n");
            }
        }
    }

    @Override
    public void paragraph(StringBuilder report)
    {
        // The sections appear in this order in the report; each one skips itself when its config
        // data is missing.
        reportOpenings(report);
        reportMoveHeatmap(report);
        reportSwapHeatmap(report);
    }

    private void reportOpenings(StringBuilder report)
    {
        List<Map<String, Object>> openings = ((List<Map<String, Object>>) config.get(OPENINGS));
        if (openings == null || openings.size() < 2)
            return;

        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"").append(this.getClass().getSimpleName()).append("\">").append("Openings").append("</h2>\n");
        report.append("<table class=\"compact_report\">");
        report.append("<tr><th>Moves</th><th>Animation</th></tr>");
        for (Map<String, Object> o : openings)
        {
            // Animation paths are stored as absolute file names and made relative to the report
            // for the img tag.
            report.append("<tr><td>" + o.get(MOVE_LIST))
                    .append("</td><td>" + (o.get(ANIMATION) == null ? "" : "<img src=\"" + relativeFilename(o.get(ANIMATION).toString()) + "\">"))
                    .append("</td></tr>\n");
        }
        report.append("</table>\n");
        report.append("</div>\n");
    }

    private void reportMoveHeatmap(StringBuilder report)
    {
        Object heatO = config.get(MOVE_HEATMAP);
        if (heatO == null)
        {
            return;
        }

        String heatmapImg = heatO.toString();
        String relPath = relativeFilename(heatmapImg.toString());

        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"").append(this.getClass().getSimpleName()).append("_moveHeatmap").append("\">").append("Opening Heatmap").append("</h2>\n");
        report.append("<p><img src=\"" + relPath + "\"></p>\n");
        report.append("<p class=\"footnote\">Colour shows the success ratio of this play over the first 10");
        report.append("moves; black < red < yellow < white.</p>\n");
        report.append("<p class=\"footnote\">Size shows the frequency this move is played.</p>\n");
        report.append("</div>\n\n");
    }

    private void reportSwapHeatmap(StringBuilder report)
    {
        Object swapO = config.get(SWAP_HEATMAP);
        if (swapO == null)
        {
            return;
        }

        String heatmapImg = swapO.toString();
        String relPath = relativeFilename(heatmapImg.toString());
        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"").append(this.getClass().getSimpleName()).append("_swapHeatmap").append("\">").append("Swap Heatmap (Historic)").append("</h2>\n");
        report.append("<p><img src=\"" + relPath + "\"></p>\n");
        report.append("<p class=\"footnote\">Colour shows the frequency of swaps on turn 2 if this move is played on turn 1; black < red < yellow < white.</p>\n");
        report.append("<p class=\"footnote\">Size shows the frequency this move is played.</p>\n");
        report.append("</div>\n\n");
    }

    @Override
    public Map<String, Object> params()
    {
        Map<String, Object> params = new HashMap<>();
        // Stored as a Long because doCalculations casts the config value to Long.
        params.put(OPENING_COUNT, 12L);
        return params;
    }

    @Override
    public void setParams(Map<String, Object> params)
    {
        // Copied straight into config, so an OPENING_COUNT given here replaces the default and
        // must also be a Long.
        config.putAll(params);
    }

    @Override
    protected boolean updateRequired()
    {
        return true;
    }

    @Override
    protected List<String> results ()
    {
        // No tabular results; output goes only into images and HTML sections.
        List<String> results = new ArrayList<>();
        return results;
    }

    @Override
    protected List<String> headers()
    {
        List<String> headers = new ArrayList<>();
        return headers;
    }

    @Override
    public boolean isGameConsumer()
    {
        return true;
    }
}
