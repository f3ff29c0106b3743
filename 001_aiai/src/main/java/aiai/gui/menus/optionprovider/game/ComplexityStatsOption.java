/*
 * Asks the user for a per-search time and a number of rounds, then runs complexity statistics for
 * the current game on a background worker and opens the resulting HTML in the desktop browser. The
 * editor dialog is handed the seeded map, and the values are read back from that same map once it
 * closes. The report is saved under analysis/temp in the application folder, with a millisecond
 * timestamp in its name.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.statistics.ComplexityStats;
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

public class ComplexityStatsOption extends CommonOptionProvider
{
  private static final String ACTION_NAME = "Complexity Statistics...";
  private static final long serialVersionUID = -1660606382022643696L;

  public ComplexityStatsOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Held in a final local so the anonymous background action can use it.
      final DomainWrapper dw = Context.getDomainWrapper();
      Map<String, Object> mgl = new HashMap<>();
      mgl.put("maxSearchSecs", 0.1);
      mgl.put("NumberOfRounds", 100);
      GenericMglEditorDialog settings = new GenericMglEditorDialog("Complexity Parameters", mgl);
      settings.setVisible(true);
      // Cancelling stops here, before any worker is created.
      if(settings.isCancelled) return;


      final Workers.BackgroundWorker worker = Workers.getWorker("Complexity");
      // A missing key falls back to the same values seeded above: 0.1 seconds and 100 rounds.
      final double duration = JSONUtilities.findDouble(mgl, "maxSearchSecs", 0.1);
      final int numRounds = JSONUtilities.findInt(mgl, "NumberOfRounds", 100);
      worker.setBackgroundAction(new Workers.BackgroundAction()
      {

        @Override
        public String doAction(PropertyChangeListener listener)
        {
          String result = "";
          try
          {
            result = ComplexityStats.
              test(dw, new SwingWorkerListener(worker), duration, numRounds);

            String baseFolder = FileUtils.getAppLocation();
            File base = new File(baseFolder);
            File folder = new File(base, "analysis/temp/");
            // mkdirs creates the whole analysis/temp chain if it is missing; its result is not
            // checked, so a failure only shows up when the file is written.
            if(!folder.exists())
            {
              folder.mkdirs();
            }

            // The timestamp keeps each run's report apart, giving names of the form
            // complexity_<millis>.html.
            File reportFile = new File(folder, "complexity_" + System.currentTimeMillis() + ".html");

            List<String> list = new ArrayList<String>();
            list.add(result);

            // Save the report and open it in the browser
            Files.write(reportFile.toPath(), list);
            Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
          }
          catch(Exception e1)
          {
            // A failure is only printed; whatever result text was computed before it is still
            // returned to the worker.
            e1.printStackTrace();
          }
          return result;
        }
      });
      worker.execute();
    }
    catch(Exception e1)
    {
      e1.printStackTrace();
    }
  }

}
