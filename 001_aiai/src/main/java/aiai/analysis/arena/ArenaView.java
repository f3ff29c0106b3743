/*
 * Plays a set of games between competing teams on a fork-join pool and draws a live chart of each
 * team's running score with confidence bands. The constructors build the teams by pairing searches
 * with domain wrappers, read settings from a parameter map, and create one ArenaResults that every
 * worker thread writes into. showTests opens the chart window and a "Last Game" window, then runs
 * one Task per trial: it picks a first and second team, plays a game through Play.play, logs stats
 * and the result, shows the final board and repaints. paintComponent reads the stored snapshots
 * back from ArenaResults to draw the axes, the bands, the mean dots and the key.
 */
package aiai.analysis.arena;

import aiai.analysis.Play;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.FontUtilities;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.utility.random.FastRandom;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import search.Search;
import search.book.openings.OpeningTable;

/**
 * Top level view of a match.
 * An Arena pits any number of system configurations against each other.
 */
public class ArenaView
        extends javax.swing.JPanel {
    // various configuration parameters.
    private static final String BEST_OPENING_MOVE = "bestOpeningMove";
    /**
     * Keys looked up in the params map by the constructors; parameters() gives a default for each.
     */
    public static final String REFERENCE_AI = "referenceAI";
    public static final String CONFIDENCE_DUMMY_GAMES = "confidenceDummyGames";
    public static final String RANDOM_MOVES_AT_START = "randomMovesAtStart";
    public static final String NUM_THREADS = "numThreads";
    public static final String NUM_TRIALS = "numTrials";

    private static final long serialVersionUID = -1;
    /**
     * Margin in pixels around the graph region, shared by normalise, the axes, the labels and the
     * key.
     */
    private static final int INSET = 60;
    /**
     * Size of a mean dot in units of xscale, so a dot is DIAMETER * xscale pixels wide.
     */
    private static final int DIAMETER = 4;
    private static final java.awt.Color bg = java.awt.Color.white;
    /**
     * A team's index here is also its index into ArenaResults and the colour generator.
     */
    final Team teams[];
    final ConfidenceIntervals confidence;
    private final int numTrials;
    final int numThreads;
    private final String[] sLabels;
    private final String[] dLabels;
    final OpeningTable[] openingTables;
    /**
     * Added to both the game count and the point total of a snapshot before estimating, which
     * pulls the estimate toward 0.5; for example ten straight wins (count 10, total 20) with dummy
     * 20 gives ct 30 and mean 40 / 60 = 0.667 rather than 1.0.
     */
    final int dummy;
    /**
     * Set in showTests before any task starts, because reportPlay draws into it.
     */
    private DomainView dv;
    final int randomMovesAtStart;
    final boolean useReferenceAI;
    private final DistinctColourGenerator dsg;
    final ArenaResults results;
    final boolean strictOpening;

    /**
     * The view of an ongoing set of games between a number of competing
     * teams.
     *
     * @param searchName       the search names
     * @param searchConfig     the config for each search
     * @param sLabels          labels to use for the search techniques
     * @param dLabels          labels to use for the domains
     * @param dw               the domain wrappers for the teams
     * @param params           configuration parameters for this arena
     */
    public ArenaView(Map<String, Object> params, String[] searchName, Map<String, Object>[] searchConfig,
                     String[] sLabels, String[] dLabels,
                     DomainWrapper... dw) {
        // A team is defined by the domain configuration (weights etc) + search instance + search config.
        this.teams = new Team[Math.max(searchName.length, dw.length)];
        // There are as many teams as the longer of the two lists, and the shorter list reuses its
        // entry 0; for example 3 searches and 1 domain wrapper give (s0,d0), (s1,d0), (s2,d0).
        for (int idx = 0; idx < this.teams.length; idx++) {
            int sidx = idx < searchName.length ? idx : 0;
            int didx = idx < dw.length ? idx : 0;
            this.teams[idx] = new Team(searchName[sidx], searchConfig[sidx], dw[didx]);
        }
        // unpack the parameters
        this.confidence = ConfidenceIntervals.fromPct(JSONUtilities.findDouble(params, "confidence%", 95));
        numTrials = JSONUtilities.findInt(params, NUM_TRIALS, 1);
        numThreads = JSONUtilities.findInt(params, NUM_THREADS, 1);
        randomMovesAtStart = JSONUtilities.findInt(params, RANDOM_MOVES_AT_START, 4);
        dummy = JSONUtilities.findInt(params, CONFIDENCE_DUMMY_GAMES, 20);
        useReferenceAI = JSONUtilities.findBoolean(params, REFERENCE_AI, true);
        this.sLabels = sLabels;
        this.dLabels = dLabels;

        // One colour pair per team: the spread colour fills the band and the exact colour fills
        // the mean dot.
        dsg = new DistinctColourGenerator(teams.length, true);
        // With no opening tables, showTests passes a null pair to Play.play.
        openingTables = null;
        strictOpening = false;
        // Each team can keep at most numTrials snapshots; games beyond that still update the
        // totals but add no point to the graph.
        results = new ArenaResults(teams.length, numTrials);
    }

    /**
     * Takes search names, configs and labels from the SearchRef list; the opening tables are
     * indexed by team, as showTests reads openingTables[first] and openingTables[second].
     */
    public ArenaView(OpeningTable [] openingTables, Map<String, Object> params, List<SearchRef> searches, String[] dLabels,
                     DomainWrapper... dw) {
        int numSearches = searches.size();
        this.teams = new Team[Math.max(numSearches, dw.length)];
        for (int idx = 0; idx < this.teams.length; idx++) {
            int sidx = idx < numSearches ? idx : 0;
            int didx = idx < dw.length ? idx : 0;
            this.teams[idx] = new Team(searches.get(sidx).searchName, searches.get(sidx).searchConfig, dw[didx]);
        }
        this.openingTables = openingTables;
        strictOpening = JSONUtilities.findBoolean(params, BEST_OPENING_MOVE, false);

        this.confidence = ConfidenceIntervals.fromPct(JSONUtilities.findDouble(params, "confidence%", 95));
        numTrials = JSONUtilities.findInt(params, NUM_TRIALS, 1);
        numThreads = JSONUtilities.findInt(params, NUM_THREADS, 1);
        randomMovesAtStart = JSONUtilities.findInt(params, RANDOM_MOVES_AT_START, 4);
        dummy = JSONUtilities.findInt(params, CONFIDENCE_DUMMY_GAMES, 20);
        useReferenceAI = JSONUtilities.findBoolean(params, REFERENCE_AI, true);
        results = new ArenaResults(teams.length, numTrials);
        // One label per search rather than per team; getTeamName wraps the index with a modulo.
        this.sLabels = new String[numSearches];
        for (int i = 0; i < this.sLabels.length; i++) {
            this.sLabels[i] = searches.get(i).description;
        }

        dsg = new DistinctColourGenerator(teams.length, true);
        this.dLabels = dLabels;
        System.out.println("Checkpoint 1");
    }

    /**
     * Suggested settings for callers; these differ from the fallbacks the constructors use when a
     * key is absent, for example 1000 trials here against 1 there.
     */
    public static Map<String, Object> parameters() {
        Map<String, Object> values = new HashMap<>();
        values.put(NUM_TRIALS, 1000);
        values.put(NUM_THREADS, 1);
        values.put(RANDOM_MOVES_AT_START, 4);
        values.put(CONFIDENCE_DUMMY_GAMES, 20);
        values.put(REFERENCE_AI, true);
        values.put(BEST_OPENING_MOVE, false);
        values.put("confidence%", 95.0);
        return values;
    }

    /**
     * Converts a numeric value in the range 0->1 to a position within the graph region.
     *
     * @param f the fractional value to convert.
     * @return the position in graph coordinates to draw it at.
     */
    final int normalise(double f) {
        // The graph area excludes the top and bottom margins, and values outside 0..1 are clamped
        // to its edges; with a 400-pixel panel, height is 280 and f = 0.25 maps to 0.75 * 280 =
        // 210. Screen y grows downward, and callers add INSET.
        int height = getHeight() - 2 * INSET;
        if (f < 0) {
            return height;
        }
        else if (f > 1) {
            return 0;
        }
        return (int) ((1 - f) * height);
    }

    @Override
    public void paintComponent(
            java.awt.Graphics gg) {
        java.awt.Graphics2D g = (java.awt.Graphics2D) gg;
        java.awt.FontMetrics fm = g.getFontMetrics();

        g.setRenderingHint(
                java.awt.RenderingHints.KEY_ANTIALIASING,
                java.awt.RenderingHints.VALUE_ANTIALIAS_ON);

        // The background goes first because it overwrites everything; the key is drawn last so its
        // text sits on top of the graph.
        drawBackground(g);
        drawAxes(g);
        labelAxes(g, fm);
        drawGraph(g);
        drawColourKey(g);
    }

    void drawColourKey(java.awt.Graphics2D g) {
        // Each key row is one twenty-fifth of the panel height, and rows stack upward from the
        // bottom margin, so the last team sits lowest and team 0 highest.
        int SPOT_HT = getHeight() / 25;
        int height = getHeight() - INSET;
        for (int p = teams.length - 1; p >= 0; p--) {
            String text = getTeamName(p) + " " + getScore(p);
            java.awt.Font f = g.getFont();
            // Picks a font size that fits the label into one row's height and the panel width.
            f = FontUtilities.findBestFontForLabelList(g, f.getFontName(), f.getStyle(),
                    getWidth(), SPOT_HT, text);
            java.awt.image.BufferedImage t = FontUtilities.createTextImage(text, f, java.awt.Color.BLACK);
            height -= SPOT_HT;
            g.drawImage(t, getWidth() - INSET - t.getWidth(), height, null);
            // The key spot repeats the graph styling: an outer circle in the band colour with a
            // half-size inner circle in the dot colour.
            java.awt.image.BufferedImage spot = new java.awt.image.BufferedImage(SPOT_HT, SPOT_HT,
                    java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D spot2D = spot.createGraphics();
            spot2D.setColor(dsg.getSpreadColour(p));
            spot2D.fillOval(0, 0, SPOT_HT, SPOT_HT);
            spot2D.setColor(dsg.getExactColour(p));
            spot2D.fillOval(SPOT_HT / 4, SPOT_HT / 4, SPOT_HT / 2, SPOT_HT / 2);
            g.drawImage(spot, getWidth() - INSET - t.getWidth() - spot.getWidth(), height, null);
        }
        // finally, put a label on showing the first player statistics.
        if (results.fpbCount > 0) {
            String text = results.summary(confidence);
            java.awt.Font f = g.getFont();
            f = FontUtilities.findBestFontForLabelList(g, f.getFontName(), f.getStyle(),
                    getWidth(), SPOT_HT, text);
            java.awt.image.BufferedImage t = FontUtilities.createTextImage(text, f, java.awt.Color.BLACK);
            height -= SPOT_HT;
            g.drawImage(t, getWidth() - INSET - t.getWidth(), height, null);
        }
    }

    private String getTeamName(int p) {
        try {
            // Builds "domain @ search", falling back to the domain name and the search instance's
            // text when no labels were given; any exception on the way falls back to the team's
            // own toString.
            StringBuilder sb = new StringBuilder();
            sb.append(dLabels != null
                    ? dLabels[p % dLabels.length] : this.teams[p].dw.domain().name())
                    .append(" @ ")
                    .append(sLabels != null
                            ? sLabels[p % sLabels.length] : this.teams[p].searchInstance().toString());
            return sb.toString();
        }
        catch (Exception e) {
        }
        return this.teams[p].toString();
    }


    /**
     * Uses the same dummy-game adjustment as the graph, so the key's score matches the last point
     * drawn.
     */
    private String getScore(int teamId) {
        // draw wins, draws and losses.
        return results.teamSummary(confidence, teamId, dummy);
    }

    void drawGraph(
            java.awt.Graphics2D g) {
        // Snapshot i of any team is drawn at x = INSET + i * xscale.
        int xscale = getXScale();
        // In XOR mode, where two teams' bands overlap, the pixels combine with each other instead
        // of the later band hiding the earlier one.
        g.setXORMode(getBackground());
        // first pass - we draw the confidence bars.
        for (int p = 0; p < teams.length; p++) {
            for (int i = 0; i < results.pcounts[p]; i++) {
                Snapshot snap = results.results[p][i];
                if (snap != null) {
                    // Same adjustment as teamSummary: dummy games are added to both count and
                    // total before the estimate.
                    int ct = snap.count + dummy;
                    double mean = (snap.total + dummy) / (2.0 * ct);
                    BayesianStats hs = new BayesianStats(mean, ct);
                    // A higher bound maps to a smaller y, so u1 is the top of the bar and the
                    // bar's height is the distance between the two bounds.
                    int l1 = INSET + normalise(hs.lowerBound(confidence));
                    int u1 = INSET + normalise(hs.upperBound(confidence));
                    g.setColor(dsg.getSpreadColour(p));
                    g.fillRect(INSET + i * xscale, u1, xscale, Math.abs(u1 - l1));
                }
            }
        }
        // Restores normal painting so the dots show their exact colours over the bands.
        g.setPaintMode();
        // second pass, show the middle values on top of those bars.
        for (int p = 0; p < teams.length; p++) {
            for (int i = 0; i < results.pcounts[p]; i++) {
                Snapshot snap = results.results[p][i];
                if (snap != null) {
                    int ct = snap.count + dummy;
                    double mean = (snap.total + dummy) / (2.0 * ct);
                    BayesianStats hs = new BayesianStats(mean, ct);
                    int w1 = normalise(hs.w1);
                    // The dot grows with the horizontal scale and is centred on the point.
                    int d = DIAMETER * xscale;
                    g.setColor(dsg.getExactColour(p));
                    g.fillOval(INSET + i * xscale - d / 2, INSET + w1 - d / 2, d, d);
                }
            }
        }
    }

    void labelAxes(
            java.awt.Graphics2D g,
            java.awt.FontMetrics fm) {
        int xscale = getXScale();
        java.awt.geom.Rectangle2D rect;
        String message = "Number of Trials";
        rect = fm.getStringBounds(message, g);
        g.drawString(message, (int) (getWidth() - rect.getWidth()) / 2,
                (int) (getHeight() - rect.getHeight()));
        // label the trials axis at every tenth, including both ends
        for (int i = 0; i < 11; i++) {
            message = "" + i * (numTrials / 10);
            rect = fm.getStringBounds(message, g);
            g.drawString(message, (int) (INSET + i * (numTrials / 10) * xscale - rect.getWidth() / 2.0),
                    (int) (getHeight() - INSET + 1 + rect.getHeight()));
        }
        // The axis letter sits level with the 0.5 mark.
        message = "w";
        rect = fm.getStringBounds(message, g);
        g.drawString(message, 0,
                (int) (INSET + normalise(0.5) + rect.getHeight() / 2.0));
        message = "0.0";
        rect = fm.getStringBounds(message, g);
        g.drawString(message, (int) (INSET - rect.getWidth() - 1),
                (int) (INSET + normalise(0.0) + rect.getHeight() / 2.0));
        message = "0.5";
        rect = fm.getStringBounds(message, g);
        g.drawString(message, (int) (INSET - rect.getWidth() - 1),
                (int) (INSET + normalise(0.5) + rect.getHeight() / 2.0));
        message = "1.0";
        rect = fm.getStringBounds(message, g);
        g.drawString(message, (int) (INSET - rect.getWidth() - 1),
                (int) (INSET + normalise(1.0) + rect.getHeight() / 2.0));
    }

    /**
     * Pixels per trial, at least 1; a width of 860 with 1000 trials gives 800 / 1000 = 0, so 1,
     * while a width of 2060 gives 2.
     */
    int getXScale() {
        return Math.max(1, (getWidth() - INSET) / numTrials);
    }

    void drawAxes(
            java.awt.Graphics2D g) {
        g.setColor(java.awt.Color.BLACK);
        // The vertical axis sits one pixel left of the graph region, and the horizontal axis one
        // pixel below it.
        g.drawLine(INSET - 1, INSET / 2, INSET - 1, getHeight() - INSET / 2);
        g.drawLine(INSET / 2,
                getHeight() - INSET + 1,
                getWidth() - INSET / 2,
                getHeight() - INSET + 1);
    }

    void drawBackground(
            java.awt.Graphics2D g) {
        g.setColor(bg);
        g.fillRect(0, 0,
                getWidth(), getHeight());
    }

    @Override
    public java.awt.Dimension getPreferredSize() {
        // Sized for one pixel per trial plus margins, with a height of half the trial count.
        return new java.awt.Dimension(numTrials + 2 * INSET, numTrials / 2 + 2 * INSET);
    }

    /**
     * Blocks until every task has finished, then returns the chart frame.
     */
    public javax.swing.JFrame showTests() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < teams.length; i++) {
            if (i > 0)
                sb.append(" vs ");
            sb.append(teams[i]);
        }
        sb.append(" @").append(confidence.description);
        System.out.println("Checkpoint 2: " + sb.toString());
        javax.swing.JFrame jf = newFrame(sb.toString(), this, this.getPreferredSize());
        dv = new DomainView();
        newFrame("Last Game", dv, new java.awt.Dimension(600, 400));
        System.out.println("Starting " + numThreads + " worker threads.");

        // One task per trial; only its index decides which teams meet.
        List<Task> tasks = new ArrayList<>();
        for (int i = 0; i < numTrials; i++) {
            tasks.add(new Task(i));
        }
        Consumer<? super Task> action = task -> {
            try {
                int idx = task.idx;
                int first, second;
                // the first search is the reference search, if it's enabled.
                if (useReferenceAI && teams.length > 1) {
                    // Reference mode pits team 0 against each other team twice per cycle, swapping
                    // who moves first; with 3 teams, cycles 0 to 3 give (0,1), (1,0), (0,2),
                    // (2,0).
                    int matchCount = 2 * (teams.length - 1);
                    int cycle = idx % matchCount;
                    first = (cycle & 1) == 0 ? 0 : 1 + cycle / 2;
                    second = (cycle & 1) == 0 ? 1 + cycle / 2 : 0;
                } else {
                    // an interleaved set of matches between all teams, as both first and second player,
                    // so there are teams(teams-1) distinct pairings.
                    int matchCount = teams.length * (teams.length - 1);
                    int cycle = idx % matchCount;
                    first = cycle / (teams.length - 1);
                    second = cycle % (teams.length - 1);
                    // Skips the first player's own index, so a team never meets itself.
                    if (second >= first) {
                        second++;
                    }
                }
                System.out.println("Thread " + idx + " is matching {" + first + "," + second + "}");
                // Both players' domain instances get the same seed.
                long seed = FastRandom.seed();
                // Index 0 of each array is the player who moves first.
                Search[] s = new Search[]{teams[first].searchInstance(), teams[second].searchInstance()};
                Domain[] d = new Domain[]{teams[first].domInstance(seed), teams[second].domInstance(seed)};
                OpeningTable[] pair = openingTables == null ? null : new OpeningTable[]{openingTables[first],
                        openingTables[second]};
                Play.PlayStats stats = Play.play(pair, randomMovesAtStart, null, d, s, strictOpening);
                // Stats are logged even for a game that hit a fatal domain error; such a game only
                // increases the error count and records no result.
                results.logStats(stats, first, second);
                if (stats.domFatalError) {
                    results.errors++;
                }
                if (!stats.domFatalError)
                    results.addResult(d[0], d[0].mcScore(1), first, second, stats.gameLength);
                System.out.println("Evaluations: " + Arrays.toString(stats.aiEvaluation));
                // The final state of the first player's domain is what the "Last Game" window
                // shows.
                reportPlay(d[0]);
                // refresh the display
                repaint();
            } catch (Throwable t) {
                // Catching every Throwable lets one failed game print its trace without stopping
                // the other tasks.
                t.printStackTrace();
            }
        };
        // A parallel stream started from inside this pool runs on the pool's workers, so
        // numThreads bounds how many games run at once; get() waits for all of them.
        try (ForkJoinPool myPool = new ForkJoinPool(numThreads)) {
            try {
                myPool.submit(
                        () -> tasks.parallelStream()
                                .forEach(action)
                ).get();
                // Prints the draw count and mean length for each distinct final state, once every
                // game is done.
                results.drawSummary();
            } catch (InterruptedException | ExecutionException ex) {
                ex.printStackTrace();
            }
        }
        // Repaints so the chart shows the last results.
        jf.repaint();
        return jf;
    }

    private static javax.swing.JFrame newFrame(String message, java.awt.Component m, java.awt.Dimension size) {
        javax.swing.JFrame jf = new javax.swing.JFrame(message);
        // Closing either window disposes only that window.
        jf.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        jf.add("Center", m);
        jf.setPreferredSize(size);
        jf.pack();
        jf.setLocationRelativeTo(springutils.GuiGlobals.getDefaultDialogParent());
        jf.setVisible(true);
        return jf;
    }


    private void reportPlay(Domain domain) {
        SwingUtilities.invokeLater(() -> {
            // Runs on the Swing event thread and always renders with team 0's domain config,
            // whichever teams played.
            BufferedImage bi = DomainUtils.renderBoard(teams[0].dw.domConfig(), domain, dv.getWidth(), dv.getHeight(), null);
            dv.setImage(bi);
        });
    }

    /**
     * Carries only the trial index; the action derives the pairing from it.
     */
    public final class Task {

        final int idx;

        public Task(int idx) {
            this.idx = idx;
        }
    }


}
