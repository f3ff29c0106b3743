/*
 * Stress-tests a Jotunheim game's deepCopy and action generation by iterative deepening. For each
 * depth limit from 0 to 99 it walks every action sequence, and at each non-terminal node it
 * compares the position and action count with a deep copy taken on arrival, both before and after
 * the children are explored. The first mismatch writes a report into the shared StringBuilder and
 * aborts the whole run with an IllegalStateException, as does passing the deadline. The returned
 * text is that report, the exception message, or a completion message.
 */
package aiai.analysis.game.jotunheim;

import aiai.core.domain.Domain;

import game.Jotunheim.JotunheimGame;

import search.WorkerListener;

public class JotunheimErrors
{
	public static String test(WorkerListener listener, Domain dom, int duration)
	{
		// duration is in seconds, so 30 gives a deadline 30000 ms from now.
		listener.startWork(duration);
		
		StringBuilder sb = new StringBuilder();

		long end = System.currentTimeMillis() + duration * 1000;
		
		try
		{
			// Each pass re-walks the tree from the root to a deeper limit, so shallow errors are
			// met before deep ones; only an exception ends the loop early.
			for (int maxDepth = 0; maxDepth < 100; ++maxDepth)
			{
				recurseAndTest(maxDepth, 0, duration, end, dom, listener, sb);
				listener.reportProgress("Search to depth " + maxDepth + " completed");
			}
			sb.append("Full-depth search completed without errors");
		} 
		catch(IllegalStateException e)
		{
			// Errors detected, write string
			sb.append(e.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The builder is empty here only when an exception other than IllegalStateException was
		// caught, because every other path appends text.
		if (sb.length() == 0)
		{
			sb.append("Search timed out");
		}
		return sb.toString();
	}

	private static void recurseAndTest(int maxDepth, int depth, int totalTime, long end, Domain dom, WorkerListener listener, StringBuilder sb) 
			throws Exception
	{
		// This is checked at every node, so the deadline can cut a pass short midway; the
		// exception unwinds to test, which appends its message.
		if (System.currentTimeMillis() > end)
		{
			throw new IllegalStateException("Time out!");
		}

        // Report elapsed seconds
		int timeLeft = (int) ((end - System.currentTimeMillis()) / 1000);
		// For example, a totalTime of 60 with 45 s left reports 15; timeLeft is truncated to whole
		// seconds.
		int timeSoFar = totalTime - timeLeft; 
		listener.reportProgress(timeSoFar);
		
		// Fresh copy for comparisons
		Domain copy = dom.deepCopy();
		
		// Terminal nodes are neither compared nor expanded.
		if (dom.isTerminal())
		{
			return;
		}

		if (!((JotunheimGame)dom).isSamePosition((JotunheimGame)copy))
		{
		    reportMismatch(sb, dom, copy, "State mismatch after copy: " + ((JotunheimGame)dom).reportPositionDifferences((JotunheimGame)copy));
			throw new IllegalStateException("Error found!");
		}

		if (dom.numActions() != copy.numActions())
		{
             reportMismatch(sb, dom, copy, "Move list mismatch after copy");
			throw new IllegalStateException("Error found!");
		}

		if (!((JotunheimGame)dom).isSamePosition((JotunheimGame)copy))
		{
		    reportMismatch(sb, dom, copy, "State mismatch after generate: " + ((JotunheimGame)dom).reportPositionDifferences((JotunheimGame)copy));
			throw new IllegalStateException("Error found!");
		}

		// At the depth limit, this node's checks have run, but its children are left to the next
		// pass.
		if (depth >= maxDepth)
		{
			return;
		}

		for (int i = 0; i < dom.numActions(); ++i)
		{
			// Each child gets its own deep copy, so dom should stay untouched; the checks after
			// the loop compare it with copy again.
			Domain copy2 = dom.deepCopy();
			copy2.applyNthAction(i);
			recurseAndTest(maxDepth, depth + 1, totalTime, end, copy2, listener, sb);
		}

		if (dom.numActions() != copy.numActions())
		{
		    reportMismatch(sb, dom, copy, "Move list mismatch after recursion");
			throw new IllegalStateException("Error found!");
		}

		if (!((JotunheimGame)dom).isSamePosition((JotunheimGame)copy))
		{
		    reportMismatch(sb, dom, copy, "State mismatch after recursiom: " + ((JotunheimGame)dom).reportPositionDifferences((JotunheimGame)copy));
			throw new IllegalStateException("Error found!");
		}
	}

	/**
	 * Builds the domain name and initial-state description on one line, then every action
	 * description followed by a comma, and ends with a closing brace.
	 */
	public static String domainStateString(Domain domain)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(domain.name())
		.append(" ")
		.append(domain.getInitialStateDescription())
		.append("\n");

		for (int m = 0; m < domain.numActions(); ++m)
		{
			sb.append(domain.actionDescription(m))
            .append(",");
		}
		sb.append("}");

		return sb.toString();
	}


    /**
     * Appends the test name, then the states of the original and the copy, to the shared report
     * before the caller throws.
     */
    private static void reportMismatch(StringBuilder sb, Domain dom, Domain copy, String testDescription)
    {
        sb.append("Test: ")
            .append(testDescription)
            .append(" - mismatch discovered.\n");
        sb.append("Original:\n");
        sb.append(domainStateString(dom));
        sb.append("Copy:\n");
        sb.append(domainStateString(copy));
    }
}
