/*
 * Menu option that compares one chosen Jotunheim power against the others using alpha-beta search.
 * The user first picks a power from a list, then edits a parameter map that starts from the
 * search's own defaults. That map also holds the power, round count, power filter and search time.
 * The same Search instance and map are passed to the ranking run on a background worker, and its
 * text result is shown in a scrolling dialog.
 */
package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.analysis.game.jotunheim.JotunheimHelper;
import aiai.analysis.game.jotunheim.JotunheimRankings;
import aiai.core.swing.StandardDialogs;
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

import search.AlphaBeta;
import search.Search;

public class JotunheimOneVsManyRankings extends CommonOptionProvider {

  private static final String ACTION_NAME = "Jotunheim 1 vs All ...";
  private static final long serialVersionUID = 1519870753531514848L;

  public JotunheimOneVsManyRankings() {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Search s = new AlphaBeta();
    // Choices come from powerList called with 2, true and an empty string. The pick is stored in
    // the parameter map under power before the settings dialog opens.
    String power = StandardDialogs.selectString(null, "Select power", JotunheimHelper.powerList(2, true, ""));
    Map<String, Object> defaults = s.defaults();
    defaults.put("power", power);
    // These puts overwrite any keys of the same name from the search defaults. The result is 5
    // rounds, powerFilter Basic and maxSearchSecs 0.3.
    defaults.put("NumberOfRounds", Integer.valueOf(5));
    defaults.put("powerFilter", "Basic");
    defaults.put("maxSearchSecs", Double.valueOf(0.3));
    GenericMglEditorDialog settings = new GenericMglEditorDialog("Jotunheim Ranking Parameters", defaults);
    settings.setVisible(true);
    if (settings.isCancelled)
      return;
    Workers.BackgroundWorker worker = Workers.getWorker("Jotunheim power rankings");
    worker.setBackgroundAction(new Workers.BackgroundAction() {
      @Override
      public String doAction(final PropertyChangeListener listener) {
        // Stays empty if the ranking run throws. In that case the exception is printed and no
        // result dialog appears.
        String result = "";
        try {
          result = JotunheimRankings.allVsOneAis(new SwingWorkerListener(worker), s, defaults);
          JDialog d = new ScrollingTextDialogue("Comparison results", result);
          d.setVisible(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return result;
      }
    });
    worker.execute();
  }

}
