/*
 * An Action that recomputes its own enabled state and icon when updateState is called.
 */
package gui.game;

import javax.swing.Action;

public interface Changeable extends Action
  {
	
	public void updateState();

  }
