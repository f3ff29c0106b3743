/*
 * Asks for a maximum search time, runs a temperature test on the current game in a background
 * worker, writes the HTML it returns to a timestamped file under analysis/temp below the
 * application location, and opens that file in the browser. Cancelling the settings dialog stops
 * before any work is queued.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.statistics.Temperature;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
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

/**
 * See {@link Temperature}
 */
public class TemperatureStats extends CommonOptionProvider {
	private static final String ACTION_NAME = "Temperature...";
	private static final long serialVersionUID = 1648170016545470919L;
	public TemperatureStats() {
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			DomainWrapper dw = Context.getDomainWrapper();
			Map<String,Object> mgl = new HashMap<>();
			// Seeds the editable map so that the dialog opens showing a default of 0.1 seconds.
			mgl.put("maxSearchSecs", 0.1); // short default
			GenericMglEditorDialog settings = new GenericMglEditorDialog("Temperature", mgl);
			settings.setVisible(true);
			if (settings.isCancelled) return;
			final Workers.BackgroundWorker worker = Workers.getWorker("Temperature");
			// Reads the value back from the same map after the dialog closes, passing 0.1 as the
			// default argument. The user's choice reaches the test only through this map, and the
			// value is final so that the anonymous action can capture it.
			final double duration = JSONUtilities.findDouble(mgl, "maxSearchSecs", 0.1);
			worker.setBackgroundAction(new Workers.BackgroundAction() {
				public String doAction(PropertyChangeListener listener) {
					String result = "";
					try {
						// Runs on the worker thread, using the wrapper read from Context when the
						// action fired.
						result = Temperature.test(dw, new SwingWorkerListener(worker), duration);
						String baseFolder = FileUtils.getAppLocation();
						File base = new File(baseFolder);
						File folder = new File(base, "analysis/temp/");
						if (!folder.exists()) {
							folder.mkdirs();
						}
						// The millisecond timestamp keeps each run in its own file, so earlier
						// reports are not overwritten.
						File reportFile = new File(folder, "temperature_" + System.currentTimeMillis() + ".html");
						List<String> list = new ArrayList<>();
						list.add(result);
						Files.write(reportFile.toPath(), list);
						Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					return result;
				}
			});
			worker.execute();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
