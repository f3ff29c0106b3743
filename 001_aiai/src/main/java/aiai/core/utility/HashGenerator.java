/*
 * Builds nested arrays of pseudo-random longs and combines their entries by XOR into a hash of a
 * 64-bit board. The seed-taking overloads pick a generator and then delegate to the Random-taking
 * builders. Those builders nest downward to hashArray1D, which draws every value from one
 * generator, so a fixed seed rebuilds identical tables.
 */
package aiai.core.utility;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class HashGenerator {
    public static final long START = 0;
    public static final long UNKNOWN = -1;
    private static final long HASH_SEED = 0xdd20efcc5f715bb6L;
    private static final int BYTES_PER_LONG = 8;
    private static final int BITS_PER_BYTE = 8;

    private HashGenerator() {

    }

    /* -----Hash array builders ------ */
    public static Random classRng(Class<?> clazz) {
        // Every call returns a fresh generator with the same fixed seed, so tables built from it
        // match across calls and runs; the class argument does not affect the seed.
        return new Random(HASH_SEED);
    }

    // 1D
    public static long[] hashArray1D(Random rand, int size) {
        long[] result = new long[size];
        for (int i = 0; i < size; i++) {
            result[i] = FastMaths.nextLong(rand);
        }
        return result;
    }

    // 2D
    public static long[][] hashArray2D(Random rand, int d1, int d2) {
        long[][] result = new long[d1][];
        for (int i = 0; i < d1; i++) {
            // Rows draw consecutively from the one generator, so d1=2, d2=3 consumes six values:
            // row 0 takes the first three and row 1 the next three.
            result[i] = hashArray1D(rand, d2);
        }
        return result;
    }

    // 3D
    public static long[][][] hashArray3D(Random rand, int d1, int d2, int d3) {
        long[][][] result = new long[d1][][];
        for (int i = 0; i < d1; i++) {
            result[i] = hashArray2D(rand, d2, d3);
        }
        return result;
    }

    // 4D
    public static long[][][][] hashArray4D(Random rand, int d1, int d2, int d3, int d4) {
        long[][][][] result = new long[d1][][][];
        for (int i = 0; i < d1; i++) {
            result[i] = hashArray3D(rand, d2, d3, d4);
        }
        return result;
    }

    // 5D
    public static long[][][][][] hashArray5D(Random rand, int d1, int d2, int d3, int d4, int d5) {
        long[][][][][] result = new long[d1][][][][];
        for (int i = 0; i < d1; i++) {
            result[i] = hashArray4D(rand, d2, d3, d4, d5);
        }
        return result;
    }

    public static long[] hashArray1D(long seed, int size) {
        // A seed of -1, the value of UNKNOWN, selects the thread's shared generator, so the table
        // differs on each run; any other seed gives a repeatable table.
        Random rand = seed == -1L ? ThreadLocalRandom.current() : new Random(seed);
        return hashArray1D(rand, size);
    }

    public static long[][] hashArray2D(long seed, int d1, int d2) {
        Random rand = seed == -1L ? ThreadLocalRandom.current() : new Random(seed);
        return hashArray2D(rand, d1, d2);
    }

    public static long[][][] hashArray3D(long seed, int d1, int d2, int d3) {
        Random rand = seed == -1L ? ThreadLocalRandom.current() : new Random(seed);
        return hashArray3D(rand, d1, d2, d3);
    }

    public static long bitboardHash(final long[][] hashes, final long bitboard, int offset) {
        long hash = 0L;
        int hashIdx = offset;
        int count = 0;
        long test = bitboard;
        // Eight rounds, one per byte from least significant upward. Byte k indexes row offset+k,
        // so hashes needs rows offset through offset+7, each with at least 256 entries. For
        // bitboard 0x0102 and offset 0 the result is hashes[0][2] ^ hashes[1][1] ^ hashes[2][0] ^
        // … ^ hashes[7][0].
        while (count++ < BYTES_PER_LONG) {
            hash ^= hashes[hashIdx++][(int) (test & 0xff)];
            test >>>= BITS_PER_BYTE;
        }
        return hash;
    }
}
