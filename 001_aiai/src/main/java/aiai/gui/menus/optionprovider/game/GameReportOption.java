/*
 * Builds a GameReport for the current game and lets the user edit its parameters when it has any.
 * It then calculates the report on a background worker and opens the resulting file in the desktop
 * browser. The dialog edits the params map, which setParams passes back before the worker starts,
 * so the calculation uses the user's choices.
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

public class GameReportOption extends CommonOptionProvider
{
  private static final String ACTION_NAME = "Game Report...";
  private static final long serialVersionUID = 4321099639755246383L;

  public GameReportOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      DomainWrapper dw = Context.getDomainWrapper();

      final GameReport report = new GameReport(dw);
      Map<String, Object> params = report.params();

      // Only ask for settings when the report has any
      if(!params.isEmpty())
      {
        // The parameters are printed to standard output as JSON before the user edits them.
        System.out.println(JSONUtilities.objectToString(params));
        GenericMglEditorDialog settings  = new GenericMglEditorDialog
          ("Game Report...", params);
        settings.setVisible(true);
        if(settings.isCancelled) return;
      }

      // This also runs when the map is empty, so the report receives its parameter map before any
      // calculation.
      report.setParams(params);

      final Workers.BackgroundWorker worker = Workers.getWorker("Game Report...");
      worker.setBackgroundAction(new Workers.BackgroundAction()
      {
        @Override
        public String doAction(PropertyChangeListener listener)
        {
          String result = "";
          try
          {
            // calculate runs before report, and report returns the file that is then opened.
            report.calculate(new SwingWorkerListener(worker), false);
            File reportFile = report.report();
            Desktop.getDesktop().browse(reportFile.toURI());
          }
          catch(Exception e1)
          {
            e1.printStackTrace();
          }

          // The returned string is empty in every case; the report reaches the user only through
          // the browser.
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
