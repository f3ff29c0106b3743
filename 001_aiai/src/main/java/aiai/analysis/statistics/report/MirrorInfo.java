/*
 * Plays every mirroring strategy against a normal search player from every seat and records any
 * game the mirror did not lose. doCalculations collects warning strings into a list stored under
 * WARNINGS in the config map. paragraph prints that list, and results turns each strategy into
 * "OK" or "Warning" by checking the list for that strategy's success line. updateRequired reruns
 * the games only when no warning list is stored yet.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.DomainWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.WorkerListener;
import search.test.Copy;
import search.test.Mirror;
import search.test.ReflectX;
import search.test.ReflectY;

/**
 * Tests mirroring strategies for AI.
 */
public class MirrorInfo extends BaseGameStat
{
	/** we append this to a (losing) string to say the unit test is okay */
	private static final String SUCCESS_MESSAGE = " lost each game as expected.";
	
	/** for warnings about losses, etc */
	private static final String WARNINGS = "WARNINGS";
	
    /** mirroring strategies to test */
    private static final Mirror[] MIRRORS = new Mirror[]{ new Mirror(), new ReflectX(), new ReflectY(), new Copy() };	
	
	/**
	 * Declares Exception because it passes on whatever the base constructor throws.
	 */
	public MirrorInfo(final DomainWrapper dw, final GameReport parent) throws Exception 
	{
		super(dw, parent);
	}

	@Override
	public Map<String, Object> params() 
	{
		// No params yet
		return new HashMap<>();
	}

	@Override
	public void setParams(final Map<String, Object> params) 
	{
		// No params yet
	}
	
	@Override
	public void htmlTableOfContents(final StringBuilder sb) 
	{
		sb.append("<li><a href=\"#"+getClass().getSimpleName()+"\">Mirroring Strategies</a></li>\n");
	}

	@Override
	public void paragraph(final StringBuilder report) 
	{
		report.append("<div class=\"section\">\n");
		report.append("<h2 id=\""+getClass().getSimpleName()+"\">Mirroring Strategies</h2>\n");
		
		// Expects the list stored by doCalculations under WARNINGS.
		final List<String> warnings = (List<String>) config.get(WARNINGS);	
		report.append("<p>");
		for (final String s : warnings)
			report.append(s).append("<br/>\n");
		report.append("</p>\n");
		report.append("<p class=\"footnote\">Mirroring strategies attempt to copy the previous move.  On first move, they will attempt to play in the centre. If neither of these are possible, they will pick a random move. Each entry represents a different form of copying; direct copy, reflection in either the X or Y axis, half-turn rotation.</p>\n");
		
		report.append("</div>\n\n");
	}

	@Override
	protected List<String> results()
	{
		final List<String> results = new ArrayList<>();
		final List<String> warnings = (List<String>) config.get(WARNINGS);	

		for (final Mirror mirror : MIRRORS)
		{
			// "OK" only when the exact string built from this mirror's toString plus
			// SUCCESS_MESSAGE is in the list, so both strings must stay in step with
			// doCalculations.
			final String state = warnings.contains(mirror.toString()+SUCCESS_MESSAGE) ? "OK" : "Warning";
			results.add(state);
		}

		return results;
	}
	
	@Override
	protected List<String> headers()
	{
		final List<String> headers = new ArrayList<>();
		// Headers come from the same MIRRORS array in the same order as results, one column per
		// strategy.
		for (final Mirror mirror : MIRRORS)
		{
			headers.add(mirror.toString());		
		}
		return headers;
	}

	@Override
	protected void doCalculations(final WorkerListener listener)
	{
		// Heuristic domains are played with AlphaBeta and all others with GUCT.
		final Search main = dw.domain().isHeuristic() ? new AlphaBeta() : new GUCT();
        
        // we want to get this done quickly
        final Map<String, Object> params = main.defaults();
        params.put("quietMode", Boolean.TRUE);
        // Each search is capped at one second and runs quietly, keeping the full set of games
        // short.
        params.put("maxSearchSecs", 1.0);
        main.init(params);
        
		final List<String> warnings = new ArrayList<>();
		
		// start the work
		listener.startWork(MIRRORS.length * dw.domain().numAgents());
		int progress = 0;
		
        for (final Mirror mirror : MIRRORS)
        {
			listener.reportProgress(mirror.getClass().getSimpleName() + " vs " + main.getClass().getSimpleName());
            int draws = 0;
            int wins = 0;
            for (int who = 1; who <= dw.initialState().numAgents(); who++)
            {
                try
                {
					// Every game starts from a copy with an empty history, so games don't share
					// state with one another or with dw.
					final DomainWrapper copy = DomainWrapper.copyWithAltHistory(dw, new int[0]);
					
					while (!copy.domain().isTerminal()) 
					{
						// The mirror moves only on its own seat; every other seat is played by the
						// main search.
						final String move = copy.domain().getOwner() == who ? mirror.search(copy) : main.search(null, copy.domain(), null);
						copy.applyAction(move);		
					}

                    // we check for the wrong result
					switch (copy.domain().mcScore(who)) 
                    {
						case 0 -> 
                        {
                            warnings.add(mirror.toString() + " drew against " + main.toString() + " playing " + position(who) + ", moves: " + Arrays.toString(copy.movesSoFar()));
                            draws++;
                        }
						case 1 -> 
                        {
                            warnings.add(mirror.toString() + " won against " + main.toString() + " playing " + position(who) + ", moves: " + Arrays.toString(copy.movesSoFar()));
                            wins++;
                        }
					}
                }
                catch (final Exception e)
                {
                    // After an exception the trace is printed and that seat counts as neither a
                    // win nor a draw.
                    e.printStackTrace();
                }
                listener.reportProgress(progress++);
            }
            
            // if we've lost on all seats, that we'll considere acceptable
            if (wins == 0 && draws == 0)
            {
                // The success line is added only if the mirror neither won nor drew from any seat.
                warnings.add(mirror.toString() + SUCCESS_MESSAGE);
            }
        }
        
        listener.endWork("mirror tests complete.");
        
        config.put(WARNINGS, warnings);
	}
	
	/** ordinal label for a seat number */
	private static final String position(final int who)
	{
		// Seats 1, 2 and 3 get "1st", "2nd" and "3rd"; e.g. seat 4 gives "4th".
		return switch(who % 20) {
			case 1 -> "1st";
			case 2 -> "2nd";
			case 3 -> "3rd";
			default -> who + "th";
		};
	}

	@Override
	protected boolean updateRequired()
	{
		// The games are replayed only while config has no WARNINGS entry.
		return !config.containsKey(WARNINGS);
	}
	
	@Override
	public boolean isGameConsumer()
	{
		return false;
	}
}
