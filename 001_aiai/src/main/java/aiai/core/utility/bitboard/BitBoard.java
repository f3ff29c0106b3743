package aiai.core.utility.bitboard;

/**
 * Implements a fixed-size <code>BitBoard</code> like {@link java.util.BitSet},
 * backed by a <code>long[]</code> array.
 *
 * Bits of the final array element that lie beyond the requested number
 * of bits are not cleared by the other operations; call
 * <code>cleanup()</code> to clear them.
 *
 * This class is not thread-safe: it is intended for use by only one task
 * or thread at a time.
 */
public class BitBoard
  {
  // Arrays used to hold the internal information
  private final long[] internal;
  // Keep the number of bits: used for the cleanup operations
  private final int    numBits;
  // Mask of the bits in the final element which the instance owns
  private final long   finalElementMask;
  
  /**
   * Constructs a <code>BitBoard</code> able to store
   * exactly <code>numBits</code> bits.
   */
  public BitBoard(int numBits)
    {    
    this.numBits  = numBits;
    // Rounds up to whole words: 64 bits need 1 word, 65 need 2. numBits must be at least 1.
    internal      = new long[1 + ((numBits -1) / 64)];
    int usedBits  = numBits & 63;
    // Keeps the low numBits mod 64 bits of the last word; a full last word keeps all 64.
    finalElementMask = usedBits == 0 ? -1L : ~(-1L << usedBits);
    }

  /**
   * Constructs a new, deep copy of the passed <code>BitBoard</code>
   */
  public BitBoard(BitBoard that)
    {
    numBits          = that.numBits;
    internal         = that.internal.clone();
    finalElementMask = that.finalElementMask;
    }
  
  /**
   * Creates a new, deep copy of this <code>BitBoard</code>.
   *
   * @return A deep copy of this <code>BitBoard</code>.
   */
  public BitBoard deepCopy()
    { 
    return new BitBoard(this);
    }

  long[] internal() { return internal; }

  /**
   * Sets a member of this <code>BitBoard</code>.
   *
   * @param index     The index in this <code>BitBoard</code> of the
   *                  element to be set, i.e. set one cell.
   * @return This <code>BitBoard</code>, useful for chained calls
   * to this method mixed up with others from this class.
   */
  public BitBoard set(final int index)
    {
    // A negative index gives a negative offset and a bad word index, so indices must lie in
    // 0..numBits-1.
    int idx = index / 64;
    int off = index % 64;
    internal[idx] |= (1L << off);
    return this;
    }

  /**
   * Clears a single cell of this <code>BitBoard</code>.
   *
   * @param index    <code>int</code> to clear from the board
   * @return This <code>BitBoard</code> with the cell with
   * index <code>index</code> cleared.
   */
  public BitBoard clear(final int index)
    {
    int idx = index / 64;
    int off = index % 64;
    internal[idx] &= ~(1L << off);
    return this;
    }

  /**
   * Reads a member of this <code>BitBoard</code>.
   *
   * @param index     The index in this <code>BitBoard</code> of the
   *                  element to be interrogated, i.e. read one cell.
   * @return <code>true</code> if the requested bit is set,
   * otherwise <code>false</code>.
   */
  public boolean get(final int index)
    {
    int idx =   index / 64;
    int off =   index % 64;
    if ((internal[idx] & (1L<<off)) != 0L)
      {
      return true;
      }
    return false;
    }

  /**
   * Performs logical <code>or</code> on this
   * <code>BitBoard</code>.
   *
   * @param that The <code>BitBoard</code> whose bits are to
   * be OR'd into this <code>BitBoard</code>.
   * @return This <code>BitBoard</code> with the other's bits
   * set.
   */
  public BitBoard or(BitBoard that)
    {
    // Only the words both boards share are combined; the extra words of the longer board are left
    // as they are.
    for (int idx=0; idx<internal.length && idx<that.internal.length; ++idx)
      {
      internal[idx] |= that.internal[idx];
      }
    return this;
    }

  /**
   * Performs logical <code>xor</code> on this
   * <code>BitBoard</code>.
   *
   * @param that The <code>BitBoard</code> whose bits are to
   * be XOR'd into this <code>BitBoard</code>.
   * @return This <code>BitBoard</code> with the other's bits
   * toggled.
   */
  public BitBoard xor(BitBoard that)
    {
    for (int idx=0; idx<internal.length && idx<that.internal.length; ++idx)
      {
      internal[idx] ^= that.internal[idx];
      }
    return this;
    }

  /**
   * Performs logical <code>and</code> on this
   * <code>BitBoard</code>.
   *
   * @param that The <code>BitBoard</code> whose bits are to
   * be AND'd into this <code>BitBoard</code>.
   * @return This <code>BitBoard</code> keeping only the bits
   * set in both.
   */
  public BitBoard and(BitBoard that)
    {
    for (int idx=0; idx<internal.length && idx<that.internal.length; ++idx)
      {
      internal[idx] &= that.internal[idx];
      }
    return this;
    }

  /**
   * Bitwise negates the <code>BitBoard</code>.
   * The bits of the final element beyond the requested number of bits
   * are flipped as well; call <code>cleanup()</code> to clear them.
   *
   * @return This <code>BitBoard</code> with its bits flipped.
   */
  public BitBoard flip()
    {
    for (int idx=0; idx<internal.length; ++idx)
      {
      internal[idx] = ~internal[idx];
      }
    return this;
    }

  /**
   * Shifts this <code>BitBoard</code> left by <code>nbits</code>, towards
   * higher indices; bits shifted past the final element are lost.
   *
   * @return This <code>BitBoard</code> with its bits shifted.
   */
  public BitBoard lshift(int nbits)
    {
    // nbits must lie in 1..63; a shift by 0 or 64 and over breaks, since Java masks the shift
    // count to six bits.
    int  remnant = (64-nbits);
    long carry   = 0L;
    for (int idx=0; idx<internal.length; ++idx)
      {
      long temp = internal[idx] >>> remnant;
      internal[idx] = (internal[idx] << nbits) | carry;
      carry = temp;
      }
    return this;
    }

  /**
   * Shifts this <code>BitBoard</code> right by <code>nbits</code>, towards
   * lower indices; bits shifted below index zero are lost.
   *
   * @return This <code>BitBoard</code> with its bits shifted.
   */
  public BitBoard rshift(int nbits)
    {
    int  remnant = (64-nbits);
    long carry   = 0L;
    for (int idx=internal.length-1; idx>=0; --idx)
      {
      // The low bits of each word carry into the top of the next lower word as the loop moves
      // downward.
      long temp = (internal[idx] << remnant);
      internal[idx] = (internal[idx] >>> nbits) | carry;
      carry = temp;
      }
    return this;
    }

  /**
   * Returns the number of trailing zeros in this <code>BitBoard</code>.
   *
   * @return the number of trailing zeros in this <code>BitBoard</code>.
   */
  public final int trailingZeros()
    {
    int count = 0;
    for (long l : internal)
      {
      int ct = Long.numberOfTrailingZeros(l);
      count += ct;
      // Stops at the first non-zero word; an empty board gives 64 times the word count, which can
      // exceed numBits.
      if (ct != 64) break;
      }
    return count;
    }

  /**
   * Clears the bits in the final element of the underlying
   * <code>long[]</code> array that lie beyond the requested
   * number of bits.
   */
  public BitBoard cleanup()
    {
    // Must follow flip or lshift before counting or comparing, as they can set bits past numBits.
    internal[internal.length -1] &= finalElementMask;
    return this;
    }
  
  }
