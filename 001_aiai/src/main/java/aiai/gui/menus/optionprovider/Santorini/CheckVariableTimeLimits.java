/*
 * Runs a Santorini timing test from a game-developer menu option. On a background worker it shows
 * a dialog seeded with a reference time, a variable start and next value and a game count, then
 * passes those four values to the turn-wise test and shows its text report. Unlike the ranking
 * options, the parameter dialog is opened inside the background action rather than before the
 * worker starts.
 */
package aiai.gui.menus.optionprovider.Santorini;

import aiai.analysis.game.santorini.SantoriniTurnwiseTest;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

public class CheckVariableTimeLimits extends CommonOptionProvider
{
	private static final long serialVersionUID = -439073204525799919L;

	private static final String ACTION_NAME = "Santorini Variable Thinking Time...";

	/**
	 * These constants are the keys of the parameter map and are also used to read the values back
	 * after the dialog, so both sides stay in step.
	 */
	private static final String NUM_GAMES = "#Games";
	private static final String VARIABLE_NEXT = "Variable/next=";
	private static final String VARIABLE_START = "Variable/start=";
	private static final String REF_T = "Ref/t=";

	public CheckVariableTimeLimits()
	{
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Workers.BackgroundWorker worker = Workers.getWorker(ACTION_NAME);
		worker.setBackgroundAction(new Workers.BackgroundAction()
		{
			@Override
			public String doAction(PropertyChangeListener listener)
			{
				String result = "";

				try
				{
					Map<String,Object> map = new HashMap<String,Object>();
					// Defaults are 0.5 reference, 0.6 start, 0.3 next and 1000 games, boxed as
					// Double and Integer to match the casts below; a value of another type under a
					// key would throw ClassCastException, which is caught and printed.
					map.put(REF_T, 0.5d);
					map.put(VARIABLE_START, 0.6d);
					map.put(VARIABLE_NEXT, 0.3d);
					map.put(NUM_GAMES, 1000);

					GenericMglEditorDialog settings = new GenericMglEditorDialog("Santorini Variable Time Test", map);
					settings.setVisible(true);

					// Cancelling returns the empty string, the same value a failed run returns.
					if (settings.isCancelled) return "";

					result = SantoriniTurnwiseTest.test(
							new SwingWorkerListener(worker),
							(Integer)map.get(NUM_GAMES), (Double)map.get(REF_T), (Double)map.get(VARIABLE_START), (Double)map.get(VARIABLE_NEXT));

					JDialog dlg = new ScrollingTextDialogue("Santorini Variable Time Test results", result);
					dlg.setVisible(true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return result;
			}
		});
		worker.execute();
	}
}
