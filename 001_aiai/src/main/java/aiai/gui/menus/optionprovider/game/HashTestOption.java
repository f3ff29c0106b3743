/*
 * Runs Tests.hashTests as a background report task and returns its text; no domain is passed to
 * it. The option is registered with the NEVER access type.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.Tests;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

/**
 * Run the hash code tests.
 */
public class HashTestOption extends BackgroundReportTask
{
  private static final String ACTION_NAME = "Hash Code Tests";

  private static final long serialVersionUID = -382494516165491708L;

  public HashTestOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.NEVER);
  }

  @Override
  public String doTheWork(SwingWorkerListener listener) throws Exception
  {
    return Tests.hashTests(listener);
  }
}
