/*
 * Measures how big a domain's implementation is compared with the fill-the-board game and reports
 * the ratio. doCalculations stores both sizes and their ratio as strings in the shared config map.
 * paragraph renders those three entries as a table, and results and headers expose the domain size
 * and ratio as two summary columns, in matching order.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.ReflectionHelper;
import aiai.core.utility.json.JSONParserException;

import game.misc.FillTheBoard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.WorkerListener;

/**
 * Compares the implementation size of a domain with that of the simplest game.
 */
public final class KolmogorovComplexityInfo extends BaseGameStat
{
	/** how many bytes in our solution? */
	private static final String KEY_OUR_BYTES = "ourComplexity";
	
	/** how many bytes in the reference (fill the board) implementation? */
	private static final String KEY_REF_BYTES = "referenceComplexity"; 

	
	/** ratio of ours to ref */
	private static final String KEY_RATIO = "ratio";

	public KolmogorovComplexityInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	@Override
	protected void doCalculations(final WorkerListener listener)
	{
		listener.startWork(1);
		
		// get implementation sizes
		final long ftbSize = ReflectionHelper.getFullSize(FillTheBoard.class);
		// Both sizes come from the same ReflectionHelper call, one on the reference class and one
		// on the class of this domain's instance.
		final long ourSize = ReflectionHelper.getFullSize(dw.domain().getClass());
		
		// Sizes are kept as strings, so paragraph and results can print them without further
		// formatting.
		config.put(KEY_OUR_BYTES, Long.toString(ourSize));
		config.put(KEY_REF_BYTES, Long.toString(ftbSize));
		
		// The cast to double avoids integer division; e.g. 12000 bytes against 4000 gives 3.0
		// before it is formatted with Definitions.twodp.
		config.put(KEY_RATIO, Definitions.twodp.format((((double) ourSize)/ftbSize)));
		
		listener.endWork("Complexity info complete.");
	}

	@Override
	public Map<String, Object> params() 
	{
		return new HashMap<>();
	}

	@Override
	public void setParams(final Map<String, Object> params) 
	{
		// no-op
	}
	
	@Override
	public void htmlTableOfContents(final StringBuilder sb) 
	{
		sb.append("<li><a href=\"#"+getClass().getSimpleName()+"\">Kolomogorov Complexity Analysis</a></li>\n");
	}

	@Override
	public void paragraph(final StringBuilder report) 
	{
		report.append("<div class=\"section\">");
		report.append("<h2 id=\""+getClass().getSimpleName()+"\">Kolomogorov Complexity Analysis</h2>\n");
		
		// column entries
		report.append("<table class = \"compact_report\">\n");
		report.append("<tr>");
		report.append("<th>Size (bytes)</th>");
		// Values are read straight from config, so doCalculations must have run before this table
		// is built.
		report.append("<td>").append(config.get(KEY_OUR_BYTES)).append("</td>");
		report.append("</tr>\n");
		report.append("<tr>");
		report.append("<th>Reference Size</th>");
		report.append("<td>").append(config.get(KEY_REF_BYTES)).append("</td>");
		report.append("</tr>\n");
		report.append("<tr>");
		report.append("<th>Ratio</th>");
		report.append("<td>").append(config.get(KEY_RATIO)).append("</td>");
		report.append("</tr>\n");
		report.append("</table>\n");
		
		report.append("<p class=\"footnote\">");
		report.append("Ai Ai calculates the size of the implementation, and compares it to the Ai Ai implementation of the simplest possible game (which just fills the board). ");
		report.append("Note that this estimate may include some graphics and heuristics code as well as the game logic. ");
		report.append("See <a href=\"https://en.wikipedia.org/wiki/Kolmogorov_complexity\">the wikipedia entry</a> for more details. ");
		report.append("</p>\n");
		report.append("</div>\n\n");
	}
	
	@Override
	protected boolean updateRequired() 
	{
		// Always true, so both sizes are measured again on every run.
		return true;
	}
	
	@Override
	protected List<String> results()
	{
		final List<String> results = new ArrayList<>();
		// The order here, size then ratio, has to match the two entries returned by headers.
		results.add(config.get(KEY_OUR_BYTES).toString());
		results.add(config.get(KEY_RATIO).toString());
		return results;
	}

	@Override
	protected List<String> headers()
	{
		final List<String> headers = new ArrayList<>();
		headers.add("Implementation Size (bytes)");
		headers.add("Kolmogorov Complexity");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return false;
	}
}
