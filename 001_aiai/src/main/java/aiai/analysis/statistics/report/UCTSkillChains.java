/*
 * Estimates how many distinct skill levels a two-player game supports by running a chain of
 * matches. It starts with a random player as the weak side and a UCT search as the strong side,
 * giving the strong side a larger iteration budget each round. When the strong side's win score
 * clears the configured lower bound, it becomes the new weak side. compareAIs fills the per-seat
 * counter fields, and theoreticalValueReached reads them, so it is only meaningful after a
 * comparison. The level list and the exit reason are stored in config, where paragraph,
 * htmlTableOfContents and results read them.
 */
package aiai.analysis.statistics.report;

import aiai.analysis.Play;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.Search;
import search.UCT;
import search.WorkerListener;
import search.test.Random;

/**
 * Builds a chain of skill levels by playing UCT players with increasing iteration counts
 * against the last level that was beaten convincingly, starting from a random player.
 */
public class UCTSkillChains extends BaseGameStat
{
    /**
     * Empty table cell, used to pad the eleven-column row of a level that has no games.
     */
    private static final String		EMPTY			= "<td>&nbsp;</td>";
    private static final String		SHOW_FAILED		= "showFailed";
    private static final String		EARLY_EXIT		= "earlyExit";
    private static final String		COUNT			= "count";
    private static final String		DRAWS			= "draws";
    private static final String		WINS			= "strongWins";
    private static final String		DESCRIPTION		= "description";
    private static final String		LEVELS			= "levels";
    private static final int		RECOMMENDED_TEST_DURATION = 3600;		// Seconds
    private static final String		TEST_DURATION	= "SkillChainTestDuration";
    private static final String		MAX_GAMES_PER_LEVEL	= "maxGamesPerlevel";
    private static final String		LAST_DURATION		= "lastDuration";
    private static final String		FIRST_PLACE_WINS= "firstPlaceWins";
    private static final String		GAME_LENGTH		= "gameLength";
    private static final String		SUCCESS			= "success";
    private static final String		CONFIDENCE		= "confidenceInterval";
    /**
     * Config key for the win score the strong side's lower bound must reach; it is also read as
     * the game fraction in theoreticalValueReached.
     */
    private static final String		WIN_RATE		= "winRate(.5<x<=1)";
    private static final String		SCALE_FACTOR	= "scaleFactor";
    private static final String		REASON			= "exitReason";
    private static final String		REPORT_NAME		= "UCT Skill Chains";
    /**
     * Shared formatters used by paragraph for the score interval and the percentage columns.
     */
    private static final DecimalFormat FOUR_DP		= new DecimalFormat("#0.0000");
    private static final DecimalFormat TWO_DP		= new DecimalFormat("#0.00");
    
    public UCTSkillChains(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
    {
        super(dw, parent);
    }

    /**
     * Runs level comparisons until the time budget is spent or the results have settled. It then
     * plays one final self-play pass and stores the level list and exit reason in config.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void doCalculations(WorkerListener listener)
    {
        // Compares seats 1 and 2 only, so domains with any other number of agents produce no
        // levels, and the report sections stay empty.
        if (dw.domain().numAgents() != 2) return;
        System.out.println(config);
        // The duration is in seconds and has no default here. The key must be in config, normally
        // from params or setParams.
        double seconds = ((Number)config.get(TEST_DURATION)).doubleValue();
        long now = System.currentTimeMillis();
        long end = (long)(now+1000.0*seconds);
        double weakSearchits = 2;
        // If the key is absent, the fallback growth factor is e. The defaults from params supply
        // 1.1.
        double factor = JSONUtilities.findDouble(config, SCALE_FACTOR, Math.E);
        boolean earlyExit = JSONUtilities.findBoolean(config, EARLY_EXIT, true);
        List<Map<String, Object>> levels = new ArrayList<>();

        // A random player is level 0.
        addLevel(levels, "Random", 0, 0, 0, 0, 0.0, true);
        // Work is measured in whole seconds, to match the elapsed-seconds values sent to
        // reportProgress later.
        listener.startWork((int) (end-now)/1000);
        listener.reportProgress(REPORT_NAME);
        Search weak = new Random();
        Search strong = initSearch(weakSearchits);
        long lastPass = 0;

        boolean theoreticalValueReached = false;
        int consecutiveDeadLevels = 0;
        while(true)
        {
            long beforePass = System.currentTimeMillis();
            // Each pass appends exactly one level entry, whether it succeeds or not, and leaves
            // its per-seat counts in the fields.
            boolean success = compareAIs(listener, now, end, levels, weak, strong);
            lastPass = System.currentTimeMillis() - beforePass;
            if (success)
            {
                System.out.println("New level at: "+Math.round(weakSearchits)+" in "+lastPass+"ms");
                consecutiveDeadLevels = 0;
            }

            // Stops when another pass taking as long as the last one would pass the deadline.
            // Because of short-circuiting, the dead-level counter only increases when
            // theoreticalValueReached returns true, which also writes a reason into config. More
            // than 20 such passes in a row are needed, and a success resets the count.
            if (System.currentTimeMillis()+lastPass >= end || 
                (theoreticalValueReached() && ++consecutiveDeadLevels > 20 && earlyExit))
            {
                // Final pass of the strongest player against itself, without a time limit.
                compareAIs(listener, now, Long.MAX_VALUE, levels, strong, strong);
                // Recomputed from the self-play counts of the final pass. If it is true, the
                // reason already written stands; otherwise the time-limit reason replaces it.
                theoreticalValueReached = theoreticalValueReached();
                config.put(LEVELS, levels);
                config.put(LAST_DURATION, config.get(TEST_DURATION));
                if (!theoreticalValueReached)
                    config.put(REASON, "Search for levels ended: time limit reached.");
                listener.endWork("UCT Skill Chains complete.");
                return;
            }

            // The budget grows by one per pass until it reaches the number of actions in the
            // initial state, then grows geometrically. For example, with 5 actions and a factor of
            // 1.1, the budget goes 2, 3, 4, 5, 5.5, 6.05. The last two both round to 6 iterations
            // in initSearch.
            if (weakSearchits < dw.initialState().numActions())
                weakSearchits += 1;
            else
                weakSearchits *= factor;

            // A failed pass keeps the same weak player and only retries with a larger strong
            // budget.
            if (success)
                weak = strong;
            strong = initSearch(weakSearchits);
            listener.reportProgress((int) (System.currentTimeMillis()-now)/1000);
        }
    }
    
    /**
     * Checks the per-player results of the last comparison to see whether the games have
     * converged to a theoretical value (player 1 win, player 2 win or draw), and records
     * the exit reason if so.
     * @return true if no more levels are expected
     */
    private boolean theoreticalValueReached()
    {
        // Worked example with the defaults of 1000 games and 0.6: weakThreshhold is 600 and
        // weakDrawsMax is 400.
        int gamesPerLevel = ((Number)config.get(MAX_GAMES_PER_LEVEL)).intValue();
        double winRate = ((Number)config.get(WIN_RATE)).doubleValue();
        int weakThreshhold = (int)(gamesPerLevel*(winRate));
        int weakDrawsMax = gamesPerLevel - weakThreshhold;

        // If weak wins, it's below threshhold.
        int weakWinsP1 = winsByPlayer[1]-strongWinsByPlayer[1];
        int weakDrawsP1 = drawsByPlayer[1]-strongDrawsByPlayer[1];
        int weakDrawsP2 = drawsByPlayer[2]-strongDrawsByPlayer[2];
        int weakWinsP2 = winsByPlayer[2]-strongWinsByPlayer[2];
        // Reports a player 1 result when the weak side won more than weakDrawsMax games from seat
        // 1, or when seat 1 won every game of the pass.
        if (weakWinsP1 <= weakDrawsMax && winsByPlayer[1] != count)
        {
            if (weakWinsP2 <= weakDrawsMax && winsByPlayer[2] != count)
            {
                // Integer division averages the two seats' weak draws. For example, 5 and 6 give
                // 5. The test uses drawsByPlayer[1] only, because a draw is recorded for both
                // seats.
                if ((weakDrawsP1+weakDrawsP2)/2 <= weakDrawsMax && drawsByPlayer[1] != count)
                {
                    System.out.print("Convergence - weak. p1: "+weakWinsP1+"<="+weakDrawsMax);
                    System.out.print(", p2: "+weakWinsP2+"<="+weakDrawsMax);
                    System.out.println(", draw: "+(weakDrawsP1+weakDrawsP2)/2+"<="+weakDrawsMax);
                    System.out.print("Convergence - all. p1: "+winsByPlayer[1]);
                    System.out.print(", p2: "+winsByPlayer[2]);
                    System.out.println(", draw: "+drawsByPlayer[1]);
                    // Only this branch, where none of the three conditions holds, means the chain
                    // may still grow.
                    return false;
                }
                System.out.println("Converged to draw; no more levels expected: "+
                        (weakDrawsP1+weakDrawsP2)/2+"<="+weakDrawsMax);
                config.put(REASON, "Search for levels ended. Close to theoretical value: draw.");
                return true;
            }
            System.out.println("Converged to p2 win; no more levels expected: "+weakWinsP2+"<="+weakDrawsMax);
            config.put(REASON, "Search for levels ended. Close to theoretical value: player 2 wins.");
            return true;
        }
        System.out.println("Converged to p1 win; no more levels expected: "+weakWinsP1+"<="+weakDrawsMax);
        config.put(REASON, "Search for levels ended. Close to theoretical value: player 1 wins.");
        return true;
    }
   
    /**
     * Per-seat tallies, indexed by player number 1 or 2. Slot 0 is unused. compareAIs replaces all
     * of them at the start of every pass, so they describe only the most recent pass.
     */
    private int[] winsByPlayer  = new int[3];
    private int[] lossesByPlayer  = new int[3];
    private int[] drawsByPlayer  = new int[3];
    private int[] strongWinsByPlayer  = new int[3];
    private int[] strongLossesByPlayer  = new int[3];
    private int[] strongDrawsByPlayer  = new int[3];
    /**
     * Games finished in the most recent pass; theoreticalValueReached compares seat totals against
     * it.
     */
    private int count = 0;
    
    /**
     * Plays games between weak and strong until the strong side's score is confidently above the
     * win rate, or the game cap, the deadline or a failing game ends the pass. It appends one
     * level entry and returns whether the pass succeeded.
     */
    @SuppressWarnings("deprecation")
	private boolean compareAIs(WorkerListener listener, long now, long end, List<Map<String, Object>> levels, Search weak, Search strong)
    {
        double winRate = ((Number)config.get(WIN_RATE)).doubleValue();
        // If the key is absent, the confidence defaults to 90 percent; params supplies 95.
        ConfidenceIntervals zRange = ConfidenceIntervals.fromPct(JSONUtilities.findDouble(config, CONFIDENCE, 90));
        int maxIterations = ((Number)config.get(MAX_GAMES_PER_LEVEL)).intValue();
        // Let the players play their games, determine wins of the strong player
        int wins = 0;
        int draws = 0;
        int firstPlayerWins = 0;
        int cumLength = 0;
        count = 0;
        winsByPlayer  = new int[3];
        lossesByPlayer  = new int[3];
        drawsByPlayer  = new int[3];
        strongWinsByPlayer  = new int[3];
        strongLossesByPlayer  = new int[3];
        strongDrawsByPlayer  = new int[3];
        // The players alternate which of them starts the game.
        do
        {
            Domain d = dw.newInstance();
            try
            {
                // Seats alternate. On even game numbers the weak side is player 1 and the strong
                // side is player 2; on odd numbers they swap. The strong side's result is
                // therefore read from mcScore(2) or mcScore(1) respectively.
                if ((count&1) == 0)
                {
                    Play.PlayStats stats = Play.playNoLogging(null, 0, null, new Domain[] {
                            d
                    },new Search[] {
                            weak,strong}, false);
                    // mcScore is compared with +1, 0 and -1, which are counted as a win, a draw
                    // and a loss for that seat.
                    if (d.mcScore(2) == 1)
                        ++wins;
                    cumLength += stats.gameLength;
                    if (d.mcScore(2) == 1)
                        strongWinsByPlayer[2]++;
                    if (d.mcScore(2) == 0)
                        strongDrawsByPlayer[2]++;
                    if (d.mcScore(2) == -1)
                        strongLossesByPlayer[2]++;
                }
                else
                {
                    Play.PlayStats stats = Play.playNoLogging(null, 0, null, new Domain[] {
                            d
                    },new Search[] {
                            strong, weak}, false);
                    if (d.mcScore(1) == 1)
                        ++wins;
                    cumLength += stats.gameLength;
                    if (d.mcScore(1) == 1)
                        strongWinsByPlayer[1]++;
                    if (d.mcScore(1) == 0)
                        strongDrawsByPlayer[1]++;
                    if (d.mcScore(1) == -1)
                        strongLossesByPlayer[1]++;
                }
                // Counts results for both seats, regardless of which AI sat there.
                for(int i = 1;i <=2;++i)
                {
                    if (d.mcScore(i) == +1)
                        winsByPlayer[i]++;
                    if (d.mcScore(i) == 0)
                        drawsByPlayer[i]++;
                    if (d.mcScore(i) == -1)
                        lossesByPlayer[i]++;
                }
                // firstPlayerWins and draws are counted from seat 1's view. paragraph derives seat
                // 2 wins from them.
                if (d.mcScore(1) == 1)
                    ++firstPlayerWins;
                if (d.mcScore(1) == 0)
                    ++draws;
            }
            catch (Exception e)
            {
                // If the first game throws, count is still 0, so the divisor is clamped to 1 and
                // the average length comes out as 0.
                double gameLength = (double)cumLength/Math.max(1,count);
                addLevel(levels, strong.toString(), wins, draws, count, firstPlayerWins, gameLength, false);                    
                return false;   // Bailed during a game; freaky domain.
            }
            count++;
            // Checked after every game, so a clear result can end the pass long before
            // maxIterations games.
            if (checkBounds(wins, draws, count, zRange, winRate))
            {
                double gameLength = (double)cumLength/count;
                addLevel(levels, strong.toString(), wins, draws, count, firstPlayerWins, gameLength, true);
                return true;
            }
            if (count >= maxIterations)
            {
                double gameLength = (double)cumLength/count;
                addLevel(levels, strong.toString(), wins, draws, count, firstPlayerWins, gameLength, false);
                return false;               
            }
            // The final self-play pass passes Long.MAX_VALUE as end, so only the bounds check, the
            // game cap or an exception can end it.
            if (System.currentTimeMillis() > end)
            {
                double gameLength = (double)cumLength/count;
                addLevel(levels, strong.toString(), wins, draws, count, firstPlayerWins, gameLength, false);
                return false;   
            }
            listener.reportProgress((int) (System.currentTimeMillis()-now)/1000);
        }
        while(true);  // Not certain enough
    }

    /**
     * Stores one level as a map of boxed values. Counts are stored as long values, and paragraph
     * reads them back through Number.
     */
    private static void addLevel(List<Map<String, Object>> levels, String description, int strongWins, int draws, int count,
                                 int firstPlayerWins, double gameLength, boolean success)
    {
        System.out.println("Added level "+levels.size());
        Map<String, Object> stats = new HashMap<>();
        stats.put(DESCRIPTION, description);
        stats.put(WINS, (long)strongWins);
        stats.put(DRAWS, (long)draws);
        stats.put(COUNT, (long)count);
        stats.put(FIRST_PLACE_WINS, (long)firstPlayerWins);
        stats.put(GAME_LENGTH, gameLength);
        stats.put(SUCCESS, success);
        levels.add(stats);
    }
    
    private static boolean checkBounds(int wins, int draws, int count, ConfidenceIntervals zRange, double winRate)
    {
        // Draws count as half a win.
        BayesianStats bs = new BayesianStats((wins+draws*.5)/count, count);
        if (bs.lowerBound(zRange) >= winRate) return true;        
        return false;
    }

    /**
     * Creates a quiet UCT search limited only by its iteration count.
     * @param weakIts the number of iterations, rounded and at least 1
     * @return the initialised search
     */
    private static Search initSearch(double weakIts)
    {
        Search s1 = new UCT();
        Map<String, Object> params = s1.defaults();
        // A negative time limit together with the iteration cap makes the search depend on its
        // iteration count.
        params.put("maxSearchSecs", -1.0);
        params.put("maxIterations", Math.max(1L,Math.round(weakIts)));
        params.put("quietMode", Boolean.TRUE);
        s1.init(params);
        return s1;
    }

    /**
     * Renders the level table as HTML. It appends nothing unless a real level exists beyond the
     * random placeholder.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void paragraph(StringBuilder report)
    {
        List<Map<String, Object>> levels = (List<Map<String, Object>>) config.get(LEVELS);
        if (levels == null || levels.size() < 2) return;
        boolean showFailed = (Boolean) config.get(SHOW_FAILED);

        report.append("<div class=\"section\">\n");
        report.append("<h2 id=\""+this.getClass().getSimpleName()+"\">"+REPORT_NAME+"</h2>");
        
        report.append("\n\n<table class=\"compact_report\">");
        report.append("<tr><th>Match</th><th>AI</th><th><em>Strong</em> Wins</th><th>Draws</th><th><em>Strong</em> Losses</th><th>#Games</th><th><em>Strong</em> Score</th><th>p1 Win%</th><th>Draw%</th><th>p2 Win%</th><th>Game Length</th></tr>\n");
        double winRate = ((Number)config.get(WIN_RATE)).doubleValue();
        ConfidenceIntervals zRange = ConfidenceIntervals.fromPct(JSONUtilities.findDouble(config, CONFIDENCE, 90));

        for(int lid=0; lid<levels.size(); ++lid)
        {
            Map<String, Object> stats = levels.get(lid);
            String description = stats.get(DESCRIPTION).toString();
            int count = ((Number)stats.get(COUNT)).intValue();
            int wins = ((Number)stats.get(WINS)).intValue();
            int draws = ((Number)stats.get(DRAWS)).intValue();
            // Losses and seat 2 wins are derived by subtraction, because each game is a win, a
            // draw or a loss for the strong side, and a draw is shared by both seats.
            int losses = count - draws - wins;
            int firstPlayerWins = ((Number)stats.get(FIRST_PLACE_WINS)).intValue();
            int secondPlayerWins = count - firstPlayerWins - draws;
            double winScore = (wins + draws*.5)/count;
            double drawPct = 100.0*draws/count;
            double gameLength = ((Number)stats.get(GAME_LENGTH)).doubleValue();
            boolean success = (Boolean)stats.get(SUCCESS);
            BayesianStats bs = new BayesianStats((wins + draws*.5)/count, count);

            // The random placeholder has zero games, so only its match number and description are
            // shown.
            if (count == 0)
            {
                report.append("<tr>");
                report.append("<td>"+0+"</td>");
                report.append("<td>"+description+"</td>");
                report.append(EMPTY);
                report.append(EMPTY);
                report.append(EMPTY);
                report.append(EMPTY);
                report.append(EMPTY);
                report.append(EMPTY);
                report.append(EMPTY);
                report.append(EMPTY);
                report.append(EMPTY);
                report.append("</tr>\n");
            }
            else if (success)
            {
                report.append("<tr>");
                report.append("<td>"+lid+"</td>");
                report.append("<td>"+description+"</td>");
                report.append("<td>"+wins+"</td>");
                report.append("<td>"+draws+"</td>");
                report.append("<td>"+losses+"</td>");
                report.append("<td>"+count+"</td>");
                report.append("<td>"+FOUR_DP.format(bs.lowerBound(zRange))+" &lt;= "+
                                   FOUR_DP.format(winScore)+" &lt;= "+
                                   FOUR_DP.format(bs.upperBound(zRange))+"</td>");
                report.append("<td>"+TWO_DP.format(100.0*firstPlayerWins/count)+"</td>");
                report.append("<td>"+TWO_DP.format(drawPct)+"</td>");
                report.append("<td>"+TWO_DP.format(100.0*secondPlayerWins/count)+"</td>");
                report.append("<td>"+TWO_DP.format(gameLength)+"</td>");
                report.append("</tr>\n");
            }
            else if (showFailed || lid >= levels.size()-2) // Always show the last two levels.
            {
                report.append("<tr>");
                report.append("<td>"+lid+"</td>");
                report.append("<td><div class=\"boring\">"+description+"</div></td>");
                report.append("<td><div class=\"boring\">"+wins+"</div></td>");
                report.append("<td><div class=\"boring\">"+draws+"</div></td>");
                report.append("<td><div class=\"boring\">"+losses+"</div></td>");
                report.append("<td><div class=\"boring\">"+count+"</div></td>");
                report.append("<td><div class=\"boring\">"+FOUR_DP.format(bs.lowerBound(zRange))+" &lt;= "+
                               FOUR_DP.format(winScore)+" &lt;= "+
                               FOUR_DP.format(bs.upperBound(zRange))+"</div></td>");
                report.append("<td><div class=\"boring\">"+TWO_DP.format(100.0*firstPlayerWins/count)+"</div></td>");
                report.append("<td><div class=\"boring\">"+TWO_DP.format(drawPct)+"</div></td>");
                report.append("<td><div class=\"boring\">"+TWO_DP.format(100.0*secondPlayerWins/count)+"</div></td>");
                report.append("<td><div class=\"boring\">"+TWO_DP.format(gameLength)+"</div></td>");
                report.append("</tr>\n");
            }
        }
        report.append("</table>\n\n");
        // REASON is always set by doCalculations before it returns, either as a theoretical value
        // or as the time limit.
        report.append("<p>"+config.get(REASON).toString()+"</p>\n");
        report.append("<p class=\"footnote\">Level of Play: <strong>Strong</strong> beats <strong>Weak</strong> "+
                    (int)(100.0*winRate)+"% of the time (lower bound with "+zRange+" confidence).</p>\n");
        report.append("<p class=\"footnote\">Draw%, p1 win% and game length may give some indication of trends as AI strength increases.</p>\n");
        report.append("</div>\n\n");
    }

    /**
     * Default settings: one hour, up to 1000 games per level, 95 percent confidence, a 0.6 win
     * rate, 1.1 budget growth, failed levels hidden and early exit on.
     */
    @Override
    public Map<String, Object> params()
    {
        Map<String, Object> params = new HashMap<>();
        params.put(TEST_DURATION, (double)RECOMMENDED_TEST_DURATION);
        params.put(MAX_GAMES_PER_LEVEL, 1000L);

        // The range above the average that the lower bound will be checked for, e.g. 90% confidence wins above 60%.
        params.put(CONFIDENCE, 95.0);
        params.put(WIN_RATE, 0.6);
        params.put(SCALE_FACTOR, 1.1);
        params.put(SHOW_FAILED, Boolean.FALSE);
        params.put(EARLY_EXIT, Boolean.TRUE);
        return params;
    }

    /**
     * Adds a contents link under the same condition as paragraph, so the link only exists when the
     * section is written.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void htmlTableOfContents(StringBuilder sb)
    {
        List<Map<String, Object>> levels = (List<Map<String, Object>>) config.get(LEVELS);
        if (levels == null || levels.size() < 2) return;
        sb.append("<li><a href=\"#"+this.getClass().getSimpleName()+"\">"+REPORT_NAME+"</a></li>\n");
    }

    /**
     * Reports the number of entries in the level list, including the random placeholder and the
     * final self-play entry, or "Not found" when only the placeholder exists.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected List<String> results()
    {
        List<Map<String, Object>> levels = (List<Map<String, Object>>) config.get(LEVELS);
        List<String> results = new ArrayList<String>();
        results.add(levels == null || levels.size() <= 1 ? "Not found" : Integer.toString(levels.size()));
        return results;
    }

    @Override
    protected List<String> headers()
    {
        List<String> headers = new ArrayList<String>();
        headers.add(REPORT_NAME);
        return headers;
    }

    /**
     * Merges the given settings into config. Keys that are already present are overwritten.
     */
    @Override
    public void setParams(Map<String, Object> params)
    {
        config.putAll(params);
    }

    /**
     * Returns true regardless of state.
     */
    @Override
    protected boolean updateRequired()
    {
        return true;
    }
    
    /**
     * Returns false; this class generates its own games through Play.playNoLogging in compareAIs.
     */
    @Override
    public boolean isGameConsumer()
    {
    	return false;
    }  
}
