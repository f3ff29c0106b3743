package aiai.analysis;

import aiai.analysis.utility.NodeUtilities;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;

import search.Search;
import search.node.DisplayNode;

/**
 * Notes for reviewing a game: each move is judged against the best move found by a search of the
 * position before it (weak) and the expected reply from a search after it (strong).
 */
public final class Annotate
{
	/** A move this much below the best (on the search's value scale) is a blunder. */
	private static final double BLUNDER = 0.5, MISTAKE = 0.2, INACCURACY = 0.05;

	/**
	 * Static methods only.
	 */
	private Annotate()
	{
	}

	/** @return the best (by value, then known results) of the root's children, or null */
	static DisplayNode best(Search s)
	{
		DisplayNode best = null;
		// With no root or no children, this returns null.
		DisplayNode[] children = s.rootNode() == null ? null : s.rootNode().children();
		if (children != null)
			for (DisplayNode c : children)
				if (c != null && (best == null || NodeUtilities.aGtB(c, best)))
					best = c;
		return best;
	}

	private static DisplayNode child(Search s, int n)
	{
		// A negative index means the move was not found. Null here makes judge report "not
		// searched".
		return n < 0 || s.rootNode() == null ? null : s.rootNode().nthChild(n);
	}

	/** @return the note for the start position: who moves and the suggested move */
	public static String first(Domain dom, Search searchedOnDom)
	{
		DisplayNode best = best(searchedOnDom);
		String note = dom.getPlayerName(dom.getOwner()) + " to move.";
		if (best != null)
			note += " Suggested: " + dom.actionDescription(best.n()) + " (" + best.conciseDescription(dom.getOwner()) + ").";
		return note;
	}

	/** @return the note for a move that ends the game */
	public static String last(Domain dom, Search weak, String move)
	{
		int mover = dom.getOwner();
		Domain after = dom.deepCopy();
		DomainUtils.applyAction(after, move);
		// The sign of the mover's score after the move decides wins, loses or draws.
		int score = after.mcScore(mover);
		return judge(dom, weak, move) + " Game over: " + dom.getPlayerName(mover) + (score > 0 ? " wins." : score < 0 ? " loses." : " draws.");
	}

	/** @return the note for a move, with the reply expected by the search after it */
	public static String annotate(Domain dom, Search weak, Search strong, String move)
	{
		String note = judge(dom, weak, move);
		DisplayNode reply = best(strong);
		if (reply != null)
		{
			Domain after = dom.deepCopy();
			DomainUtils.applyAction(after, move);
			note += " Expected reply: " + after.actionDescription(reply.n()) + " (" + reply.conciseDescription(after.getOwner()) + ").";
		}
		return note;
	}

	/** Labels the move: forced, best, or how far below the best it is. */
	private static String judge(Domain dom, Search weak, String move)
	{
		// A single legal move is "forced" without consulting the search.
		if (dom.numActions() == 1)
			return move + ": forced.";
		int mover = dom.getOwner();
		DisplayNode best = best(weak);
		DisplayNode played = child(weak, DomainUtils.actionIndex(dom, move));
		if (best == null || played == null)
			return move + ": not searched.";
		// The same child index means the played move was the one rated best.
		if (best.n() == played.n())
			return move + ": best move (" + played.conciseDescription(mover) + ").";
		String label;
		// A forced win outranks any value gap, so this check comes before the thresholds.
		if (NodeUtilities.isKnownResult(best, best.scoreOwner(), 1) && !NodeUtilities.isKnownResult(played, played.scoreOwner(), 1))
			// an unsolved move may still win: only a move known not to win misses the win
			label = NodeUtilities.isKnown(played) ? "blunder (misses a forced win)" : "dubious (a forced win was available)";
		else
		{
			// For example, best 0.60 and played 0.30 give a gap of 0.30. That is at least MISTAKE
			// but below BLUNDER, so "mistake".
			double gap = best.meanValue() - played.meanValue();
			label = gap >= BLUNDER ? "blunder" : gap >= MISTAKE ? "mistake" : gap >= INACCURACY ? "inaccuracy" : "good";
		}
		return move + ": " + label + " (" + played.conciseDescription(mover) + "). Best was " + dom.actionDescription(best.n()) + " ("
				+ best.conciseDescription(mover) + ").";
	}
}
