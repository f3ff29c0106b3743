/*
 * Counts how often the hybrid search throws while playing one fixed Santorini position to the end.
 * The position is built once by applying a scripted opening to a Hypnus-versus-Zeus power game.
 * Each of 1000 runs plays a deep copy of it with a 0.1 think-time setting, and every run that
 * throws appends its error report to one shared buffer. The error count becomes a percentage
 * header placed at the start of that report.
 */
package aiai.gui.menus.optionprovider.Santorini;

import aiai.analysis.SearchUtils;
import aiai.analysis.game.santorini.SantoriniHelper;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.io.PrintWriter;
import java.io.StringWriter;

import search.Hybrid;
import search.Search;

public class SantoriniExceptionsTest extends BackgroundReportTask
{
	private static final long serialVersionUID = 8707301597231145052L;

	public SantoriniExceptionsTest()
	{
		super("Santorini Errors", null, "Santorini Errors", -1, null, OptionAccessType.GAME_DEV);
	}
	@Override
	public String doTheWork(SwingWorkerListener listener) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		Domain dom = SantoriniHelper.powerGame("Hypnus", "Zeus");
		// Actions are applied in sequence to the one domain, so each must be legal in the state
		// the previous ones produced.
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

		final double THINK_TIME = 0.1;

		final Search hybrid = SearchUtils.getInstance(Hybrid.class.getCanonicalName(), -1, THINK_TIME, null);
		int errorCountHybrid = 0;

		int count = 0;

		// The listener is told 1000 units of work to match the loop, and each game reports both a
		// numeric count and a text line with the running error total.
		listener.startWork(1000);

		for (int i=0; i<1000; i++)
		{
			errorCountHybrid += playGame("=== GUCTDebug ===", dom, hybrid, sb);

			count++;
			listener.reportProgress(count);
			listener.reportProgress(count + "/1000: " + dom.name() + ": (" + errorCountHybrid + ")");
		}

		listener.endWork("");

		// 1000 games, so dividing by 10 gives a percentage
		sb.insert(0, "Hybrid error rate: " + (errorCountHybrid/10) + "%\n\n");

		return sb.toString();
	}

	/**
	 * Plays one game on a copy of dom so every call starts from the same position. It returns 0 on
	 * reaching a terminal state, or 1 if anything throws, after appending the title, the last
	 * searched move and the exception details to sb.
	 */
	private static int playGame(String title, Domain dom, Search s, StringBuilder sb)
	{
		// Declared outside the try so the catch can report the last move returned by the search,
		// which may be the one whose application failed.
		String action = "";

		try
		{
			// Copying leaves the shared starting position unchanged across all 1000 calls.
			Domain domain = dom.deepCopy();

			while (!domain.isTerminal())
			{
				action = s.search(null, domain, null);
				DomainUtils.applyAction(domain, action);
			}

			return 0;
		}
		catch (Exception e)
		{
			sb.append(title).append("\n");

			sb.append("Last move: ").append(action).append("\n");

			// report every message in the cause chain, then the stack trace of the innermost cause
			Throwable t=null;
			for (Throwable ei=e; ei !=null; ei=ei.getCause())
			{
				if (ei.getMessage() != null) sb.append(ei.getMessage()).append("\n");
				t=ei;
			}

			if (t!=null)
			{
				StringWriter sw = new StringWriter();
				t.printStackTrace(new PrintWriter(sw));
				sb.append(sw.toString());
			}

			sb.append("\n");

			return 1;
		}
	}
}
