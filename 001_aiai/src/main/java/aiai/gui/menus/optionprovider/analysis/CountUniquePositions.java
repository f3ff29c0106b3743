/*
 * Lets the user edit the UniquePositionsByDepth parameters, then builds the reachable-positions
 * report for all games with the edited maxSearchSecs (60 if absent). The report is written as an
 * HTML file under the application folder and opened in the desktop browser. On success the method
 * returns an empty string, so the report is seen only through that file.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.analysis.statistics.UniquePositionsByDepth;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CountUniquePositions extends BackgroundReportTask
{
	private static final long serialVersionUID = 844833191003813671L;
	private static final String ACTION_NAME = "Reachable Positions by Depth (all games)...";

	public CountUniquePositions()
	{
		super(ACTION_NAME, null,
			ACTION_NAME, -1, null, OptionAccessType.NEVER);
	}
	
	
	@Override
	public String doTheWork(SwingWorkerListener listener)
	{
		String result = "";
		try
		{
		    Map<String, Object> extras = UniquePositionsByDepth.parameters();
            
            GenericMglEditorDialog dlg = new GenericMglEditorDialog(ACTION_NAME, extras);
            dlg.setVisible(true);
            // Cancelling the parameter dialog returns an empty result before any positions are
            // counted.
            if (dlg.isCancelled)
            {
                return "";
            }            
		    
		    // build the report for all games, then save it and open it in the browser
            result = UniquePositionsByDepth.allTests
            (
	            	listener,
            	    ((double)JSONUtilities.findDouble(extras, "maxSearchSecs", 60))
            );
            
			
			String baseFolder = FileUtils.getAppLocation();					
			File base = new File(baseFolder);
		    File folder = new File(base, "analysis/reports/");
		    // analysis/reports/ under the application location is created on first run, together
		    // with any missing parents.
		    if (!folder.exists())
		    {
		    	folder.mkdirs();
		    }

		    File reportFile = new File(folder, "ReachablePositionsbyDepth.html");
			List<String> list = new ArrayList<>();
			list.add(result);
			// The report goes in as one element, replacing any earlier file of the same name.
			Files.write(reportFile.toPath(), list);
			
			Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
			return "";
		}
		catch(Exception e1)
		{
			// On failure the report text built so far is returned instead of the empty string, so
			// a failed save or browse still hands the text back.
			e1.printStackTrace();
			return result;
		}
	}
}
