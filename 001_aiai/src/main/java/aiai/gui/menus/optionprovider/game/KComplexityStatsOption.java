/*
 * Runs a complexity computation on a background worker, writes the text it returns as an HTML file
 * under the application folder, and opens that file in the desktop browser. The constructor only
 * registers the menu label, with game-developer access, and all the work happens when the action
 * fires. Any failure inside the worker is printed, and the worker still returns the computed text,
 * which stays empty if the computation itself threw.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.statistics.ComplexityStats;
import aiai.core.utility.FileUtils;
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
import java.util.List;

/**
 * See {@link ComplexityStats}
 */
public class KComplexityStatsOption extends CommonOptionProvider {
	private static final long serialVersionUID = -345507865493668386L;
	private static final String ACTION_NAME = "Kolmogorov Complexity (ish)...";
	public KComplexityStatsOption() {
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			// The worker is final so that the anonymous action can pass this same instance to the
			// computation through a SwingWorkerListener.
			final Workers.BackgroundWorker worker = Workers.getWorker("Complexity");
			worker.setBackgroundAction(new Workers.BackgroundAction() {
				public String doAction(PropertyChangeListener listener) {
					String result = "";
					try {
						result = ComplexityStats.kolmogorovComplexityAll(new SwingWorkerListener(worker));
						String baseFolder = FileUtils.getAppLocation();
						File base = new File(baseFolder);
						File folder = new File(base, "analysis/temp/");
						if (!folder.exists()) {
							folder.mkdirs();
						}
						// The millisecond timestamp gives each run its own file name, so earlier
						// reports in analysis/temp are kept rather than overwritten.
						File reportFile = new File(folder, "complexity_" + System.currentTimeMillis() + ".html");
						List<String> list = new ArrayList<>();
						list.add(result);
						// Files.write takes a collection of lines, so the single result string is
						// wrapped in a one-element list.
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
