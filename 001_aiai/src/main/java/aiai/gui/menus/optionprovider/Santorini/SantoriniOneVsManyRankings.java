/*
 * Ranks one chosen Santorini power against the others with alpha-beta search. The user first picks
 * a power from the two-player list. A parameter map built from the search defaults, that power, 10
 * rounds and a "TESTING" power filter is then shown in a dialog. A background worker hands the map
 * and search to the one-against-all ranking and shows the result text.
 */
package aiai.gui.menus.optionprovider.Santorini;

import aiai.analysis.game.santorini.SantoriniHelper;
import aiai.analysis.game.santorini.SantoriniRankings;
import aiai.core.swing.StandardDialogs;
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

public class SantoriniOneVsManyRankings extends CommonOptionProvider
{
	private static final long serialVersionUID = -1133443552142232760L;

	public SantoriniOneVsManyRankings()
	{
		super("Santorini 1 vs All ...", null, "Santorini 1 vs All ...", -1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Declared final so the anonymous background action can capture it.
		final Search s = new AlphaBeta();
		String power = StandardDialogs.selectString(null, "Select power", SantoriniHelper.powerList(2, true, "") );

		Map<String, Object> defaults = s.defaults();
		defaults.put("power", power);
		defaults.put("NumberOfRounds", 10);
		defaults.put("powerFilter", "TESTING");

		GenericMglEditorDialog settings = new GenericMglEditorDialog("Santorini Ranking Parameters", defaults);
		settings.setVisible(true);

		// Cancelling the parameter dialog returns before any worker is created.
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
					result = SantoriniRankings.allVsOneAis(new SwingWorkerListener(worker), s, defaults);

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
