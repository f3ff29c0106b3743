package aiai.analysis.genetic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One evolve log (analysis/evolve/*.csv, written by Pool): a header line of column names
 * (generation, the genes, total, numTests, rawTotal, meanDepths, gameLengths) and one row per genome.
 */
public class RawData
{
	public final List<String> columns;
	public final List<double[]> rows = new ArrayList<>();

	public RawData(String filename) throws IOException
	{
		List<String> lines = Files.readAllLines(Paths.get(filename));
		if (lines.isEmpty())
			throw new IOException("Empty file " + filename);
		// Header names are trimmed because Pool writes ", " after the generation column.
		columns = Arrays.stream(lines.get(0).split(",")).map(String::trim).toList();
		for (String line : lines.subList(1, lines.size()))
		{
			String[] cells = line.split(",");
			double[] row = new double[columns.size()];
			for (int i = 0; i < row.length; i++)
				row[i] = i < cells.length && !cells[i].isBlank() ? Double.parseDouble(cells[i].trim()) : Double.NaN;
			// Blank lines are parsed and then discarded.
			if (!line.isBlank())
				rows.add(row);
		}
	}

}
