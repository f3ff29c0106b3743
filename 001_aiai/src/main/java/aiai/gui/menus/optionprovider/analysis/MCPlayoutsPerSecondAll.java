/*
 * Measures how many Monte Carlo playouts per second each game reaches, as a background report
 * task. The HTML produced by MCPlayoutsPerSecond.allTests is written to analysis/reports under the
 * application folder and then opened in the desktop browser.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.analysis.statistics.MCPlayoutsPerSecond;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks how many MCTS playouts/second we get, for all games.
 *
 */
public class MCPlayoutsPerSecondAll extends BackgroundReportTask 
{
	private static final long serialVersionUID = 2480139425134409198L;
	private static final String ACTION_NAME = "MC Playouts/Second (All Games)";

	/**
	 * Constructor
	 */
	public MCPlayoutsPerSecondAll() 
	{
		super(ACTION_NAME, null, ACTION_NAME, 
				-1, null, OptionAccessType.ANY_DEV);
	}
        
	@Override
	public String doTheWork(final SwingWorkerListener listener) 
	{
        String result = "";
        try
        {
    		// The listener is passed through so the test can report progress across games.
    		result = MCPlayoutsPerSecond.allTests(listener);
        	
            final String baseFolder = FileUtils.getAppLocation();
            
        	// Create folder if needed
            File base = new File(baseFolder);
            File folder = new File(base, "analysis/reports/");
            // mkdirs also creates any missing parent folders.
            if (!folder.exists())
            	folder.mkdirs();

            File reportFile = new File(folder, "MCPlayoutsPerSecond.html");
            List<String> list = new ArrayList<>();
			list.add(result);
			// Writing the one-element list produces the whole report as a single line and replaces
			// any earlier file of this name.
			Files.write(reportFile.toPath(), list);
			Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
			return "";
        }
        catch (Exception e1)
        {
			e1.printStackTrace();
			// On failure the caller gets whatever text the test produced, or the empty string if
			// the test itself threw.
			return result;
        }
	}
}
