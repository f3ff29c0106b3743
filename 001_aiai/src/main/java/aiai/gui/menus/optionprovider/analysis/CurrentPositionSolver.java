/*
 * Runs Solver.test on the domain currently held in Context, with the worker's progress listener,
 * and returns the solver's text unchanged as the report. Any exception passes up to
 * BackgroundReportTask.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.position.Solver;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

@SuppressWarnings("unused")
public class CurrentPositionSolver extends BackgroundReportTask
{
	private static final long serialVersionUID = 4431459033966019588L;
	private static final String ACTION_NAME = "Solve Current Position...";

	public CurrentPositionSolver()
	{
		super(ACTION_NAME, null,
			ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}
	
	@Override
	public String doTheWork(SwingWorkerListener listener) throws Exception
	{
		DomainWrapper dw = Context.getDomainWrapper();
		return Solver.test(dw, listener);			
	}
}
