package search.node;

import aiai.core.domain.Domain;

/**
 * A node that can hold a proven (known) result. Flag 2 marks solved, flag 4 fully explored.
 */
public interface SolvingNode extends Node {

	/**
	 * These flags are separate bits, so a node can be both solved and fully explored (6).
	 */
	int SOLVED = 2;
	int FULLY_EXPLORED = 4;

	/**
	 * The flag bits and this state are set through the methods below.
	 */
	boolean isKnown();

	/**
	 * Marks the node known from the terminal domain's result.
	 */
	void setKnown(Domain domain);

	boolean calcFullySolved();

	/**
	 * Merges a child's proven result into this node.
	 */
	void propagateKnown(SolvingNode node, int depth);

	void updateDepth(SolvingNode node, int depth);

	int depth();

	void setDepth(int depth);

	boolean ownerWins();

	boolean ownerLoses();

	/**
	 * 1 known win, -1 known loss, 0 draw or unknown.
	 */
	int knownScore(int player);

	/**
	 * Bit mask of winners (1 << player).
	 */
	int winners();

	void setFlag(int flag);

	void clearFlag(int flag);

	boolean testFlag(int flag);

	float variance();

	void init(int visits, int value);
}
