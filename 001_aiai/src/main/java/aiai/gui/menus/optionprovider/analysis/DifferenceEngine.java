/*
 * Plays random games in two rule files side by side to find where their move generators disagree.
 * At each ply the sets of move notations of both states are compared, and a move chosen at random
 * in the first state is replayed in the second by its notation. Games repeat until the move sets
 * or the terminal flags differ, and a report of that game is then returned.
 */
package aiai.gui.menus.optionprovider.analysis;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

@SuppressWarnings("unused")
public class DifferenceEngine extends BackgroundReportTask
{
	private static final String ACTION_NAME = "Move List Differences (LeapFrog)";
	private static final long serialVersionUID = 7045654752689653260L;
	
	/**
	 * The first file drives the random move choice; the second must follow by notation.
	 */
	protected static final String DOM_1 = "mgl/DraughtsFamily/LeapFrog.mgl", DOM_2 = "mgl/DraughtsFamily/LeapFrog2.mgl";

	public DifferenceEngine()
	{
		super(ACTION_NAME, null,
			ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}
	
	@Override
	protected String doTheWork(SwingWorkerListener listener) throws Exception 
	{
		DomainWrapper dw1 = DomainWrapper.defaultForTesting(DOM_1);
		DomainWrapper dw2 = DomainWrapper.defaultForTesting(DOM_2);
		
		int count = 0;
		
		// The only exits are the two returns, so variants that never differ keep this task
		// running.
		while(true)
		{
			// The buffers are indexed by history count and hold up to 1000 plies per game.
			int[] history1 = new int[1000], history2 = new int[1000];
			String[] moves = new String[1000];
			
			Domain dom1 = dw1.newInstance();
			Domain dom2 = dw2.newInstance();
			while(!dom1.isTerminal() && !dom2.isTerminal())
			{
				List<? extends ActionInstance> ai1 = dom1.generateActions();
				List<? extends ActionInstance> ai2 = dom2.generateActions();
	
				Set<String> dom1Moves = new HashSet<>();
				for (int i = 0; i < ai1.size(); i++) 
				{
					dom1Moves.add(ai1.get(i).notation(dom1));
				}
	
				Set<String> dom2Moves = new HashSet<>();
				for (int i = 0; i < ai2.size(); i++) 
				{
					dom2Moves.add(ai2.get(i).notation(dom2));
				}
	
				// Set equality ignores order and duplicates, so {"a-b","c-d"} equals
				// {"c-d","a-b"}; when the second state has no moves the loop body never runs and
				// no comparison is made.
				for (int i = 0; i < ai2.size(); i++) 
				{
					if (!dom1Moves.equals(dom2Moves)) 
					{
						return reportDifferences
						(
							moves, history1, history2, 
							dom1, dom2, 
							dom1Moves, dom2Moves
						);
					}
				}
	
				// A random index into the first list is chosen and its notation is looked up in
				// the second state, so both games follow the same line even if their lists are
				// ordered differently.
				int n = ThreadLocalRandom.current().nextInt(ai1.size());
				moves[dom1.historyCount()] = ai1.get(n).notation(dom1);
				int n2 = DomainUtils.actionIndex(dom2, moves[dom1.historyCount()]);
	
				history1[dom1.historyCount()] = n;
				dom1.applyNthAction(n);
	
				history2[dom2.historyCount()] = n2;
				dom2.applyNthAction(n2);
			}
	
			// At least one state is terminal here; a mismatch means one variant ended the game and
			// the other did not, reported without move sets.
			if (dom1.isTerminal() != dom2.isTerminal())
			{
				return reportDifferences
				(
					moves, history1, history2, 
					dom1, dom2, 
					null, null
				);
			}
			System.out.println("Passed: " + ++count);
		}

	}

	/**
	 * Lists the notations and both index histories, cut to the plies played, then, when both sets
	 * are given, their union and each one-sided difference. For example, {a,b} and {b,c} give the
	 * union {a,b,c}, {a} for #1 only and {c} for #2 only.
	 */
	private static String reportDifferences(String[] moves, int[] history1, int[] history2, Domain dom1, Domain dom2,
			Set<String> dom1Moves, Set<String> dom2Moves) 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Moves: ").append(Arrays.toString(Arrays.copyOf(moves, dom1.historyCount()))).append("\n");
		sb.append("History 1: ").append(Arrays.toString(Arrays.copyOf(history1, dom1.historyCount()))).append("\n");
		sb.append("History 2: ").append(Arrays.toString(Arrays.copyOf(history2, dom2.historyCount()))).append("\n");
		
		if (dom1Moves != null && dom2Moves != null)
		{
			Set<String> union = new HashSet<String>(dom1Moves); // use the copy constructor
			union.addAll(dom2Moves);
			sb.append("All moves:\n");
			sb.append(union).append("\n");
		
			Set<String> diff12 = new HashSet<String>(union); 
			diff12.removeAll(dom2Moves);
			sb.append("\nIn #1 but not #2:\n").append(diff12).append("\n");
			Set<String> diff21 = new HashSet<String>(union); 
			diff21.removeAll(dom1Moves);
			sb.append("\nIn #2 but not #1:\n").append(diff21).append("\n");
		}
		return sb.toString();
	}
}
