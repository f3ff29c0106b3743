/*
 * Replays each logged game from its seed and records, at every move, how many legal actions there
 * were and which player was to move. From these it derives the mean and maximum branching, moves
 * per turn and game length. Per-move means also feed a saved chart. All figures are stored in
 * config for paragraph and results to read.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.utility.json.JSONParserException;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.WorkerListener;

/**
 * Legal actions per move (branching factor), moves per turn (a turn is a run of moves by one
 * player) and game length, over the logged games or the current game.
 */
public final class ActionsPerTurnInfo extends BaseGameStat
{
	static final String RECORD_COUNT = "recordCount";
	static final String MEAN_BRANCHING = "meanBranching";
	static final String MAX_BRANCHING = "maxBranching";
	static final String MEAN_LENGTH = "meanGameLength";
	static final String MEAN_MOVES_PER_TURN = "meanMovesPerTurn";
	static final String MAX_MOVES_PER_TURN = "maxMovesPerTurn";
	private static final String HISTOGRAM = "histogram";
	private static final String TITLE = "Actions Per Turn";

	public ActionsPerTurnInfo(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	@Override
	protected void doCalculations(WorkerListener listener)
	{
		List<Map<Fields, Object>> games = games();
		listener.startWork(games.size());
		// decisions counts every move made, and sumActions adds the legal action count at each of
		// those moves.
		long decisions = 0, sumActions = 0, sumLength = 0, turns = 0;
		int maxActions = 0, maxRun = 0;
		List<long[]> byPly = new ArrayList<>();
		int progress = 0;
		for (Map<Fields, Object> game : games)
		{
			int[] moves = (int[]) game.get(Fields.Moves);
			Domain dom = dw.newInstance(((Number) game.get(Fields.Seed)).longValue());
			// run is the length of the current turn; lastOwner starts at -1 so the first move's
			// owner counts as a change.
			int run = 0, lastOwner = -1;
			for (int ply = 0; ply < moves.length; ply++)
			{
				// The action count is read before the move is applied, so it is the branching
				// faced by that move.
				int n = dom.numActions();
				decisions++;
				sumActions += n;
				maxActions = Math.max(maxActions, n);
				// byPly grows as longer games appear. Each entry holds the sum of action counts
				// and the number of games that reached that move.
				if (byPly.size() <= ply)
					byPly.add(new long[2]);
				byPly.get(ply)[0] += n;
				byPly.get(ply)[1]++;
				// A change of owner starts a new turn: owners A, A, B, A give 3 turns with a
				// longest run of 2.
				if (dom.getOwner() != lastOwner)
				{
					turns++;
					run = 0;
					lastOwner = dom.getOwner();
				}
				maxRun = Math.max(maxRun, ++run);
				dom.applyNthAction(moves[ply]);
			}
			sumLength += moves.length;
			listener.reportProgress(++progress);
		}
		config.put(RECORD_COUNT, (long) games.size());
		// Each mean is guarded so that no games, or no moves, store 0.0 instead of dividing by
		// zero.
		config.put(MEAN_BRANCHING, decisions == 0 ? 0.0 : (double) sumActions / decisions);
		config.put(MAX_BRANCHING, (long) maxActions);
		config.put(MEAN_LENGTH, games.isEmpty() ? 0.0 : (double) sumLength / games.size());
		// For example, 40 moves spread over 25 turns gives 1.60 moves per turn.
		config.put(MEAN_MOVES_PER_TURN, turns == 0 ? 0.0 : (double) decisions / turns);
		config.put(MAX_MOVES_PER_TURN, (long) maxRun);
		double[] means = new double[byPly.size()];
		for (int i = 0; i < means.length; i++)
			means[i] = (double) byPly.get(i)[0] / byPly.get(i)[1];
		// The chart is drawn only when at least one move was logged; if saving fails, the error is
		// printed and the section shows no image.
		if (means.length > 0) try
		{
			config.put(HISTOGRAM, saveChart("actions_per_turn", means, Color.BLUE).toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		listener.endWork("Actions per turn complete.");
	}

	@Override
	public void paragraph(StringBuilder report)
	{
		// Before any calculation has run, the section is left out.
		if (!config.containsKey(MEAN_BRANCHING))
			return;
		report.append("<div class=\"section\">\n");
		heading(report, TITLE);
		if (config.containsKey(HISTOGRAM))
			report.append("<img src=\"").append(relativeFilename(config.get(HISTOGRAM).toString())).append("\">\n");
		report.append("<table class = \"compact_report\">\n");
		row(report, "Mean actions/move", Definitions.twodp.format(((Number) config.get(MEAN_BRANCHING)).doubleValue()), "Mean number of legal actions when a move is made (branching factor)");
		row(report, "Max actions/move", config.get(MAX_BRANCHING), "Most legal actions seen in one position");
		row(report, "Mean moves/turn", Definitions.twodp.format(((Number) config.get(MEAN_MOVES_PER_TURN)).doubleValue()), "A turn is a run of consecutive moves by the same player");
		row(report, "Max moves/turn", config.get(MAX_MOVES_PER_TURN), "Longest run of consecutive moves by one player");
		row(report, "Mean game length", Definitions.twodp.format(((Number) config.get(MEAN_LENGTH)).doubleValue()), "Moves per game");
		row(report, "Samples", config.get(RECORD_COUNT), "Games analysed");
		report.append("</table>\n");
		report.append("<p class=\"footnote\">The chart shows the mean number of legal actions at each move of the game.</p>\n");
		report.append("</div>\n\n");
	}

	/**
	 * Writes one three-cell row: the title, the value as given, and a footnote.
	 */
	static void row(StringBuilder report, String title, Object value, String footnote)
	{
		report.append("<tr><th>").append(title).append("</th><td>").append(value).append("</td><td class=\"footnote\">").append(footnote).append("</td></tr>\n");
	}

	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		tocEntry(sb, TITLE);
	}

	@Override
	protected boolean updateRequired()
	{
		return logUpdateRequired(RECORD_COUNT);
	}

	@Override
	protected List<String> results()
	{
		List<String> results = new ArrayList<>();
		// The two results must stay in the same order as headers.
		results.add(Definitions.twodp.format(((Number) config.get(MEAN_BRANCHING)).doubleValue()));
		results.add(Definitions.twodp.format(((Number) config.get(MEAN_MOVES_PER_TURN)).doubleValue()));
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<>();
		headers.add("Mean actions/move");
		headers.add("Mean moves/turn");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return true;
	}
}
