/*
 * Walks a bit board's set bits in ascending order: each step asks the board for the next set bit
 * at or after the cursor `pos`, returns it, and moves the cursor one past that bit.
 */
package aiai.core.utility.bitboard;

import java.util.PrimitiveIterator;

/*
** Iterates over the indices of the set bits of a bit board.
*/

public class BBIterator implements PrimitiveIterator.OfInt
  {
        final IBitBoard2D bb;
                    int pos = 0;
    
          BBIterator(IBitBoard2D bb) { this.bb = bb; }
    public boolean hasNext()         { if (bb.nextSetBit(pos) >= 0) { return true; }
                                       return false;
                                     }
    public Integer next()            { return nextInt(); } 
    public   int   nextInt()         { int val = bb.nextSetBit(pos);
                                       pos = val + 1;
                                       return val;
                                     }
    }
