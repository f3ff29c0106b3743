/*
 * Checks NodeSorters.sort on a HashNode root whose three children carry visits 10, 4 and 16 and
 * scores 2, 3 and -4. Sorting by score must give children 1, 0, 2, and sorting by visits must give
 * 2, 0, 1. The cast to SolvingNode[] shows that the returned array keeps its runtime type. The
 * empty fourth slot must stay null at the end.
 */
package search.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import search.hash.UctHashEntry;
import search.node.HashNode;
import search.node.Node;
import search.node.SolvingNode;

class NodeSortersTest {

	@Test
	void sortsByScoreOrVisitsKeepingTheArrayTypeAndNullsLast() {
		HashNode root = new HashNode(2, null, 0, 4, new UctHashEntry());
		root.init(30, 0);
		int[][] visitsAndScore = { { 10, 2 }, { 4, 3 }, { 16, -4 } };
		for (int i = 0; i < 3; i++) {
			HashNode child = new HashNode(1, root, i, 0, new UctHashEntry());
			child.init(visitsAndScore[i][0], visitsAndScore[i][1]);
			root.addChild(child);
		}
		// slot 3 stays empty
		SolvingNode[] byScore = (SolvingNode[]) NodeSorters.sort(root, null, "score");
		assertArrayEquals(new int[] { 1, 0, 2 }, new int[] { byScore[0].n(), byScore[1].n(), byScore[2].n() });
		assertNull(byScore[3]);
		Node[] byVisits = NodeSorters.sort(root, null, "visits");
		assertArrayEquals(new int[] { 2, 0, 1 }, new int[] { byVisits[0].n(), byVisits[1].n(), byVisits[2].n() });
		assertNull(byVisits[3]);
	}
}
