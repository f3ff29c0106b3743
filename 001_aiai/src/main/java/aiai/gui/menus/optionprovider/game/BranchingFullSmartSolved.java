/*
 * Menu option that measures branching statistics for the current game on a background worker and
 * shows them as an HTML report. The user first edits a small settings map, seeded with a search
 * time and a spread value. Both numbers are read back after the dialog closes and captured as
 * finals for the worker. The text returned by BranchingStats.test is written to a time-stamped
 * file under analysis/temp and opened in the desktop browser.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.statistics.BranchingStats;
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

public class BranchingFullSmartSolved extends CommonOptionProvider
{
    private static final long serialVersionUID = -5033132802433047556L;
    private static final String ACTION_NAME = "Branching (Full/Smart/True)...";
    
    /**
     * The key under which the spread setting is shown in the editor and read back.
     */
    private static final String SPREAD = "Bounds(SD)";

    public BranchingFullSmartSolved()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try 
        {
            final DomainWrapper dw = Context.getDomainWrapper();

            final Map<String, Object> mgl = new HashMap<>(); 

            // Defaults shown in the editor: 0.1 seconds of search and a spread of 1.0.
            mgl.put("maxSearchSecs", Double.valueOf(0.1));
            mgl.put(SPREAD, Double.valueOf(1.0));
            
            GenericMglEditorDialog settings = new GenericMglEditorDialog("Branching (Full/Smart/True)", mgl);
            settings.setVisible(true);
            if (settings.isCancelled) return;
            
            
            final Workers.BackgroundWorker worker = Workers.getWorker("Branching (Full/Smart/True)");
            
            // Read back from the edited map, with fallbacks equal to the seeded defaults of 0.1
            // and 1.0.
            final double duration = JSONUtilities.findDouble(mgl, "maxSearchSecs", 0.1);
            final double spread =  JSONUtilities.findDouble(mgl, SPREAD, 1.0);
            
            worker.setBackgroundAction(new Workers.BackgroundAction()
            {
                @Override
                public String doAction(PropertyChangeListener listener)
                {
                    String result = "";
                    try
                    {
                        result = BranchingStats.test(dw, new SwingWorkerListener(worker), duration, spread);
                        
                        String baseFolder = FileUtils.getAppLocation();
                        File base = new File(baseFolder); 
                        File folder = new File(base, "analysis/temp/");
                        if (!folder.exists()) folder.mkdirs();
                        
                        // The millisecond timestamp in the name keeps reports from separate runs
                        // from overwriting each other.
                        File reportFile = new File(folder, "branching_" + System.currentTimeMillis() + ".html");
                        List<String> list = new ArrayList<>();
                        list.add(result);
                        Files.write(reportFile.toPath(), list);
                        Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    // Returns the report text, or an empty string if BranchingStats.test threw
                    // before assigning it; a failure while writing or opening the file still
                    // returns the text.
                    return result;
                }
            });
            worker.execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
