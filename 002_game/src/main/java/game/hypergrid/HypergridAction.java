package game.hypergrid;

/**
 * A Hypergrid action in internal (true) cells, with the stack level it acts on.
 */
public interface HypergridAction
{
	/**
	 * For an addition this is the cell the piece goes onto.
	 */
	int trueFrom();

	int trueTo();

	/** The stack level acted on, -1 for none. */
	int level();
}
