/*
 * Measures Monte Carlo playouts per second for the game currently loaded in the context, as a
 * background report task open at any access level. The HTML result is written to analysis/reports
 * under the application folder and opened in the desktop browser.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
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
 * Checks how many MCTS playouts/second we get, for this game.
 *
 */
public class MCPlayoutsPerSecondCurrent extends BackgroundReportTask 
{
	private static final long serialVersionUID = -6520071879573827199L;
	private static final String ACTION_NAME = "MC Playouts/Second (This Game)";

	/**
	 * Constructor
	 */
	public MCPlayoutsPerSecondCurrent() 
	{
		super(ACTION_NAME, null, ACTION_NAME, 
				-1, null, OptionAccessType.ALWAYS);
	}
        
	@Override
	public String doTheWork(final SwingWorkerListener listener) 
	{
        String result = "";
        try
        {
        	// Only the current domain wrapper is tested, so unlike the all-games task no listener
        	// is passed in.
        	result = MCPlayoutsPerSecond.oneTest(Context.getDomainWrapper());
        	
            final String baseFolder = FileUtils.getAppLocation();
            
        	// Create folder if needed
            File base = new File(baseFolder);
            File folder = new File(base, "analysis/reports/");
            if (!folder.exists())
            	folder.mkdirs();

            // This file name differs from the all-games report, so the two reports do not
            // overwrite each other.
            File reportFile = new File(folder, "MCPlayoutsPerSecond_OneGame.html");
            List<String> list = new ArrayList<>();
			list.add(result);
			Files.write(reportFile.toPath(), list);
			Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
			return "";
        }
        catch (Exception e1)
        {
			e1.printStackTrace();
			// After an exception the caller receives the test's output, or the empty string if the
			// test itself failed before returning.
			return result;
        }
	}
}
