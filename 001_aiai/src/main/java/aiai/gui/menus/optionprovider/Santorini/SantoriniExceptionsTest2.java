/*
 * Builds the same scripted Hypnus-versus-Zeus Santorini position as the first errors test and
 * passes it, with a count of 600 games, to the shared Santorini error test. That routine's report
 * is returned as the background task's result.
 */
package aiai.gui.menus.optionprovider.Santorini;

import aiai.analysis.game.santorini.SantoriniErrors;
import aiai.analysis.game.santorini.SantoriniHelper;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

public class SantoriniExceptionsTest2 extends BackgroundReportTask
{
	private static final long serialVersionUID = -4400744336994777709L;

	public SantoriniExceptionsTest2()
	{
		super("Santorini Errors #2", null, "Santorini Errors #2", -1, null, OptionAccessType.GAME_DEV);
	}
	@Override
	public String doTheWork(SwingWorkerListener listener) throws Exception
	{
		Domain dom = SantoriniHelper.powerGame("Hypnus", "Zeus");
		// Each action is applied to the state left by the one before, so every string must be
		// legal at its point in the sequence.
		DomainUtils.applyAction(dom, "Pass");
		DomainUtils.applyAction(dom, "Pass");
		DomainUtils.applyAction(dom, "Worker-b2");
		DomainUtils.applyAction(dom, "Worker-c3");
		DomainUtils.applyAction(dom, "Worker-b4");
		DomainUtils.applyAction(dom, "Worker-d3");
		DomainUtils.applyAction(dom, "Pass");
		DomainUtils.applyAction(dom, "Pass");
		DomainUtils.applyAction(dom, "c3->d4");
		DomainUtils.applyAction(dom, "Tile-e5 using d4");
		DomainUtils.applyAction(dom, "d3->e3");
		DomainUtils.applyAction(dom, "Tile-e4 using e3");
		DomainUtils.applyAction(dom, "b2->c2");
		DomainUtils.applyAction(dom, "Tile-c1 using c2");
		DomainUtils.applyAction(dom, "b4->b3");
		DomainUtils.applyAction(dom, "Tile-a4 using b3");
		DomainUtils.applyAction(dom, "c2->d2");

		final int GAME_COUNT = 600;

		return SantoriniErrors.test(listener, dom, GAME_COUNT);
	}
}
