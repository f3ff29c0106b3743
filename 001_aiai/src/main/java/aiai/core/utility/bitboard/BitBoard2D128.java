/*
 * Keeps a set of board cells as bits in two longs and offers set algebra, neighbour sets and
 * in-place shifts over it. Board geometry comes from the Context2D passed to each geometric call:
 * cols is the row stride, westMask and eastMask drop cells that wrapped across a row edge, and
 * topMask trims hi. Neighbour methods build shifted copies with up and down, mask the wrapped
 * column, and OR them together in union. Shift methods do the same and copy the result back with
 * copyFrom. Set operations accept any IBitBoard2D through its internalAsArray words.
 */
package aiai.core.utility.bitboard;

import aiai.core.utility.BitTwiddling;

/**
 * Board of 65 to 128 cells in two longs: cells 0-63 in lo, 64-127 in hi; cell index = col + row *
 * cols.
 */
public final class BitBoard2D128 implements IBitBoard2D {

	/**
	 * Bit i of hi is cell 64 + i.
	 */
	private long lo, hi;

	BitBoard2D128(Context2D context) {
	}

	public BitBoard2D128(BitBoard2D128 that) {
		this(that.lo, that.hi);
	}

	private BitBoard2D128(long lo, long hi) {
		this.lo = lo;
		this.hi = hi;
	}

	public final BitBoard2D128 deepCopy() {
		return new BitBoard2D128(this);
	}

	/**
	 * The snapshot is built over the fresh array from internalAsArray, so later changes to this
	 * board don't reach it.
	 */
	public IBitBoard2D immutableCopy() {
		return new BBStaticSubset(internalAsArray());
	}

	/**
	 * Java takes a long's shift distance mod 64, so 1L << index also picks the right bit of hi:
	 * index 70 sets bit 6 of hi.
	 */
	public final void set(final int index) {
		if (index < 64) lo |= 1L << index; else hi |= 1L << index;
	}

	public final void flip(final int index) {
		if (index < 64) lo ^= 1L << index; else hi ^= 1L << index;
	}

	public final void clear() {
		lo = hi = 0;
	}

	public final void clear(final int index) {
		if (index < 64) lo &= ~(1L << index); else hi &= ~(1L << index);
	}

	/**
	 * Uses the same mod-64 shift as set, so get(70) tests bit 6 of hi.
	 */
	public final boolean get(final int index) {
		return ((index < 64 ? lo : hi) & (1L << index)) != 0;
	}

	// Words of that, with zero where that is shorter.
	private static long word(long[] words, int i) {
		return i < words.length ? words[i] : 0L;
	}

	/**
	 * A board with a single word is read as having an empty hi, through word.
	 */
	public final boolean intersects(IBitBoard2D that) {
		final long[] t = that.internalAsArray();
		return (lo & word(t, 0)) != 0 || (hi & word(t, 1)) != 0;
	}

	public final int countIntersections(IBitBoard2D that) {
		final long[] t = that.internalAsArray();
		return Long.bitCount(lo & word(t, 0)) + Long.bitCount(hi & word(t, 1));
	}

	public final void or(IBitBoard2D that) {
		final long[] t = that.internalAsArray();
		lo |= word(t, 0);
		hi |= word(t, 1);
	}

	public final void xor(IBitBoard2D that) {
		final long[] t = that.internalAsArray();
		lo ^= word(t, 0);
		hi ^= word(t, 1);
	}

	public final void and(IBitBoard2D that) {
		final long[] t = that.internalAsArray();
		lo &= word(t, 0);
		hi &= word(t, 1);
	}

	public final void andNot(IBitBoard2D that) {
		final long[] t = that.internalAsArray();
		lo &= ~word(t, 0);
		hi &= ~word(t, 1);
	}

	/**
	 * This is true when every cell of that is also in this board, and so also when that is empty.
	 */
	public final boolean contains(IBitBoard2D that) {
		final long[] t = that.internalAsArray();
		return (lo & word(t, 0)) == word(t, 0) && (hi & word(t, 1)) == word(t, 1);
	}

	/**
	 * Both words are complemented, then hi is ANDed with topMask so the bits topMask clears stay
	 * clear.
	 */
	public final void flip(Context2D context) {
		lo = ~lo;
		hi = ~hi & context.topMask;
	}

	/**
	 * Copy moved n >= 0 cells toward higher indices; bits pushed past 127 are lost.
	 */
	private BitBoard2D128 up(int n) {
		if (n == 0) return new BitBoard2D128(lo, hi);
		// For n of 1-63 the bits leaving the top of lo carry into hi: with n = 3, lo bit 62
		// becomes hi bit 1 (cell 65).
		if (n < 64) return new BitBoard2D128(lo << n, (hi << n) | (lo >>> (64 - n)));
		// From n = 64 on, lo lands wholly in hi and the old hi is shifted out; n >= 128 gives an
		// empty board.
		return new BitBoard2D128(0, n < 128 ? lo << (n - 64) : 0);
	}

	/**
	 * Copy moved n >= 0 cells toward index 0.
	 */
	private BitBoard2D128 down(int n) {
		if (n == 0) return new BitBoard2D128(lo, hi);
		// Bits leaving the bottom of hi drop into the top of lo: with n = 3, hi bit 1 (cell 65)
		// becomes lo bit 62.
		if (n < 64) return new BitBoard2D128((lo >>> n) | (hi << (64 - n)), hi >>> n);
		return new BitBoard2D128(n < 128 ? hi >>> (n - 64) : 0, 0);
	}

	// Drops column 0 (cells that wrapped on an eastward move).
	private BitBoard2D128 west(Context2D c) {
		// This works in place and returns this board; the neighbour methods call it on fresh
		// copies from up or down.
		lo &= c.westMask[0];
		hi &= c.westMask[1];
		return this;
	}

	// Drops the last column (cells that wrapped on a westward move).
	private BitBoard2D128 east(Context2D c) {
		lo &= c.eastMask[0];
		hi &= c.eastMask[1];
		return this;
	}

	/**
	 * hi passes through topMask here, as in union, so a shift leaves no bits that topMask clears.
	 */
	private void copyFrom(BitBoard2D128 that, Context2D context) {
		lo = that.lo;
		hi = that.hi & context.topMask;
	}

	/**
	 * The union of the given boards, with this board's own cells kept (inclusive) or removed.
	 */
	private BitBoard2D128 union(Context2D context, boolean inclusive, BitBoard2D128... parts) {
		// The parts are ORed first, and only then are this board's own cells added or cut out, so
		// an exclusive result never holds a source cell.
		long l = 0, h = 0;
		for (BitBoard2D128 p : parts) {
			l |= p.lo;
			h |= p.hi;
		}
		if (inclusive) {
			l |= lo;
			h |= hi;
		} else {
			l &= ~lo;
			h &= ~hi;
		}
		return new BitBoard2D128(l, h & context.topMask);
	}

	public final BitBoard2D128 allOrthAdjacent(Context2D c) {
		// North and south are moves of one row (cols cells). East and west are moves of one cell,
		// masked so that a cell at a row edge does not wrap onto the next row.
		return union(c, false, up(c.cols), up(1).west(c), down(c.cols), down(1).east(c));
	}

	public final BitBoard2D128 allOrthAdjacentInclusive(Context2D c) {
		return union(c, true, up(c.cols), up(1).west(c), down(c.cols), down(1).east(c));
	}

	public final BitBoard2D128 allAdjacent(Context2D c) {
		// Diagonals combine both moves: up(cols + 1) goes north-east, so column 0 is dropped, and
		// up(cols - 1) goes north-west, so the last column is dropped; down mirrors this.
		return union(c, false, up(c.cols), up(1).west(c), up(c.cols + 1).west(c), up(c.cols - 1).east(c),
				down(c.cols), down(1).east(c), down(c.cols + 1).east(c), down(c.cols - 1).west(c));
	}

	public final BitBoard2D128 allAdjacentInclusive(Context2D c) {
		return union(c, true, up(c.cols), up(1).west(c), up(c.cols + 1).west(c), up(c.cols - 1).east(c),
				down(c.cols), down(1).east(c), down(c.cols + 1).east(c), down(c.cols - 1).west(c));
	}

	public final BitBoard2D128 allDiagAdjacentInclusive(Context2D c) {
		return union(c, true, up(c.cols + 1).west(c), up(c.cols - 1).east(c), down(c.cols + 1).east(c),
				down(c.cols - 1).west(c));
	}

	/**
	 * Six hex neighbours: N, E, NW, S, W, SE.
	 */
	public final BitBoard2D128 allHexAdjacentExclusive(Context2D c) {
		return union(c, false, up(c.cols), up(1).west(c), up(c.cols - 1).east(c), down(c.cols), down(1).east(c),
				down(c.cols - 1).west(c));
	}

	public final BitBoard2D128 allHexAdjacentInclusive(Context2D c) {
		return union(c, true, up(c.cols), up(1).west(c), up(c.cols - 1).east(c), down(c.cols), down(1).east(c),
				down(c.cols - 1).west(c));
	}

	public final void shiftNorth(Context2D context) {
		copyFrom(up(context.cols), context);
	}

	public final void shiftSouth(Context2D context) {
		copyFrom(down(context.cols), context);
	}

	public final void shiftWest(Context2D context) {
		// Column 0 is cleared first, in place, so its cells are lost rather than landing in the
		// last column of the row below.
		copyFrom(west(context).down(1), context);
	}

	public final void shiftEast(Context2D context) {
		// The last column is cleared first so that its cells don't reach column 0 of the row
		// above.
		copyFrom(east(context).up(1), context);
	}

	public final void shiftNorthWest(Context2D context) {
		// These are two single moves, so a cell leaves the board if either step takes it off.
		shiftNorth(context);
		shiftWest(context);
	}

	public final void shiftNorthEast(Context2D context) {
		shiftNorth(context);
		shiftEast(context);
	}

	public final void shiftSouthWest(Context2D context) {
		shiftSouth(context);
		shiftWest(context);
	}

	public final void shiftSouthEast(Context2D context) {
		shiftSouth(context);
		shiftEast(context);
	}

	/**
	 * Index of lowest set bit; 128 for an empty board.
	 */
	public final int trailingZeros() {
		// An empty board gives 64 + 64 = 128.
		return lo != 0 ? Long.numberOfTrailingZeros(lo) : 64 + Long.numberOfTrailingZeros(hi);
	}

	public int highestBitPos() {
		// With hi == 1 (cell 64 only) this gives 127 - 63 = 64.
		if (hi != 0) return 127 - Long.numberOfLeadingZeros(hi);
		if (lo != 0) return 63 - Long.numberOfLeadingZeros(lo);
		return -1;
	}

	public final int cardinality() {
		return Long.bitCount(lo) + Long.bitCount(hi);
	}

	public final int nextSetBit(final int start) {
		if (start < 64) {
			// -1L << start keeps the cells from start to 63 of lo; if none are set, the lowest
			// cell of hi is the answer.
			final long w = lo & (-1L << start);
			if (w != 0) return Long.numberOfTrailingZeros(w);
			return hi != 0 ? 64 + Long.numberOfTrailingZeros(hi) : -1;
		}
		if (start >= 128) return -1;
		// The shift distance is taken mod 64, so start 70 keeps hi bits 6-63, which are cells
		// 70-127.
		final long w = hi & (-1L << start);
		return w != 0 ? 64 + Long.numberOfTrailingZeros(w) : -1;
	}

	/**
	 * Zero-based: n = 0 gives the lowest set bit; -1 if there are not n + 1 set bits.
	 */
	public int nthSetBit(int n) {
		final int loCount = Long.bitCount(lo);
		if (n < 0) return -1;
		// The count starts in lo and the rest is sought in hi: with 3 cells in lo, n = 4 asks for
		// set bit 1 of hi.
		if (n < loCount) return BitTwiddling.nthSetBit(lo, n);
		final int pos = BitTwiddling.nthSetBit(hi, n - loCount);
		return pos < 0 ? -1 : 64 + pos;
	}

	public int bitsBelow(int index) {
		if (index <= 0) return 0;
		if (index < 64) return Long.bitCount(lo & ((1L << index) - 1));
		if (index >= 128) return cardinality();
		// For index 64 the hi mask (1L << 0) - 1 is zero, so only the cells of lo are counted.
		return Long.bitCount(lo) + Long.bitCount(hi & ((1L << (index - 64)) - 1));
	}

	/**
	 * A copy of the two words; writing to it does not change this board.
	 */
	public final long[] internalAsArray() {
		return new long[] { lo, hi };
	}

	public final long internalFirst() {
		return lo;
	}

	public boolean isEmpty() {
		return (lo | hi) == 0;
	}

	public BBIterator iterator() {
		return new BBIterator(this);
	}

	public void shiftMinimal(Context2D context) {
		// nextSetBit gives -1 for an empty board and 0 when cell 0 is set, and both cases leave
		// the board unchanged.
		final int first = nextSetBit(0);
		// The whole board moves down by the lowest set index as one flat bit string, with no
		// masking per row.
		if (first > 0) copyFrom(down(first), context);
	}

	/**
	 * Compares the high words first, as signed values.
	 */
	@Override
	public boolean isLessThan(IBitBoard2D that) {
		final long[] t = that.internalAsArray();
		// A hi with its top bit set (cell 127) is negative, so such a board ranks below the boards
		// without it.
		if (hi != word(t, 1)) return hi < word(t, 1);
		return lo < word(t, 0);
	}

	@Override
	public final int hashCode() {
		// Doubling hi keeps a cell in hi from cancelling the matching cell in lo, and the fold
		// mixes the upper 32 bits into the result.
		final long h = 1234L ^ lo ^ (hi * 2);
		return (int) ((h >> 32) ^ h);
	}

	@Override
	public final boolean equals(final Object obj) {
		// Only another BitBoard2D128 can be equal, even when another IBitBoard2D holds the same
		// cells.
		return obj instanceof BitBoard2D128 that && lo == that.lo && hi == that.hi;
	}

	public final String toString() {
		final StringBuilder sb = new StringBuilder("{");
		// Cell indices are listed upward, each one followed by a comma, e.g. {3,70,}.
		for (int cell = nextSetBit(0); cell >= 0; cell = nextSetBit(cell + 1)) {
			sb.append(cell).append(',');
		}
		return sb.append('}').toString();
	}

	public String toString(Context2D context, String lpad) {
		final StringBuilder sb = new StringBuilder();
		// Rows print from the top down, and row r is preceded by r copies of lpad, so each higher
		// row sits further right.
		for (int row = context.rows - 1; row >= 0; row--) {
			for (int i = 0; i < row; i++) sb.append(lpad);
			for (int col = 0; col < context.cols; col++) {
				sb.append("  ").append(get(col + row * context.cols) ? "#" : ".");
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
