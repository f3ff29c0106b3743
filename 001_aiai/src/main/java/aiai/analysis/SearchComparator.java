package aiai.analysis;

import aiai.analysis.utility.TestUtilities;
import static aiai.core.Definitions.twodp;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import search.Search;
import search.SearchTypes;
import search.WorkerListener;

/**
 * Can tell you whether search 1 or search 2 is the better of the two.
 * Much more statistically sound than playing only a small number of
 * games and counting up the number of wins. You are guaranteed (to
 * the 99% confidence level which we use here) to get the right answer - 
 * though you will not always get a definite answer if there's a lot
 * of noise in the games.
 * <p>
 * If you exit partway through, or quickly abort the job, it
 * can pick up from where it left off in the mgl files. 
 */
public class SearchComparator
{
  /**
   * Every lower/upper bound test below uses this one level, so changing it alters early exit and
   * every reported verdict together.
   */
  private static final ConfidenceIntervals CI = ConfidenceIntervals.Z99;
  
  /**
   * Early exit is only considered after MIN_FIGHTS games; NUM_FIGHTS caps games per file and sizes
   * the progress bar.
   */
  private static final int MIN_FIGHTS = 25, NUM_FIGHTS = 100;
  private static final int DUMMY_GAMES = 25;
  
  private static final String INDIFFERENT = "?";
  private static final String GOOD = "<span color=\"green\">\u2713</span>";
  private static final String BAD = "<span color=\"red\">\u2717</span>";

  static class AllStats
  {
    final BayesianStats bs;
    final int count;
    final double[] sumSecs;
    final int[] sumIts;
    public AllStats(BayesianStats bs, int count, double[] sumSecs, int[] sumIts)
    {
      this.bs = bs;
      this.count = count;
      this.sumSecs = sumSecs;
      this.sumIts = sumIts;
    }
  }
  
  /**
   * Plays up to NUM_FIGHTS games between the two searches on fresh instances of one domain and
   * returns the win-rate statistics with per-search time and iteration totals. progressSoFar is
   * the progress value of this file's first game.
   */
  private static AllStats calcStats(WorkerListener listener, int progressSoFar, 
		  DomainWrapper dw, Search search1, Search search2)
  {
	    int total = 0;
	    int gamesSoFar = 0;
	    int progress = progressSoFar;
	    double[] sumSecs = new double[2];
	    int[] sumIts = new int[2];
	    
	    // We play a bunch of games and weight our observed mean towards 50% with
    	//   dummy games, favouring our observations more and more as we play more games.
	    
		for (int game = 0; game < NUM_FIGHTS; game++)
		{
		  listener.reportProgress(progress++);
		  
		  final Domain dom = dw.newInstance();
		  boolean isOdd = (game & 1) == 1;
		  // Seats alternate every game so neither search always gets the first-move advantage; on
		  // odd games search1 is second.
		  Play.PlayStats stats = Play.play(0, dom, isOdd ? new Search[] { search2, search1 } : new Search[] { search1, search2 });
		  
		  sumSecs[0] += stats.sumSecs[0];
		  sumSecs[1] += stats.sumSecs[1];
		  sumIts[0] += stats.sumIts[0];
		  sumIts[1] += stats.sumIts[1];
		  
		  // Player index follows the seat order above, so search1 is player 2 on odd games.
		  int score = dom.mcScore(isOdd ? 2 : 1);	// Score from search1's point of view
		  // mcScore is taken as -1, 0 or 1, so total counts in half-points: win adds 2, draw 1,
		  // loss 0. A win rate is therefore 0.5 * total / games.
		  total += score + 1;		// As 1 is a win, 0.5 a draw, and 0 a loss
		  gamesSoFar++;
		  
		  // Each dummy game counts as a draw: adding DUMMY_GAMES to total adds 0.5 points per
		  // dummy game once the whole is halved, so with no games the weighted mean is exactly
		  // 0.5. After 10 wins (total 20) it is (20+25)*0.5/35 ≈ 0.643, not 1.0.
		  final double w = (total + DUMMY_GAMES) * 0.5 / (gamesSoFar + DUMMY_GAMES);	// Weight the mean towards 50%
		  final BayesianStats bs = new BayesianStats(w, gamesSoFar + DUMMY_GAMES);
		  
		  if (gamesSoFar >= MIN_FIGHTS)
		  {
			// If we've had the minimum, let's see if we can stop early...
			  if (bs.lowerBound(CI) > 0.5)
			  {
				  System.out.println(dom.name() + ": early exit after " + gamesSoFar 
					+ " games - #1 best - weighted=" + bs.lowerBound(CI) 
					+ ", true=" + (0.5 * total / gamesSoFar));
				  break;
			  }
			  else if (bs.upperBound(CI) < 0.5)
			  {
				  System.out.println(dom.name() + ": early exit after " + gamesSoFar 
					+ " games - #2 best - weighted=" + bs.upperBound(CI) 
					+ ", true=" + (0.5 * total / gamesSoFar));
				  break;
			  }
			  else
			  {
				  // In the absence of any information, we have to assume that
				  // the remaining games will consist of any winning mix of
				  // 0, 0.5 and 1. So we could go either way. If we rule out
				  // either way, then we have worked out what is best.
				  // So let's work out what the winning mix is for each side,
				  // and then see if one side makes it and the other doesn't
				  final int gamesRemaining = NUM_FIGHTS - gamesSoFar;
				  
				  // Best case for search1: every remaining game is a win (2 half-points each),
				  // judged over the full NUM_FIGHTS games.
				  final double wHi = (total + (2 * gamesRemaining)) * 0.5 / NUM_FIGHTS;
				  final BayesianStats bsHi = new BayesianStats(wHi, NUM_FIGHTS);
				  
				  // Worst case for search1: every remaining game is a loss, adding nothing to
				  // total.
				  final double wLo = total * 0.5 / NUM_FIGHTS;
				  final BayesianStats bsLo = new BayesianStats(wLo, NUM_FIGHTS);
				  
				  // If even a clean sweep could not prove search1 better, and a clean loss could
				  // not prove search2 better, the remaining games cannot change the verdict, so
				  // play stops.
				  if (bsHi.lowerBound(CI) <= 0.5 && bsLo.upperBound(CI) >= 0.5)
				  {
					  // We can't definitively exclude either way.
					  System.out.println(dom.name() + ": early exit after " + gamesSoFar 
						+ " games - inconclusive - hi/lb=" + bsHi.lowerBound(CI)
						+ ", lo/ub=" + bsLo.upperBound(CI) 
						+ ", true=" + (0.5 * total / gamesSoFar));
					  break;
				  }
			  }
		  }
		  System.out.println(dom.name() + ": " + gamesSoFar
				  + ", w=" + twodp.format(100.0 * bs.w1) 
				  + "\u00b1" + twodp.format(100.0 * bs.range(CI)) 
				  + ", s1 its/s=" + (sumSecs[0] <= 0 ? "##" : twodp.format((double)sumIts[0] / sumSecs[0]))
				  + ", s2 its/s=" + (sumSecs[1] <= 0 ? "##" : twodp.format((double)sumIts[1] / sumSecs[1]))
				  );

		}
	    // The returned statistic drops the dummy games and uses the raw mean, so the verdict may
	    // differ from the weighted test used for early exit. gamesSoFar is at least 1 here because
	    // NUM_FIGHTS is positive.
	    double w = 0.5 * total / gamesSoFar;
	    final BayesianStats bs = new BayesianStats(w, gamesSoFar);
	    
	    return new AllStats(bs, gamesSoFar, sumSecs, sumIts);
  }
  
  /**
   * Compare search1 with search2 over all mgl files, and see
   * if a 1-sided test shows one of them to be better.
   */
  public static String test(String identifier,
		  WorkerListener listener, 
		  Search search1, Search search2, String label1, String label2) throws Exception
  {
	  return test(identifier, listener, search1, search2, label1, label2, null);
  }
  
  public static String test(String identifier,
		  WorkerListener listener, 
		  Search search1, Search search2, String label1, String label2,
		  String optionalStart) throws Exception
  {
		List<String> matchingFiles = FileUtils.findMatchingFiles("mgl", "mgl");
		
		return test(identifier, matchingFiles, listener, search1, search2, label1, label2, optionalStart);
  }
  
  public static String test(String identifier,
		  List<String> matchingFiles,
		  WorkerListener listener, 
		  Search search1, Search search2, String label1, String label2,
		  String optionalStart) throws Exception
  {
	StringBuilder sb = new StringBuilder(1000);
	String key = identifier + "_lastChecked";
	final String previous = Preferences.userNodeForPackage(SearchComparator.class).get(key, "");
	
	// Resumes after the last file recorded under this identifier; if none was stored, indexOf
	// gives -1 and the increment below starts at 0.
	int pos = matchingFiles.indexOf(previous);
	
	// An explicit start overrides the stored position; if no file matches, pos ends at size and
	// nothing is tested.
	if (optionalStart != null)
	{
		pos = 0;
		for (; pos < matchingFiles.size(); ++pos)
		{
			String filename = matchingFiles.get(pos);
			if (TestUtilities.isProbablySameFile(filename, optionalStart))
				break;
		}
		pos--;
	}
	// Moves past the file already finished, so that file itself is not played again; for an
	// explicit start this lands on the matched start file.
	pos++;
	
	listener.startWork(matchingFiles.size() * NUM_FIGHTS);
	int progress = 0;
	
	sb.append("<html><body>");
	sb.append("<h1>Search comparison</h1>");
	sb.append("<table rules=\"all\">");
	sb.append("<tr><th>File</th><th>")
		.append(label1)
		.append("</th><th>")
		.append(label2)
		.append("</th><th>Results</th></tr>\n");
	
	for (; pos < matchingFiles.size(); ++pos)
	  {
		String filename = matchingFiles.get(pos);
		listener.reportProgress(progress++);
		try
		{
			if (!TestUtilities.isValid(filename))
				{
					logResults(identifier, filename, label1, label2, null, "Skipped (not valid)");
					continue;
				}
			else
			{
			  DomainWrapper dw = DomainWrapper.defaultForTesting(filename);

			  // A heuristic domain is skipped only when neither search supports heuristics.
			  if (dw.domain().isHeuristic() && 
					  ! search1.searchTypes().contains(SearchTypes.HEURISTIC) &&
					  ! search2.searchTypes().contains(SearchTypes.HEURISTIC))
				  {
					logResults(identifier, filename, label1, label2, null, "Skipped (not compatible with search)");
					continue;
				  }
			  else
			  {
				// Progress for a file starts at pos * NUM_FIGHTS to match the total given to
				// startWork.
				AllStats allStats = calcStats(listener, pos * NUM_FIGHTS, dw, search1, search2);
				sb.append("<tr><td>").append(filename).append("</td><td>");
				
				if (allStats.bs.lowerBound(CI) > 0.5)
				{
				    sb.append(GOOD).append("</td><td>").append(BAD);				
				}
				else if (allStats.bs.upperBound(CI) < 0.5)
				{
				    sb.append(BAD).append("</td><td>").append(GOOD);
				}
				else
				{
				    sb.append(INDIFFERENT).append("</td><td>").append(INDIFFERENT);				
				}
				sb.append("</td><td>")
				  .append(twodp.format(100.0 * allStats.bs.w1)
						  	+ "\u00b1" + twodp.format(100.0 * allStats.bs.range(CI)))
				  .append("</td></tr>\n");
				listener.reportProgress(filename + ": " + twodp.format(100.0 * allStats.bs.w1)
						+ "\u00b1" + twodp.format(100.0 * allStats.bs.range(CI)));
				logResults(identifier, filename, label1, label2, allStats, "");
			  }
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logResults(identifier, filename, label1, label2, null, "Error");
		}
		// Recorded after every file, including skipped and failed ones, so a restart continues
		// with the next file.
		Preferences.userNodeForPackage(SearchComparator.class).put(key, filename);
	  }
		sb.append("</table>");
		sb.append("</body></html>");
		listener.endWork("Search complete");
		// Cleared only after a full pass, so the next run starts from the first file; an exception
		// thrown out of the loop leaves the resume point in place.
		Preferences.userNodeForPackage(SearchComparator.class).remove(key);

		return sb.toString();
  }
  

  /**
   * Appends one line per file to analysis/compare/<identifier>.txt under the application folder,
   * so results from resumed runs add up in one file. With null stats only the message is written.
   */
  private static void logResults(String identifier, String filename, String label1, String label2, AllStats allStats,
		String message) throws IOException
	{
	    String baseFolder = FileUtils.getAppLocation();
	    File base = new File(baseFolder);
		File folder = new File(base, "analysis/compare");
		if ( ! folder.exists())
			folder.mkdirs();
		
		File file = new File(folder, identifier + ".txt");
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true)))
		{
			bw.write(filename);
			bw.write(": ");
			if (allStats != null)
			{
				bw.write("t=");
				bw.write(twodp.format(allStats.sumSecs[0] + allStats.sumSecs[1]));
				bw.write(",");
				bw.write(label1);
				bw.write(" its/s=");
				// "##" marks a search with no recorded time, avoiding division by zero.
				bw.write(allStats.sumSecs[0] <= 0 ? "##" : twodp.format((double)allStats.sumIts[0] / allStats.sumSecs[0]));
				bw.write(",");
				bw.write(label2);
				bw.write(" its/s=");
				bw.write(allStats.sumSecs[1] <= 0 ? "##" : twodp.format((double)allStats.sumIts[1] / allStats.sumSecs[1]));
				bw.write(",");
				if (allStats.bs.lowerBound(CI) > 0.5)
				{
					bw.write(label1);
					bw.write(" is best. w=");
				}
				else if (allStats.bs.upperBound(CI) < 0.5)
				{
					bw.write(label2);
					bw.write(" is best. w=");
				}
				else
				{
				    bw.write(" unclear. w=");			
				}

				bw.write(twodp.format(100.0 * allStats.bs.w1)
						  	+ "\u00b1" + twodp.format(100.0 * allStats.bs.range(CI)) + "\n");
			}
			else
				bw.write(message + "\n");
		}
		
	}


	/**
	 * Compares the two searches on a single given domain, with no resume state or log file.
	 */
	public static String test(WorkerListener listener, DomainWrapper dw,
		Search search1, Search search2, String label1, String label2)
	{
		StringBuilder sb = new StringBuilder(1000);
		listener.startWork(NUM_FIGHTS);
		
		sb.append("<html><body>");
		sb.append("<h1>Search comparison</h1>");
		sb.append("<table rules=\"all\">");
		sb.append("<tr><th>File</th><th>")
			.append(label1)
			.append("</th><th>")
			.append(label2)
			.append("</th><th>Results</th></tr>\n");
		
		BayesianStats bs = calcStats(listener, 0, dw, search1, search2).bs;
		sb.append("<tr><td>Current Game</td><td>");
		if (bs.lowerBound(CI) > 0.5)
		{
		    sb.append(GOOD).append("</td><td>").append(BAD);				
		}
		else if (bs.upperBound(CI) < 0.5)
		{
		    sb.append(BAD).append("</td><td>").append(GOOD);
		}
		else
		{
		    sb.append(INDIFFERENT).append("</td><td>").append(INDIFFERENT);				
		}
		sb.append("</td><td>")
		  .append(twodp.format(100.0 * bs.w1)
				  	+ "\u00b1" + twodp.format(100.0 * bs.range(CI)) + " after " + bs.n + " games")
		  .append("</td></tr>\n");

		sb.append("</table>");
		sb.append("</body></html>");
		listener.endWork("Search complete");

		return sb.toString();
	}
}
