/*
 * Builds the bottom bar of the main window. It has a left toolbar of game controls, a progress
 * bar, a message label, and a right toolbar of 16 numbered option buttons plus move controls. The
 * bar and most of its buttons are stored in `Context` under string keys, so other code can reach
 * them later. Progress and search status arrive as `PropertyChangeEvent`s, which must be on the
 * event-dispatch thread, and drive the bar and label. The static `setMessage` writes the label
 * through the `statusBar` key; an empty message shows a random proverb loaded once when the class
 * loads.
 */
package aiai.gui;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.icons.main.GlyphImages;
import aiai.core.utility.Environment;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.categories.AddRemoveFavourite;
import aiai.gui.menus.optionprovider.file.ChooseGameOption;
import aiai.gui.menus.optionprovider.file.LoadRandomOption;
import aiai.gui.menus.optionprovider.file.SaveGamePositionOption;
import aiai.gui.utility.ControlUtilities;
import aiai.gui.utility.Listeners;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * "Status" bar: game control buttons, a progress bar and a message label.
 */
public class StatusBar extends JPanel implements PropertyChangeListener
{
  /**
   * The 16 keys are "option0" to "option15"; button i is registered under key i, so the array must
   * stay as long as the loop count.
   */
  public static final int MAX_OPTIONS = 16;
  public static final String[] OPTION_CONTEXTS = new String[MAX_OPTIONS];

  static
  {
    for (int i = 0; i < MAX_OPTIONS; i++)
    {
      OPTION_CONTEXTS[i] = "option" + i;
    }
  }

  private static final long serialVersionUID = -7523922118246738066L;
  private final JProgressBar progressBar;
  private final JLabel feelGood;

  /**
   * Loads the proverbs once from the "quotes" array of the JSON resource. Any failure leaves an
   * empty array, which turns off the proverb branch in `setMessage`. The temporary lets the final
   * field be assigned exactly once on both paths.
   */
  private static final String[] proverbs;
  static
  {
    String[] temp = {};
    try
    {
      String mglDefinitionString = FileUtils.loadResFile("proverbs.mgc");
      Map<String,Object> allConfig = JSONUtilities.stringToMap(mglDefinitionString);
      temp = JSONUtilities.findStringArray(allConfig, "quotes");
    }
    catch(Exception e)
    {
      System.out.println("Proverbs disabled: "+ e.getMessage());
    }
    proverbs = temp;
  }

  public StatusBar()
  {
    // Height is fixed at `predictHeight()` for minimum, preferred and maximum size; width may
    // range from 100 to the screen width.
    this.setMinimumSize(new Dimension(100, predictHeight()));
    this.setPreferredSize(new Dimension(-1, predictHeight()));
    this.setMaximumSize(new Dimension(Environment.screenWidth(), predictHeight()));
    this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

    JToolBar leftTools = new JToolBar("Permanent controls");
    leftTools.setFloatable(false);
    Component randomButton = ControlUtilities.makeNavigationButton(GlyphImages.RANDOM, "RANDOM", "Start random game", "Random game", new LoadRandomOption());
    leftTools.add(randomButton);

    Component openButton = ControlUtilities.makeNavigationButton(GlyphImages.OPEN, "OPEN", "Choose game...", "Choose game", new ChooseGameOption());
    leftTools.add(openButton);

    Component saveButton = ControlUtilities.makeNavigationButton(GlyphImages.SAVE_AS, "SAVE", "Save...", "Save game", new SaveGamePositionOption());
    leftTools.add(saveButton);

    Component favButton = ControlUtilities.makeNavigationButton(GlyphImages.NOT_FAVOURITE, "FAVOURITE", "Add to favourites", "Add to favourites", new AddRemoveFavourite());
    Context.put("statusBarFavourite", favButton);
    leftTools.add(favButton);
    
    AddRemoveFavourite.refresh();
    
    // `PlayerPositionManager` appends its own controls to the left toolbar.
    PlayerPositionManager.addToTools(leftTools);
    
    this.add(leftTools);

    // This glue and the one after the label share the spare width, so the progress bar and label
    // float between the two toolbars.
    this.add(Box.createHorizontalGlue());

    this.progressBar = new JProgressBar(0, 100);
    this.progressBar.setValue(0);
    this.progressBar.setStringPainted(true);
    this.add(progressBar);
    this.add(Box.createHorizontalStrut(20));

    // Blank padding gives the label an initial width before any message arrives.
    this.feelGood = new JLabel("                              \n"
                             + "                              \n"
                             + "                              \n");
    this.add(feelGood);
    this.add(Box.createHorizontalGlue());

    // I'm not sure the JToolBar is hugely useful... maybe it should be part of some other container?
    // Or it could simply be removed. But we currently put the buttons into it.
    JToolBar toolBar = new JToolBar("Still draggable");
    toolBar.setFloatable(false);
    // Option buttons start with no text or icon. `Listeners.option(i)` binds each button to its
    // index, and storing it under `OPTION_CONTEXTS[i]` lets other code fetch and set it up.
    for (int i = 0; i < MAX_OPTIONS; i++)
    {
      final JButton optionButton = new JButton();
      optionButton.addActionListener(Listeners.option(i));
      toolBar.add(optionButton);
      Context.put(OPTION_CONTEXTS[i], optionButton);
    }

    // We also need some standard buttons. We only keep a ref to a few
    // "live" ones, so we can modify them later.
    Component passButton = ControlUtilities.makeNavigationButton(GlyphImages.PASS, "PASS", "Pass (special move)", "Pass", Listeners.pass());
    toolBar.add(passButton);
    Context.put("passButton", passButton);

    Component swapButton = ControlUtilities.makeNavigationButton(GlyphImages.SWAP, "SWAP", "Swap (special move)", "Swap", Listeners.swap());
    toolBar.add(swapButton);
    Context.put("swapButton", swapButton);

    Component forcedMoveButton = ControlUtilities.makeNavigationButton(GlyphImages.FORCED, "FORCED", "Forced move (only one available)", "Random", Listeners.forced());
    toolBar.add(forcedMoveButton);
    Context.put("forcedButton", forcedMoveButton);

    JButton randomMoveButton = ControlUtilities.makeNavigationButton(GlyphImages.RANDOM, "RANDOM", "Random turn", "Random", Listeners.random());
    toolBar.add(randomMoveButton);
    randomMoveButton.setText("Random move");
    Context.put("randomMoveButton", randomMoveButton);

    // Construction switches between the two toolbars; each toolbar's order is only the order of
    // its own add calls, so reseed and restart follow this separator on the left.
    leftTools.addSeparator();

    Component reseedButton = ControlUtilities.makeNavigationButton(GlyphImages.RESEED, "RESEED", "Restart game (new seed)", "Reseed", Listeners.reseed());
    leftTools.add(reseedButton);
    Context.put("reseedButton", reseedButton);

    Component restartButton = ControlUtilities.makeNavigationButton(GlyphImages.RESTART, "RESTART", "Restart game (same seed)", "Restart", Listeners.restart());
    leftTools.add(restartButton);
    Context.put("restartButton", restartButton);
    
    Component redoButton = ControlUtilities.makeNavigationButton(GlyphImages.REDO, "REDO", "redo one move", "Redo", Listeners.redo());
    toolBar.add(redoButton);
    Context.put("redoButton", redoButton);
    
    Component undoButton = ControlUtilities.makeNavigationButton(GlyphImages.UNDO, "UNDO", "undo one move", "Undo", Listeners.undo());
    toolBar.add(undoButton);
    Context.put("undoButton", undoButton);
    

    toolBar.addSeparator();

    Component stopButton = ControlUtilities.makeNavigationButton(GlyphImages.STOP, "STOP", "Stop thinking/move now", "Stop", Listeners.stopThinking());
    toolBar.add(stopButton);
    Context.put("stopButton", stopButton);
    // Starts disabled; it stays reachable under "stopButton" so its state can be changed through
    // `Context`.
    stopButton.setEnabled(false);

    toolBar.add(ControlUtilities.makeNavigationButton(GlyphImages.HINT, "HINT", "Hint/Analyse", "Hint", Listeners.hint()));

    toolBar.add(ControlUtilities.makeNavigationButton(GlyphImages.THINK, "PLAY", "make one move", "Play", Listeners.moveOnce()));

    this.add(toolBar);

    this.validate();
    this.repaint();
    // Registered last, so `setMessage` does nothing until the whole bar exists.
    Context.put("statusBar", this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Any event off the dispatch thread prints a stack trace and ends the JVM with status 1, so
    // senders must fire on that thread.
    if (!SwingUtilities.isEventDispatchThread())
    {
      Exception e = new RuntimeException("Event dispatched from wrong thread!");
      e.printStackTrace();
      System.exit(1);
    }

    switch (evt.getPropertyName())
    {
      // Limit changes are accepted but ignored.
      case "lowerLimit":
      case "upperLimit":
      {
        break;
      }
      case "current":
      {
        // New values must be `Integer`s for these casts. With "upperBound" at 200 and "current" at
        // 50, the painted string shows 25%.
        this.progressBar.setValue((int) evt.getNewValue());
        break;
      }
      case "upperBound":
      {
        this.progressBar.setMaximum((int) evt.getNewValue());
        break;
      }
      // The final message is shown and the bar is reset to 0 for the next run.
      case "finish":
      {
        this.feelGood.setText(sanitise((String) evt.getNewValue()));
        this.progressBar.setValue(0);
        break;
      }

      case "feelGoodAB":
      case "feelGoodUCT":
      {
        this.feelGood.setText(sanitise((String) evt.getNewValue()));
        break;
      }
    }

    // Repaints after every event, including ignored or unknown property names.
    this.repaint();
  }

  /**
   * Don't allow certain messages in fog-of-war mode, which could give away the state of the game.
   */
  private static String sanitise(String newValue)
  {
    // In fog-of-war mode, every "finish" and "feelGood" text is replaced whole by "(hidden)",
    // whatever it contains.
    Domain dom = Context.getDomainWrapper().domain();

    if (dom.isFogOfWar())
    {
      return "(hidden)";
    }
    else
    {
      return newValue;
    }
  }

  /**
   * Display a message (just text)
   *
   * @param message Text to show; an empty message shows a random proverb, if any are loaded
   */
  public static void setMessage(String message)
  {
    StatusBar bar = (StatusBar) Context.get("statusBar");
    // A silent no-op until the constructor has registered the bar.
    if (bar != null)
    {
      // Null clears the label.
      if (message == null)
      {
        bar.feelGood.setText(message);
        bar.repaint();
        return;
      }
      else
      {
        // An empty message with proverbs loaded shows a random one, wrapped in html tags so the
        // label renders it as HTML. With no proverbs, the empty text falls through and clears the
        // label.
        if (message.isEmpty() && proverbs.length > 0)
        {
          // Use one of the funny proverbs
          int proverbIdx = ThreadLocalRandom.current().nextInt(proverbs.length);
          bar.feelGood.setText("<html>" + proverbs[proverbIdx] + "</html>");
          bar.repaint();
          return;
        }
      }

      bar.feelGood.setText(message);
      bar.repaint();
    }
  }

  /**
   * @return Predicted height of status bar widget
   */
  public static int predictHeight()
  {
    // The single source of the bar height, used for all three size bounds in the constructor.
    return 64;
  }
}
