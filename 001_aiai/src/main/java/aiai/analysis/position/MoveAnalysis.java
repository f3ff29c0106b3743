/*
 * Reports on the current position of the wrapper's domain as HTML. It shows any opening-book and
 * end-game-table move, then a GUCT search's root children with value, visits and solved depth. For
 * heuristic games it adds an alpha-beta search whose principal variation is replayed into move
 * names. Progress runs over three steps.
 */
package aiai.analysis.position;

import aiai.analysis.SearchUtils;
import aiai.analysis.utility.NodeUtilities;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.Search;
import search.WorkerListener;
import search.book.Book;
import search.book.endings.EndGameTable;
import search.book.openings.OpeningTable;
import search.node.DisplayNode;

/**
 * Analyses the current position: the opening and ending books' moves, a GUCT search listing
 * every move with its value, visits and any solved depth, and for heuristic games an alpha-beta
 * search with its principal variation.
 */
public final class MoveAnalysis
{
	private static final double SECS = 3.0;

	private MoveAnalysis()
	{
	}

	public static String test(DomainWrapper dw, WorkerListener listener, OpeningTable openings, EndGameTable endings) throws Exception
	{
		// Searches and the replay of the variation all work on copies, so the wrapper's domain is
		// never changed.
		Domain dom = dw.domain().deepCopy();
		StringBuilder sb = new StringBuilder("<html><body><h2>Analysis of move ").append(dom.historyCount() + 1).append(" in ").append(dom.name()).append("</h2>\n");
		if (dom.isTerminal())
			return sb.append("<p>The game is over.</p></body></html>").toString();
		int owner = dom.getOwner();
		sb.append("<p>").append(dom.getPlayerName(owner)).append(" to move, ").append(dom.numActions()).append(" legal moves.</p>\n");
		listener.startWork(3);
		book(sb, "Opening book", openings, dom);
		book(sb, "End game table", endings, dom);
		listener.reportProgress(1);

		Search guct = SearchUtils.getBestInstance(SECS);
		guct.search(listener, dom.deepCopy(), endings);
		List<DisplayNode> children = new ArrayList<>();
		// rootNode may be null, and the children array may hold null entries, which are skipped.
		DisplayNode[] all = guct.rootNode() == null ? null : guct.rootNode().children();
		if (all != null)
			for (DisplayNode c : all)
				if (c != null)
					children.add(c);
		// reversed applies to the whole comparator, so moves sort by mean value descending, with
		// ties going to more visits.
		children.sort(Comparator.comparingDouble(DisplayNode::meanValue).thenComparingInt(DisplayNode::visits).reversed());
		sb.append("<h3>GUCT (").append(SECS).append("s, ").append(guct.stats().get("Iterations")).append(" iterations)</h3>\n<table border=1>\n");
		sb.append("<tr><th>Move</th><th>Value</th><th>Visits</th><th>Solved depth</th></tr>\n");
		for (DisplayNode c : children)
		{
			int depth = NodeUtilities.getDepth(c);
			// Solved depth is shown only for a known node whose depth information is present.
			sb.append("<tr><td>").append(dom.actionDescription(c.n())).append("</td><td>").append(c.conciseDescription(owner)).append("</td><td>")
					.append(c.visits()).append("</td><td>").append(NodeUtilities.isKnown(c) && depth != NodeUtilities.NO_DEPTH_INFO ? depth : "").append("</td></tr>\n");
		}
		sb.append("</table>\n");
		listener.reportProgress(2);

		if (dom.isHeuristic())
		{
			Search ab = new AlphaBeta();
			Map<String, Object> params = ab.defaults();
			params.put("maxSearchSecs", SECS);
			params.put("quietMode", Boolean.TRUE);
			ab.init(params);
			String move = ab.search(listener, dom.deepCopy(), endings);
			Map<String, Object> stats = ab.stats();
			sb.append("<h3>&alpha;&beta; (").append(SECS).append("s)</h3>\n<p>Best: ").append(move).append(", depth ").append(stats.get("Depth"))
					.append(", score ").append(stats.get("searchScore")).append("</p>\n");
			// The variation is printed only when the stats hold an int array under "PV".
			if (stats.get("PV") instanceof int[] pv)
			{
				Domain line = dom.deepCopy();
				sb.append("<p>Principal variation:");
				// Replay stops at a terminal position or at any index outside 0..numActions-1.
				for (int i = 0; i < pv.length && !line.isTerminal() && pv[i] >= 0 && pv[i] < line.numActions(); i++)
				{
					sb.append(' ').append(line.actionDescription(pv[i]));
					line.applyNthAction(pv[i]);
				}
				sb.append("</p>\n");
			}
		}
		listener.endWork("Position analysis complete.");
		return sb.append("</body></html>").toString();
	}

	private static void book(StringBuilder sb, String name, Book book, Domain dom)
	{
		// A null book adds no line.
		if (book == null)
			return;
		int mv = book.getBestMoveFromPosition(dom);
		// A negative move from the book is reported as "no move".
		sb.append("<p>").append(name).append(": ").append(mv < 0 ? "no move" : dom.actionDescription(mv)).append("</p>\n");
	}
}
