/*
 * Draws bounded random ints from a 64-bit xorshift state (shifts 21, 35, 4) seeded by
 * ThreadLocalRandom.
 */
package aiai.core.utility.random;

import java.util.concurrent.ThreadLocalRandom;

public final class XorshiftRandom
{
    private long state = ThreadLocalRandom.current().nextLong();

    private final long nextLong()
    {
        return xorShift64();
    }

    private final long xorShift64()
    {
        // A state of zero maps to zero, so it never changes after that.
        state ^= (state << 21);
        state ^= (state >>> 35);
        state ^= (state << 4);
        return state;
    }

    public final int random(int n)
    {
        // The top 32 bits, read unsigned, times n and shifted right 32, give a value in 0..n-1 for
        // positive n.
        long l = (((nextLong() >>> 32) * n) >> 32);
        return (int)l;
    }
}
