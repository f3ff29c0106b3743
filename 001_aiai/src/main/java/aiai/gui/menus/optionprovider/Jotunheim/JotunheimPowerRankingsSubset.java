/*
 * Adds a game-developer menu option that runs a Jotunheim power ranking with alpha-beta search.
 * The parameter map starts from the search defaults, gains one round and the helper's power
 * selection entries, and is shown in a parameter dialog. After that, a background worker passes
 * the same map and search object to the subset ranking and shows the returned text in a scrolling
 * dialog.
 */
package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.analysis.game.jotunheim.JotunheimHelper;
import aiai.analysis.game.jotunheim.JotunheimRankings;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JDialog;

import search.AlphaBeta;
import search.Search;

public class JotunheimPowerRankingsSubset extends CommonOptionProvider
{
	private static final long serialVersionUID = -5327644638539730327L;

	private static final String ACTION_NAME = "Jotunheim Power Rankings (Subset) ...";

	public JotunheimPowerRankingsSubset()
	{
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Search s = new AlphaBeta();
		Map<String, Object> defaults = s.defaults();
		defaults.put("NumberOfRounds", 1);
		// putAll runs last, so a selection entry whose key matches a search default replaces that
		// default.
		defaults.putAll(JotunheimHelper.powerSelectionMap());

		GenericMglEditorDialog settings = new GenericMglEditorDialog("Jotunheim Power Ranking Parameters", defaults);
		settings.setVisible(true);

		// A cancelled dialog returns here, so no worker is created.
		if (settings.isCancelled) return;

		Workers.BackgroundWorker worker = Workers.getWorker("Jotunheim power rankings");
		worker.setBackgroundAction(new Workers.BackgroundAction()
		{
			@Override
			public String doAction(PropertyChangeListener listener)
			{
				String result = "";

				try
				{
					// The listener wraps the worker so the ranking can report progress through it;
					// an exception is only printed, leaving the result empty and skipping the
					// dialog.
					result = JotunheimRankings.subset(new SwingWorkerListener(worker), s, defaults);

					JDialog d = new ScrollingTextDialogue("Comparison results", result);
					d.setVisible(true);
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
