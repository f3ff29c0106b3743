/*
 * Builds an index of reports on a background worker and writes it to
 * analysis/temp/reportsIndex.html under the application folder. It then opens that file in the
 * desktop browser. No dialog comes first: clicking the option starts the worker at once.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.statistics.IndexReports;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class IndexReportsOption extends CommonOptionProvider
{
  private static final String ACTION_NAME = "Index Reports";
  private static final long serialVersionUID = 4936799783795358952L;

  public IndexReportsOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ADVANCED);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      final Workers.BackgroundWorker worker = Workers.getWorker("Index Reports");
      worker.setBackgroundAction(new Workers.BackgroundAction()
      {

        @Override
        public String doAction(PropertyChangeListener listener)
        {
          String result = "";
          try
          {
            String stats = IndexReports.invoke(new SwingWorkerListener(worker));

            String baseFolder = FileUtils.getAppLocation();
            File base = new File(baseFolder);
            File folder = new File(base, "analysis/temp/");
            // mkdirs creates the whole folder chain when it is missing; its result is not checked.
            if(!folder.exists())
            {
              folder.mkdirs();
            }

            // The name is fixed, so each run overwrites the previous index file.
            File reportFile = new File(folder, "reportsIndex.html");

            // Write the index as UTF-8 and open it in the browser
            try (
              OutputStreamWriter out = new OutputStreamWriter(
                new FileOutputStream(reportFile), StandardCharsets.UTF_8)) {
              // The writer encodes explicitly as UTF-8 rather than with the platform default
              // charset, and try-with-resources closes it before the browser opens the file.
              out.write(stats);
            }

            Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
          }
          catch(Exception e1)
          {
            // A failure at any step is only printed; if it happens before the browse call, the
            // browser is not opened.
            e1.printStackTrace();
          }
          // The returned string is empty in every case; the index text goes only to the file.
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
