package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.logging.Fields;
import aiai.core.utility.FileUtils;
import aiai.core.utility.bitboard.BitBoard;
import aiai.core.utility.json.JSONParserException;
import aiai.core.world.topology.Topology;

import java.awt.Color;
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

import javax.imageio.ImageIO;

import search.WorkerListener;

/**
 * Compares results from multiple historical games played out of the log files.
 */
public final class HistoricGamesAnalysis extends BaseGameStat {

    private static final String MEAN_COVERAGE = "meanCoverage";
    private static final String COVERAGE_HEATMAP = "coverageHeatmap";

    private static final int MAX_LIST_LENGTH = 256;
    private static final String INSUFFICIENT_SAMPLES = "Insufficient samples for an estimate.";
    private static final String SATURATED = "Saturation reached - accuracy very high.";
    private static final String GOOD_COVERAGE = "Sample quality (100 best): ";
    private static final String EXPONENTS = "exponents";
    private static final String BRANCHING = "branching";
    private static final String TURNS = "turns";
    private static final String RECORD_COUNT = "recordCount";
    private static final String DISTINCT_ACTIONS = "distinctActions";
    private static final String BOARD_SIZE = "boardSize";
    private static final String BUTTERFLY_GOOD = "butterflyGood";
    private static final String BUTTERFLY_BAD = "butterflyBad";
    private static final String BUTTERFLY_KILLER = "butterflyKiller";
    private static final String BUTTERFLY_TERRIBLE = "butterflyTerrible";
    private static final String BUTTERFLY_KILLER_LIST = "butterflyKillerList";
    private static final String BUTTERFLY_TERRIBLE_LIST = "butterflyTerribleList";
    private static final String HASH_STATE_SPACE = "hashStateSpace";
    private static final String HASH_STATE_SPACE_WARNING = "stateSpaceWarning";
    private static final String HASH_STATE_SPACE_LB = "stateSpacelowerBound";
    private static final String MEAN_DISTANCE="meanResponseDistance";
    private static final String MEAN_DISTANCE_R = "meanResponseDistanceRatio";
    private static final String LENGTH_MEAN = "lengthMean";
    private static final String LENGTH_MODE = "lengthMode";
    private static final String LENGTH_MEDIAN = "lengthMedian";
    private static final String LENGTH_HISTOGRAM = "lengthHistogram";

    /**
     * Simple hashtable to track how many states we've met before.
     */
    class HashTracker {
        public final int SIZE;
        public final int MASK;

        // Storage: assume no collisions, so just tracking hashes
        final long[] hashes;
        int collisions = 0;
        int size = 0;

        /**
         * Memory is 8 bytes per slot. A sizeIndex of 22 gives 4,194,304 slots (32 MiB), and 27
         * gives 134,217,728 slots (1 GiB).
         */
        public HashTracker(int sizeIndex) {
            SIZE = 1 << sizeIndex;
            MASK = SIZE - 1;
            hashes = new long[SIZE];
        }

        /**
         * A slot holding 0 is treated as empty. The low bits of the hash pick the slot, and a
         * different hash landing in a taken slot is counted but not stored.
         */
        public void add(final long hash) {
            int key = (int) (hash & MASK);
            if (hashes[key] == 0) {
                hashes[key] = hash;
                size++;
            } else {
                if (hashes[key] != hash) {
                    collisions++;
                }
            }
        }

        /**
         * This counts every distinct hash stored plus each add that hit an occupied slot with a
         * different value. It therefore grows with both new states and slot clashes.
         */
        public int size() {
            return size + collisions;
        }
    }

    public HistoricGamesAnalysis(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException {
        super(dw, parent);
    }

    @Override
    public void htmlTableOfContents(StringBuilder sb) {
        sb.append("<li><a href=\"#").append(this.getClass().getSimpleName()).append("_complexity\">").append("Complexity").append("</a></li>\n");
        sb.append("<li><a href=\"#").append(this.getClass().getSimpleName()).append("_actions\">").append("Move Classification").append("</a></li>\n");
        sb.append("<li><a href=\"#").append(this.getClass().getSimpleName()).append("_coverage\">").append("Board Coverage").append("</a></li>\n");
        sb.append("<li><a href=\"#").append(this.getClass().getSimpleName()).append("_length\">").append("Game Length").append("</a></li>\n");
    }

    @Override
    public void paragraph(final StringBuilder report) {
        complexityPara(report);
        movesPara(report);
        boardCoverage(report);
        gameLength(report);
    }

    private void gameLength(StringBuilder report) {
        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"").append(this.getClass().getSimpleName()).append("_length\">").append("Game Length").append("</h2>\n");

        // Show a histogram, if available
        Object hist = config.get(LENGTH_HISTOGRAM);
        if (hist != null) {
            String relPath = relativeFilename(hist.toString());
            report.append("<p><img src=\"").append(relPath).append("\"></p>\n");
            report.append("<p class=\"footnote\">Game length frequencies.</p>\n");
        }

        // Show a coverage table
        report.append("<table class = \"compact_report\">\n");
        report.append("<tr>");
        report.append("<th>").append("Mean").append("</th>");
        report.append("<td>").append(config.get(LENGTH_MEAN)).append("</td>");

        report.append("</tr>\n");
        report.append("<tr>");
        report.append("<th>").append("Mode").append("</th>");
        report.append("<td>").append(config.get(LENGTH_MODE)).append("</td>");

        report.append("</tr>\n");
        report.append("<tr>");
        report.append("<th>").append("Median").append("</th>");
        report.append("<td>").append(config.get(LENGTH_MEDIAN)).append("</td>");

        report.append("</tr>\n");
        report.append("</table>\n");

        report.append("</div>\n\n");
    }

    private void boardCoverage(StringBuilder report) {
        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"").append(this.getClass().getSimpleName()).append("_coverage\">").append("Board Coverage").append("</h2>\n");

        // Show a textual description of the overall coverage
        report.append("<p>A mean of ").append(config.get(MEAN_COVERAGE)).append("% of board locations were used per game.</p>\n");

        // Show a heatmap, if available
        Object coverage = config.get(COVERAGE_HEATMAP);
        if (coverage != null) {
            String relPath = relativeFilename(coverage.toString());
            report.append("<p><img src=\"").append(relPath).append("\"></p>\n");
            report.append("<p class=\"footnote\">Colour and size show the frequency of visits.</p>\n");
        }

        report.append("</div>\n\n");
    }

    private void movesPara(StringBuilder report) {
        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"").append(this.getClass().getSimpleName()).append("_actions\">").append("Move Classification").append("</h2>\n");

        report.append("<table class = \"compact_report\">\n");
        report.append("<tr>");
        report.append("<th>").append("Board Size").append("</th>");
        report.append("<td>").append(config.get(BOARD_SIZE)).append("</td>");
        report.append("<td class=\"footnote\">Quantity of distinct board cells</td>");

        report.append("</tr>\n");
        report.append("<tr>");
        report.append("<th>").append("Distinct actions").append("</th>");
        report.append("<td>").append(config.get(DISTINCT_ACTIONS)).append("</td>");
        report.append("<td class=\"footnote\">Quantity of distinct moves (e.g. \"e4\") regardless of position in game tree</td>");

        report.append("</tr>\n");
        final int killer = ((Number) config.get(BUTTERFLY_KILLER)).intValue();
        if (killer > 0) {
            report.append("<tr>");
            report.append("<th>").append("Killer moves").append("</th>");
            report.append("<td>").append(killer).append("</td>");
            String killerList = config.get(BUTTERFLY_KILLER_LIST).toString();
            // Lists longer than 256 characters are replaced by a short notice to keep the table
            // readable.
            if (killerList.length() <= MAX_LIST_LENGTH) {
                report.append("<td class=\"footnote\">A 'killer' move is selected by the AI more than 50% of the time<br>Killers: ").append(killerList).append("</td>");
            } else {
                report.append("<td class=\"footnote\">A 'killer' move is selected by the AI more than 50% of the time<br>Too many killers to list.</td>");
            }
            report.append("</tr>\n");
        }

        report.append("<tr>");
        report.append("<th>").append("Good moves").append("</th>");
        report.append("<td>").append(config.get(BUTTERFLY_GOOD)).append("</td>");
        report.append("<td class=\"footnote\">A good move is selected by the AI more than the average</td>");

        report.append("</tr>\n");
        report.append("<tr>");
        report.append("<th>").append("Bad moves").append("</th>");
        report.append("<td>").append(config.get(BUTTERFLY_BAD)).append("</td>");
        report.append("<td class=\"footnote\">A bad move is selected by the AI less than the average</td>");
        report.append("</tr>\n");

        // The terrible count and list may be absent from the stored figures, so both are checked
        // before use.
        Number tct = (Number) config.get(BUTTERFLY_TERRIBLE);
        Object tlo = config.get(BUTTERFLY_TERRIBLE_LIST);
        int terrible = (tct == null) ? 0 : tct.intValue();

        if (tlo != null && terrible > 0) {
            report.append("<tr>");
            report.append("<th>").append("Terrible moves").append("</th>");
            report.append("<td>").append(config.get(BUTTERFLY_TERRIBLE)).append("</td>");
            String terribleList = tlo.toString();
            if (terribleList.length() <= MAX_LIST_LENGTH) {
                report.append("<td class=\"footnote\">A terrible move is never selected by the AI<br>Terrible moves: ").append(terribleList).append("</td>");
            } else {
                report.append("<td class=\"footnote\">A terrible move is never selected by the AI<br>Too many terrible moves to list.</td>");
            }
            report.append("</tr>\n");
        }

        // A ratio of 0 or a missing value hides the row. An empty game log gives no response
        // distances.
        Double distR = (Double) config.get(MEAN_DISTANCE_R);
        if (distR != null && distR > 0) {
            report.append("<tr>");
            report.append("<th>").append("Response distance%").append("</th>");
            report.append("<td>").append(Definitions.twodp.format(100*distR)).append("%</td>");
            report.append("<td class=\"footnote\">Distance from move to response / maximum board distance; a low value suggests a game is tactical rather than strategic.</td>");
            report.append("</tr>\n");
        }


        final int count = parent.getLoglines().size();
        report.append("<tr><th>Samples</th><td>");
        report.append(count);
        report.append("</td><td class=\"footnote\">Quantity of logged games played</td></tr>\n");

        report.append("</table>\n");

        report.append("</div>\n\n");
    }

    private void complexityPara(StringBuilder report) {
        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\"").append(this.getClass().getSimpleName()).append("_complexity\">").append("Complexity").append("</h2>\n");


        report.append("<table class = \"compact_report\">\n");

        final Double turns = (Double) config.get(TURNS);
        if (turns != null) {
            report.append("<tr>");
            report.append("<th>").append("Game length").append("</th>");
            report.append("<td>").append(Definitions.twodp.format(turns.doubleValue())).append("</td>");
            report.append("<td class=\"footnote\">&nbsp;</td>");

            report.append("</tr>\n");
        }

        final Double branching = (Double) config.get(BRANCHING);
        if (branching != null) {
            report.append("<tr>");
            report.append("<th>").append("Branching factor").append("</th>");
            report.append("<td>").append(Definitions.twodp.format(branching.doubleValue())).append("</td>");
            report.append("<td class=\"footnote\">&nbsp</td>");

            report.append("</tr>\n");
        }

        final Double complexity = (Double) config.get(EXPONENTS);
        if (complexity != null) {
            report.append("<tr>");
            report.append("<th>").append("Complexity").append("</th>");
            report.append("<td>10^").append(Definitions.twodp.format(complexity.doubleValue())).append("</td>");
            report.append("<td class=\"footnote\">Based on game length and branching factor</td>");

            report.append("</tr>\n");
        }

        Object object = config.get(HASH_STATE_SPACE_WARNING);
        final Double stateSpace = (Double) config.get(HASH_STATE_SPACE);

        // The computational complexity row is shown only when the domain passes the hash check and
        // an estimate exists. It is left out when the estimate was flagged as having too few
        // samples.
        if (object != null && stateSpace != null && DomainUtils.isHashSafe(dw.initialState().deepCopy())) {
            final String warning = object.toString();
            if (!INSUFFICIENT_SAMPLES.equals(warning)) {
                report.append("<tr>");
                report.append("<th>").append("Computational Complexity").append("</th>");
                report.append("<td>10^").append(Definitions.twodp.format(Math.log10(stateSpace))).append("</td>");
                report.append("<td class=\"footnote\">").append(warning).append("</td>");

                report.append("</tr>\n");
            }
        }

        final int count = parent.getLoglines().size();
        report.append("<tr><th>Samples</th><td>");
        report.append(count);
        report.append("</td><td class=\"footnote\">Quantity of logged games played</td></tr>\n");

        report.append("</table>\n");

        if (DomainUtils.isHashSafe(dw.initialState().deepCopy())) {
            report.append("<p class=\"footnote\">Computational complexity (where present) is an estimate of the game tree reachable through actual play. For each game in  turn, Ai Ai marks the positions reached in a hashtable, then counts the number of new moves added to the table.  Once all moves are applied, it treats this sequence as a geometric progression and calculates the sum as n-> infinity.</p>\n");
        }

        report.append("</div>\n\n");
    }

    @Override
    protected boolean updateRequired() {
        // Recalculation is needed if nothing has been stored yet, or if more log lines exist now
        // than when the figures were last computed.
        if (!config.containsKey(RECORD_COUNT)) {
            return true;
        }
        final int oldCount = ((Number) config.get(RECORD_COUNT)).intValue();
        if (oldCount < parent.getLoglines().size()) {
            return true;
        }
        return false;
    }

    /**
     * The results of this tool. Used when asked to show concisely in a group.
     */
    @Override
    protected List<String> results() {
        final List<String> results = new ArrayList<>();
        // These casts expect doCalculations to have stored all three values.
        results.add(Definitions.twodp.format(((Double) config.get(EXPONENTS)).doubleValue()));
        results.add(Definitions.twodp.format(((Double) config.get(BRANCHING)).doubleValue()));
        results.add(Definitions.twodp.format(((Double) config.get(TURNS)).doubleValue()));
        return results;
    }

    @Override
    protected List<String> headers() {
        final List<String> headers = new ArrayList<>();
        headers.add("State Space");
        headers.add("Branching Factor");
        headers.add("Game Length");
        return headers;
    }

    @Override
    public void setParams(Map<String, Object> params) {
    }

    @Override
    public Map<String, Object> params() {
        return new HashMap<>();
    }

    /**
     * Utility class for counting strong/weak moves
     */
    class Butterfly {

        final String notation;
        int hits = 0;
        int misses = 0;

        public Butterfly(final String notation, int hits, int misses) {
            this.notation = notation;
            this.hits = hits;
            this.misses = misses;
        }
    }

    @Override
    protected void doCalculations(final WorkerListener listener) {
        int MAX_RECORD_COUNT = parent.getLoglines().size();

        listener.startWork(MAX_RECORD_COUNT);
        listener.reportProgress("Played history analysis (" + MAX_RECORD_COUNT + " records)");

        final int CELL_CT = ((Game) dw.domain()).topology().cellCount();
        int liveCells = ((Game) dw.domain()).topology().liveCells().length;

        final int VISIT_HASH_BITS = 22;

        // This is a bit of a hack, but we need to distinguish board states from relative move hash values
        // In the case of a small board state space, we can incorrectly pick up hash collisions to indicate that
        // we've seen a state before, even if we never actually reached it, as moves hash independent of position.
        final int MOVE_HASH_BITS = (CELL_CT <= 100) ? VISIT_HASH_BITS : 27;

        // TODO : Automatically scale this, or just make it big-ish
        final HashTracker visited = new HashTracker(VISIT_HASH_BITS);
        final HashTracker seen = new HashTracker(MOVE_HASH_BITS);

        Set<String> distinctActions = new HashSet<>();
        Map<String, Butterfly> butterflies = new HashMap<>();

        double aggExp = 0;
        double aggBF = 0;
        double aggTurns = 0;
        double aggCoverage = 0;
        double aggDist = 0;
        double[] aggregateVisits = new double[CELL_CT];
        double aggregateVisitMax = 0;
        long[] newGrowth = new long[MAX_RECORD_COUNT];

        int oldSetSize = 0;

        // Buffers to hold detailed game history analysis
        // TODO : Automatically size this, as games can be tens or hundreds of thousands of moves
        int[] gameLengths=new int[DomainUtils.maxGameLength(dw.domain(), 1000)];

        int maxDistance=1;

        // Construct an instance of the game, for exploring the state space and generating sensible reports
        int recordCount = 0;
        for (final Map<Fields, Object> gameInfo : parent.getLoglines()) {
            try {
                final int[] history = (int[]) gameInfo.get(Fields.Moves);
                if (history == null || history.length == 0)
                    continue;

                // Games longer than the buffer are all counted in the last bucket, so lengths at
                // or beyond that bucket are merged.
                gameLengths[Math.min(history.length, gameLengths.length-1)]++;

                // The seed rebuilds the same starting position as the logged game. Without it, the
                // stored move indices would not replay the same actions.
                final long seed = (long) gameInfo.get(Fields.Seed);
                final Domain dom = dw.newInstance(seed);
                final Topology t = ((Game) dom).topology();
                final int[][] distances = distances(t);
                maxDistance=Math.max(maxDistance, max(distances));

                // Used to calculate coverage
                final int[] visits = new int[CELL_CT];

                // Core history analyser
                int hits = 0;
                double sumBF = 0;
                double exp = 0.0;
                int lastTo = -1;
                int sumDistance=0;
                int distCount=0;

                for (int mv : history) {
                    // Update the exhaustive state space exploration tally
                    long hash = dom.hash();
                    visited.add(hash);

                    // Look at moves available in this state
                    final int numActions = dom.numActions();

                    // Throwing here lands in the catch below. The record is skipped before
                    // recordCount, newGrowth or the aggregates are touched, though the hashes
                    // already added for it stay in the trackers.
                    if (numActions == 0) {
                        throw new UnsupportedOperationException("Invalid game record for " + dom.name() + ". 0 moves available at turn " + dom.historyCount() + ", seed=" + Long.toHexString(seed) + ", History=" + Arrays.toString(history));
                    }

                    exp += Math.log10(numActions);
                    sumBF += numActions;

                    // For each possible action available to the players,
                    // update a list of what's available and the hit rate
                    for (int n = 0; n < numActions; ++n) {
                        // Get a 'symmetric non-unique' hash for the action available in the current state.
                        // This is non-unique as the action will commute it's parent state hash value with the
                        // hash of the action, so it can collide with other symmetric states
                        // But we only use this code to check if the action has ever been available before.
                        // So even though we sometimes get false positives, it is still correct when it reports
                        // true negatives.
                        hash = dom.hash() ^ dom.relativeActionHash(n);
                        seen.add(hash);

                        // Generate a notation for the move
                        // (used to track the 'forcedness' of a move type)
                        String label = dom.actionDescription(n);
                        distinctActions.add(label);

                        // If we have a branching factor of 1, then there is only one move available, so 'forced' by it's
                        // very nature.  Otherwise, if we make a move, we get +1 hit, if we don't we get +1 miss
                        if (numActions > 1) {
                            Butterfly b = butterflies.get(label);
                            if (b == null) {
                                b = new Butterfly(label, 0, 0);
                                butterflies.put(label, b);
                            }
                            // Every offered action counts as a miss first. The chosen index n ==
                            // mv then turns that miss into a hit, so hits + misses is the number
                            // of times this label was on offer.
                            b.misses++;
                            if (n == mv) {
                                b.misses--;
                                b.hits++;
                            }
                        }
                    }

                    // Get a list of choices available
                    final List<? extends ActionInstance> moves = dom.generateActions();

                    // If where the move starts from hasn't been used before, add to overall coverage
                    ActionInstance ai = moves.get(mv);
                    int from = ai.fromCell(dom);
                    // Actions without a board cell, shown by a negative value or one outside the
                    // board, add nothing to coverage or the heatmap.
                    if (from >= 0 && from < visits.length) {
                        // The post-increment test counts a cell only the first time it is touched
                        // in this game. hits is therefore the number of distinct cells used.
                        if (visits[from]++ == 0) {
                            hits++;
                        }
                        aggregateVisits[from] += 1.0;
                        aggregateVisitMax = Math.max(aggregateVisitMax, aggregateVisits[from]);
                    }

                    // As with the start of the move, track what the end is, including any de-capture
                    int to = ai.toCell(dom);
                    if (to >= 0 && to < visits.length) {
                        if (visits[to]++ == 0) {
                            hits++;
                        }
                        aggregateVisits[to] += 1.0;
                        aggregateVisitMax = Math.max(aggregateVisitMax, aggregateVisits[to]);

                        // Response distance is measured between the destination of the previous
                        // move and that of this one. Only in-board cells are used, and a previous
                        // move with no destination breaks the chain.
                        if (lastTo>=0) {
                            sumDistance+=distances[lastTo][to];
                            distCount++;
                        }
                    }

                    // This is set even when to is out of range, so a move with no destination
                    // resets the pair.
                    lastTo=to;

                    // Update the actual domain with the game record's choice
                    dom.applyNthAction(mv);
                }

                // Update the exhaustive state space exploration tally once more for the last state
                visited.add(dom.hash());


                // The change in number of unique moves seen, every recordCount updates:
                newGrowth[recordCount++] = seen.size() - oldSetSize;
                oldSetSize = seen.size();

                // Update the aggregate statistics
                aggExp += exp;
                // The branching factor is averaged within each game first, so every game weighs
                // the same regardless of its length.
                aggBF += (sumBF / history.length);
                aggTurns += history.length;

                if (distCount>0) {
                    aggDist += ((double)sumDistance)/distCount;
                }
                // Coverage is divided by live cells, not all cells. For example, 30 distinct cells
                // on a 60-cell board gives 0.5, shown later as 50.00%.
                aggCoverage += ((double) hits) / liveCells;
                listener.reportProgress(recordCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.out.println("Seen size: " + seen.size + ", collisions: " + seen.collisions);
        System.out.println("Visited size: " + visited.size + ", collisions: " + visited.collisions);

        // Build min/max/mode
        int max=0;
        int count=0;
        int sum=0;
        int median=0;
        int medianCt=0;
        int[] modes=new int[1000];
        int modeCt=0;
        int most=0;
        for (int len=1;len<gameLengths.length;++len) {
            int ct = gameLengths[len];
            if (ct>0) {
                // Rather crude way round, but it gets both even and odd quantity medians
                // In the case of an even quantity, we get the surrounding 2 values and average them.
                // In the case of an odd quantity of length:ct pairs, we get the centre value.
                if (count+ct==recordCount>>1 && (recordCount&1)==0) {
                    median+=len;
                    medianCt++;
                }
                // Odd case, with 3 records of lengths 10,12,14: only bucket 12 satisfies count <=
                // 1 < count+ct, so the median is 12. This test fires for exactly one bucket
                // whenever there are records.
                if (count<=recordCount>>1 && count+ct>recordCount>>1) {
                    median+=len;
                    medianCt++;
                }
                // A strictly larger count restarts the mode list. An equal count appends, so ties
                // give several modes in ascending length order.
                if (ct>most) {
                    modeCt=0;
                    modes[modeCt++]=len;
                    most=ct;
                } else {
                    if (ct==most) {
                        modes[modeCt++]=len;
                    }
                }
                max = len;
                sum+=(ct*len);
                count+=ct;
            }
        }
        double meanLength=count==0?0:((double)sum)/count;
        double meanMedian=medianCt==0?0:((double)median)/medianCt;
        // Quantity with the most records is the mode
        String mode = Arrays.toString(Arrays.copyOf(modes, modeCt));

        config.put(LENGTH_MEAN, Definitions.twodp.format(meanLength));
        config.put(LENGTH_MODE, mode);
        config.put(LENGTH_MEDIAN, meanMedian);
        try {
            File f = saveLengthHistogram(Arrays.copyOf(gameLengths, max+1));
            config.put(LENGTH_HISTOGRAM, f.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Write out the visit heatmap as an image
        try {
            Color[] colours=new Color[CELL_CT];
            double[] hits=new double[CELL_CT];
            for (int cell=0;cell<CELL_CT;++cell) {
                if (aggregateVisits[cell]>0) {
                    // Visit counts are scaled into 0..1 against the busiest cell, so the busiest
                    // cell gets heat 1.0. Cells never visited keep a null colour.
                    aggregateVisits[cell] /= aggregateVisitMax;
                    colours[cell]=heatColour((float) aggregateVisits[cell]);
                    hits[cell]=1.0;
                }
            }

            Drawer drawer = dw.domain().getDrawer(parent.imageWidth, parent.imageHeight, DomainUtils.displayFlags(dw));
            BufferedImage bi = drawer.renderOver(ViewerType.HUMAN, 1, colours, aggregateVisits, false);

            File folder = reportFile.getParentFile();
            File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()+"_coverMap.png"));
            ImageIO.write(bi, "png", imgFile);
            config.put(COVERAGE_HEATMAP, imgFile.toString());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Finalise the aggregates
        aggExp /= recordCount;
        aggBF /= recordCount;
        aggTurns /= recordCount;
        aggCoverage /= recordCount;
        aggDist /= recordCount;

        // Storing the count lets updateRequired skip recalculation until more log lines arrive.
        config.put(RECORD_COUNT, (long) recordCount);
        config.put(EXPONENTS, aggExp);
        config.put(BRANCHING, aggBF);
        config.put(TURNS, aggTurns);

        config.put(MEAN_DISTANCE, aggDist);
        // maxDistance starts at 1, so this division never divides by zero even when no distances
        // are found.
        config.put(MEAN_DISTANCE_R, aggDist/(double) maxDistance);


        config.put(MEAN_COVERAGE, Definitions.twodp.format(100.0 * aggCoverage));
        config.put(DISTINCT_ACTIONS, (long) distinctActions.size());
        config.put(BOARD_SIZE, (long) liveCells);

        // Finally, if we can safely use hashing to explore the state space, we work out roughly how big it is
        if (recordCount > 0 && DomainUtils.isHashSafe(dw.initialState().deepCopy())) {
            newGrowth = Arrays.copyOf(newGrowth, recordCount);
            double firstGrowth = newGrowth[0];
            double lastGrowth = newGrowth[newGrowth.length - 1];
            double ssSum = 0.0;
            for (long val : newGrowth) {
                ssSum += val;
            }
            final double mean = ssSum / newGrowth.length;
            // The lower bound is the smallest value we could possibly have seen
            config.put(HASH_STATE_SPACE_LB, ssSum);

            // An approximation: if we have some sort of a known range of how many states we might have
            config.put(HASH_STATE_SPACE, ssSum);
            config.put(HASH_STATE_SPACE_WARNING, "");

            // Heuristic A : the mean quantity of new states seen must be greater than the last one reported
            if (lastGrowth > 0 && lastGrowth < firstGrowth && lastGrowth < mean) {
                // Take the natural log of the ratio end/start
                double t = lastGrowth / firstGrowth;
                // Math.exp below is the matching inverse.
                double logRatio = Math.log(t);

                // We then want to divide this by the number of records
                double cr1 = logRatio / newGrowth.length;

                // We get the common ratio by e^(mean log ratio)
                double r = Math.exp(cr1);

                // We then use an infinite progression to get the final sum:
                // Sum(a * r^n, n=0 -> infinity)= a / (1-r)
                // Where 'a' is the first term in the series
                double extrapolated = firstGrowth / (1 - r);
                config.put(HASH_STATE_SPACE, extrapolated);
                // The quality figure is 100 * (1 - last/mean). With a mean of 400 new entries per
                // record and 100 in the last one, it reads 75.
                config.put(HASH_STATE_SPACE_WARNING, GOOD_COVERAGE + Definitions.twodp.format(100.0 * (1 - lastGrowth / mean)));
            } else if (lastGrowth == 0) {
                config.put(HASH_STATE_SPACE_WARNING, SATURATED);
                config.put(HASH_STATE_SPACE, ssSum);
            } else {
                config.put(HASH_STATE_SPACE_WARNING, INSUFFICIENT_SAMPLES);
            }
        }

        int good=0, bad=0, killers = 0, terrible = 0;
        StringBuilder bestlist = new StringBuilder();
        StringBuilder worstlist = new StringBuilder();
        for (Butterfly b : butterflies.values()) {
            // A move is good when its hit rate beats 1/aggBF, the chance of a uniformly random
            // choice. For example, with aggBF 4, 3 hits and 7 misses give 12 > 10, so the move is
            // good.
            if (aggBF*b.hits>(b.hits+b.misses)) {
                good++;
            } else {
                bad++;
            }

            // Killer means the move was chosen in more than half of the positions where it was
            // offered, at least one other move being available.
            if (b.hits>b.misses) {
                killers++;
                bestlist.append(bestlist.length()>0?",":"").append(b.notation);
            }
            // Terrible means the move was offered at least once and never taken.
            if (b.hits==0 && b.misses>0) {
                terrible++;
                worstlist.append(worstlist.length()>0?",":"").append(b.notation);
            }
        }

        config.put(BUTTERFLY_GOOD, (long)good);
        config.put(BUTTERFLY_BAD, (long)bad);
        config.put(BUTTERFLY_KILLER, (long)killers);
        config.put(BUTTERFLY_TERRIBLE, (long)terrible);
        config.put(BUTTERFLY_KILLER_LIST, bestlist.toString());
        config.put(BUTTERFLY_TERRIBLE_LIST, worstlist.toString());

        listener.endWork("Historic games analysis complete.");
    }

    /**
     * Starting at Integer.MIN_VALUE means an empty matrix returns that value. The caller's
     * Math.max with 1 absorbs it.
     */
    private static int max(int[][] distances) {
        int max = Integer.MIN_VALUE;
        for (int r=0 ; r<distances.length ; r++){
            for (int val : distances[r]) {
                max = Math.max(max, val);
            }
        }
        return max;
    }

    /**
     * Creates a primitive histogram, useful for visualising game lengths
     *
     * @param lengths
     * @return The histogram image
     */
    private static BufferedImage lengthHistogram(int w, int h, int[] lengths) {
        // The margin is 1% of the width, using integer division. For example, a width of 500 gives
        // 5 pixels.
        final double margin = w/100;
        final double length = lengths.length;
        // Each column is at least 1 pixel wide. With more bins than usable pixels, the image grows
        // wider than w.
        final double colWidth = Math.max(1, (w - margin - margin)/length);
        final double width = colWidth * length;

        // Starting at 1 keeps the division below from dividing by zero when every count is 0.
        int maxCount=1;
        for (int value : lengths) {
            maxCount = Math.max(maxCount, value);
        }

        final double colHeight = (h - margin - margin)/maxCount;
        final double height = colHeight * maxCount;

        final BufferedImage bi = new BufferedImage((int) (width + margin + margin), (int) (height+margin+margin), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();

        g2d.setColor(Colours.SILVER.getColour());
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        g2d.setColor(Colours.BLACK.getColour());

        for (int midx=0;midx<length;++midx) {
            final int x1 = (int) (margin + colWidth * midx);
            // Bars are at least 1 pixel tall, so empty lengths still show a baseline mark.
            final int y1 = (int) (bi.getHeight() - margin - (int) Math.max(1, lengths[midx] * colHeight));

            g2d.fillRect(x1,
                    y1,
                    (int) colWidth,
                    (int) Math.max(1, lengths[midx] * colHeight));
        }

        g2d.dispose();
        return bi;
    }

    /**
     * Saves the given histogram
     *
     * @param lengths
     * @return The histogram image file name
     */
    private File saveLengthHistogram(int[] lengths) throws IOException {

        final BufferedImage bi = lengthHistogram(parent.histogramWidth, parent.histogramHeight, lengths);

        File folder = reportFile.getParentFile();
        // The folder is created here because this image may be the first file written beside the
        // report.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + "_lengths.png");
        ImageIO.write(bi, "png", imgFile);
        return imgFile;
    }

    /**
     * @param t a topology
     * @return All cell to cell distances
     */
    private static int[][] distances(Topology t) {
        // Unreachable cells, and a cell's distance to itself, stay 0.
        int[][] distances = new int[t.cellCount()][t.cellCount()];
        for (int cell : t.liveCells()) {
            final BitBoard visited = new BitBoard(t.cellCount());
            int[] stack = new int[t.cellCount()];
            int top=0;

            stack[top++] = cell;
            visited.set(cell);

            // This is a breadth-first search that uses the array as a queue. pos reads the oldest
            // entry, so each cell gets its shortest step count. Each cell is queued at most once,
            // so cellCount slots are enough.
            for (int pos=0;pos<top;++pos) {
                int next = stack[pos];
                int nextD = distances[cell][next] + 1;
                for (int ncell : t.neighbours()[next]) {
                    if (!visited.get(ncell)) {
                        visited.set(ncell);
                        distances[cell][ncell] = nextD;
                        stack[top++] = ncell;
                    }
                }
            }
        }

        return distances;
    }

    @Override
    public boolean isGameConsumer() {
        return true;
    }
}
