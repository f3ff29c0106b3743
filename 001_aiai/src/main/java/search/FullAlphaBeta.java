/*
 * Chooses a move by iterative deepening. Each depth runs a negamax search from the root,
 * optionally inside an aspiration window, and the principal variation from the last completed
 * depth is the answer and seeds the next depth. Nineteen switches, read from the parameters into
 * the flags map and then into fields, each turn one technique on or off, such as transposition
 * bounds, null move, late move reductions or quiescence. A position table holds bounds plus the
 * best and killer move of each position. A move table, keyed by position-relative move hashes,
 * holds history counts and counter moves. Search stops on reaching the depth limit, on timeout, on
 * a stop request, or on a decided score.
 */
package search;

import aiai.core.Definitions;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import search.ab.TimeoutException;
import search.book.Book;
import search.hash.ABMoveHashEntry;
import search.hash.HashTable;
import search.hash.MTDfHashEntry;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Full-width negamax alpha-beta with iterative deepening, in which every enhancement can be
 * switched on or off (for measuring what each is worth).
 */
@ClassDescription(desc = "Full alpha-beta, every enhancement switchable")
public final class FullAlphaBeta extends MinimaxBase {

	/**
	 * Search bound; terminal scores are INF minus 100000 per ply.
	 */
	private static final int INF = 1073741823;
	/**
	 * Scores beyond ±WIN count as decided. A win found 2 plies deep scores 1073541823, which is
	 * above WIN; at 100 plies the value falls to exactly WIN and no longer counts.
	 */
	private static final int WIN = 1063741823;
	/**
	 * Leaves are evaluated at this ply, so the PV arrays need MAX_PLY + 1 rows.
	 */
	private static final int MAX_PLY = 128;
	/**
	 * Half-width of the aspiration window round the previous score.
	 */
	private static final int WINDOW = 50;
	private static final int MOVE_TABLE_SIZE = 16;

	/**
	 * The switches, in the order of their defaults.
	 */
	private final Map<String, Boolean> flags = new LinkedHashMap<>();
	private boolean useGameOrder, useCountermoves, useQuiescence, failFast, fullOrdering, overkill, useHistory,
			useHistoryOrder, useAllPv, nullMove, useLMR, useScout, useMoveCounters, useIID, prePVpass, useKillers,
			useWindowing, useBounds, useAbsoluteScoreOrdering;
	/**
	 * Default size for the position table, overridden by hashTableSize.
	 */
	private int tableSize = 20;

	private HashTable positionTable;
	private HashTable moveTable;
	private long stopT;
	private int iterationDepth;
	private int[] pv = new int[0];
	/**
	 * Row ply holds the best line from that ply on; it is built by putting the chosen move in
	 * front of row ply + 1.
	 */
	private final int[][] pvTable = new int[MAX_PLY + 1][MAX_PLY + 1];
	private final int[] pvLength = new int[MAX_PLY + 1];

	public FullAlphaBeta() {
		// Every switch defaults to on except overkill and nullMove, which are set off below.
		for (String f : new String[] { "useGameOrder", "useCountermoves", "useQuiescence", "failFast", "fullOrdering",
				"useHistory", "useHistoryOrder", "useAllPv", "useLMR", "useScout", "useMoveCounters", "useIID",
				"prePVpass", "useKillers", "useWindowing", "useBounds", "useAbsoluteScoreOrdering" }) {
			flags.put(f, Boolean.TRUE);
		}
		flags.put("overkill", Boolean.FALSE);
		flags.put("nullMove", Boolean.FALSE);
		readFlags(null);
	}

	@Override
	public void init(final Map<String, Object> params) {
		super.init(params);
		// Reads the switches after super.init. The flags map values are updated in place, so
		// defaults() then reports the chosen settings.
		readFlags(params);
		tableSize = JSONUtilities.findInt(params, "hashTableSize", tableSize);
	}

	private void readFlags(final Map<String, Object> params) {
		for (Map.Entry<String, Boolean> e : flags.entrySet()) {
			e.setValue(JSONUtilities.findBoolean(params, e.getKey(), e.getValue()));
		}
		useGameOrder = flags.get("useGameOrder");
		useCountermoves = flags.get("useCountermoves");
		useQuiescence = flags.get("useQuiescence");
		failFast = flags.get("failFast");
		fullOrdering = flags.get("fullOrdering");
		overkill = flags.get("overkill");
		useHistory = flags.get("useHistory");
		useHistoryOrder = flags.get("useHistoryOrder");
		useAllPv = flags.get("useAllPv");
		nullMove = flags.get("nullMove");
		useLMR = flags.get("useLMR");
		useScout = flags.get("useScout");
		useMoveCounters = flags.get("useMoveCounters");
		useIID = flags.get("useIID");
		prePVpass = flags.get("prePVpass");
		useKillers = flags.get("useKillers");
		useWindowing = flags.get("useWindowing");
		useBounds = flags.get("useBounds");
		useAbsoluteScoreOrdering = flags.get("useAbsoluteScoreOrdering");
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = super.defaults();
		defaults.putAll(flags);
		defaults.put("hashTableSize", tableSize);
		return defaults;
	}

	@Override
	protected void resetSearch(final MinimaxGame domain) {
		// Both tables are rebuilt on each reset and the PV is emptied, so primePV has nothing to
		// store on the first depth.
		rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, domain.numActions());
		activePlayer = domain.getOwner();
		iterations = 0;
		positionTable = new HashTable(MTDfHashEntry.class, tableSize);
		moveTable = new HashTable(ABMoveHashEntry.class, MOVE_TABLE_SIZE);
		pv = new int[0];
		isSearchValid = false;
		domain.prepareForSearch();
	}

	@Override
	protected String continueSearch(final WorkerListener searchListener, final MinimaxGame newDomain, final Book endings)
			throws Exception {
		// The search works on a copy, so the caller's game is not changed.
		final MinimaxGame domain = newDomain.deepCopy();
		listener = searchListener;
		activePlayer = domain.getOwner();
		final long startT = System.currentTimeMillis();
		stopT = startT + (long) (searchMaxSeconds * 1000);
		stats.clear();
		if (listener != null) {
			listener.startWork(1000);
		}
		int score = 0;
		int completed = 0;
		// A maxDepth of 0 or less sets no depth limit; the loop then ends only on time, a stop
		// request or a decided score.
		for (iterationDepth = 1; maxDepth <= 0 || iterationDepth <= maxDepth; iterationDepth++) {
			try {
				if (prePVpass) {
					primePV(domain);
				}
				// The previous depth's score is the centre of the aspiration window; the initial 0
				// goes unused because windowing needs a depth above 1.
				score = rootSearch(domain, score);
				completed = iterationDepth;
				// The PV is copied only after a depth completes, so a depth that times out leaves
				// the PV of the last completed depth.
				pv = Arrays.copyOf(pvTable[0], pvLength[0]);
				((AlphaBetaNode) rootNode).setValue(score, iterationDepth, -INF, INF);
				((AlphaBetaNode) rootNode).setVisits(iterations);
				if (listener != null) {
					listener.reportProgress("depth=" + iterationDepth + ", score=" + score, pv, pv.length);
				}
				// A decided score ends deepening unless overkill is set.
				if (!overkill && (score > WIN || score < -WIN)) {
					break;
				}
			} catch (TimeoutException t) {
				break;
			}
			if (searchMaxSeconds > 0 && System.currentTimeMillis() > stopT) {
				break;
			}
		}
		final double secs = (System.currentTimeMillis() - startT) / 1000.0;
		// If no depth completed with a PV, a random move is returned and the search is marked
		// invalid.
		final Node best = pv.length > 0 ? rootNode.nthChild(pv[0]) : null;
		if (best == null) {
			isSearchValid = false;
			return domain.actionDescription(rand.nextInt(domain.numActions()));
		}
		NodeHelper.fillStats(domain, rootNode, stats, iterations, secs);
		stats.put("SortedNodeList", NodeSorters.abSort(rootNode, best, activePlayer));
		stats.put("Depth", completed);
		stats.put("PV", pv);
		stats.put("searchScore", score);
		isSearchValid = true;
		final String move = domain.actionDescription(best.n());
		if (listener != null) {
			listener.endWork("Selected move " + move + ", depth=" + completed + ", "
					+ Definitions.nodp.format(iterations / Math.max(secs, 0.001)) + "its/s");
		}
		return move;
	}

	/**
	 * One iteration; with windowing, a narrow window round the last score, widened on failure.
	 */
	private int rootSearch(final MinimaxGame domain, final int lastScore) throws Exception {
		// Example: with a last score of 120, the window is (70, 170). A result of 80 lies strictly
		// inside it and is accepted; 70 or below, or 170 or above, means a full-window search
		// follows.
		if (useWindowing && iterationDepth > 1 && lastScore < WIN && lastScore > -WIN) {
			final int v = negamax((AlphaBetaNode) rootNode, domain.deepCopy(), 0, iterationDepth, lastScore - WINDOW,
					lastScore + WINDOW, null, true);
			if (v > lastScore - WINDOW && v < lastScore + WINDOW) {
				return v;
			}
		}
		return negamax((AlphaBetaNode) rootNode, domain.deepCopy(), 0, iterationDepth, -INF, INF, null, true);
	}

	/**
	 * Stores the previous principal variation as the best move of each of its positions.
	 */
	private void primePV(final MinimaxGame domain) {
		// Walks a copy along the last PV and stores each move as the chosen move of its position;
		// it stops at a terminal position or a move number out of range.
		final MinimaxGame d = domain.deepCopy();
		for (int mv : pv) {
			if (d.isTerminal() || mv >= d.numActions()) {
				return;
			}
			((MTDfHashEntry) positionTable.getOrCreate(d.hash())).chosen = mv;
			d.applyNthAction(mv);
		}
	}

	private int child(final MinimaxGame state, final MinimaxGame next, final int ply, final int remaining, final int alpha,
			final int beta, final ABMoveHashEntry mvEntry, final boolean pvNode) throws Exception {
		// the same player moving again keeps the sign
		if (state.getOwner() == next.getOwner()) {
			return negamax(null, next, ply + 1, remaining, alpha, beta, mvEntry, pvNode);
		}
		// For an opponent the value is negated and the window is swapped and negated; for example,
		// (10, 50) becomes (-50, -10).
		return -negamax(null, next, ply + 1, remaining, -beta, -alpha, mvEntry, pvNode);
	}

	private int negamax(final AlphaBetaNode parent, final MinimaxGame state, final int ply, final int remaining, final int minV,
			final int maxV, final ABMoveHashEntry lastMove, final boolean pvNode) throws Exception {
		// This is checked at every node, and the exception unwinds the whole depth to
		// continueSearch.
		if ((searchMaxSeconds > 0 && System.currentTimeMillis() > stopT) || (listener != null && listener.isStopRequested())) {
			throw new TimeoutException();
		}
		// Cleared before any early return, so the parent never copies a stale line.
		pvLength[ply] = 0;
		if (state.isTerminal()) {
			return terminalState(state, ply);
		}
		if (remaining <= 0 || ply >= MAX_PLY) {
			return evaluate(state, ply);
		}
		final MTDfHashEntry entry = (MTDfHashEntry) positionTable.getOrCreate(state.hash());
		// Key example: depth 3 with 2 plies remaining gives 3 * 129 + 2 = 389.
		entry.resetIfSearchDepthChanged(iterationDepth * (MAX_PLY + 1) + remaining);
		int alpha = minV;
		int beta = maxV;
		// Bounds are not used at the root, so the root is always searched and always fills the PV.
		if (useBounds && ply > 0) {
			if (entry.lowerbound >= beta) {
				return entry.lowerbound;
			}
			if (entry.upperbound <= alpha) {
				return entry.upperbound;
			}
			alpha = Math.max(alpha, entry.lowerbound);
			beta = Math.min(beta, entry.upperbound);
		}
		// Null move is tried only away from PV nodes, with at least 3 plies left, and in a stable
		// position. It searches 3 plies shallower with the window (beta - 1, beta), and a result
		// of beta or more cuts this node.
		if (nullMove && ply > 0 && !pvNode && remaining >= 3 && state.isStable()) {
			final MinimaxGame next = state.deepCopy();
			next.nullMove();
			final int v = child(state, next, ply, remaining - 3, beta - 1, beta, null, false);
			pvLength[ply] = 0;
			if (v >= beta) {
				return v;
			}
		}
		final int n = state.numActions();
		// When the position has no stored best move, a search 2 plies shallower finds one. The
		// entry is then reset to this depth's key, because the shallower search stored its results
		// under its own key.
		if (useIID && entry.chosen < 0 && remaining >= 3) {
			negamax(null, state, ply, remaining - 2, alpha, beta, lastMove, pvNode);
			entry.resetIfSearchDepthChanged(iterationDepth * (MAX_PLY + 1) + remaining);
			pvLength[ply] = 0;
		}
		final int[] order = order(state, entry, lastMove, ply, pvNode);
		int v = -INF;
		int a = alpha;
		int searched = 0;
		for (int i = 0; i < order.length && v < beta; i++) {
			final int mv = order[i];
			// Move numbers outside 0..n-1 in the order are skipped.
			if (mv < 0 || mv >= n) {
				continue;
			}
			final long mvHash = state.relativeActionHash(mv);
			final ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(mvHash);
			if (useHistory) {
				// butterflyValue goes up on every search of the move and down on each cutoff,
				// while histValue counts the cutoffs.
				mvEntry.butterflyValue++;
			}
			final MinimaxGame next = state.deepCopy();
			next.applyNthAction(mv);
			// Only the first child of a PV node is itself treated as a PV node.
			final boolean childPv = pvNode && searched == 0;
			final int its = iterations;
			int v1;
			if (searched == 0 || !useScout) {
				// The fifth and later moves at non-PV nodes with at least 3 plies left are
				// searched one ply shallower. A result above alpha triggers a full-depth search.
				final int reduce = useLMR && searched >= 4 && remaining >= 3 && !pvNode ? 1 : 0;
				v1 = child(state, next, ply, remaining - 1 - reduce, a, beta, mvEntry, childPv);
				if (reduce > 0 && v1 > a) {
					v1 = child(state, next, ply, remaining - 1, a, beta, mvEntry, childPv);
				}
			} else {
				final int reduce = useLMR && searched >= 4 && remaining >= 3 && !pvNode ? 1 : 0;
				// Scout test with the null window (a, a + 1). A full-window search follows if the
				// move beats a and stays below beta, or if the test was reduced.
				v1 = child(state, next, ply, remaining - 1 - reduce, a, a + 1, mvEntry, false);
				if (v1 > a && (v1 < beta || reduce > 0)) {
					v1 = child(state, next, ply, remaining - 1, a, beta, mvEntry, false);
				}
			}
			searched++;
			// A parent is passed only at the root, so tree nodes are kept only for the root's
			// children.
			if (parent != null) {
				AlphaBetaNode c = parent.nthChild(mv);
				if (c == null) {
					c = new AlphaBetaNode(state.getOwner(), parent, mv, next.numActions());
					parent.addChild(c);
				}
				c.setValue(v1, iterationDepth, a, beta);
				// Adds the leaf evaluations made under this move to the child's visit count.
				c.setVisits(c.visits() + iterations - its);
			}
			if (v1 > v) {
				v = v1;
				entry.chosen = mv;
				if (v > a) {
					a = v;
					pvTable[ply][0] = mv;
					System.arraycopy(pvTable[ply + 1], 0, pvTable[ply], 1, pvLength[ply + 1]);
					pvLength[ply] = pvLength[ply + 1] + 1;
				}
			}
			if (v >= beta) {
				if (useHistory) {
					mvEntry.histValue++;
					mvEntry.butterflyValue--;
				}
				// On a cutoff, the move becomes this position's killer and the counter move of the
				// previous move.
				entry.lastKiller = mv;
				if (lastMove != null) {
					lastMove.counterMove = mvHash;
				}
			}
		}
		// When no valid move was searched, the position is scored statically.
		if (searched == 0) {
			return evaluate(state, ply);
		}
		return entry.update(v, alpha, beta);
	}

	/**
	 * Move order: stored best move, PV move, killer, counter move, then the rest by history and/or
	 * static score, or in game (or random) order.
	 */
	private int[] order(final MinimaxGame state, final MTDfHashEntry entry, final ABMoveHashEntry lastMove, final int ply,
			final boolean pvNode) {
		final int n = state.numActions();
		// The base order is the game's recommended order, or a random permutation when game order
		// is off.
		final int[] base = useGameOrder ? state.recommendedMoveOrder(activePlayer, iterationDepth, ply, -1)
				: FastMaths.randomPermutation(rand, n);
		final boolean[] used = new boolean[n];
		final int[] result = new int[n];
		int pos = 0;
		// Moves placed first: the stored best move, the PV move at PV nodes, then the killer.
		// Duplicates and out-of-range moves are dropped.
		final int[] first = new int[] { failFast || useCountermoves ? entry.chosen : -1,
				useAllPv && pvNode && ply < pv.length ? pv[ply] : -1, useKillers ? entry.lastKiller : -1 };
		for (int mv : first) {
			if (mv >= 0 && mv < n && !used[mv]) {
				used[mv] = true;
				result[pos++] = mv;
			}
		}
		// Any move whose hash matches the counter move of the previous move comes next.
		if (useMoveCounters && lastMove != null) {
			for (int mv : base) {
				if (mv >= 0 && mv < n && !used[mv] && state.relativeActionHash(mv) == lastMove.counterMove) {
					used[mv] = true;
					result[pos++] = mv;
				}
			}
		}
		// Only the moves from here on are sorted, so the moves placed first stay in front.
		final int start = pos;
		for (int mv : base) {
			if (mv >= 0 && mv < n && !used[mv]) {
				used[mv] = true;
				result[pos++] = mv;
			}
		}
		// Moves missing from the base order are appended, so each of the n moves appears exactly
		// once.
		for (int mv = 0; mv < n; mv++) {
			if (!used[mv]) {
				result[pos++] = mv;
			}
		}
		final long[] keys = new long[n];
		boolean sort = false;
		for (int i = start; i < pos; i++) {
			final int mv = result[i];
			if (useHistoryOrder) {
				final ABMoveHashEntry h = (ABMoveHashEntry) moveTable.getOrCreate(state.relativeActionHash(mv));
				// Example: a move searched 5 times that cut 3 times has histValue 3 and
				// butterflyValue 2, so its gain is 1.
				final int gain = h.histValue - h.butterflyValue;
				// without full ordering only moves that cut more often than not are promoted
				keys[mv] += fullOrdering ? gain : Math.max(0, gain);
				sort = true;
			}
			if (useAbsoluteScoreOrdering) {
				final MinimaxGame d = state.deepCopy();
				d.applyNthAction(mv);
				// The history key is scaled by a million and the child's score is added. For
				// example, a gain of 1 with a static score of 40 gives 1000040; a terminal child
				// with an mcScore of 1 adds INF instead.
				keys[mv] = keys[mv] * 1000000L + (d.isTerminal() ? (long) d.mcScore(state.getOwner()) * INF : staticScore(d, state.getOwner()));
				sort = true;
			}
		}
		if (sort) {
			final Integer[] rest = new Integer[pos - start];
			for (int i = start; i < pos; i++) {
				rest[i - start] = result[i];
			}
			// stable sort, best key first: ties keep the game order
			Arrays.sort(rest, (x, y) -> Long.compare(keys[y], keys[x]));
			for (int i = start; i < pos; i++) {
				result[i] = rest[i - start];
			}
		}
		return result;
	}

	/**
	 * Heuristic score for the given player: own minus others.
	 */
	private static int staticScore(final MinimaxGame state, final int player) {
		final int[] scores = state.calcHeuristics();
		int score = 0;
		for (int p = 1; p < scores.length; p++) {
			// Example: for player 1 with scores [_, 10, 4, 3], the result is 10 - 4 - 3 = 3.
			score += p == player ? scores[p] : -scores[p];
		}
		return score;
	}

	/**
	 * Leaf value for the player to move, after playing out captures (quiescence) when enabled.
	 */
	private int evaluate(final MinimaxGame state, final int ply) {
		// iterations counts leaf and terminal evaluations; it is the figure reported as visits and
		// speed.
		iterations++;
		final int owner = state.getOwner();
		MinimaxGame d = state;
		int dpth = ply;
		// The first recommended move is played repeatedly until the position is stable. Reaching a
		// terminal position on the way returns a decided score at that depth.
		if (useQuiescence && !state.isStable()) {
			d = state.deepCopy();
			while (!d.isStable()) {
				final int[] order = d.recommendedMoveOrder(activePlayer, iterationDepth, dpth, -1);
				if (order == null || order.length == 0) {
					break;
				}
				d.applyNthAction(order[0]);
				dpth++;
				if (d.isTerminal()) {
					return d.mcScore(owner) * (INF - dpth * 100000);
				}
			}
		}
		return staticScore(d, owner);
	}

	/**
	 * Terminal value for the player to move in the state (negamax).
	 */
	@Override
	protected int terminalState(final MinimaxGame state, final int depth) {
		iterations++;
		// Example: an mcScore of 1 at depth 2 gives 1073741823 - 200000 = 1073541823.
		return state.mcScore(state.getOwner()) * (INF - depth * 100000);
	}

	@Override
	public Node rootNode() {
		return rootNode;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.HEURISTIC, SearchTypes.TREE, SearchTypes.EXPERIMENTAL);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Full αβ (");
		// The label shows only the limits that are set; for example, depth 4 with no time limit
		// gives "Full αβ (depth=4)".
		if (maxDepth > 0) {
			sb.append("depth=").append(maxDepth).append(searchMaxSeconds > 0 ? ", " : "");
		}
		if (searchMaxSeconds > 0) {
			sb.append("t=").append(Definitions.twodp.format(searchMaxSeconds)).append("s");
		}
		return sb.append(")").toString();
	}
}
