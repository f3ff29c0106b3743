/*
 * Static glue between the current DomainWrapper held in Context and the Swing views. Loading or
 * replacing a wrapper goes through changeDomainWrapper, which stores it in Context, reloads
 * toggles, openings and endings, picks AIs by the user's role, then calls refreshView and
 * enableDisableControls and tells menus and side panels that the game changed. Views and buttons
 * are fetched from Context by string key, and most steps skip a widget that is absent; markGameEnd
 * and refreshViewAndDomain, however, need "domainView" registered, and markGameEnd also needs
 * "playerInfo". Decisions about widgets are computed on the calling thread, while the widget
 * changes themselves are queued with SwingUtilities.invokeLater.
 */
package aiai;

import aiai.core.action.ActionInstance;
import aiai.core.action.OptionOptions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.gui.DomainView;
import aiai.gui.MainWindow;
import aiai.gui.PlayerPositionManager;
import aiai.gui.StatusBar;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.menus.AIMenu;
import aiai.gui.menus.GameMenu;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.Role;
import aiai.gui.menus.optionprovider.categories.AddRemoveFavourite;
import aiai.gui.sidebar.GameInfo;
import aiai.gui.sidebar.MoveAnalysisJTree;
import aiai.gui.sidebar.MoveAnalysisTreeView;
import aiai.gui.sidebar.MoveHistoryTable;
import aiai.gui.sidebar.TabbedSideBar;
import aiai.gui.utility.GuiDomainNotifier;
import aiai.gui.utility.ScoreClassification;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import search.Search;
import search.node.DisplayNode;

public final class DisplayController
{
//------------------------------------------------------------------------------

  private DisplayController() 
  {
    // Even a reflective call fails here, because every member of the class is static.
    throw new UnsupportedOperationException("This class contains static methods only. Do not instantiate");
  }

//------------------------------------------------------------------------------

  /** 
  Load the domain from a position file.
  Update all the views etc.
  */
  public static DomainWrapper setDomainWrapperFromPos(final String filename) throws Exception 
  { 
    // The new wrapper gets a GuiDomainNotifier so domain events reach the GUI. The result is read
    // back from Context, which changeDomainWrapper has just set.
    changeDomainWrapper(new DomainWrapper(filename, -1, -1, new GuiDomainNotifier(), true));
    return Context.getDomainWrapper();
  }   

//------------------------------------------------------------------------------

  /** 
   Update all the views etc.
  */
  public static DomainWrapper setDomainWrapper(DomainWrapper dw) throws Exception
  { 
    // The argument is wrapped again with a fresh notifier rather than installed itself, so the
    // returned object is not dw.
    changeDomainWrapper(new DomainWrapper(dw, new GuiDomainNotifier()));
    return Context.getDomainWrapper();
  }

//------------------------------------------------------------------------------
  
  public static DomainWrapper setDomainWrapper(String filename, int size) throws Exception 
  { 
    // Same as the position-file loader, except that the caller's size goes in the slot the other
    // loader fills with -1.
    changeDomainWrapper(new DomainWrapper(filename, size, -1, new GuiDomainNotifier(), true));
    return Context.getDomainWrapper();
  } 

//------------------------------------------------------------------------------
  
  public static void changeDomainWrapper(DomainWrapper dw)
  {
    // This is stored first because later steps read the wrapper back through
    // Context.getDomainWrapper(), among them refreshView, enableDisableControls and the window
    // title.
    Context.put("domainWrapper", dw);
    
    // Must be done first
    Context.setTogglesFromMgl(dw.domConfig());

    // Load the opening book
    Context.getOpenings();
    
    // Load the endings file
    Context.getEndings();
    
    // Preheat the domain from its initial state
    DomainUtils.preheatDomain(dw.initialState());
    
    // Get the appropriate role for the current user. Users without a role
    // get the general user role
    String roleName = (String) Context.get("userRole");
    // A non-empty name must match a Role constant exactly. Otherwise Role.valueOf throws
    // IllegalArgumentException, and the rest of the switch is abandoned.
    Role role = roleName != null && !roleName.isEmpty() ? Role.valueOf(roleName) : Role.USER;
    
    // Developers should be able to use any AI, anything else is restricted to
    // those AIs explicitly set
    if (role.canAccess(OptionAccessType.AI_DEV))
      ActorManager.ensureEnoughAIsForDomain(dw);
    else
      ActorManager.setAIsForDomain(dw);
    
    // The AI menu is rebuilt after the AI set above has changed.
    AIMenu.updateAIs(); 

    // No search is passed, so refreshView clears the analysis views and shows the domain name in
    // the status bar.
    refreshView(dw.domain().name());
    
    enableDisableControls();

    MainWindow.setTitle(Context.getDomainWrapper().titleDescription());

    // Update all the elements that might be affected by the change in AI's
    GameMenu.gameChanged();
    TabbedSideBar.gameChanged();
    PlayerPositionManager.aiChange();
    GameInfo.playersChanged();
    AddRemoveFavourite.refresh();
  }

//------------------------------------------------------------------------------

  /**
  Show, hide, enable or disable the move and history buttons according to the
  current state of the game
  */
  public static void enableDisableControls()
  {
    DomainWrapper dw = Context.getDomainWrapper();
    Domain dom = Context.getDomainWrapper().domain();
    // For a non-terminal state, actions are generated before numActions, getTurnType and the
    // option scan below read them. allMovesCovered starts as the terminal flag and turns true once
    // a button that stands for every legal move is chosen. Each later button is shown only while
    // it is still false.
    if (!dom.isTerminal())  dom.generateActions();
    boolean allMovesCovered = dw.isTerminal();

    // Random move button
    final JButton randomMoveButton = (JButton)(Context.get("randomMoveButton"));
    if (randomMoveButton != null)
    {
      // Example: a non-terminal random turn shows this button labelled with the turn type
      // description, and every later button stays hidden.
      final boolean needRandomButton = !allMovesCovered && dom.getTurnType() == TurnType.RANDOM;
      SwingUtilities.invokeLater(() ->
      {
        randomMoveButton.setVisible(needRandomButton);
        if (needRandomButton)  randomMoveButton.setText(dom.getTurnTypeDescription());
      });              
      // The flag is raised only inside this null check, so without a randomMoveButton a random
      // turn can still show the forced, option, pass and swap buttons.
      allMovesCovered |= dom.getTurnType() == TurnType.RANDOM;
    }

    // Forced move button
    final JButton forcedButton = (JButton)(Context.get("forcedButton"));
    if (forcedButton != null)
    {      
      // Example: a non-terminal, non-random turn with exactly one action shows the forced button
      // labelled with action 0, and the option, pass and swap buttons are then hidden.
      final boolean needForcedMoveButton = !allMovesCovered && dom.numActions() == 1;
      SwingUtilities.invokeLater(() ->
      {
        forcedButton.setVisible(needForcedMoveButton);
        if (needForcedMoveButton)  forcedButton.setText(dom.actionDescription(0));
      });      
      allMovesCovered |= dom.numActions() == 1;
    }

    // The option choice buttons
    final OptionOptions[] options = new OptionOptions[StatusBar.OPTION_CONTEXTS.length];
    if (!allMovesCovered)
    {
      for (ActionInstance ai : dom.generateActions())
        if (ai instanceof OptionOptions opt)
        {
          // choice() indexes the OPTION_CONTEXTS slots, so it must lie in 0..length-1 or this
          // store throws ArrayIndexOutOfBoundsException. If two actions share a choice, the later
          // one wins.
          options[opt.choice()] = opt;
          System.out.println(opt.notation(dom));
        }
    }

    SwingUtilities.invokeLater(() ->
    {      
      // Every registered option button is visited, so slots with no matching action are hidden.
      // Once the moves are covered, the array stays empty and all of them are hidden.
      for (int i = 0; i < StatusBar.OPTION_CONTEXTS.length; i++)
      {
        final JButton opt = (JButton)(Context.get(StatusBar.OPTION_CONTEXTS[i]));
        if (opt != null)
        {
          if (options[i] != null)
          {
            opt.setText(options[i].notation(dom));
            opt.setVisible(true);
          }
          else
              opt.setVisible(false);
        }
      }
    });
    
    // Pass button
    final Component passButton = (Component)(Context.get("passButton"));
    if (passButton != null)
    {
      // Pass and swap are decided the same way: they are shown only when no earlier button covered
      // the moves and the domain allows that move.
      final boolean needPassButton = !allMovesCovered && DomainUtils.canPass(dom);
      SwingUtilities.invokeLater(() -> passButton.setVisible(needPassButton));
    }

    // Swap button
    final Component swapButton = (Component)(Context.get("swapButton"));
    if (swapButton != null)
    {
      final boolean needSwapButton = !allMovesCovered && DomainUtils.canSwap(dw.domain());
      SwingUtilities.invokeLater(() -> swapButton.setVisible(needSwapButton));
    }

    // Undo Button
    final Component undoButton = (Component) (Context.get("undoButton"));
    // Restart Button
    final Component restartButton = (Component) (Context.get("restartButton"));
    if (undoButton != null)
    {
      // Undo and restart follow the same rule and are enabled once at least one history entry
      // exists.
      SwingUtilities.invokeLater(() -> undoButton.setEnabled(dw.historyCount() > 0));
    }    
    if (restartButton != null)
    {
      SwingUtilities.invokeLater(() -> restartButton.setEnabled(dw.historyCount() > 0));
    }
    
    // Redo Button
    final Component redoButton = (Component) (Context.get("redoButton"));
    if (redoButton != null)
    {
      SwingUtilities.invokeLater(() -> redoButton.setEnabled(dw.canRedo()));
    }
 
    // Notify everyone who needs to take the identity into account
    CommonOptionProvider.notifyIdentityChange();

    // Everybody needs to displayed changed turn, changed identity etc.
    SwingUtilities.invokeLater(() ->
    {      
      // The revalidate is queued after the visibility changes, so it runs after them on the event
      // thread and relays out the status bar with its final set of buttons.
      Component sbar = (Component) 	Context.get("statusBar");
      if (sbar != null)  sbar.revalidate();
    });    
  }  

//------------------------------------------------------------------------------

  /**
  Called when a game ends
  */
  public static void markGameEnd()
  {
    // A finished game is persisted only when human and AI players both take part.
    if (ActorManager.hasHumanPlayers() && ActorManager.hasAiPlayers())
    {
      List<ActorInterface> actors = ActorManager.getActors();
      String[] playerNames = new String[actors.size()];
      
      for (int p = 1; p <= Context.getDomainWrapper().domain().numAgents(); p++)
        playerNames[p] = actors.get(p).getActorName();
    
      Context.getDomainWrapper().persistFinishedGame(playerNames);
    }

    // Show the end of game display
    ((DomainView)Context.get("domainView")).gameEndDisplay();

    String stateDescription = Context.getDomainWrapper().stateDescription();
    // The status bar shows the wrapper's description of the final state.
    StatusBar.setMessage(stateDescription);

    // Make sure the visualiser has no search info displayed
    JPanel visualiser = (JPanel) 	Context.get("searchVisualiser");
    if (visualiser != null)
    {
      // Any search display left over from the last move is removed, then laid out and repainted
      // empty.
      visualiser.removeAll();
      visualiser.validate();
      visualiser.repaint();
    }

    // Clear player info
    GameInfo pi = (GameInfo) Context.get("playerInfo");
    // An owner of -1 and an empty string clear the player info. pi is used without a null check
    // here.
    pi.update(-1, "");
  }  

//------------------------------------------------------------------------------

  public static void refreshView(Domain searchContext, Search optionalSearch, String message)
  {
    // Make sure the domainView has been updated
    DomainView dv = (DomainView)Context.get("domainView");
    // The board and move history are updated first. The method then either fills the analysis
    // views from optionalSearch, or, when no search is given, clears them and shows message;
    // message is ignored whenever a search is given.
    if (dv != null)  dv.repaint();
    
    // Update the history list with the last move
    MoveHistoryTable moves = (MoveHistoryTable)(Context.get("moveHistoryList"));
    if (moves != null)  moves.updateList();
    
    final DomainWrapper dw = Context.getDomainWrapper();

    if (optionalSearch != null)
    {
      DisplayNode root = optionalSearch.rootNode();
      Map<String, ? extends Object> stats = optionalSearch.stats();
      // SortedNodeList may be missing from the stats. A null array is handed on as is, and the
      // player info then falls back to the domain's current owner.
      DisplayNode[] displayNodes = (DisplayNode[]) stats.get("SortedNodeList");

      // Update the table list of root children, if enabled
      MoveAnalysisJTree.updateIfEnabled(searchContext, root, displayNodes);

      // Update the analysis tree view...
      MoveAnalysisTreeView visualiser = (MoveAnalysisTreeView) Context.get("searchVisualiser");
      if (visualiser != null) visualiser.setRoot(optionalSearch, searchContext);

      // Update the player info
      if (!searchContext.isFogOfWar())
      {
        // Exceptions while building the feedback are printed and swallowed, so the rest of the
        // refresh still completes.
        try
        {
          GameInfo pi = (GameInfo) Context.get("playerInfo");
          if (pi != null && displayNodes != null  && displayNodes.length > 0)
          {
            // The first entry of the sorted list is the one reported: its description, followed by
            // the classification of its mean value in parentheses.
            DisplayNode displayNode = displayNodes[0];                 
           
            String feedback = "";
            if (displayNode != null)
            {
              int n = displayNode.n();
              feedback = displayNode.description(searchContext, searchContext.actionDescription(n))
                + " (" + ScoreClassification.classify(displayNode.meanValue()).description + ")";          
            } 
         
            // The feedback is credited to the root's score owner rather than to the player to
            // move.
            pi.update(root.scoreOwner(), feedback);
          }
          else
          {
            if (pi != null)
                pi.update(dw.domain().getOwner(), "");
          }
        }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    else
    {
      // Nulls reset the move-analysis table when there is no search.
      MoveAnalysisJTree.updateIfEnabled(null, null, null);

      // Reset  the visualiser...
      JPanel visualiser = (JPanel)(Context.get("searchVisualiser"));
      if (visualiser != null) visualiser.removeAll();

      // Update the player info and status bar
      GameInfo pi = (GameInfo) Context.get("playerInfo");
      if (pi != null)  pi.update(dw.domain().getOwner(), "");

      // Only this branch shows message.
      StatusBar.setMessage(message);
    }
  }

//------------------------------------------------------------------------------

  public static void refreshView(String message)
  {
    refreshView(null, null, message);
  }
  
//------------------------------------------------------------------------------

  public static void refreshViewAndDomain(String message)
  {
    // Make sure the DomainView redraws itself
    DomainView dv = (DomainView)Context.get("domainView");
    // domainView must be registered, since dv is not checked for null. The forced redraw comes
    // before refreshView, which itself only repaints.
    dv.forceRedraw();

    refreshView(message);
  }
  
//------------------------------------------------------------------------------

  /**
   Register that an AI has started or stopped thinking. Enable the stop button
   appropriately 
  */
  public static void setThinking(final boolean isThinking)
  {
    Component stopThinkingButton = (Component)(Context.get("stopButton"));
    // The stop button is enabled exactly while an AI is thinking.
    if (stopThinkingButton != null)  
      SwingUtilities.invokeLater(() -> stopThinkingButton.setEnabled(isThinking));
  }

//------------------------------------------------------------------------------

  public static void actorChanged()
  {
    // These are the same AI-related refreshes that end changeDomainWrapper, without reloading the
    // domain.
    AIMenu.updateAIs();
    PlayerPositionManager.aiChange();  
    GameInfo.playersChanged();
  }
  
//------------------------------------------------------------------------------

}

//------------------------------------------------------------------------------
