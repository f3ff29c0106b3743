/*
 * Tunes a domain's AI genome one gene at a time by playing matches between the current best genome
 * and a copy with one gene changed. test loads the starting values from the domain configuration
 * and then keeps visiting the genes in a random order. For each gene it first plays the extremes 0
 * and 255 against the current value, uses those two win rates to pick a search direction, and then
 * narrows the value with ascending or descending. Both searches score each probe through calcW,
 * which plays the games, records results on both genomes and can stop early. log appends each
 * adopted genome to a per-domain CSV file, and every game shares the single Search that getSearch
 * builds.
 */
package aiai.analysis.genetic;

import aiai.analysis.Play;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.FastMaths;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.AlphaBeta;
import search.Search;
import search.WorkerListener;

public class Autotuner {
    /**
     * The number of imaginary even-scoring games that calcW blends into its early-exit estimate,
     * so that a short lucky run cannot end the test on its own.
     */
    private static final int DUMMY_GAMES = 20;

    private static final String MAX_GAMES = "maxGames";
    private static final String RANDOM_OPENING = "randomMovesAtStart";
    private static final String SEARCH_DEPTH = "searchDepth";
    private static final String SEARCH_TIME = "searchTime";
    private static final String SUCCESS_THRESHHOLD = "successThreshhold";

    /**
     * The default parameter map. It has no success threshold entry, so test falls back to 0.55,
     * and its randomMovesAtStart of 2 replaces test's own fallback of 4.
     */
    public static Map<String, Object> params() {
        Map<String, Object> results = new HashMap<>();
        results.put(SEARCH_DEPTH, -1);
        results.put(SEARCH_TIME, 0.10);
        results.put(RANDOM_OPENING, 2);
        results.put(MAX_GAMES, 100);
        return results;
    }

    /**
     * Runs a "simulated annealing" algorithm for optimising AI genomes
     *
     * @param listener alert box for UI progress updates
     * @param dw       the domain to run
     * @param params   parameters to configure the utility run
     * @return HTML to be displayed at the client side
     */
    public static String test(WorkerListener listener, DomainWrapper dw, Map<String, Object> params) throws Exception {
        int randomMovesAtStart = JSONUtilities.findInt(params, RANDOM_OPENING, 4);
        int numFights = JSONUtilities.findInt(params, MAX_GAMES, 100);
        double threshhold = JSONUtilities.findDouble(params, SUCCESS_THRESHHOLD, 0.55);
        Search s = getSearch(params);
        StringBuilder sb = new StringBuilder();
        sb.append("<h1>Simulated annealing</h1>");
        sb.append("<table>");

        listener.startWork(1000);

        // Load up the AI Genome from the domain configuration
        List<String> genome = Utils.getGenome(dw);
        Map<String, String> geneMap = Utils.getGenes(dw);

        sb.append("<tr><th>");
        sb.append("w,");
        for (int i = 0; i < genome.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(genome.get(i));
        }
        sb.append(",total");
        sb.append(",numTests");
        sb.append(",rawTotal");
        sb.append(",meanDepths");
        sb.append(",gameLengths");
        sb.append("</th></tr>\n");

        // The starting genome packs each gene's configured value into one byte, so the values are
        // handled as 0 to 255. It also takes any stored total and numTests.
        Genome best = new Genome(genome, geneMap);
        System.out.println("Tuning genes: " + genome.toString());

        // This loop has no exit, so the method keeps cycling through all genes until an exception
        // propagates out of it.
        while (true) {
            // A fresh order on each pass means no gene is always tuned first.
            int[] scramble = FastMaths.randomPermutation(ThreadLocalRandom.current(), genome.size());

            for (int gid : scramble) {
                // w0 and w255 are the win rates of the candidate against best with this gene set
                // to 0 and to 255, each from 0 to 1 where 0.5 is even. These calls also add their
                // game results to best's running record.
                double w0 = calcW(listener, "Calibrating(lo) " + genome.get(gid), dw, genome, s, numFights, randomMovesAtStart, best, best.tuneValue(gid, 0), threshhold);
                double w255 = calcW(listener, "Calibrating(hi) " + genome.get(gid), dw, genome, s, numFights, randomMovesAtStart, best, best.tuneValue(gid, 255), threshhold);

                int bestVal = best.getGene(gid);
                // Example: w0 = 0.3 and w255 = 0.7 means higher values beat the current one, so
                // the ascending search over 1..255 runs. A tie of exactly 0.5 at both ends also
                // lands here, because this test is checked first.
                if (w0 <= 0.5 && 0.5 <= w255) {
                    // It improves between 0 and 255
                    best = ascending(listener, dw, randomMovesAtStart, numFights, threshhold, s, genome, best, gid, 1, 255);
                } else if (w0 >= 0.5 && 0.5 >= w255) {
                    // It degrades between 0 and 255
                    best = descending(listener, dw, randomMovesAtStart, numFights, threshhold, s, genome, best, gid, 0, 254);
                } else if (w0 >= 0.5 && 0.5 <= w255) {
                    // Both extremes do at least as well as the current value, so search either side of it
                    best = descending(listener, dw, randomMovesAtStart, numFights, threshhold, s, genome, best, gid, 0, bestVal - 1);
                    // This starts from whatever descending returned, so the upper range is probed
                    // against the possibly updated best, while bestVal still holds the value read
                    // before tuning.
                    best = ascending(listener, dw, randomMovesAtStart, numFights, threshhold, s, genome, best, gid, bestVal + 1, 255);
                } else {
                    // Both extremes do worse than the current value, so search around it
                    best = ascending(listener, dw, randomMovesAtStart, numFights, threshhold, s, genome, best, gid, 1, bestVal);
                    // Both ranges include bestVal, so that value is probed by both searches.
                    best = descending(listener, dw, randomMovesAtStart, numFights, threshhold, s, genome, best, gid, bestVal, 254);
                }
                listener.reportProgress("Tuned " + genome.get(gid) + ": " + bestVal);
            }
        }
    }

    /**
     * A binary search that favours higher values. Each midpoint is played against the current
     * best. A rate above threshhold adopts the midpoint and moves upward. A rate in (0.5,
     * threshhold] moves upward without adopting it. A rate at or below 0.5 moves downward. Example
     * over 1..255: probe 128 scores 0.6, so it is adopted and lo becomes 129. Probe 192 scores
     * 0.52, so lo becomes 193. Probe 224 scores 0.4, so hi becomes 223.
     */
    private static Genome ascending(WorkerListener listener, DomainWrapper dw, int randomMovesAtStart, int numFights, double threshhold, Search s, List<String> genome, Genome candidate, int gid, int loStart, int hiStart) throws IOException {
        Genome best = candidate;
        int lo = loStart;
        int hi = hiStart;

        while (lo <= hi) {
            int next = (lo + hi) / 2;
            // tuneValue returns a genome with an empty record, so each probe's tally starts from
            // zero.
            Genome newG = best.tuneValue(gid, next);

            String feelGoodMessage = "Tuning " + genome.get(gid) + ": " + lo + " &lt;= " + next + " &lt;=  " + hi;
            listener.reportProgress(feelGoodMessage);
            double w = calcW(listener, feelGoodMessage, dw, genome, s, numFights, randomMovesAtStart, best, newG, threshhold);
            // After adoption, later probes are compared against the new genome rather than the
            // starting candidate.
            if (w > threshhold) {
                best = newG;
                log(dw, best, genome);
                lo = next + 1;
            } else if (w > 0.5) {
                lo = next + 1;
            } else {
                hi = next - 1;
            }
        }
        return best;
    }

    /**
     * The mirror of ascending, favouring lower values. An adopted or mildly better probe moves hi
     * below it, and a losing probe moves lo above it.
     */
    private static Genome descending(WorkerListener listener, DomainWrapper dw, int randomMovesAtStart, int numFights, double threshhold, Search s, List<String> genome, Genome candidate, int gid, int loStart, int hiStart) throws IOException {
        Genome best = candidate;
        int lo = loStart;
        int hi = hiStart;

        while (lo <= hi) {
            int next = (lo + hi) / 2;
            Genome newG = best.tuneValue(gid, next);

            String feelGoodMessage = "Tuning " + genome.get(gid) + ": " + lo + " &lt;= " + next + " &lt;=  " + hi;
            listener.reportProgress(feelGoodMessage);
            double w = calcW(listener, feelGoodMessage, dw, genome, s, numFights, randomMovesAtStart, best, newG, threshhold);
            if (w > threshhold) {
                best = newG;
                log(dw, best, genome);
                hi = next - 1;
            } else if (w > 0.5) {
                hi = next - 1;
            } else {
                lo = next + 1;
            }
        }
        return best;
    }

    /**
     * Appends the toString line of best to analysis/autotune/<domain name>.csv under the
     * application folder. CREATE with APPEND makes the file on first use and keeps earlier lines
     * afterwards. The percentage covers every game this genome has played, including games it
     * played as the reference.
     */
    private static void log(DomainWrapper dw, Genome best, List<String> genome) throws IOException {
        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);

        // Write out the best Genome
        File folder = new File(base, "analysis/autotune/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File reportFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + ".csv");
        List<String> list = new ArrayList<>();
        list.add(best.toString(genome));
        Files.write(reportFile.toPath(), list, StandardOpenOption.CREATE, StandardOpenOption.APPEND, StandardOpenOption.WRITE);
    }

    /**
     * Builds one AlphaBeta from searchDepth and searchTime, each -1 when absent. That instance is
     * reused for every game in the run.
     */
    private static Search getSearch(Map<String, Object> params) {
        double searchTime = JSONUtilities.findDouble(params, SEARCH_TIME, -1);
        int searchDepth = JSONUtilities.findInt(params, SEARCH_DEPTH, -1);
        AlphaBeta s = new AlphaBeta();
        s.initForAnalysis(searchDepth, searchTime);
        return s;
    }

    /**
     * Plays up to numFights games of nextG against current and returns nextG's share of the
     * points: 1 for a win, 0.5 for a draw and 0 for a loss. Each game gets a fresh seed shared by
     * both genomes. From the eleventh game onward it may return early with the mean over the games
     * played so far.
     */
    private static double calcW(WorkerListener listener, String feelGoodMessage, DomainWrapper dw, List<String> genome, Search search, int numFights, int randomMovesAtStart, Genome current, Genome nextG, double threshhold) {
        int total = 0;
        for (int i = 0; i < numFights; i++) {
            long randomSeed = ThreadLocalRandom.current().nextLong();
            Domain domCurrent = current.getInstance(dw, randomSeed, genome);
            Domain domNext = nextG.getInstance(dw, randomSeed, genome);

            // Even i passes domNext first and odd i passes domCurrent first. nextG's seat
            // therefore alternates, and so does the player index given to mcScore: 1 on even games
            // and 2 on odd ones.
            boolean isOdd = (i & 1) == 1;
            long start = System.currentTimeMillis();
            Play.PlayStats s = Play.play(
                    search,
                    randomMovesAtStart,
                    isOdd ? domCurrent : domNext,
                    isOdd ? domNext : domCurrent);
            long tgame = System.currentTimeMillis() - start;

            // Both domains play the same game, so the history count of domCurrent serves as the
            // length for both genomes.
            int gameLength = domCurrent.historyCount();
            int score = domNext.mcScore(isOdd ? 2 : 1);
            // Adding one maps a score of -1, 0 or 1 to 0, 1 or 2 points, so total * 0.5 / games is
            // the win rate.
            total += (score + 1);

            // Median depth index 0 is always credited to nextG and index 1 to current, whatever
            // seat each held.
            switch (score) {
                case -1:
                    nextG.loss(gameLength, tgame, s.getMedianDepth(0));
                    current.win(gameLength, tgame, s.getMedianDepth(1));
                    break;
                case 0:
                    nextG.draw(gameLength, tgame, s.getMedianDepth(0));
                    current.draw(gameLength, tgame, s.getMedianDepth(1));
                    break;
                case 1:
                    nextG.win(gameLength, tgame, s.getMedianDepth(0));
                    current.loss(gameLength, tgame, s.getMedianDepth(1));
                    break;
            }

            // No early decision is made until 11 games have been played.
            if (i >= 10) {
                // We add DUMMY_GAMES games at a 50% win rate to the running score
                // This is to prevent exiting early on a biased or lucky streak
                int gamesSoFar = i + 1;
                // Example: after 11 games with 9 wins, 1 draw and 1 loss, total is 19. The padded
                // w = (19 + 20) * 0.5 / 31 ≈ 0.63, while the unpadded meanValue = 19 * 0.5 / 11 ≈
                // 0.86.
                double w = ((double) total + DUMMY_GAMES) * 0.5 / (gamesSoFar + DUMMY_GAMES);
                BayesianStats bs = new BayesianStats(w, gamesSoFar + DUMMY_GAMES);
                double meanValue = ((double) total) * 0.5 / gamesSoFar;

                // The run stops once the 95% interval around the padded rate lies wholly above or
                // wholly below even, but it returns the unpadded mean.
                if (bs.lowerBound(ConfidenceIntervals.Z95) > 0.5) {
                    System.out.println("Early exit after " + gamesSoFar + " games - success! weighted=" + bs.lowerBound(ConfidenceIntervals.Z95) + ", true=" + meanValue);
                    return meanValue;
                }
                if (bs.upperBound(ConfidenceIntervals.Z95) < 0.5) {
                    System.out.println("Early exit after " + gamesSoFar + " games - failure! weighted=" + bs.upperBound(ConfidenceIntervals.Z95) + ", true=" + meanValue);
                    return meanValue;
                }
                // The best rate still reachable if every remaining game were won. Example with
                // numFights 100: after 60 games with total 20, wHi = (20 + 80) * 0.5 / 100 = 0.5,
                // which is below 0.55, so the loop stops.
                double wHi = ((double) total + 2 * (numFights - gamesSoFar)) * 0.5 / numFights;
                if (wHi < threshhold) {
                    System.out.println("Early exit after " + gamesSoFar + " games - failure! upper limit less than threshhold");
                    return meanValue;
                }


                listener.reportProgress(feelGoodMessage + " " + (i + 1) + "/" + numFights + ":" + w);
            }
        }
        // Reached only when all numFights games have been played. With numFights 0 this division
        // gives NaN.
        return total * 0.5 / numFights;
    }

    /**
     * The result is empty when exactly one of searchTime and searchDepth is positive. Both
     * positive, or both unset, adds the same warning line.
     */
    public static String validate(Map<String, Object> params) {
        double searchTime = JSONUtilities.findDouble(params, SEARCH_TIME, -1);
        int searchDepth = JSONUtilities.findInt(params, SEARCH_DEPTH, -1);
        StringBuilder response = new StringBuilder();
        if (searchTime > 0 && searchDepth > 0) {
            response.append("Best to restrict depth or search time, not both\n");
        }
        if (searchTime <= 0 && searchDepth <= 0) {
            response.append("Best to restrict depth or search time, not both\n");
        }
        return response.toString();
    }
}
