/*
 * Runs proof-number search from the given position for the player to move, then returns a move
 * description. PNS repeatedly walks down bestChild links to an unexpanded node, expands it, and
 * pushes the new numbers back up through updateAncestors. It stops when the root is proved or
 * disproved, a stop is requested, or the time limit passes. domByDepth is shared by selection and
 * the main loop. If init is never called, searchMaxSeconds stays 0 and there is no time limit.
 */
package search.pn;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.SearchTypes;
import search.WorkerListener;
import search.book.Book;
import search.node.Node;
import search.util.NodeHelper;

/**
 * Proof-Number Search
 */
@ClassDescription(desc = "Proof Number Search")
public class PN implements Search {
	private int searchOwner;
	/**
	 * One domain snapshot per node depth along the last selected path, so selection can restart
	 * from any ancestor without replaying moves from the root.
	 */
	private Domain[] domByDepth = new Domain[1000];
	private WorkerListener listener;
	private PNNode rootNode;
	private int iterations;
	private boolean quietMode = false;
	private final Map<String, Object> stats = new HashMap<>();

	private double searchMaxSeconds;
	private boolean searchValid;
	private long endTime;

	@Override
	public String search(WorkerListener searchListener, Domain domain, Book endings) {
		this.listener = searchListener;
		this.searchOwner = domain.getOwner();
		// With maxSearchSecs 1.0 the deadline is the current time plus 1000 ms.
		endTime = (long) (System.currentTimeMillis() + searchMaxSeconds * 1000);
		rootNode = new OrNode(null, searchOwner, domain.numAgents(), -1, 0);
		domByDepth[0] = domain.deepCopy();
		long start = System.currentTimeMillis();
		PNS(rootNode);
		long end = System.currentTimeMillis();
		stats.put("Iterations", iterations);
		stats.put("Seconds", (end - start) / 1000.0);
		stats.put("Its/sec", iterations * 1000.0 / (end - start));
		stats.put("NodeStats", NodeHelper.moveValues(domain, rootNode, stats));
		if (rootNode.proof == 0) {
			// Play the first child proven to win
			searchValid = true;
			for (PNNode child : rootNode.children) {
				if (child.proof == 0) {
					return domain.actionDescription(child.actionIdx);
				}
			}
			searchValid = false;
			return domain.actionDescription(ThreadLocalRandom.current().nextInt(domain.numActions()));
		}
		// The root is disproved, so no move wins by force and one is picked at random; the result
		// still counts as valid.
		if (rootNode.disproof == 0) {
			searchValid = true;
			return domain.actionDescription(ThreadLocalRandom.current().nextInt(domain.numActions()));
		} else {
			// Reached when the loop stopped on time or on request with the root unresolved.
			searchValid = false;
			return domain.actionDescription(ThreadLocalRandom.current().nextInt(domain.numActions()));
		}
	}

	private void PNS(PNNode root) {
		root.evaluate(domByDepth[0]);
		root.setProofAndDisproofNumbers();
		PNNode current = root;
		while (root.proof != 0 && root.disproof != 0) {
			// Selection starts at the node where the last update stopped, whose snapshot is
			// already stored. It works on a copy so the stored snapshot is not advanced by the
			// moves applied during descent.
			Domain domain = domByDepth[current.depth].deepCopy();
			PNNode mostProving = selectMostProvingNode(current, domain);
			mostProving.expand(domain, searchOwner);
			current = updateAncestors(mostProving, root);
			if (listener != null && listener.isStopRequested()) {
				System.out.println("Search ended - break requested");
				break;
			}
			// A limit of zero or less disables the time check.
			if (searchMaxSeconds > 0 && System.currentTimeMillis() > endTime) {
				System.out.println("Search ended - time expired");
				break;
			}
		}
	}

	private PNNode selectMostProvingNode(PNNode n, Domain domain) {
		PNNode current = n;
		while (current.isExpanded()) {
			current = current.bestChild();
			domain.applyNthAction(current.actionIdx);
			// Records the state at the child's depth so later iterations can resume from this
			// node.
			domByDepth[current.depth] = domain.deepCopy();
		}
		return current;
	}

	private static PNNode updateAncestors(PNNode node, PNNode root) {
		PNNode current = node;
		while (current != root) {
			int oldProof = current.proof;
			int oldDisproof = current.disproof;
			current.setProofAndDisproofNumbers();
			// If this node's numbers did not change, no ancestor's can change either, so
			// propagation stops here and the next selection starts from this node.
			if (current.proof == oldProof && current.disproof == oldDisproof) {
				return current;
			}
			current = current.parent();
		}
		// The root is recomputed here because the loop exits before updating it.
		root.setProofAndDisproofNumbers();
		return root;
	}

	@Override
	public void ponder(WorkerListener searchListener, Domain domain, Book endings, Node lastRoot, String lastMove) {
		// No thought
	}

	@Override
	public boolean isSearchValid() {
		return searchValid;
	}

	@Override
	public Node rootNode() {
		return rootNode;
	}

	@Override
	public Map<String, Object> stats() {
		return stats;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.TREE);
	}

	@Override
	public void init(Map<String, Object> params) {
		quietMode = JSONUtilities.findBoolean(params, "quietMode", true);
		searchMaxSeconds = JSONUtilities.findDouble(params, "maxSearchSecs", 1.0);
	}

	@Override
	public Map<String, Object> defaults() {
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("quietMode", Boolean.FALSE);
		defaults.put("maxSearchSecs", 1.0);
		return defaults;
	}

	@Override
	public boolean isCompatible(Domain game) {
		return true;
	}

	@Override
	public String toString() {
		return "Proof Number Search";
	}
}
