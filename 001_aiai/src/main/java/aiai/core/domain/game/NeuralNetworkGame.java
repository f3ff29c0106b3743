/*
 * A game that exposes a network model and input layers, and maps between nth actions and network
 * indices so moves can be applied or checked by index.
 */
package aiai.core.domain.game;

import aiai.core.domain.nn.model.DomainModel;

public interface NeuralNetworkGame extends Game {

	@Override
	public NeuralNetworkGame deepCopy();

	public DomainModel getModel();
	
	public int[][][] getLayers();
	
	public int nthActionToNNIndex(int nthAction);
	
	public int nNIndexToNthAction(int nnIndex);

	public boolean applyNNIndex(int nnIndex);
	
	public boolean isLegalNNIndex(int nnIndex);
	
}
