package aiai.core.utility.bitboard;

/**
 * Bit board representation
 *
 */
public interface IBitBoard2D extends Iterable<Integer> {

	/**
	 * Provides a mutable copy of this instance
	 */
	public IBitBoard2D deepCopy();
	
	/**
	 * Provides a non-mutable copy of the data contained in this instance
	 */
	public IBitBoard2D immutableCopy();

	/** 
	 * Set bit
	 */
	public void set(final int index);

	/** 
	 * Flip bit
	 */
	public void flip(final int index);

	/**
	 * Clear all bits
	 */
	public void clear();

	/**
	 * Clear bit
	 */
	public void clear(final int index);

	/**
	 * Check if a bit is set
	 */
	public boolean get(final int index);
	
	/**
	 * Are any bits set in both this and that
	 */
	public boolean intersects(IBitBoard2D that);

	/**
	 * Count the number of intersecting bits
	 */
	public int countIntersections(IBitBoard2D that);
	
	/**
	 * Set bits in this from that
	 */
	public void or(IBitBoard2D that);
	
	/**
	 * Exclusive-or bits in this from that
	 */
	public void xor(IBitBoard2D that);

	/**
	 * And bits in this from that
	 */
	public void and(IBitBoard2D that);
	
	/**
	 * Clear any bits that are set in that
	 */
	public void andNot(IBitBoard2D that);

	/**
	 * Does this contain all of that (and possibly others)
	 */
	public boolean contains(IBitBoard2D that);
	
	/**
	 * Inverts every cell on the board, leaving bits past the last cell cleared.
	 */
	public void flip(Context2D context);

	/**
	 * Adjacency methods return a new board and leave this one unchanged; the Inclusive forms also
	 * keep the original cells.
	 */
	public IBitBoard2D allOrthAdjacent(Context2D context);
	public IBitBoard2D allOrthAdjacentInclusive(Context2D context);
	
	public IBitBoard2D allAdjacent(Context2D context);
	public IBitBoard2D allAdjacentInclusive(Context2D context);
	public IBitBoard2D allDiagAdjacentInclusive(Context2D context);
	
	public IBitBoard2D allHexAdjacentInclusive(Context2D context);
	public IBitBoard2D allHexAdjacentExclusive(Context2D context);

	/**
	 * Shifts move the board one cell in place; cells pushed past an edge are dropped, not wrapped.
	 */
	public void shiftNorthWest(Context2D context);
	public void shiftNorth(Context2D context);
	public void shiftNorthEast(Context2D context);
	public void shiftSouthEast(Context2D context);
	public void shiftSouth(Context2D context);
	public void shiftSouthWest(Context2D context);
	public void shiftWest(Context2D context);
	public void shiftEast(Context2D context);

	/**
	 * Index of lowest set bit
	 */
	public int trailingZeros();

	/**
	 * Index of highest set bit
	 */
	public int highestBitPos();

	/**
	 * Number of set bits
	 */
	public int cardinality();

	/**
	 * Index of the first set bit at or after start, or -1 if there is none.
	 */
	public int nextSetBit(final int start);
	
	public int nthSetBit(final int n);
	
	/**
	 * Number of set bits with an index lower than index.
	 */
	public int bitsBelow(int index);
	
	/**
	 * Returns the backing words for word-by-word operations between boards; writes to them change
	 * the board.
	 */
	public long[] internalAsArray();

	public long internalFirst();
	
	public String toString(Context2D context, String pad);

	public boolean isEmpty();
	
	public BBIterator iterator();

	/**
	 * Shifts toward index 0 in place until the lowest set bit is at index 0; an empty board is
	 * left as is.
	 */
	public void shiftMinimal(Context2D context);
	
	/**
	 * Check if this bitboard is less than that, comparing words from the top as signed values
	 */
	public boolean isLessThan(IBitBoard2D that);

}
