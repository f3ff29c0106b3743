/*
 * Stores a rows-by-cols grid of cells as a bit set spread over an array of longs, with cell col +
 * row*cols held at bit (index & 63) of word (index >>> 6). Context2D picks this class for boards
 * too large for the one- or two-word variants. Single-bit and whole-board set operations work word
 * by word. The directional shifts and neighbour sets move bits across word boundaries with a
 * carry, then use the Context2D masks to drop bits that wrapped into the opposite column or ran
 * past the last cell. Methods that push bits toward higher indices mask the top word with topMask,
 * so the unused high bits stay zero for equals, cardinality and the scans.
 */
package aiai.core.utility.bitboard;

import aiai.core.utility.BitTwiddling;

public final class BitBoard2DXL implements IBitBoard2D {
	
	/**
	 * Words of the board, lowest indices first; the length is fixed at construction and is matched
	 * word-for-word by index against the other board in the binary operations.
	 */
	private final long[] internal;

	BitBoard2DXL(Context2D context) {
		this.internal = new long[context.arraySize];
	}
	
	public BitBoard2DXL(BitBoard2DXL that) {
		this.internal = that.internal.clone();
	}
	
	public IBitBoard2D immutableCopy() {
		return new BBStaticSubset(internal);
	}
	
	/**
	 * Adopts the given array without copying; only the neighbour methods call it, each with an
	 * array it has just built.
	 */
	private BitBoard2DXL(long[] bits) {
		this.internal = bits;
	}
		
	public final BitBoard2DXL deepCopy() {
		return new BitBoard2DXL(this);
	}
	
	/** 
	 * Set bit
	 */
	public final void set(final int index) {
		// index >>> 6 selects the word and index & 63 the bit, e.g. index 70 is bit 6 of word 1.
		final int idx = index >>> Context2D.INDEX_SHIFT;
		final int off = index  &  Context2D.INDEX_MASK;
		internal[idx] |= 1L << off;
	}

	/** 
	 * Flip bit
	 */
	public final void flip(final int index) {
		final int idx = index >>> Context2D.INDEX_SHIFT;
		final int off = index  &  Context2D.INDEX_MASK;
		internal[idx] ^= 1L << off;
	}

	/**
	 * Clear all bits
	 */
	public final void clear() {
		for (int idx = 0; idx < internal.length; idx++) {
			internal[idx] = 0;
		}
	}

	/**
	 * Clear bit
	 */
	public final void clear(final int index) {
		final int idx = index >>> Context2D.INDEX_SHIFT;
		final int off = index  &  Context2D.INDEX_MASK;
		internal[idx] &= ~(1L << off);
	}

	/**
	 * Check if a bit is set
	 */
	public final boolean get(final int index) {
		final int idx = index >>> Context2D.INDEX_SHIFT;
		final int off = index  &  Context2D.INDEX_MASK;
		if ((internal[idx] & (1L << off)) != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Are any bits set in both this and that
	 */
	public final boolean intersects(IBitBoard2D that) {
		final long[] thatInternal = that.internalAsArray();
		// Only words present in both arrays are compared, so a shorter board is treated as having
		// no further bits.
		for (int idx = 0; idx < internal.length && idx < thatInternal.length; idx++) {
			if ((internal[idx] & thatInternal[idx]) != 0) {
				return true;
			}
		}
		return false;
	}

	public final int countIntersections(IBitBoard2D that) {
		final long[] thatInternal = that.internalAsArray();
		int count = 0;
		for (int idx = 0; idx < internal.length && idx < thatInternal.length; idx++) {
			count += Long.bitCount(internal[idx] & thatInternal[idx]);
		}
		return count;		
	}
	
	/**
	 * Set bits in this from that
	 */
	public final void or(IBitBoard2D that) {
		final long[] thatInternal = that.internalAsArray();
		for (int idx = 0; idx < internal.length && idx < thatInternal.length; idx++) {
			internal[idx] |= thatInternal[idx];
		}
	}
	
	/**
	 * Exclusive-or bits in this from that
	 */
	public final void xor(IBitBoard2D that) {
		final long[] thatInternal = that.internalAsArray();
		for (int idx = 0; idx < internal.length && idx < thatInternal.length; idx++) {
			internal[idx] ^= thatInternal[idx];
		}
	}

	/**
	 * And bits in this from that
	 */
	public final void and(IBitBoard2D that) {
		final long[] thatInternal = that.internalAsArray();
		// Words of this beyond the end of that's array are left unchanged rather than cleared.
		for (int idx = 0; idx < internal.length && idx < thatInternal.length; idx++) {
			internal[idx] &= thatInternal[idx];
		}
	}

	public final void andNot(IBitBoard2D that) {
		final long[] thatInternal = that.internalAsArray();
		for (int idx = 0; idx < internal.length && idx < thatInternal.length; idx++) {
			internal[idx] &= ~thatInternal[idx];
		}
	}

	public final boolean contains(IBitBoard2D that) {
		final long[] thatInternal = that.internalAsArray();
		for (int idx = 0; idx < internal.length && idx < thatInternal.length; idx++) {
			// Each word of that must be a subset of the same word of this; words past the shorter
			// length are not checked.
			if ((internal[idx] & thatInternal[idx]) != thatInternal[idx]) {
				return false;
			}
		}
		return true;
	}
	
	public final void flip(Context2D context) {
		// Inverting also turns on the unused bits above numBits in the top word, so cleanup must
		// follow to keep them zero.
		for (int idx = 0; idx < internal.length; idx++) {
			internal[idx] = ~internal[idx];
		}
		cleanup(context);
	}

	/**
	 * Moves every bit nbits toward higher indices; the top nbits of each word carry into the
	 * bottom of the next, and bits leaving the last word are lost. nbits must lie in 1..63,
	 * because Java reduces shift distances mod 64.
	 */
	private final void shiftUp(int nbits) {
		final int remnant = Context2D.BITS_IN_LONG - nbits;
		long carry = 0;
		for (int idx = 0; idx < internal.length; idx++) {
			final long temp = internal[idx] >>> remnant;
			internal[idx] = (internal[idx] << nbits) | carry;
			carry = temp;
		}
	}

	// shifted copy, leaves this unchanged
	private final long[] roShiftUp(int nbits) {
		final long[] result = new long[internal.length];
		final int remnant = Context2D.BITS_IN_LONG - nbits;
		long carry = 0;
		for (int idx = 0; idx < internal.length; idx++) {
			final long temp = internal[idx] >>> remnant;
			result[idx] = (internal[idx] << nbits) | carry;
			carry = temp;
		}
		return result;
	}
	
	/**
	 * Mirror of shiftUp, walking from the top word down so the low nbits of each word carry into
	 * the top of the word below; bits moved below index 0 are dropped and zeros enter at the top
	 * of the last word.
	 */
	private final void shiftDown(int nbits) {
		final int remnant = Context2D.BITS_IN_LONG - nbits;
		long carry = 0;
		for (int idx = internal.length - 1; idx >= 0; idx--) {
			final long temp = internal[idx] << remnant;
			internal[idx] = (internal[idx] >>> nbits) | carry;
			carry = temp;
		}
	}
	
	// shifted copy, leaves this unchanged
	private final long[] roShiftDown(int nbits) {
		final long[] result = new long[internal.length];
		final int remnant = Context2D.BITS_IN_LONG - nbits;
		long carry = 0;
		for (int idx = internal.length - 1; idx >= 0; idx--) {
			final long temp = internal[idx] << remnant;
			result[idx] = (internal[idx] >>> nbits) | carry;
			carry = temp;
		}
		return result;		
	}

	/**
	 * Builds the four-neighbour ring: a shift by cols moves a cell one row north or south, a shift
	 * by 1 one column east or west. After an east shift a cell from the last column lands in
	 * column 0 of the next row, so clearWest removes it; after a west shift clearEast removes
	 * cells that came from column 0. Example with cols 10: cell 19 shifted east becomes 20, column
	 * 0, and is cleared.
	 */
	public final BitBoard2DXL allOrthAdjacent(Context2D context) {
		final long[] n = roShiftUp(context.cols);
		final long[] e  = roShiftUp(1);
		context.clearWest(e);
		final long[] s = roShiftDown(context.cols);
		final long[] w = roShiftDown(1);
		context.clearEast(w);
		
		for (int i = 0; i < n.length; i++) {
			n[i] |= e[i] | s[i] | w[i];
			
			// turn off existing bits
			n[i] &= ~internal[i];
		}
		
		// North shifts can put bits above numBits in the top word; topMask drops them.
		n[n.length-1] &= context.topMask;		
		return new BitBoard2DXL(n);
	}

	/**
	 * Same ring as allOrthAdjacent but keeping the original cells, giving each cell's plus-shaped
	 * neighbourhood.
	 */
	public final BitBoard2DXL allOrthAdjacentInclusive(Context2D context) {
		final long[] n = roShiftUp(context.cols);
		final long[] e  = roShiftUp(1);
		context.clearWest(e);
		final long[] s = roShiftDown(context.cols);
		final long[] w = roShiftDown(1);
		context.clearEast(w);
		
		for (int i = 0; i < n.length; i++) {
			n[i] |= e[i] | s[i] | w[i];
			
			// turn on existing bits
			n[i] |= internal[i];
		}

		n[n.length-1] &= context.topMask;		
		return new BitBoard2DXL(n);
	}

	/**
	 * Only the north shift needs cleanup, since it moves bits toward the unused high bits; south
	 * shifts bring zeros in from the top.
	 */
	public final void shiftNorth(Context2D context) {
		shiftUp(context.cols);
		cleanup(context);
	}
	public final void shiftSouth(Context2D context) {
		shiftDown(context.cols);
	}
	public final void shiftWest(Context2D context) {
		// The west column is cleared before shifting so its cells fall off the board instead of
		// wrapping into the previous row's last column.
		context.clearWest(internal);
		shiftDown(1);
	}
	public final void shiftEast(Context2D context) {
		// The east column is cleared first so its cells do not wrap into column 0 of the next row.
		context.clearEast(internal);
		shiftUp(1);		
	}

	/**
	 * Index of lowest set bit
	 */
	public final int trailingZeros() {
		// Adds each word's trailing-zero count and stops at the first nonzero word; an empty board
		// yields 64 times the word count, above any valid index. Example: word 0 empty and word 1
		// with bit 3 set give 64 + 3 = 67.
		int count = 0;
		for (long l : internal) {
			final int ct = Long.numberOfTrailingZeros(l);
			count += ct;
			if (ct != Context2D.BITS_IN_LONG) {
				break;
			}
		}
		return count;
	}

	/**
	 * Index of highest set bit
	 */
	public int highestBitPos() {
		// Scans from the top word; numberOfTrailingZeros of highestOneBit gives the bit's position
		// within its word. Returns -1 when the board is empty.
		for (int i = internal.length-1; i >= 0; i--) {
			if (internal[i] != 0) {
				return Long.numberOfTrailingZeros(Long.highestOneBit(internal[i])) + i * Context2D.BITS_IN_LONG;
			}
		}
		return -1;		
	}
	
	/**
	 * Number of set bits
	 */
	public final int cardinality() {
		int count = 0;
		for (long l : internal) {
			count += Long.bitCount(l);
		}
		return count;
	}
	
	// cleanup out of bounds bits
	private final void cleanup(Context2D context) {
		internal[internal.length-1] &= context.topMask;
	}

	/**
	 * Returns the lowest set index at or above start, or -1 if there is none or start lies past
	 * the last word.
	 */
	public final int nextSetBit(final int start) {
		int idx = (start >>> Context2D.INDEX_SHIFT);
	    if (idx >= internal.length) {
	    	return -1;
	    }

	    // Java reduces the shift to start & 63, so this clears only the bits below start within
	    // its word; e.g. start 70 masks off bits 64..69.
	    long word = internal[idx] & (0xffffffffffffffffL << start);

	    while (true) {
	        if (word != 0) {
	            return (idx << Context2D.INDEX_SHIFT) + Long.numberOfTrailingZeros(word);
	        }
	        if (++idx == internal.length) {
	        	return -1;
	        }
	        word = internal[idx];
	    }
	}
	
	@Override
	public final int hashCode() {
	     // Folds each word, weighted by its position plus one, into a long and then xors the two
	     // halves; boards with equal arrays hash equally, consistent with equals.
	     long h = 1234L;
	     for (int i = internal.length; --i >= 0; )
	            h ^= internal[i] * (i + 1);
	 
	     return (int)((h >> 32) ^ h);
	}
	
	@Override
	public final boolean equals(final Object obj) {
		if (!(obj instanceof BitBoard2DXL)) {
			return false;
		}
		
		if (this == obj) {
			return true;
		} else {
			final BitBoard2DXL that = (BitBoard2DXL)obj;
			// Boards with different word counts are never equal, even when the extra words are
			// zero.
			if (this.internal.length != that.internal.length) {
				return false;
			}
			for (int i = 0; i < internal.length; i++) {
				if (internal[i] != that.internal[i]) {
					return false;
				}
			}
			return true;
		}
	}

	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Lists set indices in ascending order by repeated nextSetBit, e.g. {3,70,}, keeping the
		// trailing comma.
		int cell = nextSetBit(0);
		while (cell >= 0) {
			sb.append(cell).append(',');
			cell = nextSetBit(cell+1);
		}
		sb.append("}");
		return sb.toString();
	}

	public final long[] internalAsArray() {
		// Returns the live array, not a copy; other boards' binary operations read it directly,
		// and writes through it change this board.
		return internal;
	}

	public final long internalFirst() {
		return internal[0];
	}

	public final void shiftNorthWest(Context2D context) {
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
	 * Eight-neighbour version: diagonals are single shifts by cols+1 (north-east, south-west) and
	 * cols-1 (north-west, south-east). Each is followed by clearing the column a wrap lands in:
	 * west for eastward moves and east for westward ones.
	 */
	public final BitBoard2DXL allAdjacent(Context2D context) {
		final long[] n = roShiftUp(context.cols);

		final long[] e  = roShiftUp(1);
		context.clearWest(e);
		final long[] ne = roShiftUp(context.cols+1);
		context.clearWest(ne);
		final long[] nw = roShiftUp(context.cols-1);
		context.clearEast(nw);

		final long[] s = roShiftDown(context.cols);

		final long[] w = roShiftDown(1);
		context.clearEast(w);
		final long[] sw = roShiftDown(context.cols+1);
		context.clearEast(sw);

		final long[] se = roShiftDown(context.cols-1);
		context.clearWest(se);
		
		for (int i = 0; i < n.length; i++) {
			n[i] |= ne[i] | e[i] | se[i] | s[i] | sw[i] | w[i] | nw[i];
			
			// turn off existing bits
			n[i] &= ~internal[i];
		}
		
		n[n.length-1] &= context.topMask;		
		return new BitBoard2DXL(n);
	}

	public final BitBoard2DXL allAdjacentInclusive(Context2D context) {
		final long[] n = roShiftUp(context.cols);

		final long[] e = roShiftUp(1);
		context.clearWest(e);
		final long[] ne = roShiftUp(context.cols+1);
		context.clearWest(ne);
		final long[] nw = roShiftUp(context.cols-1);
		context.clearEast(nw);

		final long[] s = roShiftDown(context.cols);

		final long[] w = roShiftDown(1);
		context.clearEast(w);
		final long[] sw = roShiftDown(context.cols+1);
		context.clearEast(sw);

		final long[] se = roShiftDown(context.cols-1);
		context.clearWest(se);
		
		for (int i = 0; i < n.length; i++) {
			n[i] |= ne[i] | e[i] | se[i] | s[i] | sw[i] | w[i] | nw[i];
			
			// turn on existing bits
			n[i] |= internal[i];
		}

		n[n.length-1] &= context.topMask;		
		return new BitBoard2DXL(n);
	}
	
	/**
	 * Only the four diagonal neighbours plus the cells themselves, giving an X-shaped
	 * neighbourhood.
	 */
	public final BitBoard2DXL allDiagAdjacentInclusive(Context2D context) {
		final long[] ne = roShiftUp(context.cols+1);
		context.clearWest(ne);
		final long[] nw = roShiftUp(context.cols-1);
		context.clearEast(nw);
		final long[] sw = roShiftDown(context.cols+1);
		context.clearEast(sw);
		final long[] se = roShiftDown(context.cols-1);
		context.clearWest(se);
		
		for (int i = 0; i < ne.length; i++) {
			ne[i] |= se[i] | sw[i] | nw[i];
			
			// turn on existing bits
			ne[i] |= internal[i];
		}

		ne[ne.length-1] &= context.topMask;		
		return new BitBoard2DXL(ne);
	}

	/**
	 * Six neighbours: north, south, east, west, plus north-west (+cols-1) and south-east
	 * (-(cols-1)); the north-east and south-west diagonals are left out. The original cells are
	 * removed.
	 */
	public final BitBoard2DXL allHexAdjacentExclusive(Context2D context) {
		final long[] n = roShiftUp(context.cols);
		final long[] e  = roShiftUp(1);
		context.clearWest(e);
		final long[] nw = roShiftUp(context.cols-1);
		context.clearEast(nw);
	
		final long[] s = roShiftDown(context.cols);
		final long[] w = roShiftDown(1);
		context.clearEast(w);
		final long[] se = roShiftDown(context.cols-1);
		context.clearWest(se);
	
		for (int i = 0; i < n.length; i++) {
			n[i] |= e[i] | s[i] | w[i] | se[i] | nw[i];
			
			// turn off existing bits
			n[i] &= ~internal[i];
		}
		
		n[n.length-1] &= context.topMask;		
		return new BitBoard2DXL(n);
	}

	/**
	 * Same six-neighbour set, with the original cells kept.
	 */
	public final BitBoard2DXL allHexAdjacentInclusive(Context2D context) {
		final long[] n = roShiftUp(context.cols);
		final long[] e  = roShiftUp(1);
		context.clearWest(e);
		final long[] nw = roShiftUp(context.cols-1);
		context.clearEast(nw);
	
		final long[] s = roShiftDown(context.cols);
		final long[] w = roShiftDown(1);
		context.clearEast(w);
		final long[] se = roShiftDown(context.cols-1);
		context.clearWest(se);
	
		for (int i = 0; i < n.length; i++) {
			n[i] |= e[i] | s[i] | w[i] | se[i] | nw[i];

			// turn on existing bits
			n[i] |= internal[i];
		}
		
		n[n.length-1] &= context.topMask;		
		return new BitBoard2DXL(n);
	}


	public String toString(Context2D context, String lpad) {
		final StringBuilder sb = new StringBuilder();
		// Prints the top row first so north is up. Row r is prefixed with r copies of lpad,
		// shearing each row right of the one below, and each cell shows '#' if set and '.'
		// otherwise.
		for (int row = context.rows-1; row >= 0; row--) {
			for (int i = 0; i < row; i++) sb.append(lpad);
			for (int col = 0; col < context.cols; col++) {
				sb.append("  ").append(get(col + row * context.cols) ? "#" : ".");
				
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	
	/**
	 * Zero-based. Subtracts whole-word counts until the remaining count falls inside a word, then
	 * passes that word and count to BitTwiddling.nthSetBit and adds the word's base index.
	 * Example: with 5 bits in word 0, n = 7 reaches word 1 with count 2. Returns -1 when the board
	 * has n or fewer set bits.
	 */
	public int nthSetBit(int n) {
		int count = n;
		int idx = 0;
		while (count >= 0 && idx < internal.length) {
			final int thisCount = Long.bitCount(internal[idx]);
			if (count < thisCount) {
				return (idx << Context2D.INDEX_SHIFT) + BitTwiddling.nthSetBit(internal[idx], count);
			}
			count -= thisCount;
			idx++;
		}
		return -1;
	}

	public boolean isEmpty() {
		for (long l : internal) {
			if (l != 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Counts set bits with index strictly below index. Full words are summed while more than 63
	 * bits remain, then a mask of the low count bits covers the partial word. Example: index 70
	 * adds all of word 0, then bits 0..5 of word 1; index 64 leaves count 0 and an empty mask.
	 */
	public int bitsBelow(int index) {
		int count = index;
		int idx = 0;
		int sum = 0;
		while (count > 63 && idx < internal.length) {
			sum += Long.bitCount(internal[idx]);
			count -= 64;
			idx++;
		}
		if (idx < internal.length) {
			final long mask = (1L << (count & 0x3f)) - 1;
			sum += Long.bitCount(internal[idx] & mask); 
		}

		return sum;
	}

	public BBIterator iterator() {
		return new BBIterator(this);
	}

	// shift down until the lowest set bit is at position 0
	public void shiftMinimal(Context2D context) {
		// nextSetBit returns -1 for an empty board, so the loop is skipped and nothing moves.
		int shiftSize = nextSetBit(0);
		while (shiftSize > 0) {
			// Each bite is at most 32, which keeps every shiftDown distance inside its valid 1..63
			// range; a lowest bit at 70 is moved by 32, 32, then 6.
			final int bite = Math.min(shiftSize, 32);
			shiftDown(bite);
			shiftSize -= bite;
		}
	}
	
	@Override
	public boolean isLessThan(IBitBoard2D that) {
		final long[] otherArray = that.internalAsArray();
		for (int idx = internal.length - 1; idx >= 0; idx--) {
			if (internal[idx] != otherArray[idx]) {
				if (internal[idx] < otherArray[idx]) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}


}
