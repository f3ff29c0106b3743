/*
 * Checks that the next generation keeps the fitter half unchanged and builds the other half only
 * from it.
 */
package aiai.analysis.genetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class PoolTest {

	@Test
	void fitterHalfSurvivesAndParentsTheRest() {
		List<Genome> sorted = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			// genes below 64; the less fit half get 64 added to every gene below
			Genome g = new Genome(3, BitSet.valueOf(new byte[] { (byte) (10 * i + 1), (byte) (10 * i + 2), (byte) (10 * i + 3) }));
			// Totals fall as i rises, so the list is already fittest first.
			g.total = 6 - i;
			sorted.add(g);
		}
		for (Genome g : sorted.subList(3, 6))
			for (int bit : new int[] { 6, 14, 22 })
				g.bits.set(bit);

		List<Genome> next = Pool.nextGeneration(sorted, 6, 0.0, true);

		assertEquals(6, next.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(sorted.get(i).bits, next.get(i).bits);
			assertEquals(0, next.get(i).numTests);
		}
		for (Genome child : next.subList(3, 6))
			for (int gene = 0; gene < 3; gene++)
				assertTrue(child.getGene(gene) < 64, "child gene from a loser: " + child.getGene(gene));
	}
}
