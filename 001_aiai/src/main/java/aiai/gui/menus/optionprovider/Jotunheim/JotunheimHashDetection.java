/*
 * Menu option that lets a developer set a round count, then runs hash-collision detection over all
 * Jotunheim powers on a background worker. The text result is shown in a scrolling dialog. The map
 * filled here is the same object later handed to the detection call, so any setting reaches that
 * call only through this map.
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
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

public class JotunheimHashDetection extends CommonOptionProvider {

  private static final String ACTION_NAME = "Jotunheim Hash Collisions (All) ...";
  private static final long serialVersionUID = -3682028211699321047L;

  public JotunheimHashDetection() {

    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Only one setting is offered, NumberOfRounds, and it starts at 1.
    Map<String, Object> defaults = new HashMap<String, Object>();
    defaults.put("NumberOfRounds", Integer.valueOf(1));
    GenericMglEditorDialog settings = new GenericMglEditorDialog("Choose number of rounds", defaults);
    settings.setVisible(true);
    // Cancelling returns before any worker is created, so nothing runs.
    if (settings.isCancelled)
      return;
    Workers.BackgroundWorker worker = Workers.getWorker("Jotunheim hash detection");
    worker.setBackgroundAction(new Workers.BackgroundAction() {
      @Override
      public String doAction(final PropertyChangeListener listener) {
        String result = "";
        try {
          // Progress is reported through a listener that wraps the worker itself.
          result = JotunheimRankings.allPowersHashCollisionDetection(new SwingWorkerListener(worker), defaults);
          JDialog d = new ScrollingTextDialogue("Collision Detection Results", result);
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
