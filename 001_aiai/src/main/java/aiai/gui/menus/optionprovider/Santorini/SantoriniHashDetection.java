/*
 * Menu option for game developers that asks for a number of rounds, defaulting to 1. It then runs
 * hash collision detection across all Santorini powers on a background worker and shows the text
 * result in a scrolling dialog.
 */
package aiai.gui.menus.optionprovider.Santorini;

import aiai.analysis.game.santorini.SantoriniRankings;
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

public class SantoriniHashDetection extends CommonOptionProvider
{
	private static final long serialVersionUID = 1836189617371525237L;

	public SantoriniHashDetection()
	{
		super("Santorini Hash Collisions (All) ...", null, "Santorini Hash Collisions (All) ...", -1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Map<String, Object> defaults = new HashMap<String, Object>();
		defaults.put("NumberOfRounds", 1);

		GenericMglEditorDialog settings = new GenericMglEditorDialog("Choose number of rounds", defaults);
		settings.setVisible(true);

		// Cancelling returns before any worker is created.
		if (settings.isCancelled) return;

		Workers.BackgroundWorker worker = Workers.getWorker("Santorini hash detection");
		worker.setBackgroundAction(new Workers.BackgroundAction()
		{
			@Override
			public String doAction(PropertyChangeListener listener)
			{
				String result = "";

				try
				{
					// Only the rounds map is passed here; no search object is involved, unlike the
					// ranking options.
					result = SantoriniRankings.allPowersHashCollisionDetection(new SwingWorkerListener(worker), defaults);

					JDialog d = new ScrollingTextDialogue("Collision Detection Results", result);
					d.setVisible(true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// A failure in the detection skips the dialog and returns the empty string.
				return result;
			}
		});

		worker.execute();
	}
}
