/*
 * Boolean display and play settings, one enum constant per setting, each usable both as a Swing
 * Action and as a menu provider. Every constant keeps its current value in Context under its key.
 * addToMenu builds a checkbox seeded from Context, with the default as fallback. A click writes
 * the checkbox state back and, for constants marked for rerender, redraws the domain view. The
 * Action methods forward to a per-constant AbstractAction created in the constructor, which holds
 * the display name and mnemonic.
 */
package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.gui.DomainView;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public enum ToggleOption implements OptionProvider {

  /**
   * Constructor arguments, in order: display name, tooltip, default value, rerender flag, Context
   * key, access type, mnemonic (-1 for none, otherwise a char) and persist flag.
   */
  LogAllPlays("Log All Plays", "Log all plays to file for later analysis", false, false, "logAllPlays",
      OptionAccessType.NEVER, -1, true),
  AutoForcedMove("Make Forced Moves Automatically", "If only one move is available from a position, should the GUI play it automatically?", false, false, "autoMoveWhenForced",
      OptionAccessType.ALWAYS, 'F',true),
  AutoForcedPass("Make Forced Passes Automatically", "If only one move is available from a position, and it is a pass, should the GUI play it automatically?", true, false, "autoMoveWhenForcedPass",
      OptionAccessType.ALWAYS, -1,true),
  AutoRandom("Make Random Moves Automatically", "If the next move is random, should the GUI play it automatically?", true, false, "autoMoveWhenRandom",
      OptionAccessType.ALWAYS, -1,true),
  UseOpenings("Use Opening Library", "Select from an opening library, when one is available?", true, true, "useOpenings",
      OptionAccessType.ADVANCED, -1,true),
  PassWhenHopeless("Pass when hopeless", "If the AI finds no chance of winning, and pass is an option, then pass.", false, false, "passWhenHopeless",
      OptionAccessType.NEVER, -1,false),
  ResignWhenHopeless("Resign when hopeless", "If the AI finds no chance of winning, resign immediately.", false, false, "resignWhenHopeless",
      OptionAccessType.NEVER, -1,false),
  PassWhenInevitable("Pass when victory is inevitable", "If the AI finds pass is a win, pass in preference to other moves.", false, false, "passWhenInevitable",
      OptionAccessType.NEVER, -1,false),

  AutoAiMove("AI Moves Automatically", "After a player move, should the AI will play without prompting?", true, false, "autoMoveForAI",
      OptionAccessType.ALWAYS, 'M', true),

  ShowBoardLabels("Show Board Labels", "Show board labels around the edge of the board?", false, true, "showBoardLabels",
      OptionAccessType.ADVANCED, 'L',true),
  ShowAdjacencies("Show Adjacencies", "Show connections between board locations?", false, true, "showAdjacencies",
      OptionAccessType.GAME_DEV, 'J',true),
  ShowPlayerSides("Show Sides", "Show player sides, e.g. for connection games?", false, true, "showPlayerSides",
      OptionAccessType.ADVANCED, 'S',true),
  ShowHandicaps("Show Handicaps", "Show handicap spots (go)?", false, true, "showHandicapPoints",
      OptionAccessType.ADVANCED, -1,true),
  ShowBoard("Show Board", "Show the board layer?", true, true, "showBoard",
      OptionAccessType.ADVANCED, 'B',true),
  ShowInnerBoardLabels("Show Inner Labels", "Show board label in every board location?", false, true, "showInnerBoardLabels",
      OptionAccessType.ALWAYS, 'I',true),
  ShowGrid("Show Grid", "Show grid lines (cell outlines)?", true, true, "showGrid",
      OptionAccessType.ADVANCED, 'G',true),
  ShowOrder("Show Order", "Show move order if enabled - may not make sense in all games", false, true, "showOrder",
      OptionAccessType.GAME_DEV, 'O',true),
  ShowHoverText("Show Hover", "Show available moves when hovering over a piece (restart required)", false, false, "showHoverText",
      OptionAccessType.NEVER, -1,true),
  ShowLast("Highlight Last Move", "Highlight last move from/to squares if enabled - may not make sense in all games", false, true, "highlightPrevious",
      OptionAccessType.ALWAYS, 'H',true),
  ShowAvailableFromPos("Highlight Moves from Position", "Click and hold on a position to see available moves", false, true, "highlightMovesFromPos",
      OptionAccessType.ADVANCED, -1,true),
  ShowAvailable("Show Available Moves", "Highlight available moves.", true, true, "highlightAvailableMoves",
      OptionAccessType.ALWAYS, -1,true),
  DragAndDrop("Animate drag and drop of moving pieces.", "", true, false, "highlightDragAndDrop",
      OptionAccessType.ALWAYS, -1,true),

  FlipView("Flip View", "", false, true, "flipView",
          OptionAccessType.ALWAYS, -1,true),

  ShowHistory("Show History", "If enabled, show historical moves in feedback panel.", false, false, "ShowHistory",
    OptionAccessType.ADVANCED, -1,true),
  ShowRules("Show Rules", "If enabled, show rules in feedback panel.", false, false, "ShowRules",
      OptionAccessType.ADVANCED, -1,true),
  ShowSearchTable("Show Search Table", "If enabled, show search table in feedback panel.", false, false, "ShowSearchTable",
      OptionAccessType.ADVANCED, -1,true),
  ShowSearchTree("Show Search Tree", "If enabled, show search tree in feedback panel.", false, false, "ShowSearchTree",
      OptionAccessType.ADVANCED, -1,true),
  ShowABFeedback("Show AB Feedback", "If enabled, show Alpha beta search feedback in feedback panel.", false, false, "ShowABFeedback",
      OptionAccessType.AI_DEV, -1,true),

  SaveConfigOnExit("Save Config on Exit", "Save current state on exit?", true, false, "saveConfigOnExit",
      OptionAccessType.NEVER, 'C',true);

  /**
   * Context key under which this setting's value is stored and read.
   */
  private final String key;
  /**
   * Decides whether addToMenu shows this setting at all.
   */
  private final OptionAccessType type;
  private final boolean defaultValue;
  /**
   * Returned by isPersist. PassWhenHopeless, ResignWhenHopeless and PassWhenInevitable pass false;
   * every other constant passes true.
   */
  private final boolean persist;
  /**
   * Delegate that holds the name, mnemonic and enabled state and handles clicks. The enum's Action
   * methods forward to it.
   */
  private final Action action;

  ToggleOption(String displayName, String tooltip, boolean defaultValue, boolean rerender, String key,
      OptionAccessType type, int mnemonic, boolean persist) {
    this.key = key;
    this.type = type;
    this.defaultValue = defaultValue;
    this.persist = persist;
    // An anonymous class is needed because an enum cannot extend AbstractAction. It captures key
    // and rerender from the constructor arguments.
    this.action = new AbstractAction(displayName, null) {
      private static final long serialVersionUID = -6371542276366934475L;

      @Override
      public void actionPerformed(ActionEvent e) {
        System.out.println(e.getActionCommand());
        // The event source must be a JCheckBoxMenuItem, as built by addToMenu. Any other source
        // fails this cast with a ClassCastException.
        boolean isSelected = ((JCheckBoxMenuItem) e.getSource()).isSelected();
        System.out.println("isSelected" + isSelected);
        // The boolean is stored autoboxed. getValue and addToMenu later read it back through
        // Context.get, passing the default.
        Context.put(key, isSelected);
        // Only constants built with rerender true trigger a redraw, and the redraw is skipped
        // while no domainView is registered.
        if (rerender) {
          DomainView dv = (DomainView) Context.get("domainView");
          if (dv != null)
            dv.forceRedraw();
        }
      }
    };
    // This must run after action is assigned, because putValue forwards to it. A char such as 'F'
    // arrives widened to its int code 70 and is stored boxed as an Integer.
    if (mnemonic != -1)
      putValue(MNEMONIC_KEY, mnemonic);
  }

  @Override
  public boolean addToMenu(JMenu menu) {
    // Settings whose access type is not accessible add nothing to the menu and report false.
    if (!type.isAccessible())
      return false;
    // Passing the enum constant as the Action makes the menu item take its text and mnemonic from
    // the delegate through getValue(String), and send clicks to actionPerformed.
    JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(this);
    // The initial tick reflects the stored value, with the constant's default passed as the
    // fallback. For example, ShowGrid's default is true and ShowBoardLabels' is false.
    menuItem.setSelected(Context.get(keyName(), defaultValue()));
    menu.add(menuItem);
    return true;
  }

  public String keyName() {
    return key;
  }

  public boolean defaultValue() {
    return defaultValue;
  }

  /**
   * Current value of the setting. This is separate from the getValue(String) overload, which
   * returns an Action property.
   */
  public boolean getValue() {
    return Context.get(keyName(), defaultValue());
  }

  public boolean isPersist() {
    return persist;
  }

  // ----------------------------------------------------------------
  // Code below this line is mostly boilerplate deferring to 'action'
  // ----------------------------------------------------------------

  @Override
  public void actionPerformed(ActionEvent e) {
    // Forwards clicks to the delegate, so the Context write and redraw logic live in one place.
    action.actionPerformed(e);
  }

  @Override
  public Object getValue(String key) {
    return action.getValue(key);
  }

  @Override
  public void putValue(String key, Object value) {
    action.putValue(key, value);
  }

  @Override
  public void setEnabled(boolean b) {
    action.setEnabled(b);
  }

  @Override
  public boolean isEnabled() {
    return action.isEnabled();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    action.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    action.removePropertyChangeListener(listener);
  }

  @Override
  public void identityChange() {
  }
}
