/*
 * Menu option that builds an HTML report of games ordered by rating for a user name. It saves the
 * report under the application's analysis/temp folder and opens it in the desktop browser. All of
 * the work, including the name prompt, runs inside a background worker's action. The report file
 * has a fixed name, so each run overwrites the previous one. Failures inside the worker are
 * printed, and the action still returns its empty result.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.statistics.GeekRatings;
import aiai.core.swing.StandardDialogs;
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

public class BGGRankedGamesOption extends CommonOptionProvider
{
    private static final long serialVersionUID = -5044019432492573520L;

    private static final String ACTION_NAME = "Games by BGG Rating";

    public BGGRankedGamesOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try 
        {
            final Workers.BackgroundWorker worker = Workers.getWorker(ACTION_NAME);
            
            worker.setBackgroundAction(new Workers.BackgroundAction()
            {
                @Override
                public String doAction(PropertyChangeListener listener)
                {
                    String result = "";
                    try
                    {
                        // The prompt comes with a pre-filled default and says a blank entry is
                        // accepted; whatever is entered goes to the report builder as given.
                        String val = StandardDialogs.promptForString(null, "BGG Username, or blank", "sample_player");

                        String stats = GeekRatings.orderedGamesHtml(new SwingWorkerListener(worker), val);

                        List<String> list = new ArrayList<>();
                        list.add(stats);
                        
                        String baseFolder = FileUtils.getAppLocation();
                        File base = new File(baseFolder);            
                        File folder = new File(base, "analysis/temp/");
                        // mkdirs also creates any missing parent folders, so analysis/temp appears
                        // in one call.
                        if (!folder.exists()) folder.mkdirs();
                        
                        File reportFile = new File(folder, "ranked_games_in_aiai.html");
                        // The whole HTML string is written as a single line of the list, followed
                        // by the platform line separator.
                        Files.write(reportFile.toPath(), list);
                        // The file is opened through java.awt.Desktop; on a system without desktop
                        // browse support this throws and is caught below.
                        Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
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
