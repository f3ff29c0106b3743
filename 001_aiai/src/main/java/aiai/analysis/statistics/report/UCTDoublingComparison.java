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
 * Pit AIs of different playout counts to gauge the effect on relative performance for skill chains.
 *
 */
public class UCTDoublingComparison extends BaseGameStat
{
	//------------------------------------------------------------------------------------------------------------
	// Constants
	
	private static final String EMPTY = "<td>&nbsp;</td>";
	private static final String SHOW_FAILED = "showFailed";
	private static final String EARLY_EXIT = "earlyExit";
	private static final String COUNT = "count";
	private static final String DRAWS = "draws";
	private static final String WINS = "strongWins";
	private static final String DESCRIPTION = "description";
	private static final String LEVELS = "levels";
	private static final int RECOMMENDED_TEST_DURATION = 3600;
	private static final String TEST_DURATION = "SkillChainTestDuration";
	private static final String MAX_GAMES_PER_LEVEL = "maxGamesPerlevel";
	private static final String LAST_DURATION = "lastDuration";;
	private static final String FIRST_PLACE_WINS = "firstPlaceWins";
	private static final String GAME_LENGTH = "gameLength";
	private static final String SUCCESS = "success";
	private static final String CONFIDENCE = "confidenceInterval";
	private static final String WIN_RATE = "winRate(.5<x<=1)";
	private static final String SCALE_FACTOR = "scaleFactor";
	private static final String REASON = "exitReason";
	
	private static final String REPORT_NAME = "UCT Skill Chains";
	private static final DecimalFormat FOUR_DP = new DecimalFormat("#0.0000");
	private static final DecimalFormat TWO_DP = new DecimalFormat("#0.00");

	//------------------------------------------------------------------------------------------------------------
	// Life-cycle

	/**
	 * Construct a test set.
     * 
     * @param dw Domain wrapper for this game.
     * @param parent The report this statistic belongs to.
	 */
	public UCTDoublingComparison(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Methods
	
	@Override
	protected void doCalculations(WorkerListener listener)
	{
		// -- Skip if not a two player game
		if (dw.domain().numAgents() != 2) return;

		System.out.println(config);
		
		double searchTime = ((Number)config.get(TEST_DURATION)).doubleValue();
		long startTime = System.currentTimeMillis();
		// TEST_DURATION is in seconds and is read without a default, so a missing key throws here.
		long endTime = (long)(startTime + 1000*searchTime);
		// The first strong AI gets two playouts and plays against Random.
		double	weakSearchits = 2;
		double	factor = JSONUtilities.findDouble(config, SCALE_FACTOR, Math.E);
		boolean earlyExit = JSONUtilities.findBoolean(config, EARLY_EXIT, true);
		List<Map<String,Object>> levels = new ArrayList<>();
		
		// The Random level is a placeholder with zero games; paragraph, htmlTableOfContents and
		// results treat a list of one entry as no levels found.
		addLevel(levels, "Random", 0, 0, 0, 0, 0, true);
		
		// The cast applies before the division, so durations above about 24 days would overflow
		// the int.
		listener.startWork((int)(endTime - startTime)/1000);
		listener.reportProgress(REPORT_NAME);
		
		// -- Set up tests
		Search weak = new Random();
		Search strong = initSearch(weakSearchits);
		long lastPass = 0;
		boolean theoreticalValueReached = false;
		int consecutiveDeadLevels = 0;
		while (true)
		{
			long startPass = System.currentTimeMillis();
			
			// Run tests
			boolean success = compareAIs(listener, startTime, endTime, levels, weak, strong);
			lastPass = System.currentTimeMillis() - startPass;
			
			if (success)
			{
				System.out.println("New level at: " + Math.round(weakSearchits) + " in " + lastPass + "ms");
				consecutiveDeadLevels = 0;
			}
	
			// Stop if another pass of the same duration would not fit in the time limit.
			if (System.currentTimeMillis() + lastPass >= endTime) break;
			
			// If we've reached a theoretical value we can end the tests early, but only after more than
			// twenty consecutive levels without a new success, and only if early exit is requested.
			if (theoreticalValueReached())
			{
				// Dead levels are counted only while the theoretical value check holds; a success
				// resets the count.
				consecutiveDeadLevels++;
				if (consecutiveDeadLevels > 20)
				{
					if (earlyExit) break;
				}
			}
	
			// Step by one playout while below the number of initial actions, then scale by the factor.
			if (weakSearchits < dw.initialState().numActions())
				weakSearchits += 1;
			else
				weakSearchits *= factor;
			
			// Assuming the stronger won, make it the weaker level now.
			if (success) weak = strong;
			strong = initSearch(weakSearchits);
			
			listener.reportProgress((int)(System.currentTimeMillis() - startTime)/1000);
		}
		
		// Play the final level against itself to get the player bias
		compareAIs(listener, startTime, Long.MAX_VALUE, levels, strong, strong);
		
		// If the last check found convergence it has already written REASON to config; otherwise
		// the time-limit reason is written below.
		theoreticalValueReached = theoreticalValueReached();
		config.put(LEVELS, levels);
		config.put(LAST_DURATION, config.get(TEST_DURATION));
		if (!theoreticalValueReached)
		{
			config.put(REASON, "Search for levels ended: time limit reached.");
		}
		listener.endWork(REPORT_NAME + " complete.");
	}
	
	/**
	 * Examine the data for theoretical win by one of the two players, or a draw via weak play.
	 * 
	 * @return true iff theoretical value reached.
	 * USE WITH CARE: LITTLE MATHS BECAUSE OF SMALL SAMPLES
	 */
	private boolean theoreticalValueReached()
	{	
		// Both config values are read without defaults, so this throws if maxGamesPerlevel or the
		// win rate key is absent from config.
		int maxGamesPerLevel = ((Number)config.get(MAX_GAMES_PER_LEVEL)).intValue();
		double winRate = ((Number)config.get(WIN_RATE)).doubleValue();
		// The threshold is truncated, so with 1000 games and a 0.60 win rate the strong AI needs
		// 600 points and the weak side may hold at most 400 before the level stops counting as
		// converged.
		int strongThreshhold = (int)(maxGamesPerLevel * winRate);
		int weakPointsMax = maxGamesPerLevel - strongThreshhold;
		
		// A weak win for a seat is that seat's total wins less the wins the strong AI took from
		// that seat, since the strong*ByPlayer arrays are indexed by the seat the strong AI sat
		// in.
		int weakWinsP1 = winsByPlayer[1] - strongWinsByPlayer[1];
		int weakDrawsP1 = drawsByPlayer[1] - strongDrawsByPlayer[1];
		int weakDrawsP2 = drawsByPlayer[2] - strongDrawsByPlayer[2];
		int weakWinsP2 = winsByPlayer[2] - strongWinsByPlayer[2];
		
		// Each outcome only counts as converged if it did not occur in every game of the sample.
		if (weakWinsP1 <= weakPointsMax && winsByPlayer[1] != count)
		{
			System.out.println("Converged to p1 win; no more levels expected: " + weakWinsP1 + "<=" + weakPointsMax);
			config.put(REASON, "Search for levels ended. Close to theoretical value: player 1 wins.");
			return true;			
		}
		else
		if (weakWinsP2 <= weakPointsMax && winsByPlayer[2] != count)
		{
			System.out.println("Converged to p2 win; no more levels expected: " + weakWinsP2 + "<=" + weakPointsMax);
			config.put(REASON, "Search for levels ended. Close to theoretical value: player 2 wins.");
			return true;			
		}
		else
		if ((weakDrawsP1 + weakDrawsP2)/2 <= weakPointsMax && drawsByPlayer[1] != count)
		{
			System.out.println("Converged to draw; no more levels expected: " + (weakDrawsP1 + weakDrawsP2)/2 + "<=" + weakPointsMax);
			config.put(REASON, "Search for levels ended. Close to theoretical value: draw.");
			return true;			
		}

		System.out.print("Convergence - weak. p1: " + weakWinsP1 + "<=" + weakPointsMax);
		System.out.print(", p2: " + weakWinsP2 + "<=" + weakPointsMax);
		System.out.println(", draw: " + (weakDrawsP1 + weakDrawsP2)/2 + "<=" + weakPointsMax);
		System.out.print("Convergence - all. p1: " + winsByPlayer[1]);
		System.out.print(", p2: " + winsByPlayer[2]);
		System.out.println(", draw: " + drawsByPlayer[1]);
		return false;
	}
	
	// Local data: more to do with convergence test than the report except for the size 
	private int[] winsByPlayer = new int[3];
	private int[] lossesByPlayer = new int[3];
	private int[] drawsByPlayer = new int[3];
	private int[] strongWinsByPlayer = new int[3];
	private int[] strongLossesByPlayer = new int[3];
	private int[] strongDrawsByPlayer = new int[3];
	private int count = 0;
	
	/**
	 * Run a test based on the config settings.
	 * 
	 * @param listener Progress listener.
	 * @param startTime Start of the whole test run in ms.
	 * @param endTime Time in ms after which the test stops.
	 * @param levels Levels found so far; the result is added here.
	 * @param weak The weaker AI.
	 * @param strong The stronger AI.
	 * @return true iff the test stopped successful
	 */
	private boolean compareAIs
	(
		WorkerListener listener, 
		long startTime, 
		long endTime, 
		List<Map<String,Object>> levels, 
		Search weak, 
		Search strong
	)
	{
		double winRate = ((Number)config.get(WIN_RATE)).doubleValue();
		ConfidenceIntervals confidence = ConfidenceIntervals.fromPct(JSONUtilities.findDouble(config, CONFIDENCE, 90));
		
		int maxGamesPerLevel = ((Number)config.get(MAX_GAMES_PER_LEVEL)).intValue();
		
		int strongWins = 0;
		int draws = 0;
		int firstPlayerWins = 0;

		int cumLength = 0;
		
		// Per-player counters are reset at the start of each comparison, so
		// theoreticalValueReached only ever sees the most recent pass.
		count = 0;
		winsByPlayer = new int[3];
		lossesByPlayer = new int[3];
		drawsByPlayer = new int[3];
		strongWinsByPlayer = new int[3];
		strongLossesByPlayer = new int[3];
		strongDrawsByPlayer = new int[3];
		
		while (true)
		{
			Domain current = dw.newInstance();
			try
			{
				Play.PlayStats stats;
				// Even-numbered games seat the weak AI first and the strong AI second; odd games
				// swap them, so each side plays about half its games in each seat and seat bias
				// averages out of the strong score.
				if ((count & 1) == 0)
				{
					stats = Play.playNoLogging(null, 0, null, new Domain[]{current}, new Search[]{weak, strong}, false);
					// mcScore is read from the seat the strong AI took this game, so strongWins
					// counts only the strong AI's wins whichever seat it held.
					if (current.mcScore(2) == 1) strongWins++;
					cumLength += stats.gameLength;
					if (current.mcScore(2) == 1) strongWinsByPlayer[2]++;
					if (current.mcScore(2) == 0) strongDrawsByPlayer[2]++;
					if (current.mcScore(2) == -1) strongLossesByPlayer[2]++;					
				}
				else
				{
					stats = Play.playNoLogging(null, 0, null, new Domain[]{current}, new Search[]{strong, weak}, false);
					if (current.mcScore(1) == 1) strongWins++;
					cumLength += stats.gameLength;
					if (current.mcScore(1) == 1) strongWinsByPlayer[1]++;
					if (current.mcScore(1) == 0) strongDrawsByPlayer[1]++;
					if (current.mcScore(1) == -1) strongLossesByPlayer[1]++;					
				}
				for (int who = 1; who <= 2; who++)
				{
					if (current.mcScore(who) == 1) winsByPlayer[who]++;
					if (current.mcScore(who) == 0) drawsByPlayer[who]++;
					if (current.mcScore(who) == -1) lossesByPlayer[who]++;					
				}
				if (current.mcScore(1) == 1) firstPlayerWins++;
				if (current.mcScore(1) == 0) draws++;
			}
			catch (Exception e)
			{
				double length = (double)cumLength / Math.max(1, count);
				addLevel(levels, strong.toString(), strongWins, draws, count, firstPlayerWins, length, false);
				return false;
			}
			
			count++;
			
			// The check runs after every game, so a level can pass well before maxGamesPerLevel
			// once the lower confidence bound of the strong score reaches the win rate.
			if (checkBounds(strongWins, draws, count, confidence, winRate))
			{
				double length = (double)cumLength / count;
				addLevel(levels, strong.toString(), strongWins, draws, count, firstPlayerWins, length, true);				
				return true;
			}
			
			// Failed at current level after max test count
			if (count >= maxGamesPerLevel) 
			{
				double length = (double)cumLength / count;
				addLevel(levels, strong.toString(), strongWins, draws, count, firstPlayerWins, length, false);
				return false;
			}
			
			// Failed at current level by running out of time
			if (System.currentTimeMillis() > endTime)
			{
				double length = (double)cumLength / count;
				addLevel(levels, strong.toString(), strongWins, draws, count, firstPlayerWins, length, false);
				return false;
			}

			listener.reportProgress((int)(System.currentTimeMillis() - startTime)/1000);
		}
	}
	
	/**
	 * Add a level based on the test metrics.
	 * 
	 * @param levels Levels found so far.
	 * @param description Description of the strong AI.
	 * @param strongWins Wins by the strong AI.
	 * @param draws Number of draws.
	 * @param count Number of games played.
	 * @param firstPlayerWins Wins by the first player.
	 * @param length Average game length.
	 * @param success Whether the strong AI passed the level.
	 */
	private static void addLevel
	(
		List<Map<String, Object>> levels,
		String description, 
		int strongWins, 
		int draws, 
		int count,
		int firstPlayerWins,
		double length,
		boolean success
	)
	{
		// Keep a record
		System.out.println("Added level " + levels.size());
		
		Map<String, Object> stats = new HashMap<String, Object>();
		stats.put(DESCRIPTION, description);
		stats.put(WINS, (long)strongWins);
		stats.put(DRAWS, (long)draws);
		stats.put(COUNT, (long)count);
		stats.put(FIRST_PLACE_WINS, (long)firstPlayerWins);
		stats.put(GAME_LENGTH, length);
		stats.put(SUCCESS, success);
		levels.add(stats);		
	}
	
	/**
	 * Check bounds of statistics
	 * 
	 * @param wins Number of wins
	 * @param draws Number of draws
	 * @param count Number of games to score against
	 * @param confidence Confidence interval for the lower bound.
	 * @param winRate Threshold the lower bound of the score must reach.
	 * @return true iff the lower bound of the score reaches the win rate.
	 */
	private static boolean checkBounds
	(
		int wins, 
		int draws, 
		int count,
		ConfidenceIntervals confidence,
		double winRate 
	)
	{
		// Draws score half a point, so 60 wins and 20 draws in 100 games give a score of 0.70.
		BayesianStats bs = new BayesianStats((wins + draws*0.5)/count, count);
		if (bs.lowerBound(confidence) >= winRate)
			return true;
		
		return false;
	}
	
	/**
	 * @param weakIts Number of playouts.
	 * @return UCT search engine set with specified number of playouts; ordinary bias and so on.
	 */
	private static Search initSearch(double weakIts)
	{
		Search search1 = new UCT();
		
		Map<String, Object> params = search1.defaults();
        params.put("maxSearchSecs", -1.0d);
        // Playouts are rounded and clamped to at least one, and maxSearchSecs of -1 leaves the
        // search bounded by iterations only.
        params.put("maxIterations", Long.valueOf(Math.max(1, Math.round(weakIts))));
        params.put("quietMode", Boolean.TRUE);
                		
		search1.init(params);
		return search1;
	}

	@Override
	public void paragraph(StringBuilder report)
	{
		List<Map<String,Object>> levels = (List<Map<String,Object>>)config.get(LEVELS);
		// With only the Random placeholder there is nothing to report, so no section is written.
		if (levels == null || levels.size() < 2) return;
		
		// SHOW_FAILED is unboxed with no default, so a config without it throws here.
		boolean showFailed = (Boolean)config.get(SHOW_FAILED);
		
		report.append("<div class=\"section\">\n");
		
		// -- Write to HTML the final aggregated info.
		report.append("<h2 id=\"" + getClass().getSimpleName() + "\">" + REPORT_NAME + "</h2>");
		
		report.append("\n\n<table class=\"compact_report\">");
		
		report.append("<tr>");
		report.append("<th>Match</th>");
		report.append("<th>AI</th>");
		report.append("<th><em>Strong</em> Wins</th>");
		report.append("<th>Draws</th>");
		report.append("<th><em>Strong</em> Losses</th>");
		report.append("<th>#Games</th>");
		report.append("<th><em>Strong</em> Score</th>");
		report.append("<th>p1 Win%</th>");
		report.append("<th>Draw%</th>");
		report.append("<th>p2 Win%</th>");
		report.append("<th>Game Length</th>");
		report.append("</tr>\n");
		
		double winRate = ((Number)config.get(WIN_RATE)).doubleValue();
		ConfidenceIntervals confidence = ConfidenceIntervals.fromPct(JSONUtilities.findDouble(config, CONFIDENCE, 90));
		for (int lid = 0; lid < levels.size(); lid++)
		{
			Map<String,Object> stats = levels.get(lid);
			String description = stats.get(DESCRIPTION).toString();
			int gamesPlayed = ((Number)stats.get(COUNT)).intValue();
			int wins = ((Number)stats.get(WINS)).intValue();
			int draws = ((Number)stats.get(DRAWS)).intValue();
			int losses = gamesPlayed - draws - wins;
			int firstPlayerWins = ((Number)stats.get(FIRST_PLACE_WINS)).intValue();
			int secondPlayerWins = gamesPlayed - firstPlayerWins - draws;
			double winScore = (wins + draws*0.5)/gamesPlayed;
			double drawPct = 100.0 * draws / gamesPlayed;
			double gameLength = ((Number)stats.get(GAME_LENGTH)).doubleValue();
			boolean success = (Boolean)stats.get(SUCCESS);

			// For a zero-game row this score is NaN; that row prints only blank cells, so the
			// bounds are never shown.
			BayesianStats bs = new BayesianStats((wins + draws*0.5)/gamesPlayed, gamesPlayed);
		
			if (gamesPlayed == 0)
			{
				report.append("<tr>");
				report.append("<td>0</td>");
				report.append("<td>").append(description).append("</td>");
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
			else
			if (success)
			{
				report.append("<tr>");
				report.append("<td>").append(lid).append("</td>");
				report.append("<td>").append(description).append("</td>");
				report.append("<td>").append(wins).append("</td>");
				report.append("<td>").append(draws).append("</td>");
				report.append("<td>").append(losses).append("</td>");
				report.append("<td>").append(gamesPlayed).append("</td>");
				report.append("<td>").append(FOUR_DP.format(bs.lowerBound(confidence))).append(" &lt;= ").append(FOUR_DP.format(winScore)).append(" &lt;= ").append(FOUR_DP.format(bs.upperBound(confidence))).append("</td>");
				report.append("<td>").append(TWO_DP.format(100.0 * firstPlayerWins / gamesPlayed)).append("</td>");
				report.append("<td>").append(TWO_DP.format(drawPct)).append("</td>");
				report.append("<td>").append(TWO_DP.format(100.0 * secondPlayerWins / gamesPlayed)).append("</td>");
				report.append("<td>").append(TWO_DP.format(gameLength)).append("</td>");
				report.append("</tr>\n");
			}
			else
			if (showFailed || lid >= levels.size()-2)
			{
				report.append("<tr>");
				report.append("<td>").append(lid).append("</td>");
				report.append("<td><div class=\"boring\">").append(description).append("</div></td>");
				report.append("<td><div class=\"boring\">").append(wins).append("</div></td>");
				report.append("<td><div class=\"boring\">").append(draws).append("</div></td>");
				report.append("<td><div class=\"boring\">").append(losses).append("</div></td>");
				report.append("<td><div class=\"boring\">").append(gamesPlayed).append("</div></td>");
				report.append("<td><div class=\"boring\">").append(FOUR_DP.format(bs.lowerBound(confidence))).append(" &lt;= ").append(FOUR_DP.format(winScore)).append(" &lt;= ").append(FOUR_DP.format(bs.upperBound(confidence))).append("</div></td>");
				report.append("<td><div class=\"boring\">").append(TWO_DP.format(100.0 * firstPlayerWins / gamesPlayed)).append("</div></td>");
				report.append("<td><div class=\"boring\">").append(TWO_DP.format(drawPct)).append("</div></td>");
				report.append("<td><div class=\"boring\">").append(TWO_DP.format(100.0 * secondPlayerWins / gamesPlayed)).append("</div></td>");
				report.append("<td><div class=\"boring\">").append(TWO_DP.format(gameLength)).append("</div></td>");
				report.append("</tr>\n");				
			}
		}
		report.append("</table>\n\n");
		
		// REASON is written by doCalculations in every outcome, so it is expected to be present
		// here.
		report.append("<p>" + config.get(REASON).toString() + "</p>\n");
		
		report.append
		(
			"<p class=\"footnote\">Level of Play: <strong>Strong</strong> beats <strong>Weak</strong> " + 
		    (int)(100 * winRate) + 
		    "% of the time (lower bound with " + confidence + " confidence).</p>\n"
		);
		
		report.append
		(
			"<p class=\"footnote\">Draw%, p1 win% and game length may give some indication of trends as AI strength increases.</p>\n"
		);
				
		report.append("</div>\n\n");
	}
	
	@Override
	public Map<String, Object> params()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put(TEST_DURATION, Double.valueOf(RECOMMENDED_TEST_DURATION));
		params.put(MAX_GAMES_PER_LEVEL, Long.valueOf(1000));
		params.put(CONFIDENCE, Double.valueOf(95));
		params.put(WIN_RATE, Double.valueOf(0.60));
		params.put(SCALE_FACTOR, Double.valueOf(1.1));
		params.put(SHOW_FAILED, Boolean.FALSE);
		params.put(EARLY_EXIT, Boolean.TRUE);

		return params;		
	}

	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		List<Map<String,Object>> levels = (List<Map<String,Object>>)config.get(LEVELS);
		if (levels == null || levels.size() < 2) return;

		sb.append("<li><a href=\"#" + getClass().getSimpleName() + "\">" + REPORT_NAME + "</a></li>\n");		
	}
	
	@Override
	protected List<String> results()
	{
		List<Map<String,Object>> levels = (List<Map<String,Object>>)config.get(LEVELS);

		List<String> results = new ArrayList<String>();
		results.add((levels == null || levels.size() <= 1) ? "Not found" : Integer.toString(levels.size()));
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<String>();
		headers.add(REPORT_NAME);
		return headers;
	}

	@Override
	public void setParams(Map<String, Object> params)
	{
		// Incoming params overwrite existing config keys, including stored results if their keys
		// match.
		config.putAll(params);
	}

	@Override
	protected boolean updateRequired()
	{
		return true;
	}

	@Override
	public boolean isGameConsumer()
	{
		return false;
	}
}
