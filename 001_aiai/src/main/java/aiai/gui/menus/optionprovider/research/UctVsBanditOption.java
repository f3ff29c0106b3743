/*
 * Runs UCTVarianceTests.uctVsBanditCaching on the current domain wrapper as a background report
 * task. Any exception is printed, and the returned report is always an empty string.
 */
package aiai.gui.menus.optionprovider.research;

import aiai.Context;
import aiai.analysis.UCTVarianceTests;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

public class UctVsBanditOption extends BackgroundReportTask
{
	private static final long serialVersionUID = -8637182095330274640L;

	public UctVsBanditOption()
	{
		super("UCT vs Bandit caching", null, "UCT vs Bandit caching", -1, null, OptionAccessType.ANY_DEV);
	}

	@Override
	public String doTheWork(SwingWorkerListener listener)
	{
		try
		{
			DomainWrapper dw = Context.getDomainWrapper();
			UCTVarianceTests.uctVsBanditCaching(dw);
		} catch (Exception e) {e.printStackTrace();}
		return "";
	}
}
