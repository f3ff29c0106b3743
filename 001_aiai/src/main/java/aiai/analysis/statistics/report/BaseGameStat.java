package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import search.WorkerListener;

/**
 * Common base of the report sections: keeps the section's results and parameters in a JSON map
 * stored beside the report (<report folder>/<SimpleName>.json), so later runs can reuse them.
 */
public abstract class BaseGameStat implements GameStat
{
	protected final DomainWrapper dw;
	protected final GameReport parent;
	protected final File reportFile;
	/** Results and parameters of this section; saved after each calculation. */
	protected Map<String, Object> config;
	/** A game to analyse instead of the representative logged game; null to use the log. */
	protected int[] optionalHistory;
	protected long optionalSeed;

	private final File configFile;

	protected BaseGameStat(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		this.dw = dw;
		this.parent = parent;
		this.reportFile = parent.reportFile;
		// Each section keeps its own file, named by its simple class name. Two sections with the
		// same simple name would share one file.
		this.configFile = new File(reportFile.getParentFile(), getClass().getSimpleName() + ".json");
		config = new HashMap<>();
		if (configFile.exists())
		{
			String text = FileUtils.loadResFile(configFile.toString(), false);
			// A missing, blank or unreadable file leaves config empty, so the section counts as
			// never calculated.
			if (text != null && !text.isBlank())
				config = JSONUtilities.stringToMap(text);
			// This turns the map's values back into the number types the sections stored.
			longs(config);
		}
	}

	/**
	 * Whole numbers read back from JSON are made Longs again, as the sections stored them.
	 */
	@SuppressWarnings("unchecked")
	private static Object longs(Object json)
	{
		// Only Integers change; Longs, Doubles and other values pass through. Maps and lists are
		// rewritten in place, so they must be mutable.
		if (json instanceof Integer i)
			return i.longValue();
		if (json instanceof Map<?, ?> map)
			((Map<String, Object>) map).replaceAll((k, v) -> longs(v));
		else if (json instanceof List<?> list)
			((List<Object>) list).replaceAll(BaseGameStat::longs);
		return json;
	}

	protected abstract void doCalculations(WorkerListener listener);

	/** @return true if the stored results are out of date */
	protected abstract boolean updateRequired();

	/** @return the values of this section's table cells, in the order of headers() */
	protected abstract List<String> results();

	protected abstract List<String> headers();

	@Override
	public void calculate(WorkerListener listener, boolean forceUpdate) throws FileNotFoundException
	{
		// forceUpdate skips the freshness check and always recalculates.
		if (!forceUpdate && !updateRequired())
			return;
		doCalculations(listener);
		// The file is written only after doCalculations returns. If it throws, the previous file
		// stays. mkdirs covers a report folder that does not exist yet.
		configFile.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(configFile))
		{
			out.print(JSONUtilities.objectToString(config));
		}
	}

	/** The results, or a blank cell for each header when this section cannot give them, so the others are still written */
	private List<String> resultsOrBlanks()
	{
		try
		{
			return results();
		}
		catch (RuntimeException e)
		{
			// One blank per header keeps this row's columns in line with the header row. Only
			// RuntimeExceptions are caught.
			return Collections.nCopies(headers().size(), "");
		}
	}

	@Override
	public void tableCells(StringBuilder sb)
	{
		for (String s : resultsOrBlanks())
			sb.append("<td>").append(s).append("</td>");
	}

	@Override
	public void tableHeaders(StringBuilder sb)
	{
		for (String s : headers())
			sb.append("<th>").append(s).append("</th>");
	}

	@Override
	public void csvCells(StringBuilder sb)
	{
		for (String s : resultsOrBlanks())
			sb.append(',').append(s);
	}

	@Override
	public void csvHeaders(StringBuilder sb)
	{
		for (String s : headers())
			sb.append(',').append(s);
	}

	@Override
	public void setSingleHistory(DomainWrapper d)
	{
		// Once set, the single game replaces the log in games() and makes logUpdateRequired always
		// true.
		optionalHistory = d.actionHistory();
		optionalSeed = d.domain().getSeed();
	}

	/** Sections without parameters keep these defaults. */
	@Override
	public Map<String, Object> params()
	{
		return new HashMap<>();
	}

	@Override
	public void setParams(Map<String, Object> params)
	{
	}

	/** Copies the given parameters, where present, into this section's config. */
	protected void copyParams(Map<String, Object> params, String... keys)
	{
		for (String k : keys)
			if (params.containsKey(k))
				config.put(k, params.get(k));
	}

	/** @return true for a single game, or when the log has grown since the results stored under countKey */
	protected boolean logUpdateRequired(String countKey)
	{
		// A stored count may come back from JSON as any Number type. Example: 50 stored and 60 log
		// lines gives true.
		return optionalHistory != null || !config.containsKey(countKey)
				|| ((Number) config.get(countKey)).intValue() < parent.getLoglines().size();
	}

	/** Appends this section's heading, its anchor named after the class. */
	protected void heading(StringBuilder report, String title)
	{
		report.append("<h2 id=\"").append(getClass().getSimpleName()).append("\">").append(title).append("</h2>\n");
	}

	/** Appends this section's line of the table of contents. */
	protected void tocEntry(StringBuilder sb, String title)
	{
		sb.append("<li><a href=\"#").append(getClass().getSimpleName()).append("\">").append(title).append("</a></li>\n");
	}

	/**
	 * @return the path of a file relative to the report's folder, for links in the HTML
	 */
	protected String relativeFilename(String absPath)
	{
		// Both paths must be of the same kind, both absolute or both relative, or relativize
		// throws.
		return Paths.get(parent.reportFile.getParent()).relativize(Paths.get(absPath)).toString();
	}

	/**
	 * @param v 0 (cold) to 1 (hot); values outside are clamped
	 * @return blue through green and yellow to red
	 */
	protected static Color heatColour(float v)
	{
		float t = Math.max(0f, Math.min(1f, v));
		// Hue runs from 2/3 (blue) at t=0 to 0 (red) at t=1. For example, v=0.5 gives hue 1/3,
		// which is green.
		return Color.getHSBColor((1f - t) * 2f / 3f, 1f, 1f);
	}

	/**
	 * @return the games to analyse: the optional (current) game if one is set, else the logged games
	 */
	List<Map<Fields, Object>> games()
	{
		if (optionalHistory == null)
			return parent.getLoglines();
		Map<Fields, Object> game = new EnumMap<>(Fields.class);
		game.put(Fields.Moves, optionalHistory);
		// The seed is stored as a Long; readers take it through Number.
		game.put(Fields.Seed, optionalSeed);
		return List.of(game);
	}

	/**
	 * Saves a bar chart (bars grow up from zero, or down for negative values) beside the report.
	 *
	 * @return the image file, named <domain>_<suffix>.png
	 */
	File saveChart(String suffix, double[] values, Color colour) throws IOException
	{
		int w = Math.max(100, parent.histogramWidth), h = Math.max(60, parent.histogramHeight);
		// max and min start at 0, so the zero line always lies within the chart.
		double max = 0, min = 0;
		for (double v : values)
		{
			max = Math.max(max, v);
			min = Math.min(min, v);
		}
		// Empty or all-zero values give range 1, which avoids a division by zero.
		double range = max - min <= 0 ? 1 : max - min;
		// This is the pixel row of value 0. Example: h=60, max=3, min=-1 gives range 4 and zero =
		// round(59*3/4) = 44.
		int zero = (int) Math.round((h - 1) * max / range);
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(colour);
		for (int i = 0; i < values.length; i++)
		{
			// Integer division spreads the bars over the whole width. With w=100 and 3 values the
			// bars cover x 0-33, 33-66 and 66-100.
			int x1 = i * w / values.length, x2 = (i + 1) * w / values.length;
			int y = zero - (int) Math.round((h - 1) * values[i] / range);
			// Each bar is at least 1 pixel wide and 1 tall. There is a 1-pixel gap after each bar.
			g.fillRect(x1, Math.min(y, zero), Math.max(1, x2 - x1 - 1), Math.abs(zero - y) + 1);
		}
		g.setColor(Color.BLACK);
		g.drawLine(0, zero, w, zero);
		g.drawString(Definitions.twodp.format(max), 2, 12);
		if (min < 0)
			g.drawString(Definitions.twodp.format(min), 2, h - 2);
		g.dispose();
		File folder = reportFile.getParentFile();
		folder.mkdirs();
		// The name depends only on the domain and the suffix, so a later chart with the same
		// suffix replaces this one.
		File f = new File(folder, FileUtils.sanitiseFileName(dw.domain().name()) + "_" + suffix + ".png");
		ImageIO.write(bi, "png", f);
		return f;
	}
}
