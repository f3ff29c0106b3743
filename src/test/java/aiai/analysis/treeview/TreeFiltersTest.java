package aiai.analysis.treeview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aiai.analysis.PlayTest;
import aiai.core.domain.Domain;

import java.util.Map;

import org.junit.jupiter.api.Test;

import search.GUCT;
import search.node.SolvingNode;

class TreeFiltersTest {

	/** Searches Hex of the given size, then draws the tree to a maximum depth of 2 */
	static int levels(TreeFilter filter, int size, long iterations, boolean solved) throws Exception {
		Domain dom = PlayTest.smallHex(size).newInstance(1);
		GUCT guct = new GUCT();
		Map<String, Object> params = guct.defaults();
		params.put("maxSearchSecs", -1.0);
		params.put("maxIterations", iterations);
		params.put("quietMode", Boolean.TRUE);
		guct.init(params);
		guct.search(null, dom, null);
		assertEquals(solved, ((SolvingNode) guct.rootNode()).isKnown());
		return filter.buildTree(dom, new SearchParams(Map.of("nodeMaximumDepth", 2), 600, 600), guct).size();
	}

	/** A search tree deeper than the maximum depth is drawn to that many levels, the root's included */
	@Test
	void hierarchicalTreeStopsAtTheMaximumDepth() throws Exception {
		assertEquals(2, levels(new HierarchicalTreeFilter(), 4, 2000, false));
	}

	@Test
	void solvedTreeStopsAtTheMaximumDepth() throws Exception {
		assertEquals(2, levels(new SolvedTreeFilter(), 3, 5000, true));
	}
}
