/*
 * Runs Performance.allTests as a background report task, with the perMove flag fixed at
 * construction. The same flag picks the menu label.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.performance.Performance;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

public class GlobalPerformanceTestOption extends BackgroundReportTask
{
  private static final long serialVersionUID = 1477636676586833124L;
  private final boolean perMove;

  public GlobalPerformanceTestOption(boolean perMove)
  {
    // displayName is static so it can be called inside the super call, before any field is set.
    super(displayName(perMove), 
      null, displayName(perMove), -1, null, OptionAccessType.NEVER);
    this.perMove = perMove;
  }

  private static String displayName(boolean perMove)
  {
    // True gives Global Performance Tests (Per Move); false gives Global Performance Tests.
    return "Global Performance Tests" + (perMove ? " (Per Move)" : "");    
  }

  @Override
  public String doTheWork(SwingWorkerListener listener) throws Exception
  {
    return Performance.allTests(listener, perMove);
  }
}
