/*
 * Plays one game of the wrapped domain and measures, at each position, how many of the available
 * actions are worth playing. For every action it searches the resulting position with GUCT for the
 * given time and scores it from the mover's point of view, then plays the best action. Per-ply
 * counts go into parallel arrays indexed by move number. After the game it writes a bar-and-line
 * chart PNG and an animated GIF of the moves to the app's analysis/temp folder. It returns an HTML
 * report that refers to both by file name and adds a raw data table, reporting progress to the
 * listener once per ply.
 */
package aiai.analysis.statistics;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.utility.FileUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import search.GUCT;
import search.WorkerListener;
import search.node.SolvingNode;

public final class BranchingStats {

    private BranchingStats() {}

    /**
     * Line colours by row of the histogram's vals. The test method passes rows in this order:
     * branching factor, near-best count, better-than-draw count and solved-optimal count, matching
     * the Purple, Red, Green and Gold legend it writes.
     */
    private static final Color[] COLOURS = {Colours.PURPLE.getColour(), Colours.RED.getColour(),
                                            Colours.GREEN.getColour(), Colours.GOLD.getColour()};

    /**
     * Draws one owner-coloured bar per move and one line per row of vals. Every column of vals
     * is drawn.
     */
    private static BufferedImage simpleHistogram(int w, int h, String[] ownerNames, int[] owner, int[][] vals) {
        // The margin is a hundredth of the width, so for the 1200x300 chart m is 12.
        int m = w / 100;
        int length = vals[0].length;

        // Columns get an equal integer width and the image is cut to fit them. With 40 moves,
        // colWidth is (1200-24)/40 = 29 and the image is 1160+24 = 1184 wide. Math.max keeps the
        // divisor at least 1.
        int colWidth = (w - m - m) / Math.max(1, length);
        int width = colWidth * length;
        int height = h - m - m;

        BufferedImage bi = new BufferedImage(width + m + m, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();

        //Draw background
        g2d.setColor(Colours.SILVER.getColour());
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());

        // The vertical scale comes from row 0 only, the branching factor. The other series are
        // drawn on that same scale.
        int max = 0;
        for (int midx = 0; midx < length; ++midx) {
            max = Math.max(max, vals[0][midx]);
        }

        //Draw bars
        for (int midx = 0; midx < length; ++midx) {
            int x = m + colWidth * midx + colWidth;
            g2d.setColor(Colours.inferPlayerColour(owner[midx], ownerNames[midx]).getColour());
            g2d.fillRect(x - colWidth, m, colWidth, h - m - m);
        }

        // Axis labels put 0 at the bottom margin and the scale maximum at the top, each centred
        // vertically on its level.
        final BufferedImage zero = ImageProcessing.trim(FontUtilities.createTextImage("0", 0.7, Color.BLACK, m * 2, m * 2));
        final BufferedImage top = ImageProcessing.trim(FontUtilities.createTextImage("" + max, 0.7, Color.BLACK, m * 2, m * 2));
        g2d.drawImage(zero, 0, h - m - zero.getHeight() / 2, null);
        g2d.drawImage(top, 0, m - top.getHeight() / 2, null);

        g2d.setStroke(new BasicStroke(4));
        for (int i = 0; i < vals.length; ++i) {
            final Path2D p = new Path2D.Double();
            boolean isEmpty = true;
            for (int midx = 0; midx < length; ++midx) {
                int x = m + colWidth * midx + colWidth / 2;
                // A value v maps to y = h - m - height*v/max, so max lands on the top margin and 0
                // on the bottom. For example, height 276, max 30 and v 10 give y = 300-12-92 =
                // 196.
                int y2 = h - m - height * vals[i][midx] / max;
                // Negative values, such as the -1 that marks an unsolved ply, are skipped. The
                // path then joins the nearest plotted points on either side, and the first plotted
                // point starts it with moveTo.
                if (vals[i][midx] >= 0) {
                    if (isEmpty) {
                        p.moveTo(x, y2);
                        isEmpty = false;
                    }
                    else {
                        p.lineTo(x, y2);
                    }
                }
            }

            g2d.setColor(COLOURS[i]);
            g2d.draw(p);
        }
        g2d.dispose();

        return bi;
    }

    /**
     * Trims each series to len, the number of plies played, so the chart has one column per ply
     * rather than MAX_GAME_LEN. The returned file's name is used as a relative image source in the
     * report.
     */
    private static File saveHistogram(int len, String[] ownerNames, int[] owner, int[] v1, int[] v2, int[] v3, int[] v4) throws IOException {
        final int[][] vals = {Arrays.copyOf(v1, len), Arrays.copyOf(v2, len), Arrays.copyOf(v3, len), Arrays.copyOf(v4, len)};
        final BufferedImage bi = simpleHistogram(1200, 300, ownerNames, owner, vals);

        final String baseFolder = FileUtils.getAppLocation();
        final File base = new File(baseFolder);
        final File folder = new File(base, "analysis/temp/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The millisecond timestamp keeps successive runs from writing to the same file name.
        final File imgFile = new File(folder, "branch_" + System.currentTimeMillis() + ".png");
        ImageIO.write(bi, "png", imgFile);
        return imgFile;
    }

    /**
     * Upper bound on plies analysed, and the size of every per-ply array in test.
     */
    private static final int MAX_GAME_LEN = 1000;

    /**
     * spread is the number of standard deviations below the best score within which an action
     * still counts as near-best; searchTime is the search time per action in seconds.
     */
    public static final String test(DomainWrapper dw, WorkerListener listener, double searchTime, double spread) throws Exception {
        StringBuilder sb = new StringBuilder();
        listener.startWork(MAX_GAME_LEN);

        sb.append("<HTML><BODY>");
        sb.append("<header><title>Branching Statistics for ").append(dw.domain().name()).append("</title></header>");
        sb.append("<H1>Branching Statistics for ").append(dw.domain().name()).append("</H1>");
        sb.append("<p>Search time: ").append(searchTime).append("s/move</p>");
        sb.append("<p>Spread: ").append(spread).append(" SDs of best move</p>");

        int[] branches = new int[MAX_GAME_LEN];
        int[] smart = new int[MAX_GAME_LEN];
        int[] solved = new int[MAX_GAME_LEN];
        int[] good = new int[MAX_GAME_LEN];
        int[] owner = new int[MAX_GAME_LEN];
        int[] history = new int[MAX_GAME_LEN];
        double[] topScore = new double[MAX_GAME_LEN];
        double[] sds = new double[MAX_GAME_LEN];
        String[] ownerName = new String[MAX_GAME_LEN];

        Domain dom = dw.newInstance();
        // The length guard stops the game before historyCount reaches MAX_GAME_LEN, which bounds
        // idx for the per-ply arrays.
        while (!dom.isTerminal() && dom.historyCount() < MAX_GAME_LEN) {
            final int numActions = dom.numActions();
            boolean[] isSolved = new boolean[numActions];
            double[] scores = new double[numActions];
            double sum = 0;
            double sumsq = 0;
            double bestResult = -2;
            int best = -1;
            int bestDepth = Integer.MAX_VALUE;
            int solvedCount = 0;
            // Each candidate action is applied to a deep copy, so dom itself advances only once
            // per ply, by the chosen action.
            for (int n = 0; n < numActions; ++n) {
                final Domain domCopy = dom.deepCopy();
                domCopy.applyNthAction(n);

                double score = 0;
                int depth = 0;
                if (!domCopy.isTerminal()) {
                    // The search runs on the position after action n, where the opponent is to
                    // move. The child it picks is its chosen reply, and that child's value, seen
                    // from dom's owner, becomes the score of action n.
                    final GUCT search1 = new GUCT();
                    search1.initForAnalysis(-1, searchTime);
                    final String action = search1.search(null, domCopy, null);
                    final int bestN = DomainUtils.actionIndex(domCopy, action);
                    // If the returned action can't be matched to an index, the available actions
                    // are printed and action n is skipped, so its score stays 0 and it adds
                    // nothing to sum or sumsq.
                    if (bestN < 0 || bestN >= domCopy.numActions()) {
                        System.out.println("Can't find move " + action + " at move " + dom.historyCount());
                        System.out.print("Actions available: ");
                        for (ActionInstance ai : domCopy.generateActions()) {
                            System.out.print(ai.notation(domCopy) + ",");
                        }
                        System.out.println();
                        continue;
                    }
                    SolvingNode node = search1.rootNode().nthChild(bestN);
                    if (node != null) {
                        if (node.isKnown()) {
                            score = node.knownScore(dom.getOwner());
                            isSolved[n] = true; 
                            ++solvedCount;

                            // Depth is signed by outcome: positive for a proven positive score,
                            // otherwise negative. The lower-depth tie-break below therefore
                            // prefers faster wins and slower losses.
                            depth = (score > 0 ? node.depth() : -node.depth());
                        }
                        else {
                            // meanValue is from scoreOwner's point of view and is negated when
                            // scoreOwner is not the player to move in dom.
                            score = (node.scoreOwner() == dom.getOwner() ? node.meanValue() : -node.meanValue());
                        }
                    }
                }
                else {
                    // A terminal position is scored directly and counts as solved at depth 0.
                    score = domCopy.mcScore(dom.getOwner());
                    isSolved[n] = true;
                    ++solvedCount;
                    depth = 0;
                }
                sum += score;
                sumsq += score * score;
                scores[n] = score;

                System.out.println(n + ": " + score + "/" + depth);
                // The best action has the highest score, then the lowest signed depth. Among
                // actions equal on both, a later one replaces the current best with probability
                // 1/n, so the first such action is not always kept.
                if (score > bestResult || (score == bestResult && bestDepth > depth) ||
                        (score == bestResult && bestDepth == depth && ThreadLocalRandom.current().nextInt(n) == 0)) {
                    bestResult = score;
                    best = n;
                    bestDepth = depth;
                }
            }
            double mean = sum / numActions;
            double meansq = sumsq / numActions;
            // Population standard deviation, computed as E[x^2] - E[x]^2. For scores 1, 0 and -1:
            // mean 0, meansq 2/3, sd about 0.82, and with spread 1, low is about 0.18.
            double sd = Math.sqrt(meansq - mean * mean);
            double low = bestResult - (sd * spread);

            int idx = dom.historyCount();
            branches[idx] = numActions;
            owner[idx] = dom.getOwner();
            ownerName[idx] = dom.getOwnerName();
            topScore[idx] = bestResult;
            sds[idx] = sd;
            // solved stays -1 unless every action is proven. When all are proven, it counts the
            // actions scoring exactly the best value, so the example above gives smart 1, good 1
            // and solved 1.
            if (solvedCount < numActions) {
                solved[idx] = -1;
            }
            for (int n = 0; n < numActions; ++n) {
                if (scores[n] >= low) {
                    ++smart[idx];
                }
                if (scores[n] > 0) {
                    ++good[idx];
                }
                if (solvedCount == numActions) {
                    if (scores[n] == bestResult) {
                        ++solved[idx];
                    }
                }
            }

            // history records the chosen action index for each ply; it is replayed from the
            // initial state to make the animation.
            history[dom.historyCount()] = best;
            if (best < 0) {
                System.out.println("Best move < 0! After " + Arrays.toString(Arrays.copyOf(history, dom.historyCount())));
            }
            dom.applyNthAction(best);
            listener.reportProgress(idx);
        }

        sb.append("<h2>Pretty version</h2>");
        File imgFile = saveHistogram(dom.historyCount(), ownerName, owner, branches, smart, good, solved);
        sb.append("<img src=\"" + imgFile.getName() + "\">");
        sb.append("<dl>");
        sb.append("<dt>Purple</dt><dd>Branching factor</dd>");
        sb.append("<dt>Red</dt><dd>Moves within " + spread + " SD of best move</dd>");
        sb.append("<dt>Green</dt><dd>Moves evaluating better than draw</dd>");
        sb.append("<dt>Gold</dt><dd>Solved, optimal moves</dd>");
        sb.append("</dl>");

        {
            // Any exception while making the animation is printed and swallowed, so the report is
            // still returned without the GIF.
            try {
                sb.append("<h2>Full Game</h2>");
                final String baseFolder = FileUtils.getAppLocation();
                final File base = new File(baseFolder);
                final File folder = new File(base, "analysis/temp/");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                final File gameAnimation = new File(folder, "branch_" + System.currentTimeMillis() + ".gif");
                DomainUtils.animateMoves(gameAnimation, dw.initialState(), Arrays.copyOf(history, dom.historyCount()), 0, 600, 400);
                sb.append("<p><img src=\"" + gameAnimation.getName() + "\"></p>");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sb.append("<H1>Raw data</H1>");
        sb.append("<table>");
        sb.append("<tr><th>Move</th><th>Player</th><th>Action count</th><th>Best actions</th><th>Good actions</th><th>Solved actions</th><th>Score</th><th>SD</th></tr>");
        // A solved count that is not positive, including the -1 of an unproven ply, prints as ???.
        for (int n = 0; n < dom.historyCount(); ++n) {
            sb.append("<tr><td>" + n +
                    "</td><td>" + ownerName[n] +
                    "</td><td>" + branches[n] +
                    "</td><td>" + smart[n] +
                    "</td><td>" + good[n] +
                    "</td><td>" + (solved[n] > 0 ? "" + solved[n] : "???") +
                    "</td><td>" + Definitions.twodp.format(topScore[n]) +
                    "</td><td>" + Definitions.twodp.format(sds[n]) +
                    "</td></tr>");
        }
        sb.append("</table>");
        sb.append("<dl>");
        sb.append("<dt>Best actions</dt><dd>Within spread 1SD of best move</dd>");
        sb.append("<dt>Good actions</dt><dd>Moves evaluating to better than a draw</dd>");
        sb.append("<dt>Solved actions</dt><dd>If tree is solved; number of moves evaluating to the nash equilibrium, ??? otherwise.</dd>");
        sb.append("<dt>Score</dt><dd>Score relative to player, 1=win, -1=loss.</dd>");
        sb.append("<dt>SD</dt><dd>Standard deviation of scores</dd>");
        sb.append("</dl>");

        listener.endWork("");
        sb.append("</BODY></HTML>");
        listener.endWork("");
        return sb.toString();
    }
}
