/*
 * Draws bounded random longs from a 48-bit linear congruential state seeded by ThreadLocalRandom;
 * the first step masks away the seed's top 16 bits.
 */
package aiai.core.utility.random;

import java.util.concurrent.ThreadLocalRandom;

public final class LcgRandom
{
    private long state = ThreadLocalRandom.current().nextLong();

    private final long lcg48()
    {
        this.state = ((25214903917L * this.state) + 11L) & 0xFFFFFFFFFFFFL;
        return this.state;
    }

    public final long random(int n)
    {
        return (((this.lcg48() >> 16) * n) >> 32);
    }
}
