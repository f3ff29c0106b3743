package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

import java.util.Arrays;

/**
 * Alpha-beta node implementation. Children are stored in a fixed-size array
 * indexed by the child's n.
 */
public final class AlphaBetaNode extends CommonNode implements SolvingNode {

	/**
	 * Array of child nodes, indexed by child's n.
	 */
	AlphaBetaNode[] children = null;
	/**
	 * Actual evaluation value for child.
	 */
	public int value;
	/**
	 * Search depth at which last evaluated
	 */
	public int lastSearchDepth;
	/**
	 * Smallest value in range that alpha-beta search found this was correct
	 * value.
	 */
	public int rangeMin;
	/**
	 * Largest value in range that alpha-beta search found this was correct
	 * value.
	 */
	public int rangeMax;

	/**
	 * Evaluation value history, indexed by search depth
	 */
	public int[] valueHistory;
	/**
	 * PV history, indexed by search depth
	 */
	public int[][] pvHistory;

	/**
	 * Meta-data: deepest search depth recorded in the history
	 */
	public int historyDepth;
	/**
	 * Meta-data: number of sign changes between consecutive history values
	 */
	public int numShifts;

	private int visits;

	/**
	 * The mean score of the roll-out that has been used to bias this node. Very
	 * useful diagnostics.
	 */
	public int meanRandomScore;

	/**
	 * Bit flags for this node.
	 */
	private int flags;

	/**
	 * Both history arrays start with room for 16 search depths; setValue and setPV grow them on
	 * demand.
	 */
	public AlphaBetaNode(final int nowner, final Node nparent, final int nn, final int nexpectedChildren) {
		super(nowner, nparent, nn, nexpectedChildren);

		valueHistory = new int[16];
		pvHistory = new int[16][];

	}

	/**
	 * Creates a copy of a node that reflects a transpositional equivalence.
	 * Hence children are shared, the parent is correct for the current
	 * opponence, but results are copied and the owner shift is applied.
	 * 
	 * Unused values from the source are ignored
	 * 
	 * @param that
	 * @param parent
	 * @param index
	 */
	public AlphaBetaNode(final AlphaBetaNode that, final Node parent, final int index) {
		// The copy takes its owner from the new parent, so the owner may differ from the source's;
		// the score fields below are negated when it does.
		super(parent.scoreOwner(), parent, index, that.expectedChildren);

		// The children array and PV history are shared with the source node, so later changes
		// through either node are seen by both.
		actualChildren = that.actualChildren;
		children = that.children;
		pvHistory = that.pvHistory;
		historyDepth = that.historyDepth;
		numShifts = that.numShifts;
		visits = that.visits;
		lastSearchDepth = that.lastSearchDepth;

		// The value history alone is cloned because it may be negated below, and the source's
		// history must stay as it was.
		valueHistory = that.valueHistory.clone();

		// Negation keeps each history value relative to this node's owner when the owner differs
		// from the source's.
		if (parent.scoreOwner() != that.scoreOwner())
			for (int i = 0; i < valueHistory.length; i++)
				valueHistory[i] = -valueHistory[i];

		value = parent.scoreOwner() == that.scoreOwner() ? that.value : -that.value;
		rangeMin = parent.scoreOwner() == that.scoreOwner() ? that.rangeMin : -that.rangeMin;
		rangeMax = parent.scoreOwner() == that.scoreOwner() ? that.rangeMax : -that.rangeMax;

		meanRandomScore = parent.scoreOwner() == that.scoreOwner() ? that.meanRandomScore : -that.meanRandomScore;
	}

	public void setVisits(final int visits) {
		this.visits = visits;
	}

	@Override
	public void addChild(final Node child) {
		// Children with a negative n are ignored, since n is used as the array index.
		// actualChildren is not incremented here.
		if (child == null || child.n() < 0) {
			return;
		}
		if (children == null) {
			// The array is allocated lazily, sized to expectedChildren; a child n of
			// expectedChildren or more throws.
			children = new AlphaBetaNode[expectedChildren];
		}
		children[child.n()] = (AlphaBetaNode) child;
	}

	@Override
	public float meanValue() {
		return meanValue(value);
	}

	/**
	 * Maps a raw score onto about -1..1 on a log scale, keeping the sign. For example, 1000 gives
	 * about 3/9.03 = 0.33, Integer.MAX_VALUE/2 gives 1.0, and both 0 and 1 give 0.
	 */
	public static float meanValue(final int v) {
		double mc = 0.0;
		if (v > 0) {
			mc = Math.log10(v) / Math.log10(Integer.MAX_VALUE / 2);
		} else if (v < 0) {
			mc = -Math.log10(-v) / Math.log10(Integer.MAX_VALUE / 2);
		}
		return (float) mc;
	}

	public int visits() {
		return getVisits();
	}

	@Override
	public void addResult(Domain domain) {
		// This node holds absolute search values, so roll-out results cannot be accumulated.
		throw new UnsupportedOperationException("Absolute values only!");
	}

	@Override
	public int newChildIndex() {
		// -1 tells callers that no child slot is chosen here.
		return -1;
	}

	@Override
	public String valueDescription() {
		StringBuilder description = new StringBuilder();
		// Scores below -1063741823 or above 1063741823 are read as proven losses or wins. The
		// count is the number of history depths, starting from 1, before this value first
		// appeared.
		if (value < -1063741823) {
			description.append("Loss in ");
			int ct = 0;
			for (int h = 1; h <= historyDepth; h++)
				if (value == valueHistory[h])
					break;
				else
					ct++;
			description.append(ct);
		} else if (value > 1063741823) {
			description.append("Win in ");
			int ct = 0;
			for (int h = 1; h <= historyDepth; h++)
				if (value == valueHistory[h])
					break;
				else
					ct++;
			description.append(ct);
		} else {
			double mc = meanValue();
			// Scales meanValue from -1..1 to 0..100%.
			description.append(Definitions.twodp.format(50.0 * (1 + mc))).append('%');
		}
		description.append(" h=[");
		for (int h = 1; h <= historyDepth; h++)
			categorise(description, valueHistory[h]);
		description.append("]");
		return description.toString();
	}

	public String description(final Domain dom, final String label) {
		StringBuilder description = new StringBuilder();
		// A failure in the domain call only drops the numbered prefix; the value text is still
		// produced.
		try {
			description.append(dom.historyCount() + 1).append(". ");
			description.append(label).append(" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (value < -1063741823) {
			description.append("Loss in ");
			int ct = 0;
			for (int h = 1; h <= historyDepth; h++)
				if (value == valueHistory[h])
					break;
				else
					ct++;
			description.append(ct);
		} else if (value > 1063741823) {
			description.append("Win in ");
			int ct = 0;
			for (int h = 1; h <= historyDepth; h++)
				if (value == valueHistory[h])
					break;
				else
					ct++;
			description.append(ct);
		} else {
			double mc = meanValue();
			description.append(Definitions.twodp.format(50.0 * (1 + mc))).append('%');
		}
		return description.toString();
	}

	/**
	 * Writes one history entry: a w or l prefix with a scaled distance for win or loss scores,
	 * otherwise the raw score.
	 */
	private final static void categorise(final StringBuilder sb, final int score) {
		if (score > 1063741823) {
			int val = (1063741823 - score) / 100000;
			sb.append("w").append(val).append(",");
		} else if (score < -1063741823) {
			int val = (score - -1063741823) / 100000;
			sb.append("l").append(val).append(",");
		} else {
			sb.append(score).append(",");
		}
	}

	/**
	 * Sets value and updates the value history.
	 * 
	 * @param v
	 * @param searchDepth
	 *            the search depth at which the value was found
	 * @param rMin
	 * @param rMax
	 */
	public void setValue(final int v, final int searchDepth, final int rMin, final int rMax) {
		this.value = v;
		this.rangeMax = rMax;
		this.rangeMin = rMin;
		this.lastSearchDepth = searchDepth;

		// Grows the history to at least searchDepth + 1, doubling when that is larger, so any
		// non-negative depth can be stored.
		if (valueHistory.length <= searchDepth) {
			valueHistory = Arrays.copyOf(valueHistory, Math.max(valueHistory.length * 2, searchDepth + 1));
		}
		valueHistory[searchDepth] = v;

		// its a shift
		if (searchDepth > 0 && Math.signum(valueHistory[searchDepth]) != Math.signum(valueHistory[searchDepth - 1])) {
			numShifts++;
		}
		// historyDepth never shrinks, even when a shallower depth is stored later.
		this.historyDepth = Math.max(this.historyDepth, searchDepth);
	}

	/**
	 * Sets the PV for this depth in the search tree.
	 * 
	 * @param pv
	 * @param depth
	 *            search depth; offset 0
	 */
	public void setPV(final int[] pv, final int depth) {
		// Grows the PV history the same way as the value history. The PV is cloned, so later
		// changes to the caller's array do not reach it.
		if (pvHistory.length <= depth) {
			pvHistory = Arrays.copyOf(pvHistory, Math.max(pvHistory.length * 2, depth + 1));
		}
		pvHistory[depth] = pv.clone();
	}

	@Override
	public AlphaBetaNode nthChild(final int childIndex) {
		// Returns null before any child is added; once the array exists, an index outside
		// 0..expectedChildren-1 throws.
		return children == null ? null : (AlphaBetaNode) children[childIndex];
	}

	@Override
	public AlphaBetaNode[] children() {
		if (children == null) {
			this.children = new AlphaBetaNode[expectedChildren];
		}
		return children;
	}

	/**
	 * Is the value within the evaluation range of this node?
	 * 
	 * @return
	 */
	public boolean isInRange() {
		// Both bounds are inclusive.
		if (value >= rangeMin && value <= rangeMax) {
			return true;
		}
		return false;
	}

	/**
	 * @return the visits
	 */
	public int getVisits() {
		return visits;
	}

	@Override
	public boolean isKnown() {
		// Known only when the score is past the win or loss threshold; other scores are never
		// treated as solved.
		if (ownerWins() || ownerLoses()) {
			return true;
		}
		return false;
	}

	@Override
	public void setKnown(final Domain domain) {
		throw new UnsupportedOperationException(
				"Can't set solved values directly - can only infer them from the score");

	}

	@Override
	public boolean calcFullySolved() {
		return isKnown();
	}

	@Override
	public void propagateKnown(final SolvingNode node, final int ndepth) {
		throw new UnsupportedOperationException(
				"Can't set solved values directly - can only infer them from the score");
	}

	@Override
	public void updateDepth(final SolvingNode node, final int ndepth) {
	}

	@Override
	public int depth() {
		// The distance is read back from the score. For example, a value of 1073741823 - 300000
		// gives a depth of 3. Non-terminal scores give Integer.MAX_VALUE.
		if (value > 1063741823) {
			return (1073741823 - value) / 100000;
		} else if (value < -1063741823) {
			return (value - -1073741823) / 100000;
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public void setDepth(final int newDepth) {
		throw new UnsupportedOperationException(
				"Can't set solved values directly - can only infer them from the score");
	}

	@Override
	public boolean ownerWins() {
		if (value > 1063741823) {
			return true;
		}
		return false;
	}

	@Override
	public boolean ownerLoses() {
		if (value < -1063741823) {
			return true;
		}
		return false;
	}

	@Override
	public int knownScore(final int player) {
		// Returns 1 for a win, -1 for a loss and -2 when the score is not past either threshold;
		// the result is seen from the given player's side.
		if (player == owner) {
			return ownerWins() ? 1 : ownerLoses() ? -1 : -2;
		} else {
			return ownerLoses() ? 1 : ownerWins() ? -1 : -2;
		}
	}

	@Override
	public int winners() {
		throw new UnsupportedOperationException(
				"Can't set solved values directly - can only infer them from the score");
	}

	@Override
	public void setFlag(final int flag) {
		this.flags |= flag;
	}

	@Override
	public void clearFlag(final int flag) {
		this.flags &= ~flag;
	}

	@Override
	public boolean testFlag(final int flag) {
		if ((flags & flag) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public float variance() {
		return 0.0f;
	}

	@Override
	public void init(final int vsts, final int val) {
		throw new UnsupportedOperationException("UCT nodes only!");
	}
}
