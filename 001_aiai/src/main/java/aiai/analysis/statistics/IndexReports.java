package aiai.analysis.statistics;

import aiai.analysis.statistics.report.GameReport;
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
		File reports = new File(FileUtils.getAppLocation(), "analysis/reports");
		StringBuilder rows = new StringBuilder();
		List<String> csv = new ArrayList<>();
		String headers = null;
		listener.startWork(files.size());
		int progress = 0;
		for (String file : files)
		{
			listener.reportProgress(progress++);
			try
			{
				if (!TestUtilities.isValid(file))
					continue;
				DomainWrapper dw = DomainWrapper.defaultForTesting(file);
				String name = FileUtils.sanitiseFileName(dw.domain().name());
				File full = new File(reports, name + "/" + name + ".html");
				GameReport report = new GameReport(dw);
				if (headers == null)
				{
					headers = report.tableHeaders();
					csv.add(report.csvHeaders());
				}
				String row;
				try
				{
					// sections not calculated give blank cells; a row that still fails gets the game's name only
					row = report.tableRow();
					csv.add(report.csvRow());
				}
				catch (Exception e)
				{
					row = "<tr><th>" + dw.domain().name() + "</th></tr>\n";
				}
				if (full.exists())
					row = row.replaceFirst("<th>", "<th><a href=\"../reports/" + name + "/" + name + ".html\">").replaceFirst("</th>", "</a></th>");
				rows.append(row);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		File folder = new File(FileUtils.getAppLocation(), "analysis/temp");
		folder.mkdirs();
		Files.write(new File(folder, "reportsIndex.csv").toPath(), csv);
		listener.endWork("Index complete.");
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Game Reports</title>\n" + Formatting.styleSheet() + "</head><body>\n<h1>Game Reports</h1>\n<table class=\"report\">\n"
				+ (headers == null ? "" : headers) + rows + "</table>\n</body></html>";
	}
}
