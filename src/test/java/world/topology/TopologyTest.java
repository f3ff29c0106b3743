package world.topology;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.world.topology.Topology;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TopologyTest {

	static Topology build(BaseTopology t, int size) {
		Map<String, Object> mgl = new HashMap<>();
		mgl.put("size", size);
		// Only size is set in the definition.
		t.init(null, mgl);
		return t;
	}

	@Test
	void squareAllLinksEightWaysAndMeasuresLines() {
		Topology t = build(new SquareAll(), 3);
		// a1 (cell 0) links N to a2, NE to b2 and E to b1; b2 links to all eight others
		assertArrayEquals(new int[] {3, 4, 1}, t.neighbours()[0]);
		// Cells count row by row from a1, so b1 is 1, a2 is 3, and the centre b2 is 4 with all
		// eight neighbours.
		assertEquals(8, t.neighbours()[4].length);
		assertEquals("b2", t.cellToDescription(4));
		// a full row, column or diagonal runs through a corner; only two cells lie diagonally through b1
		assertEquals(3, t.maxPossibleLine(0, t.findDirections("all").directions));
		// From b1 only one diagonal step fits (to a2 or c2), so the longest diagonal line is 2.
		assertEquals(2, t.maxPossibleLine(1, t.findDirections("diagonal").directions));
		// The top region is the last row: cells 6 to 8.
		assertArrayEquals(new int[] {6, 7, 8}, t.findRegion("top").cellIds);
	}

	@Test
	void hexHexCutsCornersOfItsGrid() {
		Topology t = build(new HexHex(), 2);
		// side 2: a 3x3 axial grid whose two far corners are dead, leaving 7 cells
		assertEquals(7, t.liveCells().length);
		// Side 2 gives a 3x3 axial grid of 9 cells; the dead corners 0 and 8 leave 7.
		assertTrue(t.deadCells()[0] && t.deadCells()[8]);
		// The centre cell 4 keeps all six hex links.
		assertEquals(6, t.neighbours()[4].length);
		// cell 1 loses its W link to the dead corner and has no row below
		assertArrayEquals(new int[] {3, 4, 2}, t.neighbours()[1]);
		assertEquals(3, t.maxPossibleLine(4, t.findDirections("all").directions));
		assertEquals(2, t.maxPossibleLine(1, Hex.NW));
	}

	@Test
	void anyOldRadialStopsWhereALoopCloses() {
		// a -> b -> c -> b: the walk from a enters a loop that does not pass through a
		Map<String, Object> mgl = new HashMap<>();
		mgl.put("cells", List.of(Map.of("label", "a", "x", 0, "y", 0), Map.of("label", "b", "x", 1, "y", 0),
				Map.of("label", "c", "x", 2, "y", 0)));
		mgl.put("links", List.of(Map.of("fwd", "on", "from", "a", "to", "b"), Map.of("fwd", "on", "from", "b", "to", "c"),
				Map.of("fwd", "on", "from", "c", "to", "b")));
		AnyOldTopology t = new AnyOldTopology();
		t.init(null, mgl);
		// From a in direction 0 the walk goes to b, then c. Since c leads back to b, the walk
		// stops after [b, c] = [1, 2].
		assertArrayEquals(new int[] {1, 2}, t.radials()[0][0]);
	}

	@Test
	void starHexArmsAreAlike() {
		Topology t = build(new StarHex(), 2);
		// every arm of the size-2 star holds the same three cells as the SW arm, the NE one too
		assertEquals(3, t.findRegion("armSW").cellIds.length);
		// Each arm of the size-2 star holds three cells.
		assertEquals(3, t.findRegion("armNE").cellIds.length);
	}
}
