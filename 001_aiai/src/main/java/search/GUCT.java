package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;

import search.book.Book;
import search.hash.HashTable;
import search.hash.UctHashEntry;
import search.node.HashNode;
import search.node.Node;
import search.node.SolvingNode;
import search.util.NodeFeedback;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Graph UCT: a UCT tree whose node statistics live in a transposition table, so that a position
 * reached by different move orders shares its results. It is an MCTS solver: terminal states and
 * positions proven from their children are marked known and searched no further.
 */
@ClassDescription(desc = "Graph UCT with transpositions and MCTS-solver")
public class GUCT extends BaseSearch {

	public enum NodeSelectionMethod {
		UCB, UCB1Tuned
	}

	/**
	 * Shared statistics; a fresh table for every new root.
	 */
	public HashTable table;
	/**
	 * True when the last search proved some positions but not the root.
	 */
	public boolean isPartiallySolved;

	protected HashNode rootNode;
	private int rootMover;
	protected WorkerListener listener;
	private NodeSelectionMethod selectionMethod = NodeSelectionMethod.UCB;
	private int tableBits = 20;
	private boolean useHashing = true;
	private boolean hashing;
	/**
	 * The nodes of the current iteration, root first.
	 */
	private HashNode[] path = new HashNode[64];

	@Override
	public void init(Map<String, Object> params) {
		super.init(params);
		final Map<String, Object> defaults = defaults();
		selectionMethod = NodeSelectionMethod.valueOf(JSONUtilities.findString(params, "nodeSelectionMethod", defaults));
		tableBits = JSONUtilities.findInt(params, "hashTableSize", defaults);
		useHashing = JSONUtilities.findBoolean(params, "useGuctHashing", defaults);
		if (JSONUtilities.findBoolean(params, Hybrid.IS_LOW_MEMORY, false)) {
			// Low-memory mode caps the table at 2^16 entries, whatever hashTableSize asks for.
			tableBits = Math.min(tableBits, 16);
		}
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = super.defaults();
		defaults.put("nodeSelectionMethod", selectionMethod.toString());
		defaults.put("hashTableSize", tableBits);
		defaults.put("useGuctHashing", useHashing);
		return defaults;
	}

	/**
	 * Quiet set-up for analysis with a time limit; GUCT has no depth limit, so searchDepth is unused.
	 */
	public void initForAnalysis(final int searchDepth, final double secs) {
		final Map<String, Object> params = defaults();
		params.put("maxSearchSecs", secs);
		params.put("quietMode", Boolean.TRUE);
		params.put("shortcutMode", Boolean.TRUE);
		init(params);
	}

	@Override
	void resetSearch(final Domain domain) {
		// Hashing needs Zobrist support; otherwise every node gets a private entry and
		// transpositions are not shared.
		hashing = useHashing && domain.supportsZobristHashing();
		// Without hashing, entry() never touches the table, so a 1-bit table is enough. It is
		// still built so that report() works.
		table = new HashTable(UctHashEntry.class, hashing ? tableBits : 1);
		final int mover = rootMover = domain.getOwner();
		// The root is owned by the player who moved into it, so that its known result reads from
		// that side, as every other node does.
		final int agents = domain.numAgents();
		// Players are numbered from 1, so the previous mover wraps: with 2 agents, mover 1 gives 2
		// and mover 2 gives 1. Math.max keeps the owner at least 1 when numAgents is 0.
		final int previous = mover <= 1 ? Math.max(agents, 1) : mover - 1;
		rootNode = new HashNode(previous, null, 0, domain.numActions(), entry(domain));
		isSearchValid = false;
		isPartiallySolved = false;
		domain.prepareForSearch();
	}

	private UctHashEntry entry(final Domain state) {
		if (hashing) {
			return (UctHashEntry) table.getOrCreate(state.hash());
		}
		final UctHashEntry e = new UctHashEntry();
		e.setHash(state.hash());
		return e;
	}

	@Override
	protected String continueSearch(final WorkerListener searchListener, final Domain newDomain, final Book endings)
			throws Exception {
		final Domain domain = newDomain.deepCopy();
		listener = searchListener;
		isSearchValid = true;
		if (domain.numActions() == 1 && allowShortcuts) {
			return singleActionChoice(domain);
		}
		final Node best = buildTree(domain);
		if (best == null) {
			isSearchValid = false;
			throw new UnsupportedOperationException("GUCT did not find any viable moves with " + rootSelectionMode + ".");
		}
		return domain.actionDescription(best.n());
	}

	private Node buildTree(final Domain domain) throws Exception {
		final long start_at = System.currentTimeMillis();
		final long stop_at = start_at + (long) (searchMaxSeconds * 1000.0);
		final NodeFeedback feedback = new NodeFeedback(listener, domain, rootNode, searchMaxIterations, searchMaxSeconds,
				getClass().getSimpleName());
		feedback.notifyStart();
		stats.clear();
		int iterations = 0;

		// A negative iteration or time limit means no limit of that kind. A proven root ends the
		// search at once.
		while ((searchMaxIterations < 0 || iterations < searchMaxIterations)
				&& (searchMaxSeconds < 0 || System.currentTimeMillis() <= stop_at) && !rootNode.isKnown()) {
			final Domain state = domain.deepCopy();
			state.reify();
			int len = 0;
			len = push(len, rootNode);
			HashNode node = rootNode;

			// selection
			while (!node.isKnown() && !state.isTerminal() && node.allVisited()) {
				final HashNode next = select(node);
				// Null only when every child slot is empty; the iteration then scores the current
				// node.
				if (next == null) {
					break;
				}
				state.applyNthAction(next.n());
				node = next;
				len = push(len, node);
			}

			// expansion
			if (!node.isKnown() && !state.isTerminal() && !node.allVisited()) {
				final int idx = node.newChildIndex();
				// A negative index means no child could be added; the node is then scored as a
				// leaf.
				if (idx >= 0) {
					// The owner is read before the move is applied, so the child belongs to the
					// player who moved into it, like the root.
					final int childOwner = state.getOwner();
					applyAction(state, idx);
					final HashNode child = new HashNode(childOwner, node, idx, state.numActions(), entry(state));
					node.addChild(child);
					node = child;
					len = push(len, node);
				}
			}

			// simulation
			final boolean known;
			if (node.isKnown()) {
				known = true;
			} else if (state.isTerminal()) {
				node.setKnown(state);
				known = true;
			} else {
				state.evaluate();
				known = false;
			}

			// back-propagation, proving parents from known children on the way
			for (int i = len - 1; i >= 0; i--) {
				final HashNode n = path[i];
				if (known) {
					// Each node on the path takes the proven result as read from its own owner's
					// side.
					addScore(n, node.knownScore(n.scoreOwner()));
				} else {
					n.addResult(state);
				}
				// A known child can prove its unknown parent. Doing this while unwinding lets a
				// proof climb several levels in one iteration.
				if (i > 0 && n.isKnown() && !path[i - 1].isKnown()) {
					prove(path[i - 1], n);
				}
			}
			iterations++;
			feedback.heartbeat(iterations, start_at);
			// The stop request is checked only after a full back-propagation, so the statistics
			// stay consistent.
			if (listener != null && listener.isStopRequested()) {
				break;
			}
		}

		if (!rootNode.isKnown()) {
			for (HashNode c : rootNode.children()) {
				if (c != null && c.isKnown()) {
					isPartiallySolved = true;
					break;
				}
			}
		}
		final double seconds = (System.currentTimeMillis() - start_at) / 1000.0;
		NodeHelper.fillStats(domain, rootNode, stats, iterations, seconds);
		// A proven root is played by its proof, whatever the selection mode.
		final Node[] options = NodeSorters.sort(rootNode, domain, rootNode.isKnown() ? "score" : rootSelectionMode);
		stats.put("SortedNodeList", options);
		final Node best = options.length == 0 ? null : options[0];
		feedback.notifyEnd(best, iterations, start_at);
		if (!quietMode) {
			System.out.println(table.report());
		}
		return best;
	}

	private int push(final int len, final HashNode node) {
		// The path doubles when full, so tree depth is unbounded: 64, 128, 256 and so on.
		if (len == path.length) {
			path = Arrays.copyOf(path, len * 2);
		}
		path[len] = node;
		return len + 1;
	}

	/**
	 * The parent is known once the player to move there has a winning child, or once every child
	 * is known (then the best of them for that player).
	 */
	private static void prove(final HashNode parent, final HashNode child) {
		// The child's owner is the player to move at the parent, so a winning child is enough to
		// prove the parent.
		if (child.ownerWins()) {
			parent.propagateKnown(child, safeDepth(child));
			return;
		}
		// While some children are still unexpanded, the parent cannot be proven by exhausting
		// them.
		if (parent.getActualChildren() < parent.expectedChildren()) {
			return;
		}
		for (HashNode c : parent.children()) {
			if (c == null || !c.isKnown()) {
				return;
			}
		}
		for (HashNode c : parent.children()) {
			parent.propagateKnown(c, safeDepth(c));
		}
	}

	private static int safeDepth(final SolvingNode n) {
		// Guards the +1 so that a depth of Integer.MAX_VALUE does not overflow to a negative
		// number.
		return n.depth() == Integer.MAX_VALUE ? Integer.MAX_VALUE : n.depth() + 1;
	}

	/**
	 * Adds a result to the node's shared entry, as HashNode.addResult does for a finished domain.
	 */
	private static void addScore(final HashNode n, final int score) {
		final UctHashEntry e = n.entry;
		e.visits++;
		e.score += score;
		e.scoreSq += score * score;
		// A known entry keeps its fixed mean; only the visit and score totals keep growing.
		if (!e.isKnown) {
			e.mean = FastMaths.divideByInt(e.score, e.visits);
			e.meanSq = FastMaths.divideByInt(e.scoreSq, e.visits);
		}
	}

	/**
	 * The child with the best UCB (or UCB1-Tuned) value. A proven win is taken at once; any other
	 * proven child has nothing more to teach, so it is taken only when no unproven one is left, a
	 * proven loss for the player choosing last of all.
	 */
	private HashNode select(final HashNode node) {
		final HashNode[] children = node.children();
		// Math.max keeps log and root finite for an unvisited parent.
		final int parentVisits = Math.max(1, node.visits());
		final float rootLog = FastMaths.intRootLog(parentVisits);
		final double logN = Math.log(parentVisits);
		HashNode best = null;
		float bestValue = Float.NEGATIVE_INFINITY;
		for (HashNode c : children) {
			if (c == null) {
				continue;
			}
			// Math.max avoids dividing by zero for a child with no visits.
			final int visits = Math.max(1, c.visits());
			float value;
			if (c.isKnown()) {
				// A known draw (-MAX/2) ranks below every unproven child but above a proven loss.
				// Because the comparison is strict, the first child wins a tie.
				value = c.ownerWins() ? Float.MAX_VALUE : c.ownerLoses() ? -Float.MAX_VALUE : -Float.MAX_VALUE / 2;
			} else if (selectionMethod == NodeSelectionMethod.UCB1Tuned) {
				// rewards lie in -1..1, so the variance bound is 1 rather than 1/4
				final double v = c.variance() + Math.sqrt(2.0 * logN / visits);
				value = (float) (c.meanValue() + expConst * Math.sqrt(logN / visits * Math.min(1.0, v)));
			} else {
				// The mean plus an exploration bonus that grows with the parent's visits and
				// shrinks with the child's.
				value = c.meanValue() + expConst * rootLog * FastMaths.intRootRecip(visits);
			}
			if (value > bestValue) {
				bestValue = value;
				best = c;
			}
		}
		return best;
	}

	private String singleActionChoice(final Domain domain) {
		if (!quietMode) {
			System.out.println("Move " + domain.historyCount() + ": returning only legal move, " + domain.actionDescription(0));
		}
		final Domain copy = domain.deepCopy();
		final int owner = copy.getOwner();
		copy.applyNthAction(0);
		// The single move still gets a child node, so that the stats and SortedNodeList have an
		// entry.
		rootNode.addChild(new HashNode(owner, rootNode, 0, copy.numActions(), entry(copy)));
		NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
		stats.put("SortedNodeList", rootNode.children());
		return domain.actionDescription(0);
	}

	/**
	 * A proven root is handed out as read from the side of the player to move there (the searching
	 * AI), as Terminator reads it; the search's own root, owned by the previous mover, is unchanged.
	 */
	@Override
	public HashNode rootNode() {
		if (rootNode == null || !rootNode.isKnown()) {
			return rootNode;
		}
		// The copy shares the entry and the children of the search root; only the owner differs.
		final HashNode root = new HashNode(rootMover, null, 0, rootNode.expectedChildren(), rootNode.entry);
		for (HashNode c : rootNode.children()) {
			if (c != null) {
				root.addChild(c);
			}
		}
		return root;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.HASHING, SearchTypes.BASIC);
	}

	@Override
	public boolean isCompatible(final Domain game) {
		// Every domain is accepted; a domain without Zobrist support just runs unhashed.
		return true;
	}

	@Override
	protected String displayName() {
		return "GUCT" + (selectionMethod == NodeSelectionMethod.UCB ? "" : " " + selectionMethod);
	}
}
