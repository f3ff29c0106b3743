/*
 * Replays one game and measures each position by search, then turns the measures into report
 * entries, two saved PNG charts and HTML. doCalculations picks the game, walks it move by move and
 * calls searchVal several times per position. Each call searches a deep copy, so the replayed game
 * only advances through its recorded moves. Results go into the shared config map as formatted
 * strings and file paths, read later by the HTML and table methods. Those methods read
 * T_SEARCH_TIME and T_COUNT_MOVES_WITHIN from config, which setParams fills, and they output
 * nothing unless doCalculations reached the end and stored SUCCESS as true.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.logging.Fields;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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
 * @see BaseGameStat
 */
public final class TemperatureInfo extends BaseGameStat
{
	/**
	 * Config key for the seconds given to each short search; the long search gets ten times this
	 * value.
	 */
	private final static String	T_SEARCH_TIME 	= "temperatureSearchTime";

	/**
	 * Config keys for the saved image paths and the success flag. The report methods test the flag
	 * before writing anything.
	 */
	private final static String RANGE_HISTOGRAM 	= "rangeHistogram";
	private final static String HOTNESS 		  	= "hotness";
	private final static String SUCCESS			  	= "success";

	/**
	 * The classification value is the generated sentence describing how player one's advantage
	 * moved over the game.
	 */
	private final static String TRAJECTORY_HISTOGRAM 	= "trajectoryHistogram";
	private final static String TRAJECTORY_CLASSIFICATION = "trajectoryClassification";

	/**
	 * The first key is the input threshold for effective moves; the rest are result keys.
	 * Per-player copies of the result keys get "/" and the player number appended.
	 */
	private final static String T_COUNT_MOVES_WITHIN 	= "effectiveComplexityMovesWithin";
	private final static String EFFECTIVE_MOVE_PCT 		= "effectiveMovePct";
	private final static String EFFECTIVE_MOVE_MEAN 	= "effectiveMoveMean";
	private final static String EFFECTIVE_MOVE_GAME_SPACE 	= "effectiveMoveGS";
	private final static String GOOD_MOVE_PCT 			= "goodMovePct";
	private final static String GOOD_MOVE_MEAN 		= "goodMoveMean";
	private final static String GOOD_MOVE_GAME_SPACE 	= "goodeMoveGS";

	/**
	 * Negative sentinels passed as the move to searchVal: NULL_SEARCH means search after a null
	 * move, TOP_SEARCH means search the position as it stands. NULL_SEARCH also marks "not yet
	 * seen" for solvedDepth and lastLeadChange.
	 */
	private final static int	NULL_SEARCH 		= -1;
	private final static int	TOP_SEARCH 			= -2;

	/**
	 * Keys for the quality measures. Each is stored as a percentage formatted to two decimals.
	 */
	private final static String MOMENTUM 			= "momentum";
	private final static String CORRECTION 			= "correction";
	private final static String DEPTH 				= "depth";
	private final static String DRAMA 				= "drama";
	private final static String BURIED_MOVES 		= "buriedMoved";
	private final static String SURPRISING_MOVES 	= "surprisingMoves";
	private final static String LAST_LEAD_CHANGE 	= "lastLeadChange";
	private final static String DECISIVENESS 		= "decisiveness";


	/**
	 * Represents the result of a search call
	 */
	class SearchResults
	{
		/**
		 * Value of the best move found, from the point of view of the player to move in the
		 * position passed to searchVal.
		 */
		final double value;
		final boolean isSolved;
		/**
		 * Proof depth from a solved node; 0 when unsolved or already terminal.
		 */
		final int depth;
		/**
		 * Index of the recommended action, or NULL_SEARCH when the searched copy was already
		 * terminal.
		 */
		final int recommended;

		public SearchResults(double value, boolean isSolved, int depth, int recommended)
		{
			this.value = value;
			this.isSolved = isSolved;
			this.depth = depth;
			this.recommended = recommended;
		}
	}

	/**
	 * Constructs based on the data provided
	 * @param dw The domain wrapper
	 * @param gr The associated report
	 * @throws IOException If anything goes wrong with IO
	 * @throws JSONParserException If anything goes wrong parsing JSON
	 */
	public TemperatureInfo(DomainWrapper dw, GameReport gr) throws IOException, JSONParserException
	{
		// Everything else, including config, parent and reportFile, comes from the base class.
		super(dw, gr);
	}

	/**
	 * Replays the chosen game once and runs 3 + numActions searches at each position before
	 * applying the recorded move. Any exception ends the work as failed without storing SUCCESS,
	 * so the report methods then stay silent.
	 */
	@Override
	protected void doCalculations(WorkerListener listener)
	{
		// Index 0 is a neutral colour; indexes 1 to numAgents match the owner numbers stored per
		// turn.
		Color [] playerColours = new Color[dw.domain().numAgents() + 1];
		playerColours[0] = Colours.TURDLY.getColour();
		for (int who = 1; who <= dw.domain().numAgents(); who++)
			playerColours[who] = Colours.inferPlayerColour(who, dw.domain().getPlayerName(who)).getColour();

		// Per-turn arrays are all sized by this bound, and the replay loop stops when it is
		// reached, so no index goes out of range.
		final int MAX_GAME_LEN = DomainUtils.maxGameLength(dw.domain(), 1000);

		double [] nullScores = new double[MAX_GAME_LEN];
		double [] bestScores = new double[MAX_GAME_LEN];
		double [] worstScores = new double[MAX_GAME_LEN];
		double [] p1Scores = new double[MAX_GAME_LEN];

		double [] [] allScores = new double[MAX_GAME_LEN][];

		int [] owner = new int[MAX_GAME_LEN];

		double [] turnMean = new double[MAX_GAME_LEN];
		double [] turnSD = new double[MAX_GAME_LEN];

		int[] history;
		Game game;

		// With no explicit history, the parent's representative game provides the moves and the
		// seed that rebuilds its start state.
		if (optionalHistory == null)
		{
			Map<Fields,Object> gameInfo = parent.getRepresentativeGame();
			history = (int[]) gameInfo.get(Fields.Moves);
			game = (Game) dw.newInstance(((Number) gameInfo.get(Fields.Seed)).longValue());
		}
		else
		{
			history = optionalHistory;
			game = (Game) dw.newInstance(optionalSeed);
		}

		// Alpha-beta when the game has a heuristic, otherwise GUCT. The long search is built the
		// same way so the two can be compared.
		Search search = game.isHeuristic() ? new AlphaBeta() : new GUCT();
		Map<String,Object> searchParams = search.defaults();
		searchParams.put("maxSearchSecs", config.get(T_SEARCH_TIME));
		searchParams.put("quietMode", Boolean.TRUE);
		searchParams.put("shortcutMode", Boolean.FALSE);
		search.init(searchParams);

		Search longSearch = game.isHeuristic() ? new AlphaBeta() : new GUCT();
		Map<String,Object> longSearchParams = search.defaults();
		// Ten times the short time. With the default of 0.1 seconds, this gives 1 second.
		longSearchParams.put("maxSearchSecs", 10 * ((Number)config.get(T_SEARCH_TIME)).doubleValue());
		longSearchParams.put("quietMode", Boolean.TRUE);
		longSearchParams.put("shortcutMode", Boolean.FALSE);
		longSearch.init(longSearchParams);

		// Actions scoring within this distance of the long-search best value count as effective.
		double movesWithin = ((Number) config.get(T_COUNT_MOVES_WITHIN)).doubleValue();

		int hotness = 0;
		int coldness = 0;
		boolean allPositive = true;
		boolean allNegative = true;
		boolean increasing = true;
		boolean decreasing = true;
		int leadChanges = 0;
		int criticalMoves = 0;

		double [] effectiveMovePct = new double[game.numAgents() + 1];
		double [] effectiveMoveMean = new double[game.numAgents() + 1];
		double [] effectiveGameSpace = new double[game.numAgents() + 1];
		int [] playerMoveCount = new int[game.numAgents() + 1];
		double [] goodMovePct = new double[game.numAgents() + 1];
		double [] goodMoveMean = new double[game.numAgents() + 1];
		double [] goodMoveGameSpace = new double[game.numAgents() + 1];

		// lastPlayerScore starts at 0 for every player, so a player's first turn can never count
		// as a lead change, momentum or correction. Zero times anything is not below 0, and |0| is
		// never larger.
		int lastLeadChange = NULL_SEARCH;
 		double [] lastPlayerScore = new double[game.numAgents() + 1];

 		int solvedDepth = NULL_SEARCH;
		int buriedMoves = 0;
		int surprisingMoves = 0;
 		int [] trailingCount = new int[game.numAgents() + 1];
 		double [] trailingSum = new double[game.numAgents() + 1];
 		double depth = 0;
 		int momentum = 0;
 		int correction = 0;

		// Progress is reported as the turn index against 200 units of work.
		listener.startWork(200);
		listener.reportProgress("TemperatureInfo");

		try
		{
			// Stops at a terminal position or the length bound. A third exit is the break below,
			// taken when the recorded history runs out.
			while (!game.isTerminal() && game.historyCount() < MAX_GAME_LEN)
			{
				int hCount = game.historyCount();
				int numActions = game.numActions();

				// Count moves for current player
				int who = game.getOwner();
				owner[hCount] = who;
				playerMoveCount[who]++;

				SearchResults nullRes = searchVal(search, game, NULL_SEARCH);
				nullScores[hCount] = nullRes.value;

				// Placeholder values only: the top value is replaced just below, and 2 is above
				// any score in the -1..1 range that the report footnote gives.
				bestScores[hCount] = TOP_SEARCH;
				worstScores[hCount] = 2;
				allScores[hCount] = new double[numActions];
				double turnSum = 0;
				double turnSumSq = 0;
				int goodMoves = 0;

				SearchResults topResL = searchVal(longSearch, game, TOP_SEARCH);
				bestScores[hCount] = topResL.value;

				SearchResults topResS = searchVal(search, game, TOP_SEARCH);

				// Records the first turn at which the long search proved the result; this drives
				// decisiveness.
				if (topResL.isSolved && solvedDepth == NULL_SEARCH)
					solvedDepth = hCount;

				// The player to move is behind; these sums feed the drama measure.
				if (topResL.value < 0)
				{
					trailingCount[who]++;
					trailingSum[who] += topResL.value;
				}

				// The sign of this player's value differs from the one at their previous turn, so
				// the lead changed between their turns.
				if (topResL.value * lastPlayerScore[who] < 0)
					lastLeadChange = hCount;

				// The short search said losing but the long search said winning.
				if (topResS.value < 0 && topResL.value > 0)
					surprisingMoves++;

				// Each turn adds |long - short|, which can be at most 2. For example, 0.6 against
				// -0.2 adds 0.8.
				depth += Math.abs(topResL.value - topResS.value);

				int decoys = 0;

				// Each action is scored by a short search after applying it, from the mover's
				// point of view.
				for (int n = 0; n < numActions; n++)
				{
					SearchResults res = searchVal(search, game, n);
					double score = res.value;

					if (score < worstScores[hCount])
						worstScores[hCount] = score;

					allScores[hCount][n] = score;
					turnSum += score;
					turnSumSq += (score * score);

					if (score > 0)
						goodMoves++;
					// An action whose short-search score beats the long-search top value is a
					// decoy. One or more decoys makes the turn a buried-move turn.
					if (score > topResL.value)
						decoys++;
				}

				if (decoys > 0)
					buriedMoves++;

				// Counts effective actions. With a best value of 0.5 and a threshold of 0.1,
				// scores 0.45 and 0.6 count (differences 0.05 and -0.1) but 0.3 does not (0.2).
				int ecount = 0;
				for (double val : allScores[hCount])
					if (bestScores[hCount] - val <= movesWithin)
						ecount++;

				effectiveMoveMean[0] += ecount;
				effectiveMovePct[0] += ecount * 1.0 / numActions;

				// The log10 values are summed, so the stored total is the log of the product of
				// the counts. Counts 2 and 5 give 1.0, shown as "10^1.00". A zero count is
				// skipped, which acts as a factor of 1.
				if (ecount > 0)
					effectiveGameSpace[0] += Math.log10(ecount);

				effectiveMoveMean[who] += ecount;
				effectiveMovePct[who] += ecount * 1.0 / numActions;

				if (ecount > 0)
					effectiveGameSpace[who] += Math.log10(ecount);

				goodMoveMean[0] += goodMoves;
				goodMovePct[0] += goodMoves * 1.0 / numActions;
				if (goodMoves > 0)
					goodMoveGameSpace[0] += Math.log10(goodMoves);

				goodMoveMean[who] += goodMoves;
				goodMovePct[who] += goodMoves * 1.0 / numActions;
				if (goodMoves > 0)
					goodMoveGameSpace[who] += Math.log10(goodMoves);

				// Population standard deviation as sqrt(E[x^2] - mean^2). Scores 1 and -1 give
				// mean 0 and SD 1.
				turnMean[hCount] = turnSum / numActions;
				turnSD[hCount] = Math.sqrt(turnSumSq / numActions - turnMean[hCount] * turnMean[hCount]);

				// Exactly one winning option among several makes the turn critical. A single
				// forced action never counts.
				if (goodMoves == 1 && numActions > 1)
					criticalMoves++;

				// Puts the top value from player one's point of view: kept for owner 1 and negated
				// for any other owner.
				p1Scores[hCount] = who == 1 ? bestScores[hCount] : -bestScores[hCount];

				allPositive &= (p1Scores[hCount] > 0);
				allNegative &= (p1Scores[hCount] < 0);

				if (hCount > 0)
				{
					increasing &= (p1Scores[hCount] >= p1Scores[hCount - 1]);
					decreasing &= (p1Scores[hCount] <= p1Scores[hCount - 1]);

					// A lead change needs a strict sign flip between consecutive turns; a zero
					// value on either side does not count.
					if (p1Scores[hCount] * p1Scores[hCount - 1] < 0)
						leadChanges++;
				}

				// The turn is hot when moving beats passing. A delta of exactly 0 counts as cold.
				double delta = bestScores[hCount] - nullScores[hCount];

				if (delta > 0)
					hotness++;
				else
					coldness++;

				// Momentum: the player was ahead at their previous turn and is now further ahead.
				if (lastPlayerScore[who] > 0 && bestScores[hCount] > lastPlayerScore[who])
					momentum++;

				// Correction: the magnitude of the player's value shrank since their previous
				// turn, moving towards 0.
				if (Math.abs(lastPlayerScore[who]) > Math.abs(topResL.value))
					correction++;

				lastPlayerScore[who] = bestScores[hCount];

				// The position is measured even when no recorded move is left, but then the loop
				// stops without advancing.
				if (hCount >= history.length)
					break;

				game.applyNthAction(history[hCount]);
				listener.reportProgress(hCount);
			}

			// The number of positions measured, which divides most of the totals below.
			int scoredPositions = Arrays.stream(playerMoveCount).sum();
			config.put(MOMENTUM, Definitions.twodp.format(100.0 * momentum / scoredPositions));
			config.put(CORRECTION, Definitions.twodp.format(100.0 * correction / scoredPositions));
			// 50 rather than 100 because each depth term can reach 2. Total depth 6 over 30
			// positions gives 50 * 6 / 30 = 10.00.
			config.put(DEPTH, Definitions.twodp.format(50.0 * depth / scoredPositions));
			double drama = 0;
			int dramaCt = 0;
			// Only players with an mcScore of 1 contribute. A winner whose trailing sum is -3 over
			// 30 positions gives drama 3 / 30 = 0.1, stored as 10.00.
			for (int who = 1; who <= game.numAgents(); who++)
				if (game.mcScore(who) == 1)
				{
					drama += -trailingSum[who];
					dramaCt += scoredPositions;
				}

			if (dramaCt > 0)
				drama /= dramaCt;

			config.put(DRAMA, Definitions.twodp.format(100.0 * drama));
			config.put(BURIED_MOVES, Definitions.twodp.format(100.0 * buriedMoves / scoredPositions));
			config.put(SURPRISING_MOVES, Definitions.twodp.format(100.0 * surprisingMoves / scoredPositions));
			// Math.max turns the NULL_SEARCH value of -1 into 0 when no lead change happened.
			config.put(LAST_LEAD_CHANGE, Definitions.twodp.format(100.0 * Math.max(0, lastLeadChange) / scoredPositions));
			// Share of the game left after the result was proved. Solved at turn 30 of 40 gives
			// 100 * 10 / 40 = 25.00; never solved gives 0.
			config.put(DECISIVENESS, Definitions.twodp.format(solvedDepth == NULL_SEARCH ? 0.0 :
					100.0 * (game.historyCount() - solvedDepth) / game.historyCount()));

			config.put(EFFECTIVE_MOVE_PCT, Definitions.twodp.format(100.0 * effectiveMovePct[0] / scoredPositions));
			config.put(EFFECTIVE_MOVE_MEAN, Definitions.twodp.format(effectiveMoveMean[0] / scoredPositions));
			config.put(EFFECTIVE_MOVE_GAME_SPACE, "10^" + Definitions.twodp.format(effectiveGameSpace[0]));
			config.put(GOOD_MOVE_PCT, Definitions.twodp.format(100.0 * goodMovePct[0] / scoredPositions));
			config.put(GOOD_MOVE_MEAN, Definitions.twodp.format(goodMoveMean[0] / scoredPositions));
			config.put(GOOD_MOVE_GAME_SPACE, "10^" + Definitions.twodp.format(goodMoveGameSpace[0]));

			for (int who = 1; who <= game.numAgents(); who++)
			{
				// A floor of 1 avoids dividing by zero for a player who never moved; their
				// averages then come out as 0.
				int hCount = Math.max(1, playerMoveCount[who]);
				config.put(EFFECTIVE_MOVE_PCT + "/" + who, Definitions.twodp.format(100.0 * effectiveMovePct[who] / hCount));
				config.put(EFFECTIVE_MOVE_MEAN + "/" + who, Definitions.twodp.format(effectiveMoveMean[who] / hCount));
				config.put(EFFECTIVE_MOVE_GAME_SPACE + "/" + who, "10^" + Definitions.twodp.format(effectiveGameSpace[who]));
				config.put(GOOD_MOVE_PCT + "/" + who, Definitions.twodp.format(100.0 * goodMovePct[who] / hCount));
				config.put(GOOD_MOVE_MEAN + "/" + who, Definitions.twodp.format(goodMoveMean[who] / hCount));
				config.put(GOOD_MOVE_GAME_SPACE + "/" + who, "10^" + Definitions.twodp.format(goodMoveGameSpace[who]));
			}

			StringBuilder sb = new StringBuilder();

			if (allPositive)
				sb.append("The first player held the advantage throughout the game. ");

			if (allNegative)
				sb.append("The first player never had the advantage. ");

			if (increasing)
				sb.append("First player's position continued to improve throughout the game. ");

			if (decreasing)
				sb.append("First player's position continued to deteriorate throughout the game. ");

			// Integer arithmetic truncates: 3 lead changes over 40 turns gives 300 / 40 = 7%.
			sb.append("The lead changed on ").append(100 * leadChanges / game.historyCount()).append("%").append(" of the game turns. ");

			sb.append("Ai Ai found ").append(criticalMoves).append(" critical turn").append(criticalMoves == 1 ? "" : "s").
			append(" (turns with only one good option).");

			// Trims to the positions at which a recorded move was applied. Only the outer array is
			// copied, so the per-turn rows are shared with allScores.
			File rangeHistogram = saveRangeHistogram(Arrays.copyOf(allScores, game.historyCount()),
													 Arrays.copyOf(nullScores, game.historyCount()));
			config.put(RANGE_HISTOGRAM, rangeHistogram.toString());

			File trajectoryHistogram = saveTrajectoryHistogram(playerColours, owner,
											Arrays.copyOf(bestScores, game.historyCount()),
											Arrays.copyOf(nullScores, game.historyCount()));
			config.put(TRAJECTORY_HISTOGRAM, trajectoryHistogram.toString());

			config.put(TRAJECTORY_CLASSIFICATION, sb.toString());

			// Percentage of measured turns that were hot.
			config.put(HOTNESS, Definitions.twodp.format(100.0 * hotness / (hotness + coldness)));
			config.put(SUCCESS, Boolean.TRUE);
			listener.endWork("TemperatureInfo completed successfully.");
		}
		catch (Exception e)
		{
			// SUCCESS is written only at the end of the try block, so after a failure the report
			// methods skip this statistic.
			listener.endWork("TemperatureInfo failed.");
			e.printStackTrace();

		}
	}

	/**
	 * Searches a copy of the game after a null move, the given move, or no move at all,
	 * and returns the value of the best move found with respect to the current owner
	 * @param search The search to use
	 * @param game The current game state
	 * @param move The move index, NULL_SEARCH for a null move, or TOP_SEARCH for no move
	 * @return the search results
	 * @throws Exception If the search fails
	 */
	private final SearchResults searchVal(Search search, Game game, int move) throws Exception
	{
		// A deep copy keeps the replayed game unchanged whichever move is tried.
		Game copy = game.deepCopy();

		if (move != TOP_SEARCH)
		{
			if (move == NULL_SEARCH)
				copy.nullMove();
			else
				copy.applyNthAction(move);
		}

		// A terminal copy is scored straight from mcScore for the player to move in the original
		// position and reported as solved at depth 0.
		if (copy.isTerminal())
			return new SearchResults(copy.mcScore(game.getOwner()), true, 0, NULL_SEARCH);

		// The search is read through rootNode after the call, so the same Search object must not
		// be used by two calls at once.
		String best = search.search(null, copy, null);
		int action = DomainUtils.actionIndex(copy, best);
		Node bestNode = search.rootNode().nthChild(action);
		double value = 0;

		// A proven result takes priority over the mean value estimate.
		if (bestNode instanceof SolvingNode && ((SolvingNode)bestNode).isKnown())
		{
			return new SearchResults(((SolvingNode)bestNode).knownScore(game.getOwner()),
									 true, ((SolvingNode)bestNode).depth(), action);
		}

		// A mean value stored for the other player is negated so the result is always from the
		// original mover's point of view.
		value = bestNode.scoreOwner() == game.getOwner() ?
				bestNode.meanValue() :
					-bestNode.meanValue();

		return new SearchResults(value, false, 0, action);
	}

	/**
	 * Creates the trajectory image
	 * @param imgWidth
	 * @param imgHeight
	 * @param playerColours
	 * @param owner
	 * @param best
	 * @param nullValues
	 * @return the image
	 */
	private static BufferedImage trajectoryHistogram(int imgWidth,int imgHeight,
		Color [] playerColours, int [] owner, double [] best, double [] nullValues)
	{
		// Margin is 1% of the width. Column width uses integer division, so the image is narrowed
		// to fit whole columns. For 1000 pixels and 45 turns: margin 10, columns 21, image width
		// 965.
		final int margin = imgWidth / 100;
		final int length = best.length;
		final int colWidth  =  (imgWidth - margin - margin) / length;
		final int width = colWidth * length;

		final int height = imgHeight  - margin - margin;

		BufferedImage image = new BufferedImage(width + margin + margin, imgHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D)image.createGraphics();

		g.setColor(Colours.SILVER.getColour());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());

		// The "-1" and "+1" labels sit in the left margin at the bottom and top of the value
		// range.
		BufferedImage bottom = ImageProcessing.trim(
			FontUtilities.createTextImage("-1", 0.7, Color.BLACK, 2*margin, 2*margin));

		BufferedImage top = ImageProcessing.trim(
			FontUtilities.createTextImage("+1", 0.7, Color.BLACK, 2*margin, 2*margin));

		g.drawImage(bottom, 0, imgHeight-margin-bottom.getHeight() / 2, null);
		g.drawImage(top,    0, margin-top.getHeight() / 2, null);

		// Midline
		g.setStroke(new BasicStroke(4));
		g.setColor(Colours.GRAPHITE.getColour());
		// The midline is drawn at half the plot height, which is where a value of 0 falls.
		g.drawLine(margin, imgHeight - margin - height / 2,
				   margin + colWidth * best.length, imgHeight - margin - height / 2);

		for (int midx = 0; midx < best.length; midx++)
		{
			int x1 = margin + colWidth * midx, x2 = margin + colWidth * (midx+1) - 1;

			// Maps a value in -1..1 to 0..1, so bars grow up from the bottom margin. A value of 0
			// fills half the height.
			double normalised = (best[midx] + 1) / 2;
			int columnHt = (int) (height * normalised);
			int y1 = imgHeight - margin;

			g.setColor(playerColours[owner[midx]]);
			// The width x2 - x1 is colWidth - 1, leaving a 1-pixel gap between columns. Each bar
			// takes the colour of the player who moved.
			g.fillRect(x1, y1 - columnHt, x2 - x1, columnHt);
		}

		// Orange line of null-move values through the column centres, starting at the left edge
		// and ending at the right edge at the first and last values.
		Path2D outline = new Path2D.Double();

		outline.moveTo(margin, imgHeight - margin - height *
				  (nullValues[0] + 1) / 2);

		for (int midx = 0; midx < length; midx++)
		{
			int x = margin + colWidth * midx + colWidth / 2;
			double normalised = (nullValues[midx] + 1) / 2;
			double y2 = imgHeight - margin - height * normalised;
			outline.lineTo(x, y2);
		}

		outline.lineTo(margin + colWidth * best.length, 	imgHeight - margin - height *
			  (nullValues[nullValues.length-1] + 1) / 2);

		g.setColor(Colours.ORANGE.getColour());
		g.draw(outline);
		g.dispose();
		return image;
	}

	/**
	 * Draws one column per turn and one cell per action. Each column is sorted ascending, so the
	 * worst action sits at the bottom. Cell colour is the action's score minus the null-move
	 * score, mapped into 0..1 for heatColour.
	 */
	private BufferedImage allMovesHistogram(int w, int h, double[][] allScores, double [] nullScores)
	{
		final int m = w / 100;
		final int length = nullScores.length;

		// The floor of 1 keeps columns visible even when there are more turns than pixels.
		final int colWidth = Math.max(1, ( w - m - m   ) / length);

		final int width = colWidth * length;

		// Rows are sized by the busiest turn; it starts at 1 so that the height division is never
		// by zero.
		int maxMoves = 1;
		for (double [] moveScores : allScores)
			maxMoves = Math.max(maxMoves,  moveScores.length);

		final int colHeight = Math.max(1, ( h - m - m  ) / maxMoves);
		final int height = colHeight * maxMoves;

		BufferedImage image = new BufferedImage(width + m + m, height + m + m, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D)image.createGraphics();

		g.setColor(Colours.SILVER.getColour());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());

		for (int midx = 0; midx < nullScores.length; midx++)
		{
			// Sorts in place, which also reorders the caller's rows because they are shared.
			Arrays.sort(allScores[midx]);

			int x1 = m + colWidth * midx;

			for (int aidx = 0; aidx < allScores[midx].length; aidx++)
			{
				int y1 = image.getHeight() - m - (aidx + 1) * colHeight;

				double delta = allScores[midx][aidx] - nullScores[midx];
				// Maps a delta in -2..2 to 0..1: a delta of 0 gives 0.5, -2 gives 0 and 2 gives 1.
				float normalised = (float) ((delta + 2)/4);
				g.setColor(heatColour(normalised));
				g.fillRect(x1, y1, colWidth, colHeight);
			}
		}

		g.dispose();
		return image;
	}

	/**
	 * Creates the position heatmap image and saves it to disk
	 * @param allMoves
	 * @param nullValues
	 * @return a file reference to the file saved to disk
	 * @throws IOException
	 */
	private File saveRangeHistogram(double [] [] allMoves, double [] nullValues) throws IOException
	{
		// Images go next to this statistic's report file, and the folder is created first if it is
		// missing. The file name depends only on the domain name, so later runs for the same
		// domain write to the same path.
		BufferedImage bi = allMovesHistogram(parent.histogramWidth, parent.histogramHeight, allMoves,
				nullValues);

		File folder = reportFile.getParentFile();

		if (!folder.exists())
			folder.mkdirs();

		File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + "_temperature_ranges.png");

		ImageIO.write(bi, "png", imgFile);
		return imgFile;
	}

	/**
	 * Creates the trajectory image and saves it to disk
	 * @param playerColours
	 * @param owner
	 * @param best
	 * @param nullValues
	 * @return a file reference to the file saved to disk
	 * @throws IOException
	 */
	private File saveTrajectoryHistogram(Color[] playerColours, int [] owner, double [] best,
			double [] nullValues) throws IOException
	{

		// Same folder and naming scheme as the range image, with a different suffix.
		BufferedImage bi = trajectoryHistogram(parent.histogramWidth, parent.histogramHeight,
				playerColours, owner, best, nullValues);

		File folder = reportFile.getParentFile();

		if (!folder.exists())
			folder.mkdirs();

		File imgFile = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + "_trajectory.png");

		ImageIO.write(bi, "png", imgFile);
		return imgFile;
	}

	/**
	 * @see aiai.analysis.statistics.report.BaseGameStat#params()
	 */
	@Override
	public Map<String, Object> params()
	{
		// Defaults: 0.1 seconds per short search and an effective-move threshold of 0.1.
		Map<String, Object> params = new HashMap< >();

		params.put(T_SEARCH_TIME, 0.1);
		params.put(T_COUNT_MOVES_WITHIN, 0.1);
		return params;
	}

	/**
	 * @see aiai.analysis.statistics.report.BaseGameStat#setParams(java.util.Map)
	 */
	@Override
	public void setParams(Map<String, Object> params)
	{
		// Copies only the two inputs into config; a key absent from params is stored as null.
		config.put(T_SEARCH_TIME, params.get(T_SEARCH_TIME));
		config.put(T_COUNT_MOVES_WITHIN, params.get(T_COUNT_MOVES_WITHIN));
	}

	/**
	 * The anchors match the heading ids written by paragraph: the class's simple name plus a
	 * suffix.
	 */
	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		if (!JSONUtilities.findBoolean(config, SUCCESS, false))
			return;

		if (config.containsKey(TRAJECTORY_HISTOGRAM))
			sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_trajectory\">Trajectory</a></li>\n");

		if (config.containsKey(RANGE_HISTOGRAM))
			sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_range\">Position Heatmap</a></li>\n");

		sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_effective\">Good/Effective moves</a></li>\n");
		sb.append("<li><a href=\"#" + getClass().getSimpleName() + "_quality\">Quality Measures</a></li>\n");
	}

	/**
	 * @see aiai.analysis.statistics.report.BaseGameStat#paragraph(java.lang.StringBuilder)
	 */
	@Override
	public void paragraph(StringBuilder report)
	{
		// Image paths are made relative to the parent report's folder so the img tags resolve from
		// the HTML file.
		if (!JSONUtilities.findBoolean(config, SUCCESS, false))
			return;

		if (config.containsKey(TRAJECTORY_HISTOGRAM))
		{
			report.append("<div class=\"section\">\n");
			Path pathBase = Paths.get(parent.reportFile.getParent());
			Path pathAbsolute = Paths.get(config.get(TRAJECTORY_HISTOGRAM).toString());
			Path pathRelative = pathBase.relativize(pathAbsolute);

			report.append("<h2 id=\"" + getClass().getSimpleName() + "_trajectory\">Trajectory</h2>\n");
			report.append("<img src=\"" + pathRelative.toString() + "\">");
			report.append("<p>This chart shows the best move value with respect to the active player; " +
					  	  "the orange line represents the value of doing nothing (null move).</p>\n");
			report.append("<p>").append(config.get(TRAJECTORY_CLASSIFICATION)).append("</p>\n");
			report.append("</div>");
		}

		if (config.containsKey(RANGE_HISTOGRAM))
		{
			report.append("<div class=\"section\">\n");
			Path pathBase = Paths.get(parent.reportFile.getParent());
			Path pathAbsolute = Paths.get(config.get(RANGE_HISTOGRAM).toString());
			Path pathRelative = pathBase.relativize(pathAbsolute);

			report.append("<h2 id=\"" + getClass().getSimpleName() + "_range\">Position Heatmap</h2>\n");
			report.append("<img src=\"" + pathRelative.toString() + "\">\n");
			report.append("<p>This chart shows the relative temperature " +
					  "of all moves each turn. Colour range: black (worst), red, orange(even), yellow, white(best).</p>\n");
			report.append("</div>\n");
		}

		report.append("<div class=\"section\">\n");
		report.append("<h2 id=\"" + getClass().getSimpleName() + "_effective\">Good/Effective moves</h2>\n");

		report.append("<table class=\"compact_report\">\n");

		int numPlayers = dw.domain().numAgents();
		report.append("<tr><th>Measure</th><th>All players</th>");
		for (int who = 1; who <= numPlayers; who++)
			report.append("<th>Player ").append(who).append("</th>");
		report.append("</tr>\n");

		report.append("<tr><td>Mean % of effective moves</td><td>").append(config.get(EFFECTIVE_MOVE_PCT)).append("</td>");
		for (int who = 1; who <= numPlayers; who++)
			report.append("<td>").append(config.get(EFFECTIVE_MOVE_PCT + "/" + who)).append("</td>");
		report.append("</tr>\n");

		report.append("<tr><td>Mean no. of effective moves</td><td>").append(config.get(EFFECTIVE_MOVE_MEAN)).append("</td>");
		for (int who = 1; who <= numPlayers; who++)
			report.append("<td>").append(config.get(EFFECTIVE_MOVE_MEAN + "/" + who)).append("</td>");
		report.append("</tr>\n");

		report.append("<tr><td>Effective game space</td><td>").append(config.get(EFFECTIVE_MOVE_GAME_SPACE)).append("</td>");
		for (int who = 1; who <= numPlayers; who++)
			report.append("<td>").append(config.get(EFFECTIVE_MOVE_GAME_SPACE + "/" + who)).append("</td>");
		report.append("</tr>\n");

		report.append("<tr><td>Mean % of good moves</td><td>").append(config.get(GOOD_MOVE_PCT)).append("</td>");
		for (int who = 1; who <= numPlayers; who++)
			report.append("<td>").append(config.get(GOOD_MOVE_PCT + "/" + who)).append("</td>");
		report.append("</tr>\n");

		report.append("<tr><td>Mean no. of good moves</td><td>").append(config.get(GOOD_MOVE_MEAN)).append("</td>");
		for (int who = 1; who <= numPlayers; who++)
			report.append("<td>").append(config.get(GOOD_MOVE_MEAN + "/" + who)).append("</td>");
		report.append("</tr>\n");

		report.append("<tr><td>Good move game space</td><td>").append(config.get(GOOD_MOVE_GAME_SPACE)).append("</td>");
		for (int who = 1; who <= numPlayers; who++)
			report.append("<td>").append(config.get(GOOD_MOVE_GAME_SPACE + "/" + who)).append("</td>");
		report.append("</tr>\n");

		report.append("</table>\n");

		// Reads the threshold back from config, so it must still be there after setParams.
		double movesWithin = ((Number) config.get(T_COUNT_MOVES_WITHIN)).doubleValue();
		report.append("<p class=\"footnote\">These figures were calculated over a single game.</p>\n");
		report.append("<p class=\"footnote\">An <em>effective move</em> is one with score ").
			append(movesWithin).append(" of the best move (including the best move). -1 (loss) <= score <= 1 (win)</p>\n");
		report.append("<p class=\"footnote\">A <em>good move</em> has a score > 0." +
				" Note that when there are no good moves, an multiplier of 1 is used for the game space calculation.</p>\n");
		report.append("</div>\n");

		report.append("<div class=\"section\">\n");
		report.append("<h2 id=\"" + getClass().getSimpleName() + "_quality\">Quality Measures</h2>\n");

		report.append("<table class=\"compact_report\">\n");
		report.append("<tr><th>Measure</th><th>Value</th><th>Description</th></tr>\n");
		report.append("<tr><td>Hot turns</td><td>").append(config.get(HOTNESS)).append("%</td>").
			append("<td>A hot turn is one where making a move is better than doing nothing.</td></tr>\n");
		report.append("<tr><td>Momentum</td><td>").append(config.get(MOMENTUM)).append("%</td>").
			append("<td>% of turns where a player improved their score.</td></tr>\n");
		report.append("<tr><td>Correction</td><td>").append(config.get(CORRECTION)).append("%</td>").
			append("<td>% of turns where the score headed back towards equality.</td></tr>\n");
		report.append("<tr><td>Depth</td><td>").append(config.get(DEPTH)).append("%</td>").
			append("<td>Difference in evaluation between a short and long search.</td></tr>\n");
		report.append("<tr><td>Drama</td><td>").append(config.get(DRAMA)).append("%</td>").
			append("<td>How much the winner was behind before their final victory.</td></tr>\n");
		report.append("<tr><td>Foulup Factor</td><td>").append(config.get(BURIED_MOVES)).append("%</td>").
			append("<td>Moves that looked better than the best move after a short search.</td></tr>\n");
		report.append("<tr><td>Surprising turns</td><td>").append(config.get(SURPRISING_MOVES)).append("%</td>").
			append("<td>Turns that looked bad after a short search, but good after a long one.</td></tr>\n");
		report.append("<tr><td>Last lead change</td><td>").append(config.get(LAST_LEAD_CHANGE)).append("%</td>").
			append("<td>Distance through game when the lead changed for the last time.</td></tr>\n");
		report.append("<tr><td>Decisiveness</td><td>").append(config.get(DECISIVENESS)).append("%</td>").
			append("<td>Distance from the result being known to the end of the game.</td></tr>\n");


		report.append("</table>\n");
		report.append("<p class=\"footnote\">These figures were calculated over a single representative* game, " +
				  	  "and based on the measures of quality described in \"Automatic Generation and Evaluation of Recombination Games\" " +
				  	  "(Cameron Browne, 2007). (* Representative, in the sense that it is close to the mean game length.)</p>\n");
		report.append("</div>\n");
	}

	/**
	 * @see aiai.analysis.statistics.report.BaseGameStat#updateRequired()
	 */
	@Override
	protected boolean updateRequired()
	{
		// Always reports that an update is required.
		return true;
	}

	/**
	 * @see aiai.analysis.statistics.report.BaseGameStat#results()
	 */
	@Override
	protected List<String> results()
	{
		// Returns one result, the hot-turn percentage, matching the single header below. Both
		// lists are empty when the run did not succeed.
		List<String> results = new ArrayList< >();

		if (!JSONUtilities.findBoolean(config, SUCCESS, false))
			return results;

		results.add(config.get(HOTNESS).toString());
		return results;
	}

	/**
	 * @see aiai.analysis.statistics.report.BaseGameStat#headers()
	 */
	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList< >();

		if (!JSONUtilities.findBoolean(config, SUCCESS, false))
			return headers;

		headers.add("Hot position %");
		return headers;
	}

	/**
	 * @see aiai.analysis.statistics.report.BaseGameStat#isGameConsumer()
	 */
	@Override
	public boolean isGameConsumer()
	{
		return true;
	}
}
