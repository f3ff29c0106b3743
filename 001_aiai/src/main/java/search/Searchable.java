package search;

/**
 * The minimum a state must offer to be searched: actions, turns, results and hashes.
 */
public interface Searchable {

	/**
	 * An independent copy; applying actions to it leaves this state unchanged.
	 */
	Searchable deepCopy();

	/**
	 * Counts the actions of this state; action indices passed to applyNthAction run from 0 below
	 * this.
	 */
	int numActions();

	/**
	 * The player to move.
	 */
	int getOwner();

	int numAgents();

	/**
	 * Changes this state in place; take a deepCopy first to keep the original.
	 */
	void applyNthAction(int n);

	boolean isTerminal();

	/**
	 * Result for the player: 1 win, 0 draw (or not over), -1 loss.
	 */
	int mcScore(int player);

	/**
	 * relativeActionHash and lastHashDelta are XOR changes to this value.
	 */
	long hash();

	/**
	 * The hash of the state after action n is hash() ^ relativeActionHash(n).
	 */
	long relativeActionHash(int n);

	/**
	 * The hash change made by the last action applied.
	 */
	long lastHashDelta();

	/**
	 * Make any hidden or random parts of the state concrete.
	 */
	void reify();

	/**
	 * Play the state out (or evaluate it) in place, so that mcScore gives the result.
	 */
	void evaluate();

	boolean isHeuristic();

	void prepareForSearch();

	int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits);
}
