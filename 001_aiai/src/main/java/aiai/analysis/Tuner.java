/*
 * Tunes one numeric parameter of a game-playing search, or of its game, by running self-play
 * matches between configurations that differ only in that parameter, and returns the results as an
 * HTML page. Each public entry point builds its candidate values and passes each pairing to
 * playOutAndUpdateStats. That calls playOut, which builds two searches and two game copies sharing
 * one random seed, and then playGame, which alternates moves between them. All games of a run
 * update one map of ParamStats keyed by parameter value, holding per-seat tallies and an Elo
 * rating. The WorkerListener gets startWork before the games, reportProgress after each game and
 * endWork after the report is built.
 */
package aiai.analysis;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.GenericFactory;
import aiai.core.logging.GameLogger;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.statistics.ELO;
import aiai.core.statistics.HeinzStats;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.utility.random.FastRandom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.Search;
import search.WorkerListener;

public class Tuner {
    /**
     * Tally for one candidate value; report prints "Ref" in place of the value when it is null.
     */
    private static class ParamStats {
        public static final int FIRST = 0;
        public static final int SECOND = 1;
        final Number value;
        /**
         * Each game moves the two sides' ratings by the same delta in opposite directions, so the
         * sum of all ratings in a run never changes.
         */
        int eloValue = 1450; // Elo starting point
        // Results indexed by seat: FIRST when playing as first player, SECOND when playing as second
        final int[] won = new int[2];
        final int[] drew = new int[2];
        final int[] lost = new int[2];
        /**
         * An error game is counted here and also, through the -1/+1 result playGame returns, as a
         * loss for the failing side and a win for its opponent.
         */
        final int[] errors = new int[2];

        public ParamStats(Number value) {
            this.value = value;
        }

        public void secondPlayerResult(float mcScore) {
            playerResult(SECOND, mcScore);
        }

        public void firstPlayerResult(float mcScore) {
            playerResult(FIRST, mcScore);
        }

        public void firstPlayerError() {
            errors[FIRST]++;
        }

        public void secondPlayerError() {
            errors[SECOND]++;
        }

        /**
         * Only the sign of the score matters: 0.3 counts as a win, -0.01 as a loss, and only
         * exactly 0 counts as a draw.
         */
        private void playerResult(int player, float mcScore) {
            if(mcScore < 0.0f) {
                lost[player]++;
            } else if(mcScore == 0.0f) {
                drew[player]++;
            } else {
                won[player]++;
            }
        }

        /**
         * The win rate is wins plus half of draws over decided games, so errors are left out of
         * count. For example, 6 wins, 2 draws and 2 losses give count 10, score 7 and rate 0.7,
         * shown as 70.00 with its 95% range. With no games, score/count is 0.0/0, which is NaN.
         */
        public void report(StringBuilder sb) {
            int count = won[FIRST] + won[SECOND] +
                    drew[FIRST] + drew[SECOND] +
                    lost[FIRST] + lost[SECOND];
            double score = won[FIRST] + won[SECOND] + (drew[FIRST] + drew[SECOND])/2.0;
            HeinzStats hs = new HeinzStats(score/count, count);
            BayesianStats bs = new BayesianStats(score/count, count);
            sb.append("<tr>");
            sb.append("<th>").append((value==null)?"Ref":Definitions.twodp.format(value)).append("</th>");
            sb.append("<td>").append(Definitions.twodp.format(100.0*bs.w1)).append("\u00B1").append(Definitions.twodp.format(100.0*bs.range(ConfidenceIntervals.Z95))).append("</td>");
            sb.append("<td>").append(eloValue).append("</td>");
            sb.append("<td>").append(won[FIRST]+won[SECOND]).append(" (").append(won[FIRST]).append("/").append(won[SECOND]).append(")</td>");
            sb.append("<td>").append(drew[FIRST]+drew[SECOND]).append(" (").append(drew[FIRST]).append("/").append(drew[SECOND]).append(")</td>");
            sb.append("<td>").append(lost[FIRST]+lost[SECOND]).append(" (").append(lost[FIRST]).append("/").append(lost[SECOND]).append(")</td>");
            sb.append("<td>").append(errors[FIRST]+errors[SECOND]).append(" (").append(errors[FIRST]).append("/").append(errors[SECOND]).append(")</td>");
            sb.append("<td>").append(Definitions.twodp.format(100.0*hs.w1)).append("\u00B1").append(Definitions.twodp.format(100.0*hs.range(ConfidenceIntervals.Z95))).append("</td>");
            sb.append("</tr>");
        }

        /**
         * Uses the same rate and count as report; it is the sort key for the Bayesian table.
         */
        public double lowerBound() {
            int count = won[FIRST] + won[SECOND] +
                    drew[FIRST] + drew[SECOND] +
                    lost[FIRST] + lost[SECOND];
            double score = won[FIRST] + won[SECOND] + (drew[FIRST] + drew[SECOND])/2.0;
            BayesianStats bs = new BayesianStats(score/count, count);
            return bs.lowerBound(ConfidenceIntervals.Z95);
        }
    }

    /**
     * dom1 and dom2 are the same game configured with each side's parameter value. The side to
     * move searches its own copy, and the chosen action string is then applied to both copies so
     * they stay in step. Owner 1 uses s1 and dom1; any other owner uses s2 and dom2. The result is
     * from player 1's view: -1 when player 1's search or dom1 fails, +1 when player 2's search or
     * dom2 fails, otherwise dom1's terminal score.
     */
    private static float playGame(Domain dom1, Domain dom2, Search s1, Search s2, ParamStats stats1, ParamStats stats2) {
        // Holds the action indices for the game log and doubles when full; the 101st move copies
        // the array to length 200.
        int[] moves = new int[100];
        int moveCount = 0;
        while(!dom1.isTerminal()) {
            int toMove = dom1.getOwner();
            String action;
            if(toMove == 1) {
                try {
                    action = s1.search(null, dom1, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    stats1.firstPlayerError();
                    return -1.0f;
                }
            } else {
                try {
                    action = s2.search(null, dom2, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    stats2.secondPlayerError();
                    return +1.0f;
                }
            }
            // The index is taken before the action is applied, so it refers to the position the
            // move was chosen in.
            int idx = DomainUtils.actionIndex(dom1, action);
            if(moveCount >= moves.length) {
                moves = Arrays.copyOf(moves, moves.length*2);
            }
            moves[moveCount++] = idx;
            try {
                DomainUtils.applyAction(dom1, action);
            } catch (Exception e) {
                e.printStackTrace();
                stats1.firstPlayerError();
                return -1.0f;
            }
            try {
                DomainUtils.applyAction(dom2, action);
            } catch (Exception e) {
                e.printStackTrace();
                stats2.secondPlayerError();
                return +1.0f;
            }
        }
        try {
            // Only the first moveCount entries are logged.
            GameLogger.addToLog(dom1, Arrays.copyOf(moves, moveCount));
        } catch (Throwable t) {
            // Logging failures are ignored.
        }
        // Only dom1 is scored; dom2 is not consulted.
        return dom1.mcScore(1);
    }

    /**
     * Each side's value is written into both its search config and its game config. A fresh seed
     * is drawn for every game and given to both copies, so any randomness in the game is the same
     * for both sides.
     */
    private static float playOut(DomainWrapper wrapper, String aiName1, Map<String, Object> aiParams1, String aiName2, Map<String, Object> aiParams2, String parameter, Number p1param, Number p2param, ParamStats p1stats, ParamStats p2stats) throws Exception {
        Search s1 = createSearchWithParameter(aiName1, aiParams1, parameter, p1param);
        Search s2 = createSearchWithParameter(aiName2, aiParams2, parameter, p2param);
        Long randomSeed = FastRandom.seed();
        Domain dom1 = createDomainWithParameter(wrapper, parameter, p1param, randomSeed);
        Domain dom2 = createDomainWithParameter(wrapper, parameter, p2param, randomSeed);
        return playGame(dom1, dom2, s1, s2, p1stats, p2stats);
    }

    private static Domain createDomainWithParameter(DomainWrapper wrapper, String paramKey, Number paramValue, Long randomSeed) throws FactoryException {
        // The wrapper's config is deep-copied before it is edited, because each game gets its own
        // value and seed.
        Map<String, Object> domConfig = JSONUtilities.deepCopy(wrapper.domConfig());
        // If setParameter returns false, the value is added as a top-level key instead.
        if(!JSONUtilities.setParameter(domConfig, paramKey, paramValue)) {
            domConfig.put(paramKey, paramValue);
        }
        // Always overwrites any seed in the config, so both copies start from the same seed.
        domConfig.put("randomSeed", randomSeed);
        Domain dom1 = (Domain) GenericFactory.instance(null, domConfig, null, null);
        return dom1;
    }

    private static Search createSearchWithParameter(String aiName, Map<String, Object> aiConfig, String paramKey, Number paramValue) throws Exception {
        // Only top-level entries are copied into the new map.
        Map<String, Object> configCopy = new HashMap<>();
        configCopy.putAll(aiConfig);
        if(!JSONUtilities.setParameter(configCopy, paramKey, paramValue)) {
            configCopy.put(paramKey, paramValue);
        }
        // Forced to true after the parameter is set, overriding any value the caller passed.
        configCopy.put("quietMode", Boolean.TRUE);
        configCopy.put("shortcutMode", Boolean.TRUE);
        Search s1 = SearchUtils.getInstance((Class<? extends Search>) Class.forName(aiName), -1, -1.0, configCopy);
        return s1;
    }

    /**
     * Linear steps from minValue to maxValue. With min 0, max 10, numSteps 4 and step 3, the raw
     * value is 7.5, returned as 7 if minValue is an Integer, as 7.5f if it is a Float and as a
     * Double otherwise. Only minValue's type decides.
     */
    private static Number interpolate(Number minValue, Number maxValue, int numSteps, int step) {
        double rawValue = minValue.doubleValue() + step * (maxValue.doubleValue() - minValue.doubleValue()) / numSteps;
        if(minValue instanceof Integer) {
            // The cast truncates, so nearby steps can collapse: min 0, max 2 and 4 steps give 0,
            // 0, 1, 1, 2.
            return (int) rawValue;
        } else if(minValue instanceof Float) {
            return (float) rawValue;
        }
        return rawValue;
    }

    /**
     * Writes the same rows twice, first ordered by descending Bayesian lower bound and then by
     * descending Elo.
     */
    private static StringBuilder reportResults(String parameter, Map<Number, ParamStats> stats) {
        StringBuilder sb = new StringBuilder(1000);
        sb.append("<HTML><BODY>");
        List<ParamStats> statList = new ArrayList<>();
        statList.addAll(stats.values());
        sb.append("<H1>").append(parameter).append(" Bayesian ranking</H1>");
        sb.append("<TABLE>");
        sb.append("<TR><TH>Value</TH>").append("<TH>Range (Bayesian)</TH>").append("<TH>ELO</TH>").append("<TH>Wins</TH>").append("<TH>Draws</TH>").append("<TH>Losses</TH>").append("<TH>Errors</TH>").append("<TH>Range (Heinz)</TH></TR>");
        // signum keeps small gaps such as 0.3 from truncating to 0 when the difference is cast to
        // int.
        statList.sort((a, b) -> (int) Math.signum(b.lowerBound() - a.lowerBound()));
        for(ParamStats p : statList) {
            p.report(sb);
        }
        sb.append("</TABLE>");
        sb.append("<H1>").append(parameter).append(" ELO ranking</H1>");
        sb.append("<TABLE>");
        sb.append("<TR><TH>Value</TH>").append("<TH>Range (Bayesian)</TH>").append("<TH>ELO</TH>").append("<TH>Wins</TH>").append("<TH>Draws</TH>").append("<TH>Losses</TH>").append("<TH>Errors</TH>").append("<TH>Range (Heinz)</TH></TR>");
        statList.sort((a, b) -> (b.eloValue - a.eloValue));
        for(ParamStats p : statList) {
            p.report(sb);
        }
        sb.append("</TABLE>");
        sb.append("<P>Starting ELO is 1450. Num (Num/Num) represents: Total (As 1st player / As 2nd player)</P>");
        sb.append("</BODY></HTML>");
        return sb;
    }
    
    /**
     * The result is from the first seat's view, so the second seat records it negated. The Elo
     * change is worked out from both ratings before this game.
     */
    private static void playOutAndUpdateStats(DomainWrapper dw, String aiName, Map<String, Object> aiParams, String parameter, Number p1Value, ParamStats p1Stats, Number p2Value, ParamStats p2Stats) throws Exception {
        float result = playOut(dw, aiName, aiParams, aiName, aiParams, parameter, p1Value, p2Value, p1Stats, p2Stats);
        p1Stats.firstPlayerResult(result);
        p2Stats.secondPlayerResult(-result);
        int delta = ELO.singleEloChange(p1Stats.eloValue, p2Stats.eloValue, result);
        p1Stats.eloValue += delta;
        p2Stats.eloValue -= delta;
    }
    
    /**
     * Map keys are compared with equals, so Integer 5 and Double 5.0 become separate rows, while
     * equal values share one ParamStats.
     */
    private static ParamStats getOrCreate(Map<Number, ParamStats> stats, Number key) {
        ParamStats value = stats.get(key);
        if(value == null) {
            value = new ParamStats(key);
            stats.put(key, value);
        }
        return value;
    }

    /**
     * Tunes a search parameter by playing every pair of interpolated values against each other.
     */
    public static String tuneSearchParameterRoundRobin(WorkerListener listener, DomainWrapper dw, String aiName, Map<String, Object> aiParams, String parameter, Number minValue, Number maxValue, int numTrials, int numSteps) throws Exception {
        // Ordered pairs are used, so each pair of distinct steps plays once per seat per trial.
        // With numSteps 2 and 3 trials, that is 3*2*3 = 18 games.
        Map<Number, ParamStats> stats = new HashMap<>();
        int gameCounter = 0;
        listener.startWork((numSteps+1)*(numSteps)*numTrials);
        for(int trials=0;trials<numTrials;trials++) {
            for (int p1step = 0; p1step <= numSteps; p1step++) {
                Number p1param = interpolate(minValue, maxValue, numSteps, p1step);
                ParamStats p1stats = getOrCreate(stats, p1param);
                for (int p2step = 0; p2step <= numSteps; p2step++) {
                    // Only step numbers are compared. Truncated Integer values can still be equal,
                    // and then one ParamStats plays both seats of a game.
                    if(p2step == p1step) continue;
                    Number p2param = interpolate(minValue, maxValue, numSteps, p2step);
                    ParamStats p2stats = getOrCreate(stats, p2param);
                    playOutAndUpdateStats(dw, aiName, aiParams, parameter, p1param, p1stats, p2param, p2stats);
                    gameCounter++;
                    listener.reportProgress(gameCounter);
                }
            }
        }
        StringBuilder sb = reportResults(parameter, stats);
        listener.endWork("Search complete");
        return sb.toString();
    }

    /**
     * Tunes a heuristic parameter of AlphaBeta by playing every pair of values against each other in both seat orders.
     */
    public static String tuneHeuristicRoundRobin(WorkerListener listener, DomainWrapper dw, String parameter, int minValue, int maxValue, int stepSize, int numTrials, double thinkTime, int depth) throws Exception {
        Map<Number, ParamStats> stats = new HashMap<>();
        int gameCounter = 0;
        // The number of values the loops visit. With min 0, max 10 and step 3 this is floor(13/3)
        // = 4, for the values 0, 3, 6 and 9.
        int stepCount = (int) Math.floor((double)(stepSize + maxValue - minValue) /stepSize);
        // Each ordered pair plays twice, once per seat order, so each unordered pair plays four
        // games per trial.
        listener.startWork(stepCount*(stepCount-1)*numTrials*2);
        String aiName = AlphaBeta.class.getCanonicalName();
        // Every side starts from AlphaBeta defaults with the given think time and depth; only the
        // tuned parameter differs.
        Map<String, Object> aiParams = new AlphaBeta().defaults();
        JSONUtilities.setParameter(aiParams, "maxSearchSecs", thinkTime);
        JSONUtilities.setParameter(aiParams, "searchDepth", depth);
        for(int trials=0;trials<numTrials;trials++) {
            for (int p1=minValue; p1<=maxValue; p1+=stepSize) {
                Number p1param = p1;
                ParamStats p1stats = getOrCreate(stats, p1param);
                for (int p2=minValue; p2<=maxValue; p2+=stepSize) {
                    if(p2 == p1) continue;
                    Number p2param = p2;
                    ParamStats p2stats = getOrCreate(stats, p2param);
                    playOutAndUpdateStats(dw, aiName, aiParams, parameter, p1param, p1stats, p2param, p2stats);
                    gameCounter++;
                    listener.reportProgress(gameCounter);
                    playOutAndUpdateStats(dw, aiName, aiParams, parameter, p2param, p2stats, p1param, p1stats);
                    gameCounter++;
                    listener.reportProgress(gameCounter);
                }
            }
        }
        StringBuilder sb = reportResults(parameter, stats);
        listener.endWork("Search complete");
        return sb.toString();
    }

    public static String tuneSearchParameterVsReference(WorkerListener listener, DomainWrapper dw, String aiName, Map<String, Object> aiParams, String parameter, Number minValue, Number maxValue, int numTrials, int numSteps) throws Exception {
        Map<Number, ParamStats> stats = new HashMap<>();
        Search s = (Search) Class.forName(aiName).getConstructor().newInstance();
        // The reference is the search's own default for the parameter, and it plays every
        // candidate once in each seat.
        Number defaultValue = (Number) JSONUtilities.searchValueForKey(s.defaults(), parameter);
        ParamStats defaultStats = getOrCreate(stats, defaultValue);
        int gameCounter = 0;
        // Two games, one per seat order, for each of numSteps+1 candidates in each trial.
        listener.startWork((numSteps+1)*(numTrials)*2);
        for(int trials=0;trials<numTrials;trials++) {
            for (int step = 0; step <= numSteps; step++) {
                // A candidate equal to the default shares defaultStats and so plays against its
                // own tally.
                Number pValue = interpolate(minValue, maxValue, numSteps, step);
                ParamStats pStats = getOrCreate(stats, pValue);
                playOutAndUpdateStats(dw, aiName, aiParams, parameter, pValue, pStats, defaultValue, defaultStats);
                gameCounter++;
                listener.reportProgress(gameCounter);
                playOutAndUpdateStats(dw, aiName, aiParams, parameter, defaultValue, defaultStats, pValue, pStats);
                gameCounter++;
                listener.reportProgress(gameCounter);
            }
        }
        StringBuilder sb = reportResults(parameter, stats);
        listener.endWork("Search complete");
        return sb.toString();
    }

    public static String tuneHeuristicsVsReference(WorkerListener listener, DomainWrapper dw, String parameter, int minValue, int maxValue, int stepSize, int numTrials, double thinkTime, int depth) throws Exception {
        Map<Number, ParamStats> stats = new HashMap<>();
        // Used only to read the defaults and the class name.
        Search s = new AlphaBeta();
        Number defaultValue = (Number) JSONUtilities.searchValueForKey(s.defaults(), parameter);
        ParamStats defaultStats = getOrCreate(stats, defaultValue);
        int stepCount = (int) Math.floor((double)(stepSize + maxValue - minValue) /stepSize);
        // Two games per candidate value per trial, one in each seat.
        listener.startWork(stepCount*numTrials*2);
        String aiName = s.getClass().getCanonicalName();
        Map<String, Object> aiParams = new AlphaBeta().defaults();
        JSONUtilities.setParameter(aiParams, "maxSearchSecs", thinkTime);
        JSONUtilities.setParameter(aiParams, "searchDepth", depth);
        int gameCounter = 0;
        for(int trials=0;trials<numTrials;trials++) {
            for (int p1=minValue; p1<=maxValue; p1+=stepSize) {
                Number p1param = p1;
                ParamStats p1stats = getOrCreate(stats, p1param);
                playOutAndUpdateStats(dw, aiName, aiParams, parameter, p1param, p1stats, defaultValue, defaultStats);
                gameCounter++;
                listener.reportProgress(gameCounter);
                playOutAndUpdateStats(dw, aiName, aiParams, parameter, defaultValue, defaultStats, p1param, p1stats);
                gameCounter++;
                listener.reportProgress(gameCounter);
            }
        }
        StringBuilder sb = reportResults(parameter, stats);
        listener.endWork("Search complete");
        return sb.toString();
    }
}
