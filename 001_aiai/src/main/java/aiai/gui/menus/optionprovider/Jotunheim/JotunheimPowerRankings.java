/*
 * Menu option that runs JotunheimRankings.allPlayAllAis with an alpha-beta search and a parameter
 * map the user edits, on a background worker. The text result is shown in a scrolling dialog.
 */
package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.analysis.game.jotunheim.JotunheimRankings;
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

public class JotunheimPowerRankings extends CommonOptionProvider {

  private final static String ACTION_NAME = "Jotunheim Power Rankings (All) ...";
  private static final long serialVersionUID = -6623367827641990787L;

  public JotunheimPowerRankings() {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Search s = new AlphaBeta();
    // Starts from the search's own defaults, then sets one round and an empty powerFilter,
    // overwriting any keys of the same name.
    Map<String, Object> defaults = s.defaults();
    defaults.put("NumberOfRounds", Integer.valueOf(1));
    defaults.put("powerFilter", "");
    GenericMglEditorDialog settings = new GenericMglEditorDialog("Jotunheim Power Parameters", defaults);
    settings.setVisible(true);
    // Cancelling returns before any worker is created, so no ranking runs.
    if (settings.isCancelled)
      return;
    Workers.BackgroundWorker worker = Workers.getWorker("Jotunheim power rankings");
    worker.setBackgroundAction(new Workers.BackgroundAction() {
      @Override
      public String doAction(final PropertyChangeListener listener) {
        String result = "";
        try {
          // The same Search instance and the edited map are shared with the background run. A
          // thrown exception is printed and leaves result empty.
          result = JotunheimRankings.allPlayAllAis(new SwingWorkerListener(worker), s, defaults);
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
