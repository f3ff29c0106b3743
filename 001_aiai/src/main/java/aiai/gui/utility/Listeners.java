/*
 * Builds the ActionListeners behind the game controls and holds the do* methods they call, which
 * can also be called directly. Every handler but stopThinking first asks ActorManager whether an
 * actor is thinking; if one is, it shows a busy warning and does nothing. Exceptions are printed
 * rather than thrown back into Swing. Play actions are turned into notation and passed to
 * DomainNotifier.applyAction with a null actor, so they are applied as given and may be followed
 * by automatic forced or random moves. doMoveOnce and hint hand their work to Workers.
 */
package aiai.gui.utility;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FastMaths;
import aiai.gui.DomainView;
import aiai.gui.PlayerPositionManager;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.actor.Human;
import aiai.gui.menus.AIMenu;
import aiai.gui.sidebar.GameInfo;

import java.awt.event.ActionListener;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class Listeners {

  public static ActionListener moveOnce() {
    return e -> doMoveOnce();
  }

  /**
   * The busy check comes before the terminal check, so while an actor is thinking the user sees
   * only the busy warning. Once both checks pass, choosing and playing the move is left to
   * Workers.moveInWorkerThread.
   */
  public static void doMoveOnce() {
    try {
      if (ActorManager.isBusy()) {
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
        return;
      }

      DomainWrapper dw = Context.getDomainWrapper();
      if (dw.isTerminal()) {
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "The game has finished. " + dw.stateDescription(), "Game over!", JOptionPane.WARNING_MESSAGE);
        return;
      }

      Workers.moveInWorkerThread();
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  /**
   * Same guards as doMoveOnce, but the request goes to Workers.thinkInWorkerThread instead of
   * moveInWorkerThread.
   */
  public static ActionListener hint() {
    return e -> {
      try {
        if (ActorManager.isBusy()) {
          JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
          return;
        }

        DomainWrapper dw = Context.getDomainWrapper();
        if (dw.isTerminal()) {
          JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "The game has finished. " + dw.stateDescription(), "Game over!", JOptionPane.WARNING_MESSAGE);
          return;
        }

        Workers.thinkInWorkerThread();
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    };
  }

  public static ActionListener stopThinking() {
    return e -> doStopThinking();
  }

  /**
   * Does nothing when no actor is busy. Otherwise it sets the shared "stopEngaged" flag before
   * interrupting. When DomainNotifier.applyAction next runs, that flag makes it skip the
   * forced-move loop and the automatic AI move, and applyAction then clears it.
   */
  public static void doStopThinking() {
    if (ActorManager.isBusy()) {
      Context.put("stopEngaged", true);
      ActorManager.interrupt();
    }
  }

  public static ActionListener undo() {
    return e -> doUndo();
  }

  /**
   * The text returned by undoMove becomes the status message for refreshView. The view is
   * refreshed even if undoMove throws, and the message is then the empty string set at the top.
   */
  public static void doUndo() {
    String result = "";
    if (ActorManager.isBusy()) {
      JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
      return;
    }
    try {
      result = Context.getDomainWrapper().undoMove();
      DisplayController.enableDisableControls();
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }
    DisplayController.refreshView(result);
  }

  public static ActionListener redo() {
    return e -> doRedo();
  }

  /**
   * Mirrors doUndo using redoMove, including the refresh with an empty message when redoMove
   * fails.
   */
  public static void doRedo() {
    String result = "";
    if (ActorManager.isBusy()) {
      JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
      return;
    }
    try {
      result = Context.getDomainWrapper().redoMove();
      DisplayController.enableDisableControls();
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }
    DisplayController.refreshView(result);
  }

  public static ActionListener restart() {
    return e -> doRestart();
  }

  /**
   * After a Yes answer the current wrapper is handed back to DisplayController.setDomainWrapper
   * unchanged, and the message notes that the random seed is kept. The domain view is redrawn only
   * if one is stored under "domainView" in the Context.
   */
  public static void doRestart() {
    if (ActorManager.isBusy()) {
      JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
      return;
    }
    try {
      String msg = "The current game will be abandoned. Are you sure?";
      int n = JOptionPane.showConfirmDialog(GuiGlobals.getDefaultDialogParent(), msg, "Confirm Restart", JOptionPane.YES_NO_OPTION);
      if (n == JOptionPane.YES_OPTION) {
        DomainWrapper dw = Context.getDomainWrapper();

        DisplayController.setDomainWrapper(dw);
        DisplayController.refreshView("Game restarted (same random seed)");
        DomainView dv = (DomainView) Context.get("domainView");
        if (dv != null) {
          dv.forceRedraw();
        }
      }
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  public static ActionListener reseed() {
    return e -> {
      if (ActorManager.isBusy()) {
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
        return;
      }
      try {
        String msg = "The current game will be abandoned. Are you sure?";
        int n = JOptionPane.showConfirmDialog(GuiGlobals.getDefaultDialogParent(), msg, "Confirm Restart", JOptionPane.YES_NO_OPTION);
        if (n == JOptionPane.YES_OPTION) {
          DomainWrapper dw = Context.getDomainWrapper();
          // The new wrapper is built from the current one with a fresh random long from
          // ThreadLocalRandom. This is what separates reseed from doRestart.
          DisplayController.setDomainWrapper(new DomainWrapper(dw, -1, ThreadLocalRandom.current().nextLong(), null));
          DisplayController.refreshView("Game restarted (new random seed)");
          DomainView dv = (DomainView) Context.get("domainView");
          if (dv != null) {
            dv.forceRedraw();
          }
        }
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    };
  }

  public static ActionListener swap() {
    return e -> {
      if (ActorManager.isBusy()) {
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
        return;
      }
      try {

        // Sent as the literal action "Swap" with no actor, so it goes straight to the wrapper.
        DomainNotifier.applyAction("Swap", null);
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    };
  }

  public static ActionListener forced() {
    return e -> {
      if (ActorManager.isBusy()) {
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
        return;
      }
      try {
        // Plays the action at index 0, converted to its description so that it takes the normal
        // applyAction path.
        DomainNotifier.applyAction(Context.getDomainWrapper().domain().actionDescription(0), null);
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    };
  }

  public static ActionListener random() {
    return e -> {
      if (ActorManager.isBusy()) {
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
        return;
      }
      try {
        Domain dom = Context.getDomainWrapper().domain();
        // The weights are indexed by action, so the index picked by selectRandom is turned into
        // notation through actionDescription before it is applied.
        double[] randomActionWeights = dom.randomActionWeights();

        int idx = FastMaths.selectRandom(ThreadLocalRandom.current(), randomActionWeights);

        DomainNotifier.applyAction(Context.getDomainWrapper().domain().actionDescription(idx), null);
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    };
  }

  public static ActionListener option(int n) {
    return e -> {
      if (ActorManager.isBusy()) {
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
        return;
      }
      try {
        // The option number n is converted by the wrapper's optionToNotation before being applied.
        DomainNotifier.applyAction(Context.getDomainWrapper().optionToNotation(n), null);
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    };
  }

  public static ActionListener pass() {
    return e -> {
      if (ActorManager.isBusy()) {
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
        return;
      }
      try {
        DomainNotifier.applyAction("Pass", null);
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    };
  }

  public static ActionListener chooseSides(int side) {
    return e -> {
      doChooseSides(side);
    };
  }

  /**
   * The side value selects the mode. -1 makes every player human, 0 gives each human seat the
   * default actor, and any other value is a player number from 1 to numAgents that becomes the
   * only human.
   */
  public static void doChooseSides(int side) {
    if (ActorManager.isBusy()) {
      JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
      return;
    }
    try {
      Domain dom = Context.getDomainWrapper().domain();
      int n = dom.numAgents();

      switch (side) {
      case -1:
        // Everyone is a human
        for (int p = 1; p <= n; p++) {
          ActorManager.setActor(p, new Human());
        }
        break;
      case 0:
        // Every human player is replaced by the default computer actor
        for (int p = 1; p <= n; p++) {
          if (ActorManager.aiForPlayer(p).isHuman()) {
            ActorManager.setActor(p, ActorManager.defaultActor());
          }
        }
        break;
      default:
        // a) The nominated user is a human.
        // b) Everyone else takes over the nominated player's previous AI, or the default one
        ActorInterface player = ActorManager.aiForPlayer(side);
        // The config and class name are captured from the nominated player's current actor. If
        // that actor is human, the name is null and every other seat gets the default actor.
        // Example with two players where seat 2 holds an AI: seat 2 becomes Human, and seat 1 gets
        // an actor rebuilt from seat 2's config and class name.
        Map<String,Object> tempConfig = player.getSearchConfig();
        String tempSearchName = player.isHuman() ? null : player.getSearchClass().getName();

        ActorManager.setActor(side, new Human());

        for (int p = 1; p <= n; p++) {
          if (p != side) {
            // Try and replicate the previous AI's config
            if (tempConfig != null && tempSearchName != null) {
              ActorManager.setActor(p, ActorManager.actorFromConfig(tempConfig, tempSearchName, false));
            } else {
              ActorManager.setActor(p, ActorManager.defaultActor());
            }
          }
        }
        break;
      }
      // Menus, player positions and game info are refreshed once, after all seats are set, in
      // every mode including -1 and 0.
      AIMenu.updateAIs();
      PlayerPositionManager.updateUIs(side);
      GameInfo.playersChanged();
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }
  }

}
