/*
 * Compares the ParallelAB search with single-threaded AlphaBeta over a played-out game. Starting
 * from a deep copy of the domain's initial state, each move runs the control search and then the
 * parallel search once for each thread count from 1 up to the number of available processors. A
 * table row records action, iterations, depth, score and iterations as a percentage of the
 * control's. The control's action then advances the game, so every search in a row sees the same
 * position. The loop stops after 80 moves or at a terminal state, and the HTML table is returned.
 */
package aiai.gui.menus.optionprovider.research;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.text.NumberFormat;
import java.util.Map;

import search.AlphaBeta;
import search.parallel.ParallelAB;

/**
 * A class to test the efficiency of parallel alphabeta search
 *
 */
public class ParallelTestOption extends BackgroundReportTask
{
	private static final long serialVersionUID = -5629276468828606138L;

	public ParallelTestOption()
	{
		super("||el efficiency test...", null, "||el efficiency test...", -1, null, OptionAccessType.GAME_DEV);
	}

	@Override
	public String doTheWork(SwingWorkerListener listener) throws Exception
	{
		DomainWrapper dw = Context.getDomainWrapper();
		Domain dom = dw.initialState().deepCopy();
		AlphaBeta ab = new AlphaBeta();
		ParallelAB ps = new ParallelAB();
		
		// One parameter map is reused for every parallel run; only searchThreadCount changes, and
		// the other entries keep their defaults.
		Map<String, Object> params = ps.defaults();
		int processors = Runtime.getRuntime().availableProcessors();
		// Column 0 holds the control's iterations and column p the run with p threads; with 4
		// processors each row has 5 columns.
		int[][] results = new int[80][processors+1];
		
		StringBuilder sb = new StringBuilder();
		sb.append("<TABLE>\n");
		sb.append("<TR>");
		sb.append("<TH>Control (AB)</TH>");
		// The header has "thread" for 1 and "threads" for the others.
		for (int p=1; p<=processors; p++) sb.append("<TH>||el ").append(p).append(p==1 ? "thread</TH>" : "threads</TH>");
		sb.append("</TR>\n");
		// The total of 80 matches the row limit; a game that ends early reports fewer steps before
		// endWork.
		listener.startWork(80);
		for (int move=0; move<results.length && !dom.isTerminal(); move++)
		{	
			sb.append("<TR>");
			// The control is reset with its defaults before each move's search.
			ab.init(ab.defaults());	
			String action = ab.search(null, dom, null);
			results[move][0]=(Integer)ab.stats().get("Iterations");
			Integer depth = (Integer)ab.stats().get("Depth");
			// The control cell always shows 100%, since it is the baseline.
			sb.append("<TD>").append(action).append("<BR/>its=").append(format(results[move][0])).append("<BR/>depth=").append((depth == null ? "---" : depth.toString())).append("<BR/>score=").append(ab.rootNode().conciseDescription(dom.getOwner())).append("<BR/><STRONG>").append("100%</STRONG>").append("</TD>");
			
			for (int p=1; p<=processors; p++)
			{
				params.put("searchThreadCount", p);
				ps.init(params);
				String paction = ps.search(null, dom, null);
				Integer its = (Integer)ps.stats().get("Iterations");
				// A missing Iterations stat counts as 0.
				results[move][p] = (its == null ? 0 : its.intValue());
				Integer depth2 = (Integer)ps.stats().get("Depth");
				// A parallel action that differs from the control's is shown in blue. The
				// percentage uses integer arithmetic: 1500 iterations against a control of 1000
				// gives 150, and a control of 0 prints DIV! instead of dividing.
				sb.append("<TD>").append(!paction.equals(action) ? "<span color=\"blue\">" + paction + "</span>" : action).append("<BR/>its=").append(format(results[move][p])).append("<BR/>depth=").append((depth2 == null ? "---" : depth2.toString())).append("<BR/>score=").append(ps.rootNode().conciseDescription(dom.getOwner())).append("<BR/><STRONG>")
						.append((results[move][0] == 0 ? "DIV!" : 100*results[move][p]/results[move][0])).append("%</STRONG>").append("</TD>");
			}
			sb.append("</TR>\n");
			// The game advances by the control's action, never by a parallel one.
			DomainUtils.applyAction(dom, action);
			listener.reportProgress(move + 1);
		}
		listener.endWork("");
		sb.append("</TABLE>\n");
		return sb.toString();
	}

	private static String format(int its)
	{
		// Formats with the default locale's grouping, e.g. 12345 becomes "12,345" in a US locale.
		NumberFormat format = NumberFormat.getIntegerInstance();
		return format.format(its);
	}

}
