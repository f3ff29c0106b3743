/*
 * Produces pseudo-random ints from a 48-bit linear congruential state. seed() packs 8 strong
 * SecureRandom bytes into the seed, or mixes clock values if that fails. Each nextInt or maskedInt
 * call advances the state once through getLong.
 */
package aiai.core.utility.random;

import java.security.SecureRandom;

public final class FastRandom
{
    private static final long serialVersionUID = 2600760182112132555L;
    private long state;

    public FastRandom() { this(seed()); }

    public FastRandom(long seed)
    {
        state = seed;
    }

    public static final long seed()
    {
        try
        {
            byte[] ba = SecureRandom.getInstanceStrong().generateSeed(8);
            long holder = 0;
            for (byte b : ba)
            {
                holder <<= 8;
                // Masking with 0xFF stops a negative byte from sign-extending over the bits packed
                // before it.
                holder |= b & 0xFF;
            }

            return holder;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return ((((System.currentTimeMillis()) & 0xFFFFFFFFL) | (((System.nanoTime()) / 1000000L) << 32))) ^ 0x2417c19b30c61dcbL;
        }
    }

    public final int nextInt(int n)
    {
        // Shifting right 16 keeps the state's top 32 bits; multiplying by n and shifting right 32
        // scales them into 0..n-1, e.g. top bits 2^31 with n 10 give 5.
        return (int)((((getLong() >> 16) * n) >> 32));
    }

    public final int maskedInt(int mask)
    {
        return (int)getLong() & mask;
    }

    private final long getLong()
    {
        state = ((25214903917L * state) + 11L) & 0xFFFFFFFFFFFFL;
        return state;
    }
}
