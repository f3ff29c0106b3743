/*
 * Walks each game from games(), rebuilt from its seed, and at each position before a recorded move
 * asks uniqueSolution whether the player to move has exactly one first move that forces a win
 * within the set depth, with no win in a single ply. Each hit is stored in config with its game
 * and move index, the player, the solution and the move actually played, plus a board image drawn
 * beside the report. wins and uniqueSolution share the nodes and nodeLimit fields, which
 * uniqueSolution resets for each position. Scanning stops at maxPuzzles or on a stop request.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.WorkerListener;

/**
 * Finds puzzles in the logged games: positions where the player to move can force a win within a
 * few moves, but not at once, and only one first move does it.
 */
public final class PuzzleInfo extends BaseGameStat
{
	private static final String DEPTH = "puzzleDepth";
	private static final String MAX_PUZZLES = "maxPuzzles";
	private static final String NODE_LIMIT = "puzzleNodeLimit";
	private static final String PUZZLES = "puzzles";
	private static final String SCANNED = "positionsScanned";
	private static final String TITLE = "Puzzles";

	/**
	 * Fields so the count runs across all the recursive calls made for one position.
	 */
	private long nodes, nodeLimit;

	public PuzzleInfo(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	/**
	 * @return true if player can force a win within depth plies (false when the node budget runs out)
	 */
	private boolean wins(Domain dom, int player, int depth)
	{
		// A terminal position is a win only when mcScore for the player is exactly 1.
		if (dom.isTerminal())
			return dom.mcScore(player) == 1;
		// Running out of depth or nodes counts as no win, so an overrun can only hide a win, never
		// add one.
		if (depth == 0 || ++nodes > nodeLimit)
			return false;
		// At the player's turns one winning move is enough; at the others every move must still
		// win, so the loop stops at the first child that decides.
		boolean mine = dom.getOwner() == player;
		for (int i = 0; i < dom.numActions(); i++)
		{
			Domain child = dom.deepCopy();
			child.applyNthAction(i);
			boolean w = wins(child, player, depth - 1);
			if (mine && w)
				return true;
			if (!mine && !w)
				return false;
		}
		// After the loop: the player found no winning move (false), or every opposing move still
		// loses for the opponent (true).
		return !mine;
	}

	/**
	 * @return the only move that forces a win within depth plies, or -1 if there is none, more
	 * than one, or an immediate win
	 */
	int uniqueSolution(Domain dom, int depth)
	{
		int player = dom.getOwner();
		nodes = 0;
		// A one-ply search finds an immediate win; positions that have one are not puzzles.
		if (dom.isTerminal() || wins(dom, player, 1))
			return -1;
		int solution = -1;
		for (int i = 0; i < dom.numActions(); i++)
		{
			Domain child = dom.deepCopy();
			child.applyNthAction(i);
			// The applied move is the first ply, so depth 3 searches the child two more plies: the
			// reply and the player's winning move.
			if (wins(child, player, depth - 1))
			{
				// A second winning move makes the solution not unique, so the search gives up at
				// once.
				if (solution >= 0)
					return -1;
				solution = i;
			}
		}
		// If the node budget ran out anywhere, wins may have been missed, so the position is
		// discarded.
		return nodes > nodeLimit ? -1 : solution;
	}

	@Override
	protected void doCalculations(WorkerListener listener)
	{
		int depth = JSONUtilities.findInt(config, DEPTH, 3);
		int maxPuzzles = JSONUtilities.findInt(config, MAX_PUZZLES, 10);
		// The budget applies per position, since uniqueSolution resets nodes each time.
		nodeLimit = JSONUtilities.findLong(config, NODE_LIMIT, 200000);
		List<Map<Fields, Object>> games = games();
		listener.startWork(games.size());
		List<Map<String, Object>> puzzles = new ArrayList<>();
		long scanned = 0;
		for (int g = 0; g < games.size() && puzzles.size() < maxPuzzles && !listener.isStopRequested(); g++)
		{
			int[] moves = (int[]) games.get(g).get(Fields.Moves);
			Domain dom = dw.newInstance(((Number) games.get(g).get(Fields.Seed)).longValue());
			for (int ply = 0; ply < moves.length && puzzles.size() < maxPuzzles; ply++)
			{
				scanned++;
				int solution = uniqueSolution(dom, depth);
				if (solution >= 0)
				{
					Map<String, Object> p = new HashMap<>();
					p.put("game", (long) g);
					p.put("move", (long) ply);
					p.put("player", dom.getPlayerName(dom.getOwner()));
					p.put("solution", dom.actionDescription(solution));
					p.put("played", dom.actionDescription(moves[ply]));
					// Images are named by the puzzle's index in this run, so a new calculation
					// writes over earlier images with the same index.
					File img = new File(reportFile.getParentFile(), FileUtils.sanitiseFileName(dw.domain().name()) + "_puzzle_" + puzzles.size() + ".png");
					DomainUtils.drawBoard(img, dom, Math.max(100, parent.imageWidth / 2), Math.max(100, parent.imageHeight / 2));
					p.put("image", img.toString());
					puzzles.add(p);
				}
				// The recorded move is applied only after the test, so each position is checked
				// before the move played from it; the position after the last move is never
				// tested.
				dom.applyNthAction(moves[ply]);
			}
			listener.reportProgress(g + 1);
		}
		config.put(PUZZLES, puzzles);
		config.put(SCANNED, scanned);
		listener.endWork("Puzzle search complete.");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void paragraph(StringBuilder report)
	{
		List<Map<String, Object>> puzzles = (List<Map<String, Object>>) config.get(PUZZLES);
		if (puzzles == null)
			return;
		report.append("<div class=\"section\">\n");
		heading(report, TITLE);
		report.append("<p>").append(puzzles.size()).append(" puzzles found in ").append(config.get(SCANNED)).append(" positions (win within ")
				.append(JSONUtilities.findInt(config, DEPTH, 3)).append(" moves, single solution).</p>\n");
		report.append("<table class = \"compact_report\">\n");
		report.append("<tr><th>Position</th><th>To move</th><th>Solution</th><th>Played in game</th></tr>\n");
		for (Map<String, Object> p : puzzles)
			report.append("<tr><td><img src=\"").append(relativeFilename(p.get("image").toString())).append("\"><br>Game ").append(p.get("game"))
					.append(", move ").append(p.get("move")).append("</td><td>").append(p.get("player")).append("</td><td>").append(p.get("solution"))
					.append("</td><td>").append(p.get("played")).append("</td></tr>\n");
		report.append("</table>\n");
		report.append("</div>\n\n");
	}

	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		if (config.containsKey(PUZZLES))
			tocEntry(sb, TITLE);
	}

	@Override
	public Map<String, Object> params()
	{
		Map<String, Object> params = new HashMap<>();
		params.put(DEPTH, 3);
		params.put(MAX_PUZZLES, 10);
		params.put(NODE_LIMIT, 200000);
		return params;
	}

	@Override
	public void setParams(Map<String, Object> params)
	{
		copyParams(params, DEPTH, MAX_PUZZLES, NODE_LIMIT);
	}

	@Override
	protected boolean updateRequired()
	{
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<String> results()
	{
		List<String> results = new ArrayList<>();
		List<Object> puzzles = (List<Object>) config.get(PUZZLES);
		results.add(puzzles == null ? "" : Integer.toString(puzzles.size()));
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<>();
		headers.add("Puzzles found");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return true;
	}
}
