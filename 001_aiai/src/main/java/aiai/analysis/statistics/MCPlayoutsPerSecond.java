/*
 * Times random playouts from a game's start position for about SECS seconds and reports one table
 * row of rates. It covers either one game or every valid game file. When a game fails in allTests,
 * it still gets a row holding the error.
 */
package aiai.analysis.statistics;

import aiai.analysis.utility.TestUtilities;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import search.WorkerListener;

/**
 * Times random (Monte Carlo) playouts from the start position to the end of the game.
 */
public final class MCPlayoutsPerSecond
{
	private static final double SECS = 1.0;
	private static final String HEADER = "<tr><th>Game</th><th>Playouts/sec</th><th>Moves/sec</th><th>Mean playout length</th><th>Playouts</th></tr>\n";

	private MCPlayoutsPerSecond()
	{
	}

	/** @return a table row of playout speeds for the game */
	static String row(DomainWrapper dw)
	{
		Domain initial = dw.initialState();
		// The deadline is set on System.nanoTime; moves counts the actions applied across every
		// playout.
		long start = System.nanoTime(), end = start + (long) (SECS * 1e9), moves = 0;
		int playouts = 0;
		// A do-while runs at least one playout even past the deadline, so playouts is at least 1
		// and the mean length never divides by zero.
		do
		{
			// Each playout works on a deep copy, so the initial state is shared but never changed.
			Domain dom = initial.deepCopy();
			// The 100000-action cap ends a playout that has not reached a terminal state.
			for (int i = 0; i < 100000 && !dom.isTerminal(); i++, moves++)
				dom.applyNthAction(ThreadLocalRandom.current().nextInt(dom.numActions()));
			playouts++;
		}
		while (System.nanoTime() < end);
		// The elapsed time is measured after the loop, so it includes the last playout's overrun
		// past SECS.
		double secs = (System.nanoTime() - start) / 1e9;
		// For example, 500 playouts with 20000 moves in 1.0 s gives 500.00 playouts/sec, 20000.00
		// moves/sec and a mean length of 40.00.
		return "<tr><td>" + dw.domain().name() + "</td><td>" + Definitions.twodp.format(playouts / secs) + "</td><td>" + Definitions.twodp.format(moves / secs)
				+ "</td><td>" + Definitions.twodp.format((double) moves / playouts) + "</td><td>" + playouts + "</td></tr>\n";
	}

	public static String oneTest(DomainWrapper dw)
	{
		return "<html><body><h2>MC playouts per second</h2>\n<table border=1>\n" + HEADER + row(dw) + "</table></body></html>";
	}

	public static String allTests(WorkerListener listener) throws Exception
	{
		List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
		StringBuilder sb = new StringBuilder("<html><body><h2>MC playouts per second (all games)</h2>\n<table border=1>\n").append(HEADER);
		listener.startWork(files.size());
		int progress = 0;
		for (String file : files)
		{
			listener.reportProgress(progress++);
			// The stop request is checked before each file; rows already built are kept and the
			// table is closed.
			if (listener.isStopRequested())
				break;
			try
			{
				if (TestUtilities.isValid(file))
					sb.append(row(DomainWrapper.defaultForTesting(file)));
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				// A failing game gets a row whose error text spans the four number columns.
				sb.append("<tr><td>").append(FileUtils.relativeFilename(file)).append("</td><td colspan=4>failed: ").append(t).append("</td></tr>\n");
			}
		}
		listener.endWork("Playout tests complete.");
		return sb.append("</table></body></html>").toString();
	}
}
