/*
 * Collects genetic tuner parameters in an editor dialog and lets the user back out if the tuner
 * reports warnings. It then runs the tuner on a background worker and shows the text result in a
 * scrolling dialogue. The one map returned by GeneticHeuristicTuner.params is edited by the dialog
 * and then handed to both validate and test.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.genetic.GeneticHeuristicTuner;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Option launches background genetic tuning of heuristics.
 */
public class EvolveHeuristicsOption extends CommonOptionProvider
{
  private static final String ACTION_NAME = "Evolve heuristics...";

  private static final long serialVersionUID = -281757878275495733L;

  public EvolveHeuristicsOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, 69, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      final DomainWrapper dw = Context.getDomainWrapper();
      Map<String, Object> vals = GeneticHeuristicTuner.params();
      GenericMglEditorDialog settings  = new GenericMglEditorDialog
        ("Genetic Tuner Parameters", vals);
      settings.setVisible(true);

      // Cancelling stops before validation and before any worker exists.
      if(settings.isCancelled)
      {
        return;
      }

      // Let the user confirm before running with questionable parameters
      String warnings = GeneticHeuristicTuner.validate(vals);
      // An empty warnings string means validation found nothing, and the run starts without
      // asking.
      if (!warnings.isEmpty())
      {
        int result = JOptionPane.showConfirmDialog(null, warnings);
        // Only an explicit Yes continues; No, Cancel or closing the confirm dialog abandons the
        // run.
        if (result != JOptionPane.YES_OPTION)
          return;
      }



      final Workers.BackgroundWorker worker = Workers.getWorker("Evolving");
      worker.setBackgroundAction(new Workers.BackgroundAction()
      {

        @Override
        public String doAction(PropertyChangeListener listener)
        {
          String result = "";
          try
          {
            // vals is the map the user just edited, captured by the anonymous action.
            result = GeneticHeuristicTuner.test(new SwingWorkerListener(worker),
              dw, vals);

            // The results dialogue appears only when the tuner returns normally; an exception
            // skips it and the empty result is returned.
            JDialog d = new ScrollingTextDialogue("Evolve playouts results", result);
            d.setVisible(true);
          }
          catch(Exception e1)
          {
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
