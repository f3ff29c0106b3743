/*
 * Plays one game from the initial state and, at each position, scores a null move and every legal
 * action with a search, plus a static heuristic when the game has one. Alpha-beta is used for
 * heuristic games and GUCT for the rest. It then plays the action with the best search score.
 * Results for each position go into parallel arrays indexed by the history count before the move.
 * When the game ends or reaches MAX_GAME_LEN moves, it writes PNG histograms and returns an HTML
 * report that labels each position hot, cold or temperate. The scoring helpers work on deep
 * copies, so the played game only advances through one applyNthAction per turn.
 */
package aiai.analysis.statistics;

import aiai.analysis.utility.Trajectory;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.WorkerListener;
import search.node.Node;
import search.node.SolvingNode;

/**
 * Computes 'temperature' stats
 *
 * A 'hot' game state is one where all moves make the situation better for the moving player. A 'cold' one is where all moves make the situation worse.
 * ...whereas a 'temperate' state is one with at least 1 good and 1 bad move.
 */
public final class Temperature {

    /**
     * Caps both the number of moves played and the size of every per-move array, so positions
     * after move 1000 are never analysed.
     */
    private static final int MAX_GAME_LEN = 1000;

    private Temperature() {

    }

    /**
     * Returns the report as an HTML string and reports progress to the listener once per move,
     * using the move index against a total of MAX_GAME_LEN.
     */
    public static final String test(DomainWrapper dw, WorkerListener listener, double searchTime) throws Exception {
        final StringBuilder sb = new StringBuilder();
        listener.startWork(MAX_GAME_LEN);

        sb.append("<HTML><BODY>");
        sb.append("<header><title>Temperature Statistics for ").append(dw.domain().name()).append("</title></header>");
        sb.append("<H1>Temperature Statistics for ").append(dw.domain().name()).append("</H1>");
        sb.append("<p>Search time: ").append(searchTime).append("s/move</p>");
        // Every array below is indexed by hCount, the number of moves already played when that
        // position was scored.
        double[] nullScores = new double[MAX_GAME_LEN];
        double[] hNullScores = new double[MAX_GAME_LEN];
        double[] bestScores = new double[MAX_GAME_LEN];
        double[] deltas = new double[MAX_GAME_LEN];
        double[] hDeltas = new double[MAX_GAME_LEN];
        double[] hBestScores = new double[MAX_GAME_LEN];
        double[] worstScores = new double[MAX_GAME_LEN];
        double[] hWorstScores = new double[MAX_GAME_LEN];
        int[] owner = new int[MAX_GAME_LEN];
        String[] ownerName = new String[MAX_GAME_LEN];
        String[] bestDescription = new String[MAX_GAME_LEN];
        String[] worstDescription = new String[MAX_GAME_LEN];
        String[] hBestDescription = new String[MAX_GAME_LEN];
        String[] hWorstDescription = new String[MAX_GAME_LEN];
        String[] moveNo = new String[MAX_GAME_LEN];

        Game dom = (Game) dw.newInstance();// don't wrap
        // One search object is configured once and reused for every null-move and action search in
        // the game.
        Search search = dom.isHeuristic() ? new AlphaBeta() : new GUCT();

        // Each position runs numActions + 1 searches, so with searchTime 2 and 20 actions a single
        // position can take about 42 seconds.
        Map<String, Object> mgl = search.defaults();
        mgl.put("maxSearchSecs", searchTime);
        mgl.put("quietMode", Boolean.TRUE);
        mgl.put("shortcutMode", Boolean.FALSE);
        search.init(mgl);

        while (!dom.isTerminal() && dom.historyCount() < MAX_GAME_LEN) {
            final int hCount = dom.historyCount();
            final int numActions = dom.numActions();
            owner[hCount] = dom.getOwner();
            ownerName[hCount] = dom.getOwnerName();
            moveNo[hCount] = Integer.toString(hCount + 1);

            // A move index of -1 tells searchVal and heuristicVal to apply a null move instead of
            // a real action.
            nullScores[hCount] = searchVal(search, dom, -1);
            if (dom.isHeuristic()) {
                hNullScores[hCount] = heuristicVal(dom, -1);
            }

            // The sentinels sit outside -2..2, so the first action whose score lies in that range
            // replaces them. With no actions they stay unchanged.
            bestScores[hCount] = -2;
            hBestScores[hCount] = -2;
            worstScores[hCount] = 2;
            hWorstScores[hCount] = 2;

            // The comparisons are strict, so on a tie the earliest action keeps the best or worst
            // slot.
            int best = -1;
            for (int n = 0; n < numActions; n++) {
                String desc = dom.actionDescription(n);
                final double score = searchVal(search, dom, n);

                if (score > bestScores[hCount]) {
                    bestScores[hCount] = score;
                    bestDescription[hCount] = desc;
                    best = n;
                }
                if (score < worstScores[hCount]) {
                    worstScores[hCount] = score;
                    worstDescription[hCount] = desc;
                }

                if (dom.isHeuristic()) {
                    final double hScore = heuristicVal(dom, n);
                    if (hScore > hBestScores[hCount]) {
                        hBestScores[hCount] = hScore;
                        hBestDescription[hCount] = desc;
                    }
                    if (hScore < hWorstScores[hCount]) {
                        hWorstScores[hCount] = hScore;
                        hWorstDescription[hCount] = desc;
                    }
                }
            }
            // A positive delta means the best action beats passing. For example, null 0.2 and best
            // 0.5 give a delta of 0.3.
            deltas[hCount] = bestScores[hCount] - nullScores[hCount];
            if (dom.isHeuristic()) {
                hDeltas[hCount] = hBestScores[hCount] - hNullScores[hCount];
            }

            // Only the best search score steers play; heuristic scores are recorded but never
            // choose the move.
            dom.applyNthAction(best);

            listener.reportProgress(hCount);
        }

        sb.append("<h2>Null scores</h2>");
        // Each histogram gets a fresh domain instance, so drawing does not start from the finished
        // game. The null chart is labelled with move numbers and the others with the chosen action
        // descriptions.
        File imgFile = saveHistogram("null", dw.newInstance(), dom.historyCount(), owner, moveNo, nullScores);
        // The src holds only the file name, so the image shows only when the HTML is viewed from
        // the folder that holds the PNG.
        sb.append("<img src=\"" + imgFile.getName() + "\">"); // do relative
        sb.append("<h2>" + "Best search scores" + "</h2>");
        File searchImgFile = saveHistogram("search", dw.newInstance(), dom.historyCount(), owner, bestDescription, bestScores);
        sb.append("<img src=\"" + searchImgFile.getName() + "\">"); // do relative

        sb.append("<h2>" + "Deltas (null-best)" + "</h2>");
        File deltaImgFile = saveHistogram("delta", dw.newInstance(), dom.historyCount(), owner, bestDescription, deltas);
        sb.append("<img src=\"" + deltaImgFile.getName() + "\">"); // do relative

        if (dom.isHeuristic()) {
            sb.append("<h2>" + "Best heuristic scores" + "</h2>");
            File hSearchImgFile = saveHistogram("hsearch", dw.newInstance(), dom.historyCount(), owner, hBestDescription, hBestScores);
            sb.append("<img src=\"" + hSearchImgFile.getName() + "\">"); // do relative

            sb.append("<h2>" + "Deltas (null-best heuristic)" + "</h2>");
            File hDeltaImgFile = saveHistogram("hdelta", dw.newInstance(), dom.historyCount(), owner, hBestDescription, hDeltas);
            sb.append("<img src=\"" + hDeltaImgFile.getName() + "\">"); // do relative
        }

        sb.append("<H1>Raw data</H1>");

        sb.append("<table>");
        // The three heuristic columns appear only for heuristic games, matching the conditional
        // cells in each row below.
        sb.append("<tr><th>Move</th><th>Player</th><th>Null value</th><th>Best (search) action</th><th>Worst (search) action</th><th>Temperature</th>" + (dom.isHeuristic() ? "<th>Best (heuristic) action</th><th>Worst (heuristic) action</th><th>Temperature</th>" : "") + "</tr>");
        // One row is written per move played, that is, up to historyCount.
        for (int n = 0; n < dom.historyCount(); n++) {
            sb.append("<tr>" +
                    "<td>" + (n + 1) + "</td>" +
                    "<td>" + ownerName[n] + "</td>" +
                    "<td>" + Definitions.twodp.format(nullScores[n]) + "</td>" +
                    "<td>" + bestDescription[n] + "(" + Definitions.twodp.format(bestScores[n]) + ")</td>" +
                    "<td>" + worstDescription[n] + "(" + Definitions.twodp.format(worstScores[n]) + ")</td>" +
                    "<td>" + classify(nullScores[n], worstScores[n], bestScores[n]) + "</td>" +
                    (dom.isHeuristic() ?
                            "<td>" + hBestDescription[n] + "(" + Definitions.twodp.format(hBestScores[n]) + ")</td>" +
                                    "<td>" + hWorstDescription[n] + "(" + Definitions.twodp.format(hWorstScores[n]) + ")</td>" +
                                    "<td>" + classify(hNullScores[n], hWorstScores[n], hBestScores[n]) + "</td>" : "")
                    + "</tr>");
        }
        sb.append("</table>");

        sb.append("<dl>");
        sb.append("<dt>Null value</dt><dd>Value of position if player does nothing (probably not a legal move)</dd>");
        sb.append("<dt>Temperature</dt><dd>A hot position is where all moves lead to a better position for the active player; a cold position is where all moves make the situation worse.</dd>");
        sb.append("<dt>Search</dt><dd>Position as evaluated by either AB search or GUCT, as appropriate.</dd>");
        sb.append("<dt>heuristic</dt><dd>Position as evaluated by static heuristic function (not always available).</dd>");
        sb.append("</dl>");

        listener.endWork("");
        sb.append("</BODY></HTML>");
        listener.endWork("");

        return sb.toString();
    }

    /**
     * Is a position 'hot', 'cold' or neither?
     *
     * A 'hot' position is one where all moves make the position better for the moving player.
     * A 'cold' position is one where all move make the position worse.
     * A 'temperate' position in one where at least one action makes the situation better and one makes it worse
     */
    private static String classify(double nullScore, double worst, double best) {
        // Hot means even the worst action beats the null score. For example, null 0.1 and worst
        // 0.3 give hot. Cold means even the best action falls below it: null 0.1 and best -0.2
        // give cold. Equal scores fall through to temperate.
        if (worst > nullScore) return "hot";
        if (best < nullScore) return "cold";
        return "temperate";
    }

    /**
     * Draws a 1200x300 trajectory chart from the first length entries of each array, and saves it
     * as a PNG under analysis/temp in the application folder. The file name is the prefix plus the
     * current time in milliseconds, and the method returns that file.
     */
    private static final File saveHistogram(String prefix, Domain dom, int length, int[] owners, String[] labels, double[] scores) throws IOException {
        // Arrays.copyOf trims the MAX_GAME_LEN-sized arrays to the moves actually played.
        BufferedImage bi = Trajectory.trajectoryHistogram(1200, 300, dom, Arrays.copyOf(owners, length), Arrays.copyOf(labels, length), Arrays.copyOf(scores, length), null);
        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);
        File folder = new File(base, "analysis/temp/");
        // The folder is created on first use.
        if (!folder.exists()) folder.mkdirs();
        File imgFile = new File(folder, prefix + System.currentTimeMillis() + ".png");
        ImageIO.write(bi, "png", imgFile);

        return imgFile;
    }

    /**
     * Start at a given position, make one move, and run a search. Use this as a value fir the position before the move.
     */
    private static final double searchVal(Search search, Game dom, int move) throws Exception {
        // Works on a deep copy so the game being played is never changed by scoring.
        final Game copy = dom.deepCopy();
        if (move < 0) {
            copy.nullMove();
        }
        else {
            copy.applyNthAction(move);
        }

        // A terminal child is scored exactly, from the view of the player who was to move before
        // the move.
        if (copy.isTerminal()) {
            return copy.mcScore(dom.getOwner());
        }
        else {
            // Searches from the child position, then reads the value of the root child for the
            // action the search chose.
            String best = search.search(null, copy, null);
            int action = DomainUtils.actionIndex(copy,  best);
            Node bestNode = search.rootNode().nthChild(action);
            double value = 0;
            // A solved node gives its exact score for the original mover instead of a sampled
            // mean.
            if (bestNode instanceof SolvingNode && ((SolvingNode) bestNode).isKnown()) {
                value = ((SolvingNode) bestNode).knownScore(dom.getOwner());
            }
            else {
                // The mean is held from the node owner's view and is negated when that owner is
                // not the original mover. For example, a mean of 0.4 owned by the opponent becomes
                // -0.4.
                value = bestNode.scoreOwner() == dom.getOwner() ? bestNode.meanValue() : -bestNode.meanValue();
            }
            return value;
        }
    }

    /**
     * Start at a given position, make one move, and run heuristic analysis. Use this as a value fir the position before the move.
     */
    private static final double heuristicVal(Game dom, int move) {
        // Deep copy, as in searchVal, keeps the real game untouched.
        final Game copy = dom.deepCopy();
        if (move < 0) {
            copy.nullMove();
        }
        else {
            copy.applyNthAction(move);
        }

        if (copy.isTerminal()) {
            return copy.mcScore(dom.getOwner());
        }
        else {
            int scores[] = ((MinimaxGame) copy).calcHeuristics();
            // The mover's score is doubled and then every entry from index 1 on is subtracted. For
            // example, scores [0, 10, 4] with owner 1 give 20 - 10 - 4 = 6.
            int score = 2 * scores[dom.getOwner()];
            for (int who = 1; who < scores.length; who++) {
                score -= scores[who];
            }
            // Maps the score to a signed log scale: a score of 0 or ±1 gives 0, and a magnitude
            // equal to the constant gives ±1.
            double mc = 0;
            if (score > 0) {
                mc = Math.log10(score) / Math.log10(1.073741823E09);
            }
            else if (score < 0) {
                mc = -Math.log10(-score) / Math.log10(1.073741823E09);
            }
            return mc;
        }
    }
}
