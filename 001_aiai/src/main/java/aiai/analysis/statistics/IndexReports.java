package aiai.analysis.statistics;

import aiai.analysis.statistics.report.GameReport;
import aiai.analysis.statistics.report.GameStat;
import aiai.analysis.utility.Formatting;
import aiai.analysis.utility.TestUtilities;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import search.WorkerListener;

/**
 * An index of the game reports: one row per game with the summary columns of every report
 * section (from their saved results) and a link to the game's full report where one exists.
 * The same table is written as CSV to analysis/temp/reportsIndex.csv.
 */
public final class IndexReports
{
	private IndexReports()
	{
	}

	public static String invoke(WorkerListener listener) throws Exception
	{
		List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
		List<DomainWrapper> games = new ArrayList<>();
		listener.startWork(files.size());
		int progress = 0;
		for (String file : files)
		{
			listener.reportProgress(progress++);
			try
			{
				// Invalid definitions are skipped. A game that fails to load is printed and left
				// out.
				if (TestUtilities.isValid(file))
					games.add(DomainWrapper.defaultForTesting(file));
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		List<String> csv = new ArrayList<>();
		String table = table(games, csv);
		File folder = new File(FileUtils.getAppLocation(), "analysis/temp");
		// An existing folder is fine. Files.write replaces any previous CSV.
		folder.mkdirs();
		Files.write(new File(folder, "reportsIndex.csv").toPath(), csv);
		listener.endWork("Index complete.");
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Game Reports</title>\n" + Formatting.styleSheet() + "</head><body>\n<h1>Game Reports</h1>\n<table class=\"report\">\n"
				+ table + "</table>\n</body></html>";
	}

	/**
	 * The index table of the given games, a header row then one row per game, its CSV lines added to csv.
	 * A section gives a game only the columns it has figures for, so each section takes its headers from
	 * the game it gives most columns, and gives the other games blank cells up to as many.
	 */
	public static String table(List<DomainWrapper> games, List<String> csv)
	{
		File reports = new File(FileUtils.getAppLocation(), "analysis/reports");
		List<String> names = new ArrayList<>();
		List<GameStat[]> sections = new ArrayList<>();
		// Every game's stats must list the same sections in the same order, because they are
		// matched by index. The first game's array is cloned so that replacing a widest entry does
		// not change that game's own sections.
		GameStat[] widest = new GameStat[0];
		for (DomainWrapper dw : games)
		{
			try
			{
				GameStat[] stats = new GameReport(dw).stats();
				if (widest.length == 0)
					widest = stats.clone();
				for (int s = 0; s < stats.length; s++)
					if (columns(stats[s]) > columns(widest[s]))
						widest[s] = stats[s];
				// Names and sections are added together, only after stats() succeeds, so their
				// indexes stay aligned.
				names.add(dw.domain().name());
				sections.add(stats);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		StringBuilder rows = new StringBuilder("<tr><th>Game</th>"), headers = new StringBuilder("Game");
		for (GameStat stat : widest)
		{
			stat.tableHeaders(rows);
			stat.csvHeaders(headers);
		}
		rows.append("</tr>\n");
		csv.add(headers.toString());
		for (int g = 0; g < names.size(); g++)
		{
			String name = FileUtils.sanitiseFileName(names.get(g));
			String link = "<a href=\"../reports/" + name + "/" + name + ".html\">" + names.get(g) + "</a>";
			// The name is sanitised as the report folder name. A link is made only when that
			// report file exists.
			StringBuilder row = new StringBuilder("<tr><th>" + (new File(reports, name + "/" + name + ".html").exists() ? link : names.get(g)) + "</th>");
			// CSV quoting: the name is wrapped in quotes and inner quotes are doubled, so He said
			// "hi" becomes "He said ""hi""".
			StringBuilder line = new StringBuilder("\"" + names.get(g).replace("\"", "\"\"") + "\"");
			for (int s = 0; s < widest.length; s++)
			{
				// a section without figures for this game gives it fewer columns: blanks fill the rest
				int blanks = columns(widest[s]) - columns(sections.get(g)[s]);
				sections.get(g)[s].tableCells(row);
				sections.get(g)[s].csvCells(line);
				// For example, widest gives 3 columns and this game 1, so 2 empty cells and 2
				// commas are added.
				row.append("<td></td>".repeat(blanks));
				line.append(",".repeat(blanks));
			}
			rows.append(row).append("</tr>\n");
			csv.add(line.toString());
		}
		return rows.toString();
	}

	/** @return how many columns the section gives its game */
	private static int columns(GameStat stat)
	{
		StringBuilder headers = new StringBuilder();
		stat.tableHeaders(headers);
		// Counts occurrences of exactly "<th>". "<th>A</th><th>B</th>" splits into 3 parts, giving
		// 2. A header tag with attributes would not be counted.
		return headers.toString().split("<th>", -1).length - 1;
	}
}
