/*
 * Holds a fixed set of cell indices packed into 64-bit words, and lists at construction which
 * words are non-zero so that intersection, counting and emptiness checks visit only those words.
 * Every mutating operation throws UnsupportedOperationException. The neighbourhood operations
 * build shifted copies of the words with roShiftUp and roShiftDown, merge them, trim the final
 * word with context.topMask and return a new instance. Cell (col, row) is bit col + row*cols, so
 * row zero sits in the lowest bits. Other boards are read through internalAsArray and compared
 * word by word at matching indices.
 */
package aiai.core.utility.bitboard;

import aiai.core.utility.BitTwiddling;

import java.util.Arrays;

/*
** Immutable bit board that records which of its elements are non-zero,
** to make scanning the instance fast.
*/

public final class BBStaticSubset implements IBitBoard2D
  {
  /**
   * Bit i is stored in word i>>>6 at position i&63.
   */
  private final long[] internal;
  /**
   * Indices of the non-zero words in ascending order, fixed at construction; for words {0, 5, 0,
   * 9} this is {1, 3}.
   */
  private final int[]  used;

/*
** Construct from an array of bit words.
*/

  public BBStaticSubset(long[] in)
    {
    // Cloning gives the instance its own array, so later writes by the caller to `in` do not reach
    // it.
    internal = in.clone();
    
    int count = 0;
    // Sized for the worst case where every word is non-zero, then trimmed to `count` entries
    // below.
    int[] temp = new int[internal.length];
    
    for (int i=0; i<internal.length; ++i)
      {
      if (internal[i] != 0L)
        {
        temp[count++] = i;
        }
      }
    used = Arrays.copyOf(temp, count);
    }

/*
** Immutable class operators.
*/

  @Override
  public final BBStaticSubset    deepCopy()                 { return this; }
  /**
   * Both copy methods return this same instance, since its state cannot change after construction.
   */
  @Override
  public IBitBoard2D             immutableCopy()            { return this; }

  /**
   * Every mutator from here on throws rather than changing the words.
   */
  @Override
  public final void set(int i)                              { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void flip(int i)                             { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void clear()                                 { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void clear(int i)                            { throw new UnsupportedOperationException("Tried to modify immutable class!"); }

  @Override
  public final boolean get(int i)
    {
    // For i = 70: idx = 1, off = 6.
    int idx =   i >>> 6;
    int off =   i  & (64-1);
    if ((internal[idx] & (1L<<off)) != 0L) { return true; }
    return false;
    }

  @Override
  public final boolean intersects(IBitBoard2D that)
    {
    // Only words listed in `used` can yield a common bit, because a zero word ANDs to zero. The
    // other board's array must reach every used index.
    long thatInternal[] = that.internalAsArray();
    for (int idx : used)
      {
      if ((internal[idx] & thatInternal[idx]) != 0L) { return true; }
      }
    return false;
    }

  @Override
  public final int countIntersections(IBitBoard2D that)
    {
    long thatInternal[] = that.internalAsArray();
    int count = 0;
    for (int idx : used)
      {
      count += Long.bitCount(internal[idx] & thatInternal[idx]);
      }
    return count;
    }

  @Override
  public final void or(IBitBoard2D that)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }

  @Override
  public final void xor(IBitBoard2D that)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void and(IBitBoard2D that)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void andNot(IBitBoard2D that)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }

  @Override
  public final boolean contains(IBitBoard2D that)
    {
    long thatInternal[] = that.internalAsArray();
    // Each bit of `that` within the shorter of the two lengths must also be set here. For example,
    // this word 0b1110 and that word 0b0110 AND to 0b0110, which equals that word, so the check
    // passes.
    for (int idx=0; idx<internal.length && idx<thatInternal.length; ++idx)
      {
      if ((internal[idx] & thatInternal[idx]) != thatInternal[idx]) { return false; }
      }
    return true;
    }

  @Override
  public final void flip(Context2D context)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }

  /**
   * Returns a new array shifted toward higher indices by nbits; each word's top nbits carry into
   * the bottom of the next word, and bits pushed out of the last word are dropped. The carry is
   * computed correctly for nbits from 1 to 63, since Java reduces shift distances modulo 64.
   */
  private final long[] roShiftUp(int nbits)
    {
    long result[] = new long[internal.length];
    int  remnant = (64 - nbits);
    long carry   = 0L;

    for (int idx=0; idx<internal.length; ++idx)
      {
      long temp = internal[idx] >>> remnant;
      result[idx] = (internal[idx] << nbits) | carry;
      carry = temp;
      }
    return result;
    }

  /**
   * Mirror of roShiftUp: the walk runs from the top word down, and each word's low nbits carry
   * into the top of the word below it.
   */
  private final long[] roShiftDown(int nbits)
    {
    long result[] = new long[internal.length];
    int  remnant = (64 - nbits);
    long carry   = 0L;

    for (int idx=internal.length-1; idx>=0; --idx)
      {
      long temp = (internal[idx] << remnant);
      result[idx] = (internal[idx] >>> nbits) | carry;
      carry = temp;
      }
    return result;
    }

  @Override
  public final BBStaticSubset allOrthAdjacent(Context2D context)
    {
    // Shifting up by cols moves each cell one row up. A shift by one moves a last-column cell onto
    // the first column of the next row, so the east copy goes through context.clearWest and the
    // west copy through context.clearEast before merging.
    long [] n  = roShiftUp  (context.cols);
    long [] e  = roShiftUp  (1           ); context.clearWest(e);
    long [] s  = roShiftDown(context.cols);
    long [] w  = roShiftDown(1           ); context.clearEast(w);

    for (int i=0; i<n.length; ++i)
      {
      // N
      //  W E
      // S
      n[i] |= e[i] | s[i] | w[i];
      // Removing the board's own cells leaves only neighbours that are not already members.
      n[i] &= ~internal[i];
      }
    // The final word, the only one that can hold positions past the board's last cell, is ANDed
    // with context.topMask before the result is wrapped.
    n[n.length-1] &= context.topMask;
    return new BBStaticSubset(n);
    }

  @Override
  public final BBStaticSubset allOrthAdjacentInclusive(Context2D context)
    {
    long [] n  = roShiftUp  (context.cols);
    long [] e  = roShiftUp  (1           ); context.clearWest(e);
    long [] s  = roShiftDown(context.cols);
    long [] w  = roShiftDown(1           ); context.clearEast(w);

    for (int i=0; i<n.length; ++i)
      {
      // N
      //  W E
      // S
      n[i] |= e[i] | s[i] | w[i];
      // The inclusive variant keeps the board's own cells alongside their neighbours.
      n[i] |= internal[i];
      }
    n[n.length-1] &= context.topMask;
    return new BBStaticSubset(n);
    }

  @Override
  public final void shiftNorth(Context2D context)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void shiftSouth(Context2D context)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void shiftWest(Context2D context)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void shiftEast(Context2D context)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }

  /**
   * Adds up whole zero words until the first non-zero word. Words {0, 0b1000} give 64 + 3 = 67,
   * and an all-zero board gives 64 times the word count.
   */
  @Override
  public final int trailingZeros()
    {
    int count = 0;
    for (long l : internal)
      {
      int ct = Long.numberOfTrailingZeros(l);
      count += ct;
      if (ct != 64) { break; }
      }
    return count;
    }

  @Override
  public int highestBitPos()
    {
    for (int i=internal.length-1; i>=0; --i)
      {
      if (internal[i] != 0L)
        {
        // highestOneBit isolates the top set bit, and its trailing-zero count is that bit's
        // position; word 1 = 0b101 gives 2 + 64 = 66. An empty board returns -1.
        return Long.numberOfTrailingZeros(Long.highestOneBit(internal[i])) + (i*64);
        }
      }
    return -1;
    }

  @Override
  public final int cardinality()
    {
    int count = 0;
    // Zero words add nothing, so only the words in `used` are counted.
    for (int idx : used)
      {
      count += Long.bitCount(internal[idx]);
      }
    return count;
    }

  @Override
  public final int nextSetBit(int start)
    {
    int idx = (start >>> 6);
    if (idx >= internal.length) { return -1; }
    
    // Java takes the shift distance modulo 64, so the mask clears just the bits below `start`
    // within its word. For start = 70 it drops bits 0 to 5 of word 1, and the loop then scans the
    // later words.
    long word = internal[idx] & (0xFFFFFFFFFFFFFFFFL << start);
    while (word == 0)
      {
      ++idx;
      if (idx == internal.length) { return -1; }
      word = internal[idx];
      }
    return ((idx << 6) + Long.numberOfTrailingZeros(word));
    }

  @Override
  public final int hashCode()
    {
    // XORs each word, weighted by its index plus one, into h, then folds the high and low halves
    // into an int.
    long h = 1234L;
    for (int i=internal.length; --i >= 0;) { h ^= internal[i] * (i + 1); }
    return (int) ((h >> 32) ^ h);
    }

  @Override
  public final boolean equals(Object obj)
    {
    // Any IBitBoard2D with an identical word array counts as equal, whatever its class.
    if (!(obj instanceof IBitBoard2D)) return false;
    if (this == obj) return true;
        
    IBitBoard2D that = (IBitBoard2D) obj;
    long thatInternal[] = that.internalAsArray();

    if (internal.length != thatInternal.length) { return false; }

    for (int i=0; i<internal.length; ++i)
      {
      if (internal[i] != thatInternal[i])
        {
        return false;
        }
      }
    return true;
    }

  @Override
  public final String toString()
    {
    StringBuilder sb = new StringBuilder();
    
    sb.append("{");
    // Lists the set indices in ascending order, each followed by a comma; bits 3 and 70 print as
    // {3,70,}.
    for (int cell=nextSetBit(0); cell>=0; cell=nextSetBit(cell+1))
      {
      sb.append(cell).append(',');
      }
    sb.append("}");
    return sb.toString();
    } 

/*
** Internal access.
*/

  @Override
  public final long[] internalAsArray() { return internal;    }
  /**
   * The internalAsArray method above hands out the live array rather than a copy, so callers must
   * not write to it; a write would also leave `used` out of step.
   */
  @Override
  public final long   internalFirst()   { return internal[0]; }
  

  @Override
  public final void shiftNorthWest(Context2D context)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void shiftNorthEast(Context2D context)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void shiftSouthWest(Context2D context)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }
  @Override
  public final void shiftSouthEast(Context2D context)
                               { throw new UnsupportedOperationException("Tried to modify immutable class!"); }

  @Override
  public final BBStaticSubset allAdjacent(Context2D context)
    {
    //  NW  N  NE
    //  W       E
    //  SW  S  SE
    
    long [] n  = roShiftUp  (context.cols);
    long [] e  = roShiftUp  (1           ); context.clearWest(e);
    // The diagonal shifts reuse the same edge masks: cols+1 steps over one column, like an east
    // move, and cols-1 steps back one column, like a west move.
    long [] ne = roShiftUp  (context.cols + 1); context.clearWest(ne);
    long [] nw = roShiftUp  (context.cols - 1); context.clearEast(nw);
    long [] s  = roShiftDown(context.cols);
    long [] w  = roShiftDown(1           ); context.clearEast(w);
    long [] sw = roShiftDown(context.cols + 1); context.clearEast(sw);
    long [] se = roShiftDown(context.cols - 1); context.clearWest(se);

    for (int i=0; i<n.length; ++i)
      {
      // Merges all eight neighbour directions into the north copy.
      n[i] |= ne[i] | e[i] | se[i] | s[i] | sw[i] | w[i] | nw[i];
      n[i] &= ~internal[i];
      }
    n[n.length-1] &= context.topMask;
    return new BBStaticSubset(n);
    }

  @Override
  public final BBStaticSubset allAdjacentInclusive(Context2D context)
    {
    //  NW  N  NE
    //  W       E
    //  SW  S  SE
    
    long [] n  = roShiftUp  (context.cols);
    long [] e  = roShiftUp  (1           ); context.clearWest(e);
    long [] ne = roShiftUp  (context.cols + 1); context.clearWest(ne);
    long [] nw = roShiftUp  (context.cols - 1); context.clearEast(nw);
    long [] s  = roShiftDown(context.cols);
    long [] w  = roShiftDown(1           ); context.clearEast(w);
    long [] sw = roShiftDown(context.cols + 1); context.clearEast(sw);
    long [] se = roShiftDown(context.cols - 1); context.clearWest(se);

    for (int i=0; i<n.length; ++i)
      {
      n[i] |= ne[i] | e[i] | se[i] | s[i] | sw[i] | w[i] | nw[i];
      n[i] |= internal[i];
      }
    n[n.length-1] &= context.topMask;
    return new BBStaticSubset(n);
    }

  /**
   * Only the four diagonal neighbours plus the board's own cells are merged; the orthogonal shifts
   * are not made.
   */
  @Override
  public final BBStaticSubset allDiagAdjacentInclusive(Context2D context)
    {
    //  NW     NE
    //       
    //  SW     SE
    
    long [] ne = roShiftUp  (context.cols + 1); context.clearWest(ne);
    long [] nw = roShiftUp  (context.cols - 1); context.clearEast(nw);
    long [] sw = roShiftDown(context.cols + 1); context.clearEast(sw);
    long [] se = roShiftDown(context.cols - 1); context.clearWest(se);

    for (int i=0; i<ne.length; ++i)
      {
      ne[i] |= se[i] | sw[i] | nw[i];
      ne[i] |= internal[i];
      }
    ne[ne.length-1] &= context.topMask;
    return new BBStaticSubset(ne);
    }

  /**
   * Six neighbours for a hex layout stored as skewed rows: the N/S pair, the E/W pair and the
   * NW/SE pair (up and down by cols-1). NE and SW are not included.
   */
  @Override
  public final BBStaticSubset allHexAdjacentExclusive(Context2D context)
    {
    //  NW  N
    //  W       E
    //      S  SE
    
    long [] n  = roShiftUp  (context.cols);
    long [] e  = roShiftUp  (1           ); context.clearWest(e);
    long [] nw = roShiftUp  (context.cols - 1); context.clearEast(nw);
    long [] s  = roShiftDown(context.cols);
    long [] w  = roShiftDown(1           ); context.clearEast(w);
    long [] se = roShiftDown(context.cols - 1); context.clearWest(se);

    for (int i=0; i<n.length; ++i)
      {
      n[i] |= e[i] | s[i] | w[i] | se[i] | nw[i];
      n[i] &= ~internal[i];
      }
    n[n.length-1] &= context.topMask;
    return new BBStaticSubset(n);
    }

  @Override
  public final BBStaticSubset allHexAdjacentInclusive(Context2D context)
    {
    //  NW  N
    //  W       E
    //      S  SE
    
    long [] n  = roShiftUp  (context.cols);
    long [] e  = roShiftUp  (1           ); context.clearWest(e);
    long [] nw = roShiftUp  (context.cols - 1); context.clearEast(nw);
    long [] s  = roShiftDown(context.cols);
    long [] w  = roShiftDown(1           ); context.clearEast(w);
    long [] se = roShiftDown(context.cols - 1); context.clearWest(se);

    for (int i=0; i<n.length; ++i)
      {
      n[i] |= e[i] | s[i] | w[i] | se[i] | nw[i];
      n[i] |= internal[i];
      }
    n[n.length-1] &= context.topMask;
    return new BBStaticSubset(n);
    }

  @Override
  public String toString(Context2D context, String lpad)
    {
    StringBuilder  sb    = new StringBuilder();
       
    // Rows are printed from the top row down, and each row is prefixed by `row` copies of lpad.
    // With three rows, the first printed line gets two pads and the last gets none, which skews
    // the grid.
    for (int row=context.rows-1; row >= 0; --row)
      {       
      for (int i=0; i<row; ++i) { sb.append(lpad); }
        
      for (int col=0; col < context.cols; ++col)
        {
        sb.append("  ").append(get(col + row*context.cols) ? "#" : ".");
        }
      sb.append("\n");
      }
    return sb.toString();      
    }

  @Override
  public int nthSetBit(int n)
    {
    // n is zero-based. Whole words are skipped while n is at least their bit count, then the
    // in-word lookup finds the bit. With word counts {3, 5} and n = 4, word 0 is skipped, leaving
    // count 1, and the result is 64 plus the position of bit 1 of word 1. A negative n, or an n at
    // or above the cardinality, gives -1.
    int count = n;
    int idx   =  0;
    while (count >= 0 && idx < internal.length)
      {
      int thisCount = Long.bitCount(internal[idx]);
      if (count < thisCount)
        {
        return (idx<<6) + BitTwiddling.nthSetBit(internal[idx], count);
        }
      count -= thisCount;
      ++idx;
      }      
    return -1;
    }

  @Override
  public int bitsBelow(int index)
    {
    // Counts set bits at indices strictly below `index`: whole 64-bit words first, then the low
    // bits of the word holding `index`. For index = 70 this counts all of word 0 plus bits 0 to 5
    // of word 1.
    int count = index;
    int idx   =   0;
    int sum   =   0;
    
    while (count > 63 && idx < internal.length)
      {
      sum += Long.bitCount(internal[idx]);
      count -= 64;
      ++idx;
      }
    if (idx < internal.length)
      {
      long mask = (1L << (count & 63)) - 1;
      sum += Long.bitCount(internal[idx] & mask);
      }
    return sum;
    }

  @Override
  public boolean isEmpty()
    {
    // A board with any set bit would have at least one word in `used`.
    if (used.length == 0) { return true; }
    return false;
    }

  @Override
  public BBIterator iterator() { return new BBIterator(this); }

  @Override
  public void shiftMinimal(Context2D context)
    {
    throw new UnsupportedOperationException("Tried to modify immutable class!");
    }

  @Override
  public boolean isLessThan(IBitBoard2D that)
    {   
    // Orders boards by their highest differing word, compared with Java's signed long comparison,
    // so a word with its top bit set ranks below one without. Equal boards return false.
    long [] otherArray = that.internalAsArray();
    
    for (int idx=internal.length-1; idx>=0; --idx)
      {
      if (internal[idx] != otherArray[idx])
        {
        if (internal[idx] < otherArray[idx]) { return true;  }
        else                                 { return false; }
        }
      }    
    return false;
    }

  }
