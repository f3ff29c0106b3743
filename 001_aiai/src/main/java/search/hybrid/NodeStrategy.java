package search.hybrid;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.utility.FastMaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.book.Book;
import search.node.Node;
import search.node.SolvingNode;
import search.util.NodeHelper;

/**
 * The ways Hybrid can pick its move from the results of its searches (index 0 GUCT, index 1
 * alpha-beta, present for heuristic domains only). Hybrid tries them in its own order; RANDOM
 * always applies.
 */
public enum NodeStrategy {
	/** Only one legal move. */
	ONLY_MOVE {
		@Override
		public boolean doesStrategyApply(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			// Needs no search result at all.
			return copy.numActions() == 1;
		}

		@Override
		public int bestMoveIndex(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			return 0;
		}
	},
	/** Alpha-beta proved a win. */
	SOLVED_AB_WIN {
		@Override
		public boolean doesStrategyApply(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			final Node n = chosenNode(copy, searches, results, AB);
			// instanceof is false for a null node, so a missing choice never applies.
			return n instanceof SolvingNode && ((SolvingNode) n).isKnown() && ((SolvingNode) n).ownerWins();
		}
	},
	/** GUCT proved the position (win, draw or loss) and plays by its proof. */
	SOLVED_GUCT {
		@Override
		public boolean doesStrategyApply(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			final Node root = searches[GUCT_IDX].rootNode();
			// Tests the GUCT root, not a chosen child.
			return moveIndex(copy, results, GUCT_IDX) >= 0 && root instanceof SolvingNode && ((SolvingNode) root).isKnown();
		}

		@Override
		int searchIndex() {
			return GUCT_IDX;
		}
	},
	/** Alpha-beta proved a loss: it plays the longest resistance. */
	SOLVED_AB_LOSS {
		@Override
		public boolean doesStrategyApply(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			final Node n = chosenNode(copy, searches, results, AB);
			return n instanceof SolvingNode && ((SolvingNode) n).isKnown() && ((SolvingNode) n).ownerLoses();
		}
	},
	/** The endgame book knows the position. */
	ENDGAME {
		@Override
		public boolean doesStrategyApply(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			// endgameMove must be a legal action index; -1 means the book has none.
			return endings != null && endgameMove >= 0 && endgameMove < copy.numActions();
		}

		@Override
		public Map<String, Object> stats(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			return endings.stats(copy, endgameMove);
		}

		@Override
		public int bestMoveIndex(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			return endgameMove;
		}
	},
	/** The alpha-beta move. */
	AB {
		@Override
		public boolean doesStrategyApply(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			// The size test must come first: alpha-beta runs only for heuristic domains, and
			// without it there is no result to read.
			return results.size() > AB_IDX && searches[AB_IDX].isSearchValid() && moveIndex(copy, results, AB_IDX) >= 0;
		}
	},
	/** The GUCT move. */
	GUCT {
		@Override
		public boolean doesStrategyApply(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			return searches[GUCT_IDX].isSearchValid() && moveIndex(copy, results, GUCT_IDX) >= 0;
		}

		@Override
		int searchIndex() {
			return GUCT_IDX;
		}
	},
	/** Any legal move, when nothing else applies. */
	RANDOM {
		@Override
		public boolean doesStrategyApply(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			return true;
		}

		@Override
		public Map<String, Object> stats(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			final Map<String, Object> stats = new HashMap<>();
			final int idx = bestMoveIndex(copy, searches, results, endings, endgameMove);
			NodeHelper.randomActionChoice(stats, copy, idx, copy.actionDescription(idx));
			return stats;
		}

		@Override
		public int bestMoveIndex(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
			// Uniform over the legal actions; zero actions makes nextInt throw.
			return ThreadLocalRandom.current().nextInt(copy.numActions());
		}
	};

	/**
	 * Positions in both searches and results.
	 */
	static final int GUCT_IDX = 0, AB_IDX = 1;

	/**
	 * Index of the search whose result this strategy plays (alpha-beta unless overridden).
	 */
	int searchIndex() {
		return AB_IDX;
	}

	public abstract boolean doesStrategyApply(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove);

	public Map<String, Object> stats(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
		// Stats come from the search that actually ran.
		return searches[ranIndex(results)].stats();
	}

	public int bestMoveIndex(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
		return moveIndex(copy, results, searchIndex());
	}

	public Node getRoot(Domain copy, Search[] searches, List<Future<String>> results, Book endings, int endgameMove) {
		return searches[ranIndex(results)].rootNode();
	}

	/**
	 * This strategy's search, or GUCT when that search did not run (non-heuristic domains).
	 */
	private int ranIndex(final List<Future<String>> results) {
		// Falls back to GUCT when results has no entry at this strategy's index.
		return searchIndex() < results.size() ? searchIndex() : GUCT_IDX;
	}

	/**
	 * The action index of a search's result, or -1 if it has none (not run, failed, or no match).
	 */
	static int moveIndex(final Domain copy, final List<Future<String>> results, final int idx) {
		if (idx >= results.size()) {
			return -1;
		}
		try {
			// Blocks until that search finishes; a failed or interrupted search gives -1.
			final String move = results.get(idx).get();
			// Maps the move text back to an index in copy.
			return move == null ? -1 : DomainUtils.actionIndex(copy, move);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The root child that a search chose, or null.
	 */
	static Node chosenNode(final Domain copy, final Search[] searches, final List<Future<String>> results, final NodeStrategy s) {
		final int idx = s.searchIndex();
		final int mv = moveIndex(copy, results, idx);
		// There is no root when the search gave no move; nthChild may still return null.
		final Node root = mv < 0 ? null : searches[idx].rootNode();
		return root == null ? null : root.nthChild(mv);
	}
}
