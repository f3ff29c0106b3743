/*
 * Simulates a rating pool whose entries have hidden Gaussian strengths. Each game pairs two
 * distinct random entries and settles a win or loss from the Elo expected score of their hidden
 * strengths. It then applies the same result to the single and double schemes, each as a zero-sum
 * change. At about ten evenly spaced checkpoints, cells compares each scheme's ratings with the
 * hidden strengths and a table row is added.
 */
package aiai.analysis.statistics;

import aiai.core.Definitions;
import aiai.core.statistics.ELO;

import java.util.Random;

import search.WorkerListener;

/**
 * Tests the Elo rating schemes on a simulated pool: entries have hidden strengths, games are
 * decided by the Elo expected score of those strengths, and the ratings of the single and double
 * schemes are compared with the hidden strengths as games accumulate.
 */
public final class Elo
{
	private static final double SPREAD = 200;
	private static final int CHECKPOINTS = 10;

	private Elo()
	{
	}

	public static String test(WorkerListener listener, int poolSize, int playsPerEntry)
	{
		Random rand = new Random();
		double[] hidden = new double[poolSize];
		int[] single = new int[poolSize], dbl = new int[poolSize];
		for (int i = 0; i < poolSize; i++)
		{
			// Hidden strengths are normal with standard deviation SPREAD around START_ELO, while
			// both schemes start every entry at START_ELO exactly.
			hidden[i] = ELO.START_ELO + SPREAD * rand.nextGaussian();
			single[i] = ELO.START_ELO;
			dbl[i] = ELO.START_ELO;
		}
		// Each game uses two entries, so 100 entries at 50 plays each gives 2500 games; the
		// product is taken as a long so it cannot overflow an int.
		long games = (long) poolSize * playsPerEntry / 2;
		StringBuilder sb = new StringBuilder("<html><body><h2>Elo test</h2>\n<p>").append(poolSize).append(" entries, hidden strengths spread ")
				.append(SPREAD).append(" around ").append(ELO.START_ELO).append(", ").append(games).append(" games.</p>\n<table border=1>\n")
				.append("<tr><th>Games</th><th>Single: correlation</th><th>Single: RMS error</th><th>Double: correlation</th><th>Double: RMS error</th></tr>\n");
		listener.startWork(CHECKPOINTS);
		// poolSize > 1 is required because nextInt(poolSize - 1) throws on a bound of zero. A stop
		// request ends the loop at the current game.
		for (long game = 1; game <= games && poolSize > 1 && !listener.isStopRequested(); game++)
		{
			// b is drawn from poolSize - 1 values and shifted past a, so it never equals a and is
			// uniform over the rest: with a = 2, a draw of 2 becomes 3.
			int a = rand.nextInt(poolSize), b = rand.nextInt(poolSize - 1);
			if (b >= a)
				b++;
			// Standard Elo expectation for a: if a is 400 above b, expected = 1 / (1 + 10^-1) ≈
			// 0.91.
			double expected = 1.0 / (1 + Math.pow(10, (hidden[b] - hidden[a]) / 400));
			// There are no draws: 1 is a win for a and -1 a loss.
			float score = rand.nextDouble() < expected ? 1f : -1f;
			int dSingle = ELO.singleEloChange(single[a], single[b], score);
			// Adding to a what is taken from b keeps each scheme's rating total, and so its mean,
			// at START_ELO.
			single[a] += dSingle;
			single[b] -= dSingle;
			int dDouble = ELO.doubleEloChange(dbl[a], dbl[b], score);
			dbl[a] += dDouble;
			dbl[b] -= dDouble;
			// A row is written whenever the integer part of game * 10 / games rises. With 2500
			// games that happens at games 250, 500, …, 2500; with fewer than ten games, every game
			// writes a row.
			if (game * CHECKPOINTS / games != (game - 1) * CHECKPOINTS / games)
			{
				sb.append("<tr><td>").append(game).append("</td>").append(cells(hidden, single)).append(cells(hidden, dbl)).append("</tr>\n");
				listener.reportProgress((int) (game * CHECKPOINTS / games));
			}
		}
		sb.append("</table>\n<p class=\"footnote\">Correlation of ratings with hidden strengths; RMS error after removing the difference in means (the rating scale of the double scheme is compressed, so its error is larger even when the order is right).</p></body></html>");
		listener.endWork("Elo test complete.");
		return sb.toString();
	}

	/** @return table cells: correlation and mean-aligned RMS error of the ratings */
	static String cells(double[] hidden, int[] rating)
	{
		// Means are built by adding each value / n. Pearson correlation is reported as 0 when
		// either side has no variance. sq compares deviations from the means, so a constant offset
		// between the scales adds no error.
		int n = hidden.length;
		double mh = 0, mr = 0;
		for (int i = 0; i < n; i++)
		{
			mh += hidden[i] / n;
			mr += (double) rating[i] / n;
		}
		double cov = 0, vh = 0, vr = 0, sq = 0;
		for (int i = 0; i < n; i++)
		{
			double dh = hidden[i] - mh, dr = rating[i] - mr;
			cov += dh * dr;
			vh += dh * dh;
			vr += dr * dr;
			sq += (dh - dr) * (dh - dr);
		}
		double corr = vh == 0 || vr == 0 ? 0 : cov / Math.sqrt(vh * vr);
		return "<td>" + Definitions.twodp.format(corr) + "</td><td>" + Definitions.twodp.format(Math.sqrt(sq / n)) + "</td>";
	}
}
