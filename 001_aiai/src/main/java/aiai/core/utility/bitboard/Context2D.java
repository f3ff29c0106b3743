/*
 * Holds the geometry of a cols-by-rows board, with cols the first dimension and rows the second,
 * and precomputes the word count and masks shared by boards of that size. The constructor derives
 * a top-word mask for cells past numBits, plus west and east masks that clear column 0 and the
 * last column. The factory picks a board implementation by cell count, and clearWest and clearEast
 * apply the masks in place for the XL board's shifts.
 */
package aiai.core.utility.bitboard;

public final class Context2D {
	
	static final int BITS_IN_INT  = 32;
	static final int BITS_IN_LONG = 64;
	static final int INDEX_MASK   = BITS_IN_LONG - 1;
	static final int INDEX_SHIFT  = Integer.numberOfTrailingZeros(BITS_IN_LONG);
	
	final int rows, cols, numBits;
	final int arraySize;
	final long[] westMask;
	final long[] eastMask;
	final long topMask;
	
	public Context2D(int... dimensions) {
		cols = dimensions[0];
		rows = dimensions[1];
		numBits = rows * cols;
		// Ceiling division: 100 cells give 1 + 99/64 = 2 words.
		arraySize = 1 + (numBits-1) / BITS_IN_LONG;
		
		final long[] northMask = new long[arraySize];
		final int usedBits = numBits & INDEX_MASK;
		for (int i = 0; i < arraySize-1; i++) {
			northMask[i] = 0xffffffffffffffffL;
		}
		// For 100 cells usedBits is 36 and only the low 36 bits are kept; an exact multiple of 64
		// keeps the whole word.
		northMask[arraySize-1] = usedBits == 0 ? 0xffffffffffffffffL : ~(0xffffffffffffffffL << usedBits);
		
		topMask = northMask[arraySize-1];
		
		// create west mask from north mask
		westMask = northMask.clone();
		for (int row = 0; row < rows; row++) {
			final int index = row * cols;
			final int idx = index >>> INDEX_SHIFT;
			final int off = index  &  INDEX_MASK;
			westMask[idx] &= ~(1L << off);
		}
	
		// create east mask from north mask
		eastMask = northMask.clone();
		for (int row = 0; row < rows; row++) {
			final int index = row * cols + cols - 1;
			final int idx = index >>> INDEX_SHIFT;
			final int off = index  &  INDEX_MASK;
			eastMask[idx] &= ~(1L << off);
		}
		
	}
	
	/**
	 * Create a valid implementation for these board size parameters
	 */
	public IBitBoard2D createBitBoard2D() {
		if (numBits <= BITS_IN_LONG) {
			return new BitBoard2D64(this);
		} else 
		if (numBits <= BITS_IN_LONG * 2) {
			return new BitBoard2D128(this);
		} else {
			return new BitBoard2DXL(this);
		}
	}

	/**
	 * Create a valid implementation and set the specified position
	 */
	public IBitBoard2D createBitBoard2D(int pos) {
		final IBitBoard2D result = createBitBoard2D();
		result.set(pos);
		return result;
	}
	
	final void clearWest(long[] bits) {
		for (int i = 0; i < bits.length; i++) {
			bits[i] &= westMask[i];
		}
	}
	
	final void clearEast(long[] bits) {
		for (int i = 0; i < bits.length; i++) {
			bits[i] &= eastMask[i];
		}
	}

}
