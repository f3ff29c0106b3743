package search.node;

import aiai.core.domain.Domain;

/**
 * Read-only subset of Node designed for Display class
 */
public interface DisplayNode {

	/**
	 * Average result
	 * 
	 * @return
	 */
	public float meanValue();
	
	/**
	 * Number of times evaluated
	 * 
	 * @return
	 */
	public int visits();

	// the index of this node in its parent's action list
	public int n();

	/**
	 * The player whose view the mean value reflects.
	 */
	public int scoreOwner();

	/**
	 * A description of the value of this node. For terminal nodes is win/draw/loss and depth;
	 * otherwise it's the percentage wins. Can also be solved.
	 * 
	 * @return
	 */
	public String valueDescription();

	/**
	 * A short value string, shown from the given player's point of view.
	 */
	public String conciseDescription(int player);

	public String description(Domain dom, String label);

	/**
	 * May return null when the node has no children yet.
	 */
	public DisplayNode nthChild(int nthChild);
	
	public DisplayNode[] children();
	
	public DisplayNode dparent();
}
