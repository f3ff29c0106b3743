/*
 * Runs one named report class against the current game. Its parameters are fetched and, when there
 * are any, edited in a dialog; the report is then computed on a background worker and the
 * resulting file opened in the browser. The calls on GameReport run in a fixed order:
 * paramsSingle, setParams, calculateSingle, then reportSingle.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.statistics.report.GameReport;
import aiai.core.domain.DomainWrapper;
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
import java.util.Map;

/**
 * See {@link GameReport}
 */
public class SingleGameReportOption extends CommonOptionProvider {
	private static final long serialVersionUID = 1186028384719508456L;
	/**
	 * The report class name passed to every GameReport call. Unlike the other fields it is
	 * package-private.
	 */
	final String reportClass;
	private final String title;
	private final boolean useHistory;
	public SingleGameReportOption(String reportClass, String title) {
		// The two-argument form sets useHistory to false.
		this(reportClass,title,false);
	}
	public SingleGameReportOption(String reportClass, String title, boolean useHistory) {
		// The title serves as both the action name and the description, and access is limited to
		// GAME_DEV.
		super(title, null, title, -1, null, OptionAccessType.GAME_DEV);
		this.reportClass = reportClass;
		this.title = title;
		this.useHistory = useHistory;
	}
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			DomainWrapper dw = Context.getDomainWrapper();
			final GameReport report = new GameReport(dw);
			Map<String,Object> params = report.paramsSingle(reportClass);
			// An empty parameter map skips the dialog and goes straight to the computation.
			if (!params.isEmpty()) {
				// Show dialog
				System.out.println(JSONUtilities.objectToString(params));
				// The same map object goes to the dialog and then to setParams.
				GenericMglEditorDialog settings = new GenericMglEditorDialog(title, params);
				settings.setVisible(true);
				// Cancelling stops before any work is queued.
				if (settings.isCancelled) return;
			}
			report.setParams(params);
			final Workers.BackgroundWorker worker = Workers.getWorker(title);
			worker.setBackgroundAction(new Workers.BackgroundAction() {
				public String doAction(PropertyChangeListener listener) {
					String result = "";
					try {
						// The report must be calculated before reportSingle is called, and
						// reportSingle returns the file that the browser opens.
						report.calculateSingle(new SwingWorkerListener(worker), reportClass, useHistory);
						File reportFile = report.reportSingle(reportClass);
						Desktop.getDesktop().browse(reportFile.toURI());
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					// The worker always returns an empty string, so the output reaches the user
					// only through the file.
					return "";
				}
			});
			worker.execute();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
