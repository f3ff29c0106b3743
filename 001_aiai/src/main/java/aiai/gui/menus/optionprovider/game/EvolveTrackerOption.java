/*
 * Lets the user pick a CSV genome file, starting in the analysis/evolve folder under the
 * application location, and opens an EvolutionSummary window for it. A null from the chooser means
 * no file was chosen, and nothing is opened.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.core.utility.FileUtils;
import aiai.gui.dialogue.EvolutionSummary;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.ExtraDialogs;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Opens a viewer for a genome file produced by genetic tuning.
 */
public class EvolveTrackerOption extends CommonOptionProvider
{
  private static final String ACTION_NAME = "Genetic Tuning Viewer...";
  private static final long serialVersionUID = 7790457948082121156L;

  public EvolveTrackerOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      File f = new File(FileUtils.getAppLocation());
      File an = new File(f, "analysis");
      File ev = new File(an, "evolve");
      String filename = ExtraDialogs.selectFile(
        null, true, ev, "Select .csv genome file", "csv");
      if (filename == null) return;

      System.out.println("Loading " + filename);
      // The summary is built from the chosen path before it is shown, so a file that fails to load
      // throws here and is printed below.
      EvolutionSummary es = new EvolutionSummary(filename);
      es.setVisible(true);
    }
    catch(Exception e2)
    {
      e2.printStackTrace();
    }
  }
}
