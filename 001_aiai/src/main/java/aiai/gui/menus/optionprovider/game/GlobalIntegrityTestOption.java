/*
 * Runs Tests.allTests as a background report task and returns its text; no domain is passed to it.
 * The option is registered with the NEVER access type.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.Tests;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

public class GlobalIntegrityTestOption extends BackgroundReportTask
{
  private static final long serialVersionUID = -6205607721286525794L;
  private static final String ACTION_NAME = "Global Integrity Tests";

  public GlobalIntegrityTestOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.NEVER);
  }

  @Override
  public String doTheWork(SwingWorkerListener listener) throws Exception
  {
    return Tests.allTests(listener);
  }
}
