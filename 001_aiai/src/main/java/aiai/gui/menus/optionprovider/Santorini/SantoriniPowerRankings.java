/*
 * Runs an all-against-all Santorini power ranking with alpha-beta search for game developers. The
 * parameter map is the search defaults plus one round and an empty power filter. After the
 * parameter dialog, a background worker passes that map and the search to the ranking routine and
 * shows the returned text in a scrolling dialog; any exception is printed instead.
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
import java.util.Map;

import javax.swing.JDialog;

import search.AlphaBeta;
import search.Search;

public class SantoriniPowerRankings extends CommonOptionProvider
{
	private static final long serialVersionUID = 5751421312271471783L;

	public SantoriniPowerRankings()
	{
		super(
				"Santorini Power Rankings (All)...",
				null,
				"Santorini Power Rankings",
				-1,
				null,
				OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Declared final so the background action can capture it; the same instance is used for
		// the whole ranking run.
		final Search s = new AlphaBeta();
		Map<String, Object> defaults = s.defaults();
		defaults.put("NumberOfRounds", 1);
		defaults.put("powerFilter", "");

		GenericMglEditorDialog settings = new GenericMglEditorDialog("Santorini Power Parameters", defaults);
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
					result = SantoriniRankings.allPlayAllAis(new SwingWorkerListener(worker), s, defaults);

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
