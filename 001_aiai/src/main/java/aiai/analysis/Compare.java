/*
 * Checks two implementations of one game for agreement by playing them in lockstep. In each of
 * NUM_GAMES games both start from the same seed, a fresh search picks each move on a copy of the
 * first, and that move is applied by description to both. Before every move the loop compares
 * termination, results, move lists and, for alpha-beta on heuristic games, recommendations. The
 * first disagreement ends that game and is written as an HTML paragraph, with a report built from
 * the initial state and both current states.
 */
package aiai.analysis;

import aiai.analysis.utility.DomainUtils;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.MinimaxGame;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.AlphaBeta;
import search.Search;
import search.WorkerListener;

/**
 * Plays the same games on two implementations of one game, the moves chosen by a search (UCT or
 * alpha-beta) on the first, and reports the first position where they differ.
 */
public final class Compare
{
	private static final int NUM_GAMES = 20;
	private static final double SECS = 0.1;

	private Compare()
	{
	}

	public static String test(WorkerListener listener, boolean useUCT, String mglFile1, String mglFile2) throws Exception
	{
		DomainWrapper dw1 = DomainWrapper.defaultForTesting(mglFile1);
		DomainWrapper dw2 = DomainWrapper.defaultForTesting(mglFile2);
		if (!useUCT && !(dw1.domain() instanceof MinimaxGame))
			return "<html><body><p>" + mglFile1 + " is not an &alpha;&beta; (minimax) game: compare it with UCT.</p></body></html>";
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body><h2>Comparing ").append(mglFile1).append(" with ").append(mglFile2).append(useUCT ? " (UCT)" : " (&alpha;&beta;)").append("</h2>\n");
		listener.startWork(NUM_GAMES);
		int differences = 0, moves = 0;
		// The stop request is checked only between games, so a game already under way is played to
		// its end.
		for (int game = 0; game < NUM_GAMES && !listener.isStopRequested(); game++)
		{
			// Both instances take the same seed so that any random setup matches.
			long seed = ThreadLocalRandom.current().nextLong();
			Domain dom1 = dw1.newInstance(seed), dom2 = dw2.newInstance(seed);
			Domain initial = dom1.deepCopy();
			// A new search for each game, so nothing carries over from an earlier game.
			Search s = useUCT ? SearchUtils.getInstance(false, -1, SECS, null) : new AlphaBeta();
			if (!useUCT)
			{
				Map<String, Object> params = s.defaults();
				params.put("maxSearchSecs", SECS);
				params.put("quietMode", Boolean.TRUE);
				s.init(params);
			}
			String problem = null;
			// A game leaves this loop when a problem is found or, with matching results at the
			// end, through the break below.
			while (problem == null)
			{
				if (dom1.isTerminal() != dom2.isTerminal())
					problem = "one implementation has ended and the other has not";
				else if (dom1.isTerminal())
				{
					// Players are numbered from 1, and only the first domain's player count is
					// used.
					for (int who = 1; who <= dom1.numAgents(); who++)
						if (dom1.mcScore(who) != dom2.mcScore(who))
							problem = "the results differ for player " + who;
					break;
				}
				else if (!DomainUtils.domainsHaveEqualMoveLists(dom1, dom2))
					problem = "the move lists differ";
				else if (!useUCT && dom1.isHeuristic() && !DomainUtils.domainsHaveEqualRecommendationLists(dom1, dom2))
					problem = "the recommended moves differ";
				else
				{
					String move = s.search(null, dom1.deepCopy(), null);
					aiai.core.domain.DomainUtils.applyAction(dom1, move);
					aiai.core.domain.DomainUtils.applyAction(dom2, move);
					moves++;
				}
			}
			if (problem != null)
			{
				differences++;
				sb.append("<p>Game ").append(game + 1).append(", move ").append(dom1.historyCount()).append(": ").append(problem)
						.append(". Report: ").append(DomainUtils.reportDifferences(initial, dom1, dom2)).append("</p>\n");
			}
			listener.reportProgress(game + 1);
		}
		sb.append("<p>").append(differences).append(" differences found in ").append(moves).append(" moves.</p></body></html>");
		listener.endWork("Comparison complete.");
		return sb.toString();
	}
}
