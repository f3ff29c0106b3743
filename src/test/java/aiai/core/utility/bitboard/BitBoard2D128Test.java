/*
 * Checks boards that Context2D creates. An 8 by 8 board has 64 cells, while an 11 by 11 board has
 * 121 cells and is a BitBoard2D128, whose bits are split over two 64-bit words. nthSetBit and
 * bitsBelow are probed at bits 63 and 64, where the words meet, on the board and on its immutable
 * copy. Shifts and neighbour sets are compared with a BitBoard2DXL that holds the same cells.
 */
package aiai.core.utility.bitboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The two-word board against the any-size board, and the bit look-ups at the word edges.
 */
class BitBoard2D128Test
{
	@Test
	void nthSetBitAtWordEdges()
	{
		IBitBoard2D small = new Context2D(8, 8).createBitBoard2D();
		small.set(0);
		small.set(63);
		assertEquals(0, small.nthSetBit(0));
		assertEquals(63, small.nthSetBit(1));
		// nthSetBit counts from zero and returns -1 when the board has fewer set bits than asked
		// for.
		assertEquals(-1, small.nthSetBit(2));

		IBitBoard2D big = new Context2D(11, 11).createBitBoard2D();
		assertInstanceOf(BitBoard2D128.class, big);
		big.set(63);
		big.set(64);
		big.set(120);
		assertEquals(64, big.nthSetBit(1));
		assertEquals(120, big.nthSetBit(2));
		assertEquals(-1, big.nthSetBit(3));
		// Bits 63 and 64 lie below 120, so two set bits are counted, one from each word.
		assertEquals(2, big.bitsBelow(120));
	}

	@Test
	void immutableCopyFindsNthSetBitAcrossWords()
	{
		IBitBoard2D big = new Context2D(11, 11).createBitBoard2D();
		big.set(0);
		big.set(63);
		big.set(120);
		IBitBoard2D copy = big.immutableCopy();
		assertEquals(0, copy.nthSetBit(0));
		assertEquals(63, copy.nthSetBit(1));
		assertEquals(120, copy.nthSetBit(2));
		assertEquals(-1, copy.nthSetBit(3));
	}

	@Test
	void shiftsAndNeighboursMatchTheGeneralBoard()
	{
		Context2D c = new Context2D(11, 11);
		IBitBoard2D a = c.createBitBoard2D();
		IBitBoard2D b = new BitBoard2DXL(c);
		// The cells include row ends of the 11-wide board (10, 110, 120) and 63, 64 and 65 on
		// either side of the word boundary, where shifts and neighbours are most likely to go
		// wrong.
		for (int cell : new int[] { 0, 10, 60, 63, 64, 65, 110, 120 })
		{
			a.set(cell);
			b.set(cell);
		}
		// The boards are different classes, so they are compared through the text of their
		// internal arrays.
		assertEquals(Arrays.toString(b.allAdjacent(c).internalAsArray()), Arrays.toString(a.allAdjacent(c).internalAsArray()));
		assertEquals(Arrays.toString(b.allHexAdjacentInclusive(c).internalAsArray()),
				Arrays.toString(a.allHexAdjacentInclusive(c).internalAsArray()));
		a.shiftNorthEast(c);
		b.shiftNorthEast(c);
		a.shiftWest(c);
		b.shiftWest(c);
		assertEquals(b.toString(), a.toString());
	}
}
