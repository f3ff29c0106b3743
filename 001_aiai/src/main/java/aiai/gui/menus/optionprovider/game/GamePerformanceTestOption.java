/*
 * Runs the performance test for the current game as a background report task and returns the text
 * from Performance.oneItem.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.performance.Performance;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

/**
 * Run the performance tests for the current game.
 */
public class GamePerformanceTestOption extends BackgroundReportTask
{
  private static final String ACTION_NAME = "Game Performance Tests";

  private static final long serialVersionUID = 3481383115435637561L;

  public GamePerformanceTestOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, 83, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public String doTheWork(SwingWorkerListener listener)
  {
    // The domain wrapper is read when the work runs, and true is passed as the third argument.
    return Performance.oneItem(Context.getDomainWrapper(), listener, true);
  }
}
