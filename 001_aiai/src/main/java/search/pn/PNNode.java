package search.pn;

import aiai.core.domain.Domain;

import search.node.Node;

public abstract class PNNode implements Node {
	final PNNode parent;
	final int actionIdx;
	final int depth;
	PNNode[] children;
	final int scoreOwner;
	final double[] scores;
	boolean isSolved;
	int proof;
	int disproof;

	public PNNode(PNNode parent, int scoreOwner, int numPlayers, int actionIdx, int depth) {
		this.parent = parent;
		this.scoreOwner = scoreOwner;
		scores = new double[numPlayers + 1];
		isSolved = false;
		this.actionIdx = actionIdx;
		this.depth = depth;
	}

	public void evaluate(Domain domain) {
		if (domain.isTerminal()) {
			isSolved = true;
			// Scores start from agent 1, so slot 0 stays 0.0.
			for (int who = 1; who <= domain.numAgents(); who++) {
				scores[who] = domain.mcScore(who);
			}
		}
	}

	abstract public void recalibrate();

	abstract public PNNode bestChild();

	public void initialise() {
		if (isSolved) {
			// If the expanded node is a win, the proof number is 0 and the
			// disproof number is infinite. If the expanded node is a loss,
			// the proof number is infinite and the disproof number is 0.
			if (scores[scoreOwner] == 1.0) {
				proof = 0;
				disproof = Integer.MAX_VALUE;
			} else {
				proof = Integer.MAX_VALUE;
				disproof = 0;
			}
		} else {
			// If the expanded node is unknown, both proof number and disproof
			// number are 1.
			proof = 1;
			disproof = 1;
		}
	}

	public void setProofAndDisproofNumbers() {
		// Leaf nodes take initial values; expanded nodes are derived from their children.
		if (isExpanded())
			recalibrate();
		else
			initialise();
	}

	public boolean isExpanded() {
		// An empty children array counts as unexpanded, so a node with no actions keeps its leaf
		// numbers.
		return (children != null && children.length > 0);
	}

	@Override
	public PNNode parent() {
		return parent;
	}

	/*
	 * Expand a non-expanded node by creating a child for every action: an OR node
	 * when the player to move is the search owner, otherwise an AND node.
	 */
	abstract public void expand(Domain domain, int searchOwner);

	@Override
	public void addChild(Node child) {
		throw new UnsupportedOperationException("Used by proof number search only");
	}

	@Override
	public void addResult(Domain domain) {
		throw new UnsupportedOperationException("Used by proof number search only");
	}

	@Override
	public boolean allVisited() {
		return isExpanded();
	}

	@Override
	public int newChildIndex() {
		throw new UnsupportedOperationException("Used by proof number search only");
	}

	@Override
	public int expectedChildren() {
		throw new UnsupportedOperationException("Used by proof number search only");
	}

	@Override
	public int numActions() {
		return children == null ? 0 : children.length;
	}

	@Override
	public Node nthChild(int n) {
		// Can return null for children skipped after an early stop in expand.
		return children[n];
	}

	@Override
	public Node[] children() {
		return children;
	}

	@Override
	public PNNode dparent() {
		return parent;
	}

	@Override
	public float meanValue() {
		// Proved nodes report 1, disproved -1, undecided 0.
		if (proof == 0)
			return 1.0f;
		if (disproof == 0)
			return -1.0f;
		return 0.0f;
	}

	@Override
	public int visits() {
		// Hacked value for display - might be doable as ln(min(proof,disproof))
		return 1;
	}

	@Override
	public int n() {
		// The node's action index within its parent's actions, -1 for the root.
		return actionIdx;
	}

	@Override
	public int scoreOwner() {
		return scoreOwner;
	}

	@Override
	public String valueDescription() {
		if (proof == 0) {
			return "Win";
		}
		if (disproof == 0) {
			return "Loss";
		}
		return "Unknown (p=" + proof + ", d=" + disproof + ")";
	}

	@Override
	public String conciseDescription(int player) {
		if (player == scoreOwner) {
			return valueDescription();
		}
		// TODO - we could see if we can prove the player will not win
		return "Unknown";
	}

	@Override
	public String description(Domain dom, String label) {
		StringBuilder description = new StringBuilder();
		try {
			description.append((dom.historyCount() + 1)).append(". ");
			description.append(label).append(" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		description.append(valueDescription());
		return description.toString();
	}

}
