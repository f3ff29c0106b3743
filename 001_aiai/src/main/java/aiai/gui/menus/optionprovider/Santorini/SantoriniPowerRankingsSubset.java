/*
 * Ranks a chosen subset of Santorini powers against each other with alpha-beta search. The
 * parameter map merges the search defaults, one round and the helper's power selection entries,
 * and is shown in a parameter dialog. After that, a background worker runs the subset ranking with
 * that map and shows the result text.
 */
package aiai.gui.menus.optionprovider.Santorini;

import aiai.analysis.game.santorini.SantoriniHelper;
import aiai.analysis.game.santorini.SantoriniRankings;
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

public class SantoriniPowerRankingsSubset extends CommonOptionProvider
{
	private static final long serialVersionUID = 6522293594614433649L;

	public SantoriniPowerRankingsSubset()
	{
		super("Santorini Power Rankings (Subset)...", null, "Santorini Power Rankings (Subset)...", -1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		final Search s = new AlphaBeta();
		Map<String, Object> defaults = s.defaults();
		defaults.put("NumberOfRounds", 1);
		// putAll runs last, so a selection entry whose key matches a search default replaces that
		// default.
		defaults.putAll(SantoriniHelper.powerSelectionMap());

		GenericMglEditorDialog settings = new GenericMglEditorDialog("Santorini Power Ranking Parameters", defaults);
		settings.setVisible(true);

		// Cancelling returns before any worker is created.
		if (settings.isCancelled) return;

		Workers.BackgroundWorker worker = Workers.getWorker("Santorini power rankings");
		worker.setBackgroundAction(new Workers.BackgroundAction()
		{
			@Override
			public String doAction(PropertyChangeListener listener)
			{
				String result = "";

				try
				{
					// Progress goes through a listener wrapping the worker; an exception is
					// printed and leaves the result empty.
					result = SantoriniRankings.subset(new SwingWorkerListener(worker), s, defaults);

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
