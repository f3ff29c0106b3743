package aiai.gui.utility;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.Result;
import aiai.core.domain.TurnType;
import aiai.core.utility.FastMaths;
import aiai.gui.StatusBar;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;

import java.io.IOException;
import java.util.concurrent.ThreadLocalRandom;

import search.book.openings.OpeningTable;
import search.node.Node;

/**
 * Entry points for notifying the GUI components that something relating to a domain has changed, such as
 * a move having been played
 *
 */
public final class DomainNotifier {
  /**
   * When true, the hopeless-position checks print diagnostics to standard output.
   */
  private static boolean debug = false;

  // no external construction
  private DomainNotifier() {
  }

  /**
   * Signal that an action should be applied to the current domain and displays should be updated
   * Depending on the settings, forced and random actions that follow are played automatically
   *
   * @param recommendedAction The action to apply
   * @param ai The actor that recommended the action
   */
  public static void applyAction(String recommendedAction, ActorInterface ai) {
    // With no explicit flag, the autoMoveForAI setting decides whether the AI replies in the
    // background.
    final boolean doAutoAi = Context.get("autoMoveForAI", false);
    applyAction(recommendedAction, ai, doAutoAi);
  }

  /**
   * Signal that an action should be applied to the current domain and displays should be updated
   * Depending on the settings, forced and random actions that follow are played automatically
   *
   * @param recommendedAction The action to apply
   * @param ai The actor that recommended the action
   * @param doAutoAi Should a worker thread be started to get a move from the AI that is subsequently played
   */
  public static void applyAction(String recommendedAction, ActorInterface ai, boolean doAutoAi) {

    // Create a copy of the existing domain, then advance the state by applying the specified action
    // Display will subsequently show the new domain but the copy will have the old state, so that we can compare the two

    DomainWrapper dw = Context.getDomainWrapper();
    // The copy keeps the state from before the move so refreshView can compare old and new; it
    // must be taken before the action is applied.
    Domain searchContext = dw.domain().deepCopy();
    overrideAndApplyAction(dw, ai, recommendedAction);

    // Apply any other forced actions
    boolean stopEngaged = Context.get("stopEngaged", false);
    Domain dom = dw.domain();
    final boolean doRandom = Context.get("autoMoveWhenRandom", false);
    final boolean doForced = Context.get("autoMoveWhenForced", false);
    final boolean doForcedPass = Context.get("autoMoveWhenForcedPass", false);

    // Each pass plays one move. The loop ends when the game is over, stop is engaged, or a real
    // choice remains.
    while (!stopEngaged && !dom.isTerminal()) {
      // Keep playing forced (and, if enabled, random) moves until a real decision has to be made or the game ends
      if (   (dom.numActions() == 1 && (doForced  ||  doForcedPass &&  ((ActionInstance) dom.generateActions().get(0)).isPass() ))
          || doRandom && dom.getTurnType() == TurnType.RANDOM ) {

        if (doRandom && dom.getTurnType() == TurnType.RANDOM) {
          // Random turns pick an action weighted by randomActionWeights; forced turns always take
          // index 0, the only legal action.
          dw.applyAction(FastMaths.selectRandom(ThreadLocalRandom.current(), dom.randomActionWeights()));
        } else {
          dw.applyAction(0);
        }
      } else {
        break;
      }
    }

    // The pre-move copy is passed so the display can compare the two states.
    DisplayController.refreshView(searchContext, (ai == null) ? null : ai.getSearch(), null);
    DisplayController.enableDisableControls();
    Node n = (ai == null  ||  ai.getSearch() == null)? null : ai.getSearch().rootNode();

    // Resignation checks run only after an AI move, and only when at least one human is playing.
    if (ai != null  &&  dw.canOfferToResign()) {
      if (ActorManager.hasHumanPlayers()) {
        Terminator.checkForcedResult(dw, dom, n);
      }
    }

    if (dw.isTerminal()) {
      DisplayController.markGameEnd();
      OpeningTable openings = Context.getOpenings();
      if (openings != null) {
        int[] actionHistory = dw.actionHistory();
        // The finished game is added to the opening table, which is then written to disk; an
        // export failure is printed and otherwise ignored.
        openings.addPossiblyIncompleteGame(dw.initialState(), actionHistory, dw.playerScores(), actionHistory.length);

        // Export the opening table
        try {
          openings.exportEntries(dw.getOpeningsFile().toString());
        } catch(IOException e) {
          e.printStackTrace();
        }
      }
    } else if (!stopEngaged && doAutoAi) {
      // Let the AI move in the background
      Workers.moveInWorkerThread();
    }

    // The stop request applies only to this call and is cleared on every path, so the next move
    // starts with no stop pending.
    Context.put("stopEngaged", false);
  }

  /**
   * Update external displays to reflect the fact that an action has been applied directly to the domain wrapper
   */
  public static void notifyDirectChange(String recommendedAction) {
    // Unlike applyAction, this does no auto-play, resignation check or AI follow-up.
    DomainWrapper dw = Context.getDomainWrapper();
    Domain searchContext = dw.domain().deepCopy();

    dw.applyAction(recommendedAction);

    DisplayController.refreshView(searchContext, null, null);
    DisplayController.enableDisableControls();
  }

  /**
   * Apply the recommended action to the domain wrapper, unless the search shows the result is a foregone
   * conclusion, in which case the AI may pass or resign instead
   * @param dw The domain wrapper to apply the action to
   * @param ai The AI object providing the move
   * @param recommendedAction The recommended move
   */
  private static void overrideAndApplyAction(DomainWrapper dw, ActorInterface ai, String recommendedAction) {
    // Humans, calls with no actor, and searches without a root node skip every override and apply
    // the action as given.
    if (ai == null  ||  ai.isHuman()  ||  ai.getSearch().rootNode() == null) {
      dw.applyAction(recommendedAction);
      return;
    }

    Node n = ai.getSearch().rootNode();
    String rootNodeDescription = n.conciseDescription(dw.domain().getOwner());
    String rootValueDescription = n.valueDescription();

    // Check for hopeless situations: the recommended move must be valued at or below the threshold,
    // and no other child may be valued above it
    boolean isDefeat = Context.get("passWhenHopeless", false) || Context.get("resignWhenHopeless", false);
    if (isDefeat) {
      // The settings only enable the check; a defeat needs a child value at or below the
      // threshold, which defaults to -1.0.
      isDefeat = false;  // Only set to true if there is a known loss
      double hopelessThresshold = Context.get("passWhenHopelessThreshhold", -1.0);

      int pidx = DomainUtils.searchActionIndex(dw.domain(), recommendedAction);
      if (pidx >= 0) {
        Node child = n.nthChild(pidx);
        if (child != null  &&  child.meanValue() <= hopelessThresshold) {
          if (debug) System.out.println("Detected inevitable loss for move " + recommendedAction + ": #" + pidx + ": " + child.conciseDescription(dw.domain().getOwner()));
          isDefeat = true;
        } else if (child != null  &&  child.meanValue() < -0.5) {
          if (debug) System.out.println("Loss not quite inevitable for move " + recommendedAction + ": #" + pidx + ": " + child.conciseDescription(dw.domain().getOwner()) + ", v=" + child.meanValue());
        }
      }

      if (isDefeat) {
        // Peek for false positives in our detection of workable lines
        for (Node child : n.children()) {
          // Any sibling above the threshold means the position is not fully lost, so the override
          // is cancelled.
          if (child != null  &&  child.meanValue() > hopelessThresshold) {
            isDefeat = false;
            if (debug) System.out.println("### Possible search error detected - not all moves were solved, but AI selected known losing move " + recommendedAction + " (refuted by move #" + child.conciseDescription(dw.domain().getOwner()) + ", value=" + child.meanValue() + " ###");
            break;
          }
        }
      }
    }

    // Check whether passing is a known win
    boolean isVictory = Context.get("passWhenInevitable", false);
    if (isVictory) {
      isVictory = false;
      int pidx = DomainUtils.searchActionIndex(dw.domain(), "Pass");
      if (pidx >= 0) {
        Node child = n.nthChild(pidx);
        // Only a pass valued at exactly 1.0 counts as a certain win.
        if (child != null  &&  child.meanValue() == 1.0f) {
          System.out.println("Detected inevitable win for move Pass: #" + pidx + ": " + rootNodeDescription);
          isVictory = true;
        }
      }
    }


    // Passing is tried before resigning, so when both settings are on a legal pass wins out.
    if (isDefeat  &&  Context.get("passWhenHopeless", false)  &&  DomainUtils.canPass(dw.domain())) {
      System.out.println("Hopeless position for " + dw.domain().getOwnerName() + " passing instead of " + recommendedAction + ".  Root position is " + rootNodeDescription + "\n" + rootValueDescription);
      StatusBar.setMessage("Pass (hopeless position for " + dw.domain().getOwnerName() + ")");
      dw.applyAction("Pass");
    } else if (isDefeat  &&  Context.get("resignWhenHopeless", false)) {
      System.out.println("Hopeless position for " + dw.domain().getOwnerName() + " resigning instead of " + recommendedAction + ".  Root position is " + rootNodeDescription + "\n" + rootValueDescription);
      StatusBar.setMessage("Resign (hopeless position for " + dw.domain().getOwnerName() + ")");
      dw.endGame(Result.RESIGNED, dw.domain().getOwner(), "Hopeless position for " + dw.domain().getOwnerName());
    } else if (isVictory  &&  DomainUtils.canPass(dw.domain())) {
      System.out.println("Inevitable victory for " + dw.domain().getOwnerName() + " passing instead of " + recommendedAction);
      StatusBar.setMessage("Pass (inevitable victory for " + dw.domain().getOwnerName() + ")");
      dw.applyAction("Pass");
    } else {
      // If the move is not legal it is replaced by a pass when possible; otherwise nothing is
      // applied and the turn stays unchanged.
      int mv = DomainUtils.actionIndex(dw.domain(), recommendedAction);
      if (mv >= 0) {
        dw.applyAction(recommendedAction);
      } else {
        if (DomainUtils.canPass(dw.domain())) {
          System.out.println("### Search error detected - invalid move " + recommendedAction + "returned ### - will pass instead");
          dw.applyAction("Pass");
        } else {
          System.out.println("### Search error detected - invalid move " + recommendedAction + "returned ### - no action taken");
        }
      }
    }
  }
}
