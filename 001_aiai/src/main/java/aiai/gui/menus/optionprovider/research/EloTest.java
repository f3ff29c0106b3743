/*
 * Runs an Elo rating test on a named background worker. The background action asks for pool size
 * and plays per entry through an editable parameter dialog, runs Elo.test with a listener tied to
 * the worker, writes the result to analysis/temp/eloTest.html under the application location and
 * opens that file with the desktop browser. Cancelling returns before anything is written, and
 * exceptions are printed while the action still returns an empty string.
 */
package aiai.gui.menus.optionprovider.research;

import aiai.analysis.statistics.Elo;
import aiai.core.utility.FileUtils;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EloTest extends CommonOptionProvider
{
	/**
	 * Serves as the menu label and as the name used to look up the worker.
	 */
	private static final String ACTION_NAME = "ELO Test";
	private static final long serialVersionUID = -9069938303047306570L;
	/**
	 * PLAYS and POOL_SIZE are the keys of the parameter map that the dialog edits and that is read
	 * back afterwards.
	 */
	private static final String PLAYS = "Plays/entry";
	private static final String POOL_SIZE = "Pool Size";

	public EloTest()
	{
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Workers.BackgroundWorker worker = Workers.getWorker(ACTION_NAME);
			worker.setBackgroundAction(new Workers.BackgroundAction() {
				@Override
				public String doAction(PropertyChangeListener listener)
				{
					String result = "";
					try
					{
						// Both settings start at 1000.
						Map<String,Object> params = new HashMap<>();
						params.put(POOL_SIZE, 1000);
						params.put(PLAYS, 1000);
						GenericMglEditorDialog settings = new GenericMglEditorDialog("Parameters", params);
						settings.setVisible(true);
						if (settings.isCancelled) return "";
						// Values are read from the same map after the dialog closes and cast to
						// Number, so any numeric type is accepted and intValue truncates it.
						int poolSize = ((Number)params.get(POOL_SIZE)).intValue();
						int plays = ((Number)params.get(PLAYS)).intValue();
						String stats = Elo.test(new SwingWorkerListener(worker), poolSize, plays);
						List<String> list = new ArrayList<>();
						list.add(stats);
						String baseFolder = FileUtils.getAppLocation();
						File base = new File(baseFolder);
					    File folder = new File(base, "analysis/temp/");
					    // mkdirs also creates missing parent folders.
					    if (!folder.exists()) folder.mkdirs();
					    File reportFile = new File(folder, "eloTest.html");
						// Files.write writes each list element as one line, so the file holds the
						// stats text followed by a line separator.
						Files.write(reportFile.toPath(), list);
						Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
						}
						catch (Exception e) { e.printStackTrace(); }
						return "";
					}
				});
				// Starting the worker is what runs the background action set above.
				worker.execute();
		    } catch (Exception e1) {e1.printStackTrace();}
		}
	
}
