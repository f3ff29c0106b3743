/*
 * Flat Monte Carlo: each root action is tried in turn on a fresh copy of the position, scored by a
 * single domain evaluation, and its result is added to a one-level child of the root. Passes over
 * the actions repeat until the iteration or time limit or a stop request, then NodeSorters ranks
 * the children by the configured rootSelection mode. init must run first to set the limits, and
 * search rebuilds rootNode and stats on every call.
 */
package search;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.util.Feedback;
import search.util.NodeSorters;

/**
 * Monte Carlo simulations, with no tree.  Weak, but a useful
 * benchmark for testing.
 */
@ClassDescription(desc="Monte Carlo simulations, with no tree.  Weak, but a useful benchmark for testing.")
public class MC implements Search {
	
	private Node rootNode;
	
	private int searchMaxIterations;
	private double searchMaxSeconds;
	private String rootSelectionMode;
	
	private Map<String,Object> stats;
	
	@Override
	public void init(Map<String, Object> params) {
		Map<String, Object> defaults = defaults();
		
		// A negative maxIterations means no iteration cap and a negative maxSearchSecs no time
		// cap; with both non-positive the loop may never end.
		searchMaxIterations = JSONUtilities.findInt(params, "maxIterations", defaults);
		searchMaxSeconds = JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
		if (searchMaxIterations<=0 && searchMaxSeconds <= 0){
			System.out.println("Search may not terminate!");
		}
		rootSelectionMode = JSONUtilities.findString(params, "rootSelection", defaults);
	}

	@Override
	public Map<String, Object> defaults() {
		Map<String,Object> defaults = new HashMap<>();
		defaults.put("maxIterations", -1);
		defaults.put("maxSearchSecs", 1.0);
		defaults.put("quietMode", false);
		defaults.put("rootSelection", "score");
		return defaults;
	}

	@Override
	public String search(WorkerListener listener, Domain domain, Book endings) {
		long start_at = System.currentTimeMillis(); // Remember when we started
		long stop_at = start_at + (long)(searchMaxSeconds * 1000); //When we need to stop
		
		stats = new HashMap<>();
		
		rootNode = new SimpleNode(domain.getOwner(), null, -1, domain.numActions());
		
		Feedback feedback = new Feedback(listener, domain, rootNode, searchMaxIterations, searchMaxSeconds, this.getClass().getSimpleName());
		feedback.notifyStart();		

		// main iteration phase		
		int iterations=0;
		
		// Each outer pass gives every root action one simulation in index order, checking the
		// limits before each. E.g. with 3 actions and maxIterations 7, passes run 3, 3, then 1
		// simulation, so action 0 gets 3 and the others 2.
		while (searchMaxIterations<0 || iterations<searchMaxIterations) {
				if (searchMaxSeconds >= 0 && System.currentTimeMillis() > stop_at) break;
				int actionIdx=0;
				while (actionIdx < rootNode.numActions()) {
					if (searchMaxIterations<0 || iterations<searchMaxIterations) {
						if (searchMaxSeconds >= 0 && System.currentTimeMillis() > stop_at) break;	
						
						Domain domState = domain.deepCopy();
						domState.reify();
						// Read before the move, so a new child node gets the owner of the root
						// position.
						int childOwner = domState.getOwner();
						domState.applyNthAction(actionIdx);
						Node leaf = rootNode.nthChild(actionIdx);		
						// Children are created on their first visit and reused afterwards.
						if (leaf==null){
							leaf = new SimpleNode(childOwner, rootNode, actionIdx, domState.numActions());
							rootNode.addChild(leaf);
						}						
						// No playout is played: the position right after the action is scored
						// directly.
						domState.evaluate();
						leaf.addResult(domState);
						rootNode.addResult(domState);  // result added to the root also
						iterations++;
						actionIdx++;
														
					}
					else break;
				}
				
			// Progress is reported and a stop request honoured only between full passes.
			feedback.heartbeat(iterations, start_at);
			if (listener!=null && listener.isStopRequested()) break;					
		}
		
		// examine the children of the root to decide which is best
		double seconds = (System.currentTimeMillis() - start_at) / 1000.0;		
		stats.put("Iterations", iterations);
		stats.put("Seconds", seconds);
		stats.put("Its/sec", (int)(iterations / seconds));
		
				
		// options[0] is the best child under rootSelectionMode, and its n() is the action index
		// returned.
		Node[] options = NodeSorters.sort(rootNode, domain, rootSelectionMode);
		stats.put("SortedNodeList", options);
		Node best = options[0];
		feedback.notifyEnd(best, iterations, start_at);
		
		return domain.actionDescription(best.n());
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO);
	}

	@Override
	public Node rootNode() {
		return rootNode;
	}

	@Override
  public boolean isCompatible(Domain game) { return true; }

	@Override
	public void ponder(WorkerListener listener, Domain domain, Book endings, Node lastRoot, String lastMove) {
		// Do nothing
	}

	@Override
	public boolean isSearchValid() {
		return true;
	}

	@Override
	public Map<String, Object> stats() {
		return stats;
	}
	
	@Override
	public String toString() {
		return "MC (t=" + Definitions.twodp.format(searchMaxSeconds) + "s)";
	}

}
