/*
 * Runs the integrity tests for the current game as a background report task and returns the text
 * from Tests.domTests. The domain wrapper is fetched when the work runs, not when the option is
 * constructed.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.Tests;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

/**
 * Run the integrity tests for the current game.
 */
public class GameIntegrityTestOption extends BackgroundReportTask
{
  private static final String ACTION_NAME = "Game Integrity Tests";

  private static final long serialVersionUID = -4459781260959419671L;

  public GameIntegrityTestOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, 84, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public String doTheWork(SwingWorkerListener listener) throws Exception
  {
    return Tests.domTests(listener, Context.getDomainWrapper());
  }
}
