package aiai.core.domain.nn.model;

/**
 * Describes the tensor shapes a network must accept and emit for a game.
 */
public interface DomainModel {

	/** 
	 * Get the input depth of the neural net (the number of layers, equivalent 
	 * to the number of 2D feature planes).
	 */
	public int modelPlaneCount();

	/** 
	 * Get the 2D feature plane width.
	 */
	public int modelPlaneWidth();

	/** 
	 * Get the 2D feature plane height.
	 */
	public int modelPlaneHeight();

	/**
	 * Get the number of output (policy) layers for this model.
	 */
	public int modelLabelCount();	
}
