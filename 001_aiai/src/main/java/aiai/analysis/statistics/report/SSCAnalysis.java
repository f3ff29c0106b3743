/*
 * Estimates how many distinct positions a game can reach by playing uniformly random games for a
 * fixed time and hashing every position into one shared set. It also records how many new hashes
 * each game adds as that set fills. doCalculations writes the estimate, optional bounds, a
 * confidence figure, the sample count and a histogram image path into config. complexityPara,
 * results and updateRequired later read the same config keys, so the key constants link the writer
 * and the readers. The time budget is split into equal buckets, and the fall in new positions per
 * game across buckets is extrapolated as a geometric series to estimate the unseen tail.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import search.WorkerListener;

public final class SSCAnalysis extends BaseGameStat {

    private static final String SSC = "ssc";
    private static final String SSC_LOG10 = "sscLog10";
    private static final String SSC_ACCURACY = "sscAccuracy";
    private static final String SSC_HISTOGRAM = "sscHistogram";
    private static final String SSC_SIZE = "sscSampleSize";
    private static final String DURATION = "stateSpaceEstimationDuration";
    /**
     * Upper limit for the ratio of the last bucket's mean new positions per game to the second
     * bucket's; at or below it the tail is extrapolated from that ratio alone.
     */
    private static final double MIN_CONFIDENCE = 0.9;
    /**
     * Caps the moves in each random game, counted by history entries, so a game that never reaches
     * a terminal state still ends.
     */
    private static final int MAX_GAME_LENGTH = 1000;
    /**
     * Number of equal time slices the run is split into, which is also the number of histogram
     * bars.
     */
    private static final int BUCKET_COUNT = 100;
    private static final String SSC_LB = "sscLB";
    private static final String SSC_LOG10_LB = "sscLog10LB";
    private static final String SSC_UB = "sscUB";
    private static final String SSC_LOG10_UB = "sscLog10UB";

    public SSCAnalysis(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException {
        super(dw, parent);
    }

    /**
     * The anchor must match the h2 id written in complexityPara; both are built from the simple
     * class name plus _ssc.
     */
    @Override
    public void htmlTableOfContents(StringBuilder sb) {
        sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_ssc" + "\">State Space Complexity</a></li>\n");
    }

    @Override
    public void paragraph(StringBuilder report) {
        complexityPara(report);
    }

    /**
     * Each table row appears only when its config key holds a value, so a report built before
     * doCalculations ran, or after it returned early for an unhashable game, shows only the empty
     * table and the not-enough-data note.
     */
    private void complexityPara(StringBuilder report) {
        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"" + getClass().getSimpleName() + "_ssc" + "\">State Space Complexity</h2>\n");

        // The stored value is the PNG path saved by doCalculations; relativeFilename rewrites it
        // before it is used as the img source.
        Object hist = config.get(SSC_HISTOGRAM);
        if (hist != null) {
            String relPath = relativeFilename((String) hist.toString());
            report.append("<p><img src=\"" + relPath + "\"></p>\n");
            report.append("<p class=\"footnote\">% new positions/bucket</p>\n");
        }
        report.append("<table class = \"compact_report\">\n");

        Long ssc = (Long) config.get(SSC);
        if (ssc != null) {
            report.append("<tr>");
            report.append("<th>State Space Complexity</th>");
            report.append("<td>").append(ssc).append("</td>");
            report.append("<td class=\"footnote\">&nbsp;</td>");
            report.append("</tr>\n");
        }

        Long sscLo = (Long) config.get(SSC_LB);
        Long sscHi = (Long) config.get(SSC_UB);
        // Either bound may be absent: a missing lower bound shows as 0, and a missing upper bound,
        // as when the decay spread reaches 1, shows as infinity.
        if (sscLo != null || sscHi != null) {
            String lo = sscLo == null ? "0" : sscLo.toString();
            String hi = sscHi == null ? "\u221e" : sscHi.toString();
            report.append("<tr>");
            report.append("<th>State Space Complexity bounds</th>");
            report.append("<td>").append(lo + " < " + ssc + " < " + hi).append("</td>");
            report.append("<td class=\"footnote\">&nbsp;</td>");
            report.append("</tr>\n");
        }

        // Despite the variable name, this holds the base-10 logarithm of the state space estimate.
        Double branching = (Double) config.get(SSC_LOG10);
        if (branching != null) {
            report.append("<tr>");
            report.append("<th>State Space Complexity (log 10)</th>");
            report.append("<td>").append(Definitions.twodp.format((double)branching)).append("</td>");
            report.append("<td class=\"footnote\">&nbsp</td>");
            report.append("</tr>\n");
        }

        Double sscLo10 = (Double) config.get(SSC_LOG10_LB);
        Double sscHi10 = (Double) config.get(SSC_LOG10_UB);
        if (sscLo10 != null || sscHi10 != null) {
            String lo = sscLo10 == null ? "0" : Definitions.twodp.format((double)sscLo10);
            String hi = sscHi10 == null ? "\u221e" : Definitions.twodp.format((double)sscHi10);
            report.append("<tr>");
            report.append("<th>State Space Complexity bounds (log 10)</th>");
            report.append("<td>").append(lo + " <= " + Definitions.twodp.format((double)branching) + " <= " + hi).append("</td>");
            report.append("<td class=\"footnote\">&nbsp;</td>");
            report.append("</tr>\n");
        }

        Long sampleSize = (Long) config.get(SSC_SIZE);
        if (sampleSize != null) {
            report.append("<tr>");
            report.append("<th>Samples</th>");
            report.append("<td>").append(sampleSize).append("</td>");
            report.append("<td class=\"footnote\">&nbsp;</td>");
            report.append("</tr>\n");
        }

        // Accuracy is stored on a 0 to 100 scale, so the footnote's range matches the stored value
        // directly.
        Double accuracy = (Double) config.get(SSC_ACCURACY);
        if (accuracy != null) {
            report.append("<tr>");
            report.append("<th>Confidence</th>");
            report.append("<td>").append(Definitions.twodp.format((double)accuracy)).append("</td>");
            report.append("<td class=\"footnote\">0: totally unreliable, 100: perfect</td>");
            report.append("</tr>\n");
        }

        report.append("</table>\n");
        // Every path through doCalculations past the hash check writes an accuracy, so a missing
        // value means the calculation never ran or returned early.
        if (accuracy == null) {
            report.append("<p>Not enough data for an accurate prediction, or game does not support hashing</p>\n");
        }

        report.append("<p class=\"footnote\">State space complexity (where present) is an estimate of the number of distinct game tree reachable through actual play. Over a series of random games, Ai Ai checks each position to see if it is new, or a repeat of a previous position and keeps a total for each game. As the number of games increase, the quantity of new positions seen per game decreases. These games are then partitioned into a number of buckets, and if certain conditions are met, Ai Ai treats the number in each bucket as the start of a strictly decreasing geometric sequence and sums it to estimate the total state space.  The accuracy is calculated as 1-[end bucket count]/[starting bucklet count]</p>\n");

        report.append("</div>\n\n");
    }

    /**
     * Only the presence of the SSC key is checked, not whether its value is null.
     */
    @Override
    protected boolean updateRequired()
    {
        if (!config.containsKey(SSC)) {
            return true;
        }

        return false;
    }

    /**
     * Returns one cell per entry of headers, in the same order, with an empty string for any
     * missing value.
     */
    @Override
    protected List<String> results() {
        List<String> results = new ArrayList<>();
        // ssc and sample size are stored as Long, accuracy as Double
        results.add(config.get(SSC) == null ? "" : Definitions.twodp.format(((Number) config.get(SSC)).doubleValue()));
        results.add(config.get(SSC_ACCURACY) == null ? "" : Definitions.twodp.format((double) config.get(SSC_ACCURACY)));
        results.add(config.get(SSC_SIZE) == null ? "" : Definitions.twodp.format(((Number) config.get(SSC_SIZE)).doubleValue()));
        return results;
    }

    @Override
    protected List<String> headers() {
        List<String> headers = new ArrayList<>();
        headers.add("SSC");
        headers.add("Accuracy");
        headers.add("Samples");
        return headers;
    }

    /**
     * Returns false; doCalculations plays its own random games instead.
     */
    @Override
    public boolean isGameConsumer() {
        return false;
    }

    /**
     * The default run time of 600 is read in doCalculations as seconds: multiplied by 1000 it
     * gives the total milliseconds split across the buckets.
     */
    @Override
    public Map<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(DURATION, 600L);
        return params;
    }

    /**
     * Params are merged straight into config, so DURATION must arrive as a Long or the cast in
     * doCalculations throws.
     */
    @Override
    public void setParams(Map<String, Object> params) {
        config.putAll(params);
    }

    /**
     * The run lasts the whole duration: after each game the bucket index is recomputed from
     * elapsed time, and the loop ends once it reaches BUCKET_COUNT. A game's results go to the
     * bucket that was current when the game started. For example, with duration 600 a game
     * finishing at 13000 ms moves idx to 2.
     */
    @Override
    protected void doCalculations(WorkerListener listener) {
        int duration = ((Long) config.get(DURATION)).intValue();

        // Without hash-safe positions the set cannot count distinct positions, so nothing is
        // stored and the listener is never started.
        if (!DomainUtils.isHashSafe(dw.initialState())) {
            System.out.println("Hashing not supported!");
            return;
        }
        listener.startWork(duration);
        listener.reportProgress("State Space Complexity Estimate");

        // Holds every position hash seen across all games in the run, so any growth in its size
        // counts positions never seen before.
        Set<Long> visitedS = new HashSet<>();
        ThreadLocalRandom r = ThreadLocalRandom.current();

        long[] bucket = new long[BUCKET_COUNT];
        int[] count = new int[BUCKET_COUNT];
        // mean of ratios, not ratio of means
        double[] meanBucket = new double[BUCKET_COUNT];
        // Example: duration 600 gives 600000 ms over 100 buckets, 6000 ms each.
        double timePerBucket = 1000.0 * duration / BUCKET_COUNT; //ms
        long start = System.currentTimeMillis();
        int sampleCount = 0;
        int idx = 0;
        while (idx < bucket.length) {

            Domain dom = dw.newInstance();

            int oldSetSizeS = visitedS.size();

            // Play Game
            while (!dom.isTerminal() && dom.historyCount() < MAX_GAME_LENGTH) {
                // Picks a uniformly random move among the current legal moves.
                int n = r.nextInt(dom.numActions());

                dom.applyNthAction(n);

                // Only positions after each move are hashed; the starting position itself is never
                // added.
                visitedS.add(dom.hash());
            }

            // Count the states this game added
            int changeS = visitedS.size() - oldSetSizeS;
            bucket[idx] += changeS;
            count[idx]++;
            sampleCount++;

            // One ratio of new states per move for each game
            double ratio = (double) changeS / dom.historyCount();
            // Summed per bucket and later divided by count to give the mean per-game share of
            // moves that reached a new position, which the histogram plots.
            meanBucket[idx] += ratio;

            // Recomputed from wall-clock time rather than incremented, so each bucket gets however
            // many games fit in its time slice.
            idx = (int) ((System.currentTimeMillis() - start) / timePerBucket);

            listener.reportProgress((int) ((System.currentTimeMillis() - start) / 1000));
        }
        config.put(SSC_SIZE, (long) sampleCount);

        // Starting at 1 keeps log10 finite even when no new positions were seen, and that 1 is
        // carried into every estimate below.
        long sum = 1; // ensure +ve

        // Sum across all buckets
        for (int i = 0; i < BUCKET_COUNT; i++) {
            sum += bucket[i];
        }
        System.out.println(Arrays.toString(bucket));
        System.out.println(Arrays.toString(count));

        // Ratio of the mean of the last bucket to the mean of the second bucket
        double mean1 = (double) bucket[1] / count[1];
        // Means per game are compared so buckets with different game counts line up, with bucket 1
        // as the base. Example: 2000 new positions over 10 games in bucket 1 (200) and 300 over 10
        // in the last (30) give meanRatio 0.15.
        double meanN = (double) bucket[bucket.length - 1] / count[bucket.length - 1];
        double meanRatio = meanN / mean1;

        // Mean and spread of the ratios between consecutive buckets
        double rsum = 0, rsumSq = 0;
        int rct = 0;
        // Each ratio compares one bucket's mean new positions per game with the previous bucket's;
        // pairs whose previous mean is zero are skipped so there is no division by zero.
        for (int i = 1; i < BUCKET_COUNT; i++) {
            double r0 = (double) bucket[i - 1] / count[i - 1];
            double r1 = (double) bucket[i] / count[i];
            if (r0 > 0) {
                double s = r1 / r0;
                rsum += s;
                rsumSq += s * s;
                rct++;
            }
        }
        // rmean is the typical per-bucket decay factor, and below 1 means new positions are drying
        // up; the spread uses mean of squares minus square of mean.
        double rmean = rsum / (rct);
        // 3 standard deviations
        double rconf = 3 * Math.sqrt(rsumSq / rct - rmean * rmean);
        System.out.println("Mean: " + meanRatio + ", rmean=" + rmean + ", 3sds=" + rconf);
        // A sampled final bucket with no new states means the state space looked exhausted, so the
        // observed total is reported as exact with 100% accuracy.
        if (bucket[bucket.length - 1] == 0 && count[bucket.length - 1] > 0) {
            // We're done! No new states found in the final sample bucket
            config.put(SSC, sum);
            config.put(SSC_LOG10, Math.log10(sum));
            config.put(SSC_ACCURACY, 100.);
        } else if (meanRatio <= MIN_CONFIDENCE) {
            // Replace the last bucket with a geometric series starting from it: b / (1 - r)
            sum = (long) (sum - bucket[bucket.length - 1] + (bucket[bucket.length - 1]) / (1 - meanRatio));
            // Example: sum 10001, last bucket 300 and meanRatio 0.15 give 9701 + 300/0.85, about
            // 10053.94, truncated to 10053, with confidence 85.
            config.put(SSC, sum);
            config.put(SSC_LOG10, Math.log10(sum));
            double confidence = 100. * (1 - meanRatio);
            config.put(SSC_ACCURACY, confidence);
        } else if (rmean - rconf > 0 && rmean + rconf < 1) {
            // We need to guess the tail, and we have enough data
            double sumLo = sum - bucket[bucket.length - 1] + ((bucket[bucket.length - 1]) / (1 - rmean + rconf));
            // The lower bound adds rconf to the denominator, shrinking the tail, and the upper
            // bound subtracts it. Example: last bucket 100, rmean 0.95 and rconf 0.03 give tails
            // of 100/0.08 = 1250, 100/0.05 = 2000 and 100/0.02 = 5000.
            config.put(SSC_LB, (long) sumLo);
            config.put(SSC_LOG10_LB, Math.log10(sumLo));
            double sumMid = sum - bucket[bucket.length - 1] + ((bucket[bucket.length - 1]) / (1 - rmean));
            config.put(SSC, (long) sumMid);
            config.put(SSC_LOG10, Math.log10(sumMid));
            double sumHi = sum - bucket[bucket.length - 1] + ((bucket[bucket.length - 1]) / (1 - rmean - rconf));
            config.put(SSC_UB, (long) sumHi);
            config.put(SSC_LOG10_UB, Math.log10(sumHi));
            // Confidence is the upper bound's denominator as a percentage, so the example above
            // scores 2.
            double confidence = 100. * (1 - rmean - rconf);
            config.put(SSC_ACCURACY, confidence);
        } else if (rmean - rconf > 0 && rmean < 1) {
            // no upperbound
            double sumLo = sum - bucket[bucket.length - 1] + ((bucket[bucket.length - 1]) / (1 - rmean + rconf));
            // Decay plus spread reaches 1, so there is no finite upper bound; the stored lower
            // bound is clamped to at least the observed sum, and accuracy is recorded as 0.
            config.put(SSC_LB, Math.max(sum, (long) sumLo));
            config.put(SSC_LOG10_LB, Math.log10(sumLo));
            double sumMid = sum - bucket[bucket.length - 1] + ((bucket[bucket.length - 1]) / (1 - rmean));
            config.put(SSC, (long) sumMid);
            config.put(SSC_LOG10, Math.log10(sumMid));
            config.put(SSC_ACCURACY, 0.);
        } else {
            // abandon all hope
            config.put(SSC, null);
            config.put(SSC_LOG10, null);
            config.put(SSC_ACCURACY, 0.);
        }

        // Length histogram...
        try {
            // Each bar is the mean per-game percentage of moves in that bucket that found a new
            // position.
            double[] percentages = new double[BUCKET_COUNT];
            for (int i = 0; i < BUCKET_COUNT; i++) {
                percentages[i] = 100. * meanBucket[i] / count[i];
            }
            // An image write failure is only printed; the estimate already stored stays, and
            // SSC_HISTOGRAM is not updated.
            File lengthFile = saveLengthHistogram(percentages);
            config.put(SSC_HISTOGRAM, lengthFile.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        listener.endWork("State Space Complexity Estimate complete");
    }

    /**
     * Draws one black bar per entry on a silver background, with a margin of one hundredth of the
     * width on every side, taken by integer division; 100 percent fills the full inner height.
     * Example: w 800 and h 400 give margin 8, column width 7.84 (bars drawn 7 px wide) and 3.84 px
     * per percent.
     */
    private static BufferedImage lengthHistogram(int w, int h, double[] percentages) {
        double m = w / 100;
        double length = percentages.length;
        double colWidth = Math.max(1, (w - m - m) / length);
        double width = colWidth * length;
        int maxCount = 100;
        double colHeight = (h - m - m) / maxCount;
        double height = colHeight * maxCount;

        BufferedImage bi = new BufferedImage((int) (width + m + m), (int) (height + m + m), BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = bi.createGraphics();

        g2d.setColor(Colours.SILVER.getColour()); //background color
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());

        g2d.setColor(Colours.BLACK.getColour());
        for (int midx = 0; midx < length; midx++) {
            int x1 = (int) (m + (colWidth * midx));
            // Bars grow upward from the bottom margin and are at least one pixel tall, so buckets
            // with no new positions still show.
            int y1 = bi.getHeight() - (int) m - (int) Math.max(1, (percentages[midx] * colHeight));

            g2d.fillRect(x1, y1, (int) colWidth, (int) Math.max(1, (percentages[midx] * colHeight)));
        }

        g2d.dispose();
        return bi;
    }

    /**
     * The PNG goes next to the report file and is named from the sanitised domain name, so each
     * rerun for the same domain overwrites it.
     */
    private File saveLengthHistogram(double[] percentages) throws IOException {
        BufferedImage bi = lengthHistogram(parent.histogramWidth, parent.histogramHeight, percentages);
        File folder = reportFile.getParentFile();

        if (!folder.exists()) {
            folder.mkdirs();
        }

        File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + "_ssc_histogram.png");

        ImageIO.write(bi, "png", imgFile);

        return imgFile;
    }
}
