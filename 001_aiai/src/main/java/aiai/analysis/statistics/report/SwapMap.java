/*
 * Estimates, for each possible first move, how often the second player takes the pie-rule swap,
 * and draws the result as a board heatmap for the report. doCalculations plays each first move on
 * a copy of a fresh game and asks a short timed search for the reply. It counts a swap when the
 * search picks it or when searchVal scores swapping above the chosen move. Per-cell tallies become
 * colours and weights, and the image is saved beside the report. Its path goes into config, where
 * htmlTableOfContents and paragraph look for it; when no path is stored, those two write nothing.
 */
package aiai.analysis.statistics.report;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.WorkerListener;
import search.node.Node;
import search.node.SolvingNode;

/**
 * Heatmap of how often the AI swaps after each possible first move
 *
 */
public class SwapMap extends BaseGameStat
{
    private static final String SWAP_HEATMAP = "swapHeatmap";
    /**
     * Each first move is tried this many times, and this count also sets the progress scale.
     */
    private static final int NUM_TRIALS = 100;
    private static final double THINK_TIME = 0.1;

    public SwapMap(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    @Override
    protected void doCalculations(final WorkerListener listener)
    {
        final Domain base = dw.domain();
        final Game domain = (Game)base;
        // Games with a random setup or no swap rule produce no heatmap and leave the config key
        // unset.
        if (DomainUtils.mayHaveRandomSetup(dw))
            return;
        if (!DomainUtils.hasPieRule(dw))
            return;

        final int cellCount = domain.topology().cellCount();

        // Heuristic domains use AlphaBeta and others GUCT, each limited to THINK_TIME seconds per
        // decision.
        final Search search = (base.isHeuristic() ? new AlphaBeta() : new GUCT());
        final Map<String, Object> searchParams = search.defaults();
        searchParams.put("maxSearchSecs", THINK_TIME);
        searchParams.put("quietMode", Boolean.TRUE);
        searchParams.put("shortcutMode", Boolean.TRUE);
        search.init(searchParams);

        try
        {
            final Drawer drawer = domain.getDrawer(parent.imageWidth, parent.imageHeight, DomainUtils.displayFlags(dw));
            // Indexed by the cell each first move goes to: heat counts swaps and hits counts
            // tries.
            final double[] heat = new double[cellCount];
            final double[] hits = new double[cellCount];
            final Color[] colours = new Color[cellCount];

            // Progress counts only first moves after which a swap is available, so it may end
            // below this total.
            listener.startWork(NUM_TRIALS * cellCount);
            int count = 0;
            // newDom is never played on, so actions and numActions stay the same across trials;
            // each try works on a deep copy.
            final Domain newDom = dw.newInstance();
            final List<? extends ActionInstance> actions = newDom.generateActions();
            for (int trial = 0; trial < NUM_TRIALS; ++trial)
            {
                for (int i = 0; i < newDom.numActions(); ++i)
                {
                    final ActionInstance ai = actions.get(i);
                    final int to = ai.toCell(newDom);
                    hits[to] += 1;
                    final Domain searchDom = newDom.deepCopy();

                    searchDom.applyNthAction(i);
                    // We will be interested in what the AI does here. Does it prefer to swap?
                    // If so, we should increment heat[to]. If not, compare the swap and move scores.
                    final int swapMove = DomainUtils.findSwap(searchDom);
                    // A negative index means the reply position offers no swap, so the move adds
                    // to hits but never to heat.
                    if (swapMove >= 0)
                    {
                        final String action = search.search(null, searchDom, null);
                        if (action.equalsIgnoreCase("Swap"))
                            heat[to] += 1;
                        else
                        {
                            // A reply that is not a swap still counts when searchVal rates the
                            // swap higher than the chosen move.
                            final double swapScore = searchVal(search, (Game)searchDom, swapMove);
                            final double moveScore = searchVal(search, (Game)searchDom, DomainUtils.actionIndex(searchDom, action));

                            if (swapScore > moveScore)
                                heat[to] += 1;
                        }
                        ++count;
                        listener.reportProgress(count);
                    }
                }
            }

            // Colour according to proportion this scenario comes up
            for (int cell = 0; cell < cellCount; ++cell)
            {
                // Cells no first move reaches keep a null colour and zero weight. A cell reached
                // by one move in all 100 trials, with 30 swaps, gets heat 0.3 and weight 1.0 × 0.8
                // = 0.8; two moves to the same cell give weight 1.6.
                if (hits[cell] > 0)
                {
                    heat[cell] /= hits[cell];
                    hits[cell] /= NUM_TRIALS;
                    hits[cell] *= 0.8;
                    colours[cell] = heatColour((float)heat[cell]);
                }
            }

            final BufferedImage bi = drawer.renderOver(ViewerType.HUMAN, 2, colours, hits, false);

            // The PNG goes in the report file's folder, under a sanitised name built from the
            // domain name.
            final File folder = reportFile.getParentFile();
            final File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name() + "_moves.png"));

            ImageIO.write(bi, "png", imgFile);

            config.put(SWAP_HEATMAP, imgFile.toString());
        }
        catch (Exception e)
        {
            // Any failure is printed and skips storing the path, and endWork still runs.
            e.printStackTrace();
        }
        listener.endWork("SwapMap work complete");
    }

    // Scores the position after the given move (or a null move) for the owner of dom
    private static final double searchVal(final Search search, final Game dom, final int move) throws Exception
    {
        // Works on a copy, and a negative move plays a null move. Terminal results use mcScore
        // directly; otherwise the value comes from the root child for the search's own pick, so
        // rootNode must be read right after search on the same instance. Solved nodes give their
        // exact score; otherwise the mean is negated when the node scores for the other player.
        final Game copy = (Game)dom.deepCopy();
        if (move < 0)
            copy.nullMove();
        else
            copy.applyNthAction(move);
        if (copy.isTerminal())
            return copy.mcScore(dom.getOwner());

        final String best = search.search(null, copy, null);
        final int action = DomainUtils.actionIndex(copy, best);

        final Node bestNode = search.rootNode().nthChild(action);
        double value = 0;
        if (bestNode instanceof SolvingNode && ((SolvingNode)bestNode).isKnown())
            value = ((SolvingNode)bestNode).knownScore(dom.getOwner());
        else
            value = (bestNode.scoreOwner() == dom.getOwner() ?
                    bestNode.meanValue() : -bestNode.meanValue());

        return value;
    }

    @Override
    public void htmlTableOfContents(final StringBuilder sb)
    {
        // Lists the section only when doCalculations stored a heatmap path.
        final Object object = config.get(SWAP_HEATMAP);
        if (object == null)
            return;
        final String heatmapImg = object.toString();
        if (heatmapImg == null)
            return;
        sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_swapHeatmap\">Swap Heatmap (Full Scan)</a></li>\n");
    }

    @Override
    public void paragraph(final StringBuilder report)
    {
        reportSwapHeatmap(report);
    }

    private void reportSwapHeatmap(final StringBuilder report)
    {
        final Object object = config.get(SWAP_HEATMAP);
        if (object == null)
            return;
        final String heatmapImg = object.toString();
        if (heatmapImg == null)
            return;
        // The stored path is made relative to the report for the img tag.
        final String relPath = relativeFilename(heatmapImg.toString());

        report.append("<div class=\"section\">\n");

        report.append("<h2 id=\"" + getClass().getSimpleName() + "_swapHeatmap\">Swap Heatmap (Full Scan)</h2>\n");
        report.append("<p><img src=\"" + relPath + "\"></p>\n");
        report.append("<p class=\"footnote\">Colour shows the frequency of swaps on turn 2 if this move is played on turn 1; black < red < yellow < white.</p>\n");
        report.append("<p class=\"footnote\">Based on " + NUM_TRIALS + " trials/move at " + THINK_TIME + "s thinking time each.</p>\n");
        report.append("</div>\n\n");
    }

    @Override
    public Map<String, Object> params()
    {
        // There are no tunable parameters; setParams merges whatever it is given into config.
        final Map<String, Object> params = new HashMap<>();
        return params;
    }

    @Override
    public void setParams(Map<String, Object> params)
    {
        config.putAll(params);
    }

    @Override
    protected boolean updateRequired()
    {
        // The heatmap is recomputed every time the report is built.
        return true;
    }

    @Override
    protected List<String> results()
    {
        // No concise result columns: results and headers both return empty lists, so they stay
        // aligned.
        final List<String> results = new ArrayList<>();
        return results;
    }

    @Override
    protected List<String> headers()
    {
        final List<String> headers = new ArrayList<>();
        return headers;
    }

    @Override
    public boolean isGameConsumer()
    {
        return false;
    }
}
