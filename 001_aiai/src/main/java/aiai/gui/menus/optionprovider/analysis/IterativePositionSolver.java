/*
 * Menu option, open only to game-developer access, that opens a fresh iterative solver dialogue
 * each time it is triggered.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.gui.dialogue.IterativeSolverDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class IterativePositionSolver extends CommonOptionProvider
{
	private static final long serialVersionUID = 4431459033966019588L;
	private static final String ACTION_NAME = "Iterative Solver...";	

	/**
	 * Constructor
	 */
	public IterativePositionSolver() 
	{
		super(ACTION_NAME, null, ACTION_NAME, 
				-1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(final ActionEvent e) 
	{
		// A new dialogue is built on every trigger, so no state carries over between uses.
		new IterativeSolverDialogue().setVisible(true);
	}
}
