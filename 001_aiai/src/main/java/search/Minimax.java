/*
 * Plain minimax with iterative deepening. Each pass searches every root action to the current
 * depth and records its score as a root child node. minimax maximises where activePlayer moves and
 * minimises elsewhere. It stops at terminal positions or the depth limit and throws
 * TimeoutException when time runs out or a stop is requested. After the loop, rootChoice sorts the
 * root children, the first one becomes the move, and moveValues turns the sorted list into
 * NodeStats.
 */
package search;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import search.ab.TimeoutException;
import search.book.Book;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.node.NodeStats;
import search.util.NodeSorters;

@ClassDescription(desc="Minimax search")
public final class Minimax extends MinimaxBase {
	/**
	 * Move index per ply along the latest improving line; addToPV doubles the array when depth
	 * exceeds its length.
	 */
	private int pv[];
	

	/**
	 * A fresh root per search; activePlayer decides which levels maximise.
	 */
	@Override
	protected void resetSearch(final MinimaxGame domain) {
		final int n=domain.numActions();
		rootNode=new AlphaBetaNode(domain.getOwner(), null, 0, n);
		activePlayer=domain.getOwner();	
		iterations=0;
		isSearchValid=false;
		domain.prepareForSearch();
	}	
	
	@Override
	protected String continueSearch(final WorkerListener searchListener, final MinimaxGame newDomain, Book endings) throws Exception {
		final MinimaxGame domain=newDomain.deepCopy();
		final int n=domain.numActions();
		listener=searchListener;
		isSearchValid=true;
		final long start_at= System.currentTimeMillis();
		final long stop_at=start_at+((long)(searchMaxSeconds*1000));
		stats.clear();
		pv=new int[100];
		// With one legal action and shortcuts allowed, no search runs.
		if (n==1 && allowShortcuts) {
			return singleActionChoice(domain);
		} else {
			if (listener!=null) {
				listener.startWork(1000);
			}
			// Depth starts at 1 because the root action applied below is already the first ply.
			int searchDepth=1;
			final int numActions=domain.numActions();
			while (true)  {
				if ((maxDepth>0 && searchDepth>maxDepth) || 
						(searchMaxSeconds>0 && System.currentTimeMillis()>=stop_at)) {
						break;
				}
				for (int i=0;i<numActions;i++) {
					if (searchMaxSeconds>0 && System.currentTimeMillis()>=stop_at) {
						//early exit lower level
						break;
					}
					try {
						final MinimaxGame domState=domain.deepCopy();
						domState.applyNthAction(i);
						// A timeout throws out of minimax, so the action being searched gets no
						// node at this depth, while actions already scored keep theirs.
						final int score=minimax(domState,listener,stop_at, searchDepth, 1);
						final AlphaBetaNode child=new AlphaBetaNode(domState.getOwner(),rootNode,i,0);
						child.setValue(score,searchDepth,-1,-1);
						rootNode.addChild(child);
						if (listener!=null) {
							if (stop_at>start_at) {
								// Progress is given in thousandths of the time budget; 500 ms into
								// a 1000 ms budget reports 500.
								listener.reportProgress((int)(1000*(System.currentTimeMillis()-start_at)/(stop_at-start_at)));
							}
							listener.reportProgress(domain.actionDescription(i)+" @depth "+searchDepth+" = "+score);
							if (listener.isStopRequested()) {
								break;
							}
						} 
					} catch (final TimeoutException t) {
						// Leaves this pass; the outer loop then stops at its own time check.
						break;
					}
				}
				if (listener!=null && listener.isStopRequested()) {
					break;
				}
				searchDepth++;
			}
			// The choice uses the nodes added by every pass, including an interrupted one.
			final Node bestNode=rootChoice(domain);
			// Falls back to action 0 when no child was scored.
			final String s=domain.actionDescription(bestNode!=null ? bestNode.n() : 0);
			if (listener!=null) {
				listener.endWork("Selected move "+s+", depth="+searchDepth+", "+
								Definitions.nodp.format(iterations/((System.currentTimeMillis()-start_at)/1000.0))+"its/s");
			}
			stats.put("NodeStats", moveValues(domain));
			stats.put("Iterations", iterations);
			stats.put("Seconds", (System.currentTimeMillis()-start_at)/1000.0);
			return s;
		}
	}
	
	
	
	private int minimax(final MinimaxGame domState, 
						final WorkerListener searchListener, 
						final long stop_at, 
						final int searchDepth, 
						final int depth) throws Exception {
		if (searchMaxSeconds>0 && System.currentTimeMillis()>stop_at) {
			throw new TimeoutException();
		}
		if (listener!=null && listener.isStopRequested()) {
			throw new TimeoutException();
		}
		if (domState.isTerminal()) {
			return terminalState(domState, depth);
		} else if (depth==searchDepth){
			//hit search limit
			return heuristic(domState,depth);
		} else {
			int score;
			if (activePlayer==domState.getOwner()) {
				int v = -1073741823;
				for (int i=0;i<domState.numActions();i++) {
					final MinimaxGame nextState=domState.deepCopy();
					nextState.applyNthAction(i);
					score=minimax(nextState,searchListener,stop_at,searchDepth,depth+1);									
					//maximising player
					if (score>v) {
						v=score;
						// Only the move index is recorded for this ply.
						addToPV(nextState,depth,i,v);
					}
				}
				return v;
			} else {
				int v=1073741823;

				for (int i=0;i<domState.numActions();i++) {
					final MinimaxGame nextState=domState.deepCopy();
					nextState.applyNthAction(i);
					score=minimax(nextState,searchListener,stop_at,searchDepth,depth+1);
					//minimising player
					if (score<v) {
						v=score;
						addToPV(nextState, depth, i, v);
					}
				}
				return v;
			}
		}
	}
	
	protected void addToPV(final MinimaxGame state, 
							final int depth,
							final int move,
							final int value) {
		// Example: depth 100 with length 100 grows the array to 200.
		if (depth>=pv.length) {
			final int[] temp=new int [pv.length*2];
			System.arraycopy(pv, 0, temp, 0, pv.length);
			pv=temp;
		}
		pv[depth]=move;
	}
	
	protected List<NodeStats> moveValues(final MinimaxGame domain) {
		final List<NodeStats> nodeStats=new ArrayList<>();
		// Prefers the list that rootChoice or singleActionChoice stored; otherwise it uses the raw
		// children, where null slots become placeholder entries with -1.
		Node nodes[]=(Node[])stats.get("SortedNodeList");
		if (nodes==null) {
			nodes=rootNode.children();
		}
		for (final Node n:nodes) {
			if (n!=null) {
				nodeStats.add(new NodeStats(n, domain.actionDescription(n.n())));
			} else {
				nodeStats.add(new NodeStats(-1,"null"));
			}
		}
		return nodeStats;
	}
	

	@Override
	public Node rootNode() {
		return rootNode;
	}	
	
	
	@Override
	public String toString() {
		return "minimax (maxDepth = "+maxDepth+", secs="+Definitions.twodp.format(searchMaxSeconds)+")";
	}
	
	@Override
	public Map<String, Object> stats() {
		return stats;
	}
	
	protected Node rootChoice(final Domain domain) {
		final Node choices[]=NodeSorters.abSort(rootNode, null, domain.getOwner());
		stats.put("SortedNodeList", choices);
		return (choices!=null && choices.length>0) ? choices[0] : null;
	}

	/**
	 * Adds a single child for action 0 and fills the stats with fixed values: 1 iteration and 0
	 * seconds.
	 */
	protected String singleActionChoice(final MinimaxGame domain) {
		if (!quietMode) {
			System.out.println("Move "+domain.historyCount()+": returning only legal move, "+domain.actionDescription(0));
		}
		final Node child=new AlphaBetaNode(domain.getOwner(),rootNode,0,0);
		rootNode.addChild(child);
		stats.put("Iterations", 1);
		stats.put("Seconds", 0.0);
		stats.put("Its/sec",0);
		stats.put("SortedNodeList", rootNode.children());
		return domain.actionDescription(0);
	}
	
	
	
	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.HEURISTIC,SearchTypes.TREE, SearchTypes.EXPERIMENTAL);
	}
	
}
