/*
 * Analyses the current position of the domain held in Context with MoveAnalysis. The opening and
 * endgame tables from Context and the progress listener are passed along, and the text
 * MoveAnalysis returns becomes the report.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.position.MoveAnalysis;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import search.book.endings.EndGameTable;
import search.book.openings.OpeningTable;

public class CurrentPositionOption extends BackgroundReportTask
{
	private static final long serialVersionUID = 2034697021808123735L;
	private static final String ACTION_NAME = "Analyse Current Position...";

	public CurrentPositionOption()
	{
		super(ACTION_NAME, null,
			ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}
	
	
	@Override
	public String doTheWork(SwingWorkerListener listener) throws Exception
	{
		// Exceptions are declared, not caught, so BackgroundReportTask decides how failures
		// surface.
		DomainWrapper dw = Context.getDomainWrapper();
		OpeningTable openings = Context.getOpenings();
		EndGameTable endings = Context.getEndings();
		
		return MoveAnalysis.test(dw, listener, openings, endings);			
	}
}
