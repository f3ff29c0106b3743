package aiai.core.utility.bitboard;

import aiai.core.utility.BitTwiddling;

/**
 * Stores a board of at most 64 cells in one long, cell index = col + row * cols, so cell 0 is the
 * south-west corner and +cols steps north.
 */
public final class BitBoard2D64 implements IBitBoard2D {

    private long internal;	

    /**
     * Context is not used in the 64bit version, we just use it for signature standardization
     * @param context
     */
    BitBoard2D64(Context2D context) {    }

    public BitBoard2D64(BitBoard2D64 that) {

        this.internal = that.internal;

    }

    private BitBoard2D64(long bits) {
        this.internal = bits;
    }

    @Override
    public final BitBoard2D64 deepCopy() {
        return new BitBoard2D64(this);
    }

    @Override
    public IBitBoard2D immutableCopy() {
        return new BBStaticSubset(internalAsArray());
    }

    @Override
    public final void set(final int i) {

        // Java masks a long shift count to its low 6 bits, so an index of 64 sets bit 0 and index
        // 65 sets bit 1; callers must keep i in 0..63.
        this.internal |= 1L << i;

    }

    @Override
    public final void flip(final int i) {

        this.internal ^= (1L << i);

    }

    @Override
    public final void clear() {

        this.internal = 0L;

    }


    @Override
    public final void clear(final int i) {

        this.internal &= ~(1L << i);

    }


    @Override
    public final boolean get(final int i) {

        // Same shift masking as set, so get(64) reads cell 0 rather than failing.
        long l2 = ((this.internal) & (1L << i));

        if (l2 != 0L) {
            return true;
        } else {
            return false;
        }

    }
    

    @Override
    public final boolean intersects(final IBitBoard2D o) {

        // Only the first word of the other board is read, so bits it holds beyond 64 never take
        // part in this or the other binary operations.
        if ((this.internal & o.internalFirst()) != 0L) {
            //if not all zeros then at least one comparison returned true
            return true;
        } else {
            return false;
        }

    }
    
    @Override
    public final int countIntersections(final IBitBoard2D o) {
        return Long.bitCount(this.internal & o.internalFirst());  
    }


    @Override
    public final void or(final IBitBoard2D o) {

        this.internal |= o.internalFirst();

    }


    @Override
    public final void xor(final IBitBoard2D o) {

        this.internal ^= o.internalFirst();

    }


    @Override
    public final void and(final IBitBoard2D o) {

        this.internal &= o.internalFirst();

    }
    
    @Override
    public final void andNot(final IBitBoard2D o) {
        this.internal &= ~o.internalFirst(); 
    }

    @Override
    public final boolean contains(final IBitBoard2D o) {

        // True when every cell of o is also here; an empty o is always contained.
        if ((this.internal & o.internalFirst()) == o.internalFirst()) {
            return true;
        } else {
            return false;
        }

    }
    
    /**
     * Without the mask, the bits above rows * cols would turn on and show up in cardinality,
     * equals and iteration.
     */
    @Override
    public final void flip(Context2D c) {
        //invert every cell, keeping only the cells inside the board
        this.internal = ~this.internal & c.topMask;
    }

    private final void shiftUp(final int nbits) {
        this.internal = this.internal << nbits;
    }

    private final void shiftDown(final int nbits) {
        this.internal = this.internal >>> nbits;
    }

    /**
     * Return the cells orthogonally adjacent to the set, excluding the set itself.
     */
    @Override
    public final BitBoard2D64 allOrthAdjacent(Context2D c) {
        long n1, s1, e1, w1;

        e1 = this.internal << 1;
        // A shift by one carries the last cell of a row into the first cell of the next row;
        // masking with westMask drops those wrapped bits.
        e1 &= c.westMask[0];

        // Cells on the south row fall off the low end, so no mask is needed here.
        s1 = this.internal >>> c.cols;

        w1 = this.internal >>> 1;
        // Shifting right by one moves the first cell of a row into the last cell of the row below;
        // eastMask removes them.
        w1 &= c.eastMask[0];

        n1 = this.internal << c.cols;
        n1 |= e1;
        n1 |= w1;
        n1 |= s1;

        // Removing the set's own cells must come before the topMask trim; neither order changes
        // the result, but both are needed for the result to be a pure border.
        n1 &= (~this.internal); //strip out old bits

        // North shifts from the top row land above rows * cols and would otherwise survive as
        // phantom cells.
        n1 &= c.topMask;
        return new BitBoard2D64(n1);
    }

    @Override
    public final BitBoard2D64 allOrthAdjacentInclusive(Context2D c) {
        long n1, s1, e1, w1;

        e1 = this.internal << 1;
        e1 &= c.westMask[0];

        s1 = this.internal >>> c.cols;

        w1 = this.internal >>> 1;
        w1 &= c.eastMask[0];

        n1 = this.internal << c.cols;
        n1 |= e1;
        n1 |= w1;
        n1 |= s1;

        n1 |= this.internal;

        n1 &= c.topMask;

        return new BitBoard2D64(n1);
    }

    @Override
    public final void shiftNorth( Context2D c ) {
        this.shiftUp( c.cols );

        // Without this trim the top row would move into the bits above the board and come back on
        // a later south shift.
        this.internal &= c.topMask;

    }

    @Override
    public final void shiftSouth( Context2D c ) {
        // Bits of the south row drop off the low end of the long, so no mask is needed.
        this.shiftDown( c.cols );
    }

    /**
     * Shift the backing set west orthogonally, filling any cells
     * on the east edge such that they will not bleed westward when
     * next shifted.
     */
    @Override
    public final void shiftWest( Context2D c ) {
        //shift any bits on the easternmost column out; filling them in with zeros
        this.internal = this.internal & c.westMask[0];			//to prevent them from bleeding back against the bounds on the next shift.

        // After the mask the column that would wrap into the row below is already empty.
        this.shiftDown(1);  //shift values down 1, this will cause the bits of column 1 to bleed in to column 0;  
    }

    /**
     * Shift the backing set east orthogonally, filling any cells
     * on the west edge such that they will not bleed eastward when
     * next shifted
     */
    @Override
    public final void shiftEast( Context2D c ) {
        //shift any bits on the westernmost column out; filling them in with zeros
        this.internal = this.internal & c.eastMask[0];

        // A northward spill off the top row is not trimmed here, only at the next shiftNorth or
        // adjacency call.
        this.shiftUp(1);

    }
    
    @Override
    public final int trailingZeros() {
        return Long.numberOfTrailingZeros(this.internal);
    }
    
    @Override
    public final int cardinality() {
        return Long.bitCount(this.internal);
    }

    @Override
    public final int nextSetBit(final int start) {
        // The start >= 64 guard is needed because a shift of 64 would be masked to 0 and keep
        // every bit.
        long word = start >= 64 ?  0L :  this.internal & (0xffffffffffffffffL << start);
        int count = Long.numberOfTrailingZeros(word);
        // An empty word gives 64 trailing zeros, which is reported as -1 to end the toString and
        // toArray loops.
        return count>=64 ? -1 : count;
    }

    @Override
    public final int hashCode() {
        long h = 1234;

        h ^= this.internal;

        // Folds the high half into the low half so cells above 31 affect the int hash; equal
        // boards give equal hashes.
        return (int)((h >> 32) ^ h);
    }

    @Override
    public final boolean equals(final Object o) {

        // Only another BitBoard2D64 can compare equal, even if another IBitBoard2D holds the same
        // cells.
        if (!(o instanceof BitBoard2D64)) {
            return false;
        }
        if (this == o) {
            return true;
        }

        BitBoard2D64 tmp = (BitBoard2D64)o;

        if (this.internal == tmp.internal) { 
            return true;
        }

        return false;

    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        for (int cell = nextSetBit(0); cell >= 0; cell = nextSetBit(cell + 1)) {
            sb.append(cell).append(',');
        }
        sb.append("}");
        return sb.toString();
    }


    @Override
    public final long[] internalAsArray() { return new long[] {this.internal}; }

    @Override
    public final long internalFirst() {
        return this.internal;
    }

    /**
     * Shifting north first lets the west mask act on the moved bits; both are single-cell moves,
     * so the order changes only where bits are dropped at edges.
     */
    @Override
    public final void shiftNorthWest( Context2D c ) { shiftNorth(c); shiftWest(c); }

    @Override
    public final void shiftNorthEast( Context2D c ) { shiftNorth(c); shiftEast(c); }

    @Override
    public final void shiftSouthWest( Context2D c ) { shiftSouth(c); shiftWest(c); }

    @Override
    public final void shiftSouthEast( Context2D c ) { shiftSouth(c); shiftEast(c); }


    /**
     * Return the cells adjacent to the set in all eight directions,
     * excluding the set itself.
     */
    @Override
    public final BitBoard2D64 allAdjacent(Context2D c) {
        long n1, s1, e1, w1, nw, ne, sw, se;

        //Cardinal directions
        n1 = this.internal << c.cols;
        e1 = (this.internal << 1) & c.westMask[0]; //no edge bleed 
        s1 = this.internal >>> c.cols;
        w1 = (this.internal >>> 1) & c.eastMask[0];

        //Diagonals
        ne = (this.internal << (c.cols + 1)) & c.westMask[0];
        // A step of cols - 1 is north plus one cell west, so eastMask removes bits that wrapped
        // across the west edge.
        nw = (this.internal << (c.cols - 1)) & c.eastMask[0];

        sw = (this.internal >>> (c.cols + 1)) & c.eastMask[0];
        // cols - 1 down is one row south and one cell east; westMask drops the ones that wrapped
        // past the east edge.
        se = (this.internal >>> (c.cols - 1)) & c.westMask[0];

        n1 |= ne;
        n1 |= e1;
        n1 |= se;
        n1 |= s1;
        n1 |= sw;
        n1 |= w1;
        n1 |= nw;

        n1 &= (~this.internal); //strip out old bits

        n1 &= c.topMask;

        return new BitBoard2D64(n1);
    }


    @Override
    public final BitBoard2D64 allAdjacentInclusive(Context2D c) {
        long n1, s1, e1, w1, nw, ne, sw, se;

        //Cardinal directions
        n1 = this.internal << c.cols;
        e1 = (this.internal << 1) & c.westMask[0]; //no edge bleed 
        s1 = this.internal >>> c.cols;
        w1 = (this.internal >>> 1) & c.eastMask[0];

        //Diagonals
        ne = (this.internal << (c.cols + 1)) & c.westMask[0];
        nw = (this.internal << (c.cols - 1)) & c.eastMask[0];

        sw = (this.internal >>> (c.cols + 1)) & c.eastMask[0];
        se = (this.internal >>> (c.cols - 1)) & c.westMask[0];

        n1 |= ne;
        n1 |= e1;
        n1 |= se;
        n1 |= s1;
        n1 |= sw;
        n1 |= w1;
        n1 |= nw;

        n1 |= this.internal; //keep old bits

        n1 &= c.topMask;

        return new BitBoard2D64(n1);
    }

    @Override
    public final BitBoard2D64 allDiagAdjacentInclusive(Context2D c) {
        long ne, sw, se, nw;

        ne = (this.internal << (c.cols + 1)) & c.westMask[0];
        nw = (this.internal << (c.cols - 1)) & c.eastMask[0];

        sw = (this.internal >>> (c.cols + 1)) & c.eastMask[0];
        se = (this.internal >>> (c.cols - 1)) & c.westMask[0];

        ne |= sw;
        ne |= se;
        ne |= nw;

        ne |= this.internal;

        ne &= c.topMask;

        return new BitBoard2D64(ne);
    }

    /**
     * It is assumed that hexagonal addressing is made possible by using
     * a sqaure grid addressed with a simple pointy to the sides scheme such that 
     * all distances are traceable by using the pointy to the sides hex stepping.
     * 
     */
    @Override
    public final BitBoard2D64 allHexAdjacentExclusive(Context2D c) {
        long e1, w1, se, nw, n1, s1;

        //Cardinal directions
        n1 = this.internal << c.cols;
        e1 = (this.internal << 1) & c.westMask[0]; //no edge bleed 
        s1 = this.internal >>> c.cols;
        w1 = (this.internal >>> 1) & c.eastMask[0];

        //Diagonals
        nw = (this.internal << (c.cols - 1)) & c.eastMask[0];
        // The hex neighbours are the four orthogonal ones plus north-west and south-east only, six
        // in all.
        se = (this.internal >>> (c.cols - 1)) & c.westMask[0];

        n1 |= e1;
        n1 |= s1;
        n1 |= w1;
        n1 |= se;
        n1 |= nw;

        n1 &= (~this.internal); //strip out old bits

        n1 &= c.topMask;

        return new BitBoard2D64(n1);
    }
    
    @Override
    public final BitBoard2D64 allHexAdjacentInclusive(Context2D c) {
        long e1, w1, se, nw, n1, s1;

        //Cardinal directions
        n1 = this.internal << c.cols;
        e1 = (this.internal << 1) & c.westMask[0]; //no edge bleed 
        s1 = this.internal >>> c.cols;
        w1 = (this.internal >>> 1) & c.eastMask[0];

        //Diagonals
        nw = (this.internal << (c.cols - 1)) & c.eastMask[0];
        se = (this.internal >>> (c.cols - 1)) & c.westMask[0];

        n1 |= e1;
        n1 |= s1;
        n1 |= w1;
        n1 |= se;
        n1 |= nw;
        
        n1 |= this.internal; //keep old bits

        n1 &= c.topMask;

        return new BitBoard2D64(n1);
    }

    @Override
    public String toString(Context2D c, String lpad) {
        final StringBuilder sb = new StringBuilder();

        // Rows are written from the top row down; each row is indented by lpad once per row index,
        // which skews the grid for hex display.
        for (int row = c.rows - 1; row >= 0; row--) {
            //lpad after row loop, as north is +1 
            for (int i = 0; i < row; i++) {
                sb.append(lpad);
            }

            //write the cell fields for each column in the row
            for (int col = 0; col < c.cols; col++ ) {
                sb.append("  ").append( get(col + (row * c.cols)) ? "#" : ".");
            }

            sb.append("\n");
        }

        return sb.toString();
    }
    
    /**
     * This just call a basic nthSetBit lookup on the long backing the datastructure.
     *     
     */
    @Override
    public int nthSetBit(int n) {
        return BitTwiddling.nthSetBit(this.internal,n);
    }
    
    @Override
    public boolean isEmpty() {
        if (this.internal == 0L) 
            return true;
        else
            return false;
    }
    
    
    /** Compute the number of bits below the provided positional index.
     * @param index
     */
    @Override
    public int bitsBelow(int index) {
        // For index 64 the shift wraps to 1 and the mask becomes 0, so the result is 0 rather than
        // the full count.
        long mask = (1L << index)-1L;
        return Long.bitCount(this.internal & mask);
    }
    
    /** Return the index of the highest order bit.
     */
    @Override
    public int highestBitPos() {
        // For an empty board highestOneBit is 0, which makes this return 64.
        return Long.numberOfTrailingZeros(Long.highestOneBit(this.internal));
    }
    
    @Override
    public BBIterator iterator() {
        return new BBIterator(this);
    }
    
    @Override
    public void shiftMinimal(Context2D c) {
        // On an empty board nextSetBit gives -1 and no shift is done; otherwise the lowest set
        // cell moves to index 0, regardless of row alignment.
        int shift = nextSetBit(0);
        if (shift > 0) {
            this.internal = this.internal >>> shift;
        }
    }
    
    @Override
    public boolean isLessThan(IBitBoard2D o) {
        // Signed compare: a board with bit 63 set counts as less than any board without it.
        if (this.internal < o.internalFirst())
            return true;
        else
            return false;
    }

}
