/*
 * Numeric helpers: tables filled once at class load give reciprocal square roots, square roots of
 * logs and reciprocals for integers below 100000, computing directly above that. Other methods
 * build random permutations, some shuffled only within fixed blocks of indices, order actions by
 * priority value, enumerate fixed-size subsets and turn weights into distributions for
 * selectRandom. All methods are static; the tables are only read after initialisation, and the
 * random helpers draw from a caller's Random or from ThreadLocalRandom.
 */
package aiai.core.utility;

import aiai.core.action.ActionInstance;
import aiai.core.utility.random.FastRandom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class FastMaths
{
    /**
     * Size of each table; arguments 0 to 99999 are served from them.
     */
    private static final int MAX_STORED = 100000;

    private static final float[] LOOKUP_RECIP_SQRT = new float[MAX_STORED];
    private static final float[] LOOKUP_SQRT_LOG;
    private static final float[] LOOKUP_RECIP;
    static {
        LOOKUP_RECIP_SQRT[0] = 1.0f;
        for (int i = 1; i<MAX_STORED; i++) {
            LOOKUP_RECIP_SQRT[i] = 1.0f/(float)Math.sqrt(i);
        }

        LOOKUP_SQRT_LOG = new float[MAX_STORED];
        // The log of 0 is undefined, so slot 0 holds -1 as a marker; slot 1 is 0.
        LOOKUP_SQRT_LOG[0]=-1.0f;
        for (int i = 1; i<MAX_STORED; i++) {
            LOOKUP_SQRT_LOG[i] = (float)Math.sqrt(Math.log(i));
        }

        LOOKUP_RECIP = new float[MAX_STORED];
        // Slot 0 holds 0, so divideByInt with divisor 0 returns 0 instead of infinity.
        LOOKUP_RECIP[0] = 0.0f;
        for (int i = 1; i<MAX_STORED; i++) {
            LOOKUP_RECIP[i] = 1.0f/i;
        }
    }

    /**
     * value must not be negative, since it would pass the length check and index the table; 4
     * gives 0.5 from the table, and 400000 is computed directly.
     */
    public static final float intRootRecip(final int value) {
        if (value<LOOKUP_RECIP_SQRT.length)
            return LOOKUP_RECIP_SQRT[value];
        else
            return 1.0f/(float)Math.sqrt(value);
    }

    /**
     * An integer bit trick gives a first guess at 1/sqrt(value) and one Newton step refines it, so
     * the result is approximate.
     */
    public static final float fastInvSqrt(float value){
        float half = 0.5f * value;
        int i = Float.floatToIntBits(value);
        i = 0x5f3759df - (i>> 1);
        float approximation = Float.intBitsToFloat(i);
        approximation *= (1.5f - half*approximation*approximation);
        return approximation;
    }

    public static final double fastInvSqrtD(double value){
        double half = 0.5 * value;
        long i = Double.doubleToLongBits(value);
        i = 0x5fe6ec85e7de30daL - (i>> 1);
        double approximation = Double.longBitsToDouble(i);
        approximation *= (1.5 - half*approximation*approximation);
        return approximation;
    }

    public static final float intRootLog(final int value) {
        if (value<LOOKUP_SQRT_LOG.length)
            return LOOKUP_SQRT_LOG[value];
        else
            return (float)Math.sqrt(Math.log(value));
    }

    /**
     * For n 5 the top bit 4 has 2 trailing zeros and 5 is not a power of two, giving 3; n 8 gives
     * exactly 3, and n 0 gives 32.
     */
    public static final int ceilLog2n(int n) {
        final int topBit = Integer.highestOneBit(n);
        return
                (n == topBit) ? Integer.numberOfTrailingZeros(topBit) :
                        Integer.numberOfTrailingZeros(topBit)+1;
    }

    public static final void scramble(final int[] list) {
        scramble( ThreadLocalRandom.current(), list );
    }

    /**
     * Each slot i swaps with a random earlier slot from 0 to i-1, never itself, so the result is
     * one single cycle and no element of a list of two or more stays in place.
     */
    public static final void scramble( final Random rand, final int[] list) {
        for (int i = list.length-1; i>=1; --i) {
            int r = rand.nextInt(i);
            int temp = list[i];
            list[i] = list[r];
            list[r] = temp;
        }
    }

    /**
     * Inside-out shuffle: value i goes to a random slot r in 0..i and the old occupant moves to
     * slot i. For n 3 with draws 0, 0, 1 the array goes [0], [1,0], [1,2,0].
     */
    public static final int[] randomPermutation( final Random rand, final int n) {
        final int[] list = new int[n];
        for (int i = 0; i<n; ++i) {
            int r = rand.nextInt(i+1);
            list[i] = list[r];
            list[r] = i;
        }
        return list;
    }
    public static final int[] randomPermutation( final Random rand, final int n, final int offset) {
        final int[] list = new int[n];
        for (int i = 0; i<n; ++i) {
            int r = rand.nextInt(i+1);
            list[i] = list[r];
            list[r] = (i + offset);
        }
        return list;
    }
    
    public static final int[] fastRandomPermutation( final FastRandom rand, final int n ) {
        final int[] list = new int[n];
        for (int i = 0; i<n; ++i) {
            int r = rand.nextInt(i+1);
            list[i] = list[r];
            list[r] = i;
        }
        return list;
    }
    
    /**
     * Slots below offset keep their values in order; only offset..n-1 are shuffled among
     * themselves. offset must not exceed n.
     */
    public static final int[] randomPermutationAfterOffset(final int offset, final Random rand, final int n) {
        final int[] list = new int[n];
        for (int i = 0; i<offset; ++i) {
            list[i] = i;
        }
        for (int i = offset; i<n; ++i) {
            int r = rand.nextInt(i-offset+1)+offset;
            list[i] = list[r];
            list[r] = i;
        }
        return list;
    }

    /**
     * Values below offset are shuffled among the first offset slots and the rest stay in place;
     * offset must not exceed n.
     */
    public static final int[] randomPermutationBeforeOffset( final Random rand, final int n, final int offset) {
        final int[] list = new int[n];
        for (int i = 0; i<offset; ++i) {
            int r = rand.nextInt(i+1);
            list[i] = list[r];
            list[r] = i;
        }
        for (int i = offset; i<n; ++i) {
            list[i] = i;
        }

        return list;
    }

    /**
     * Shuffles 0..partition-1 and partition..n-1 each within its own slots; a partition above n
     * shuffles the whole array.
     */
    public static final int[] permutationWithPartition( final Random rand, final int n, final int partition) {
        final int[] list = new int[n];
        for (int i = 0; i<partition && i<n; ++i) {
            int r = rand.nextInt(i+1);
            list[i] = list[r];
            list[r] = i;
        }
        for (int i = partition; i<n; ++i) {
            int r = rand.nextInt(i-partition+1)+partition;
            list[i] = list[r];
            list[r] = i;
        }
        return list;
    }

    /**
     * offsets are ascending block ends, each block being shuffled within itself, with a final
     * block up to n. For n 5 and offsets 2, values 0 and 1 are shuffled in slots 0-1 and values 2
     * to 4 in slots 2-4; an offset at or below the current position adds no block.
     */
    public static final int[] permutationWithPartitions( final Random rand, final int n, final int... offsets) {
        try {
            final int[] list = new int[n];
            int i = 0;
            for (int offset : offsets) {
                int saved = i;
                while (i < offset) {
                    int r = rand.nextInt(i - saved + 1) + saved;
                    list[i] = list[r];
                    list[r] = i;
                    ++i;
                }
            }
            int saved = i;
            while( i<n ) {
                int r = rand.nextInt(i-saved+1)+saved;
                list[i] = list[r];
                list[r] = i;
                ++i;
            }

            return list;
        }
        catch( Throwable t ) {
            System.out.println( "--permutationWithPartitions error, n=" + n+", offsets="+Arrays.toString(offsets) );
            throw t;
        }
    }

    /**
     * Packs four draws, each from 0 to 65534, into 16-bit fields, the first draw landing in the
     * top bits.
     */
    public static final long nextLong(final Random rand)
    {
        long result = rand.nextInt(65535);
        result<<=16;
        result|= rand.nextInt(65535);
        result<<=16;
        result|= rand.nextInt(65535);
        result<<=16;
        result|= rand.nextInt(65535);
        return result;
    }

    public static final float divideByInt(float value, int divisor)
    {
        if (divisor<LOOKUP_RECIP.length)
            return value*LOOKUP_RECIP[divisor];
        else
            return value/divisor;
    }



    /**
     * Expects weights summing to about 1 and subtracts them from a uniform draw until it goes
     * negative: weights 0.2, 0.5, 0.3 with draw 0.6 give 0.4 then -0.1, so index 1. One weight
     * returns 0 without drawing, a sum below the draw returns the last index, and an empty array
     * returns -1.
     */
    public static int selectRandom( final Random r, final double[] weights )
    {
        if( weights.length == 1 )
            return 0;

        double total = r.nextDouble();
        for( int idx=0;idx<weights.length;++idx )
        {
            total -= weights[ idx ];
            if( total < 0 )
                return idx;
        }
        return weights.length-1;
    }

    /**
     * Euclid's algorithm: GCD(12, 8) goes to GCD(8, 4) and GCD(4, 0), returning 4; if big is the
     * smaller, the first step swaps the pair, and the result is non-negative.
     */
    public static int GCD( final int big, final int small )
    {
        if( small == 0 )
            return Math.abs(big);
        return GCD( small, big % small );
    }

    /**
     * The shift gives -1 for negative v and 0 otherwise, and OR with 1 turns these into -1 and 1,
     * so zero counts as positive.
     */
    public static int sign( int v ) {
        return 1 | (v >> 31);
    }

    /**
     * Returns action indices by ascending priority value, with ties in random order.
     */
    public static int[] priorityOrdering( final List<? extends ActionInstance> actions ) {
        int[] weights = new int[actions.size()];
        for( int i=0;i<weights.length;++i )
            weights[i] = actions.get(i).priority();

        return weightSort( weights );
    }

    @Deprecated
    public static int[] gnomeSort( final int[] weights, final int[] moveList )
    {
        // Because sign never returns 0, equal weights step forward; a smaller right weight swaps
        // the pair through the branch-free selects and steps back, never below position 1.
        for( int pos=1;pos<weights.length; ) {
            final int leftIdx = moveList[ pos-1 ];
            final int rightIdx = moveList[ pos ];
            final int leftWeight  = weights[ leftIdx ];
            final int rightWeight = weights[ rightIdx ];

            final int delta = sign( rightWeight - leftWeight );

            final int forward = Math.max(delta, 0);
            final int backward = Math.max(-delta, 0);
            moveList[pos] = (forward*rightIdx) + (backward*leftIdx);
            moveList[pos-1] = (backward*rightIdx) + (forward*leftIdx);

            pos = Math.max(1,pos+delta);
        }
        return moveList;
    }

    /**
     * Stable insertion sort of the index array by ascending weight, in place.
     */
    public static int[] insertionWeightSort( final int[] weights, final int[] moveList ) {
        for( int from=1;from<moveList.length;from++ ) {
            int keyIdx = moveList[from];
            final int keyVal = weights[keyIdx];
            int to = from;
            while( to > 0 && weights[ moveList[to-1] ] > keyVal )
                moveList[to--] = moveList[to];
            moveList[to] = keyIdx;
        }
        return moveList;
    }

    public static int[] weightSort( final int[] weights )
    {
        // The random start permutation makes the stable sort leave equal weights in random order.
        return insertionWeightSort( weights, randomPermutation(ThreadLocalRandom.current(), weights.length) );
    }

    /**
     * Scans a random order keeping the lowest priority seen, swapping each index at or below it
     * into a front block; reversing that block puts the last one found, a lowest-priority action,
     * first. With a 5, b 3, c 3 scanned as a, b, c the result is c, b, a. actions must be
     * non-empty.
     */
    public static int[] lazyPartialPrioritySort( List<ActionInstance> actions ) {
        int[] order = randomPermutation(ThreadLocalRandom.current(), actions.size());
        int top = 0;
        int best = actions.get( order[0]).priority();
        for( int i=1;i<order.length;++i ) {
            int p = actions.get( order[i]).priority();
            if( p <= best ) {
                int temp = order[top];
                order[top++] = order[i];
                order[i] = temp;
                best = p;
            }
        }
        for( int i=0;i<top/2;++i ) {
            int temp = order[ i ];
            order[ i ] = order[ top - i - 1 ];
            order[ top - i - 1 ] = temp;
        }
        return order;
    }

    /**
     * Returns each combination of count entries in list order: count 2 over {1,2,3} gives {1,2},
     * {1,3}, {2,3}. count 0 gives one empty array, and a count at or above the length returns the
     * list array itself.
     */
    public static List<int []> uniqueSubsets( int count, int[] list ) {
        List<int[]> results = new ArrayList<>();
        if( count == 0 ) {
            results.add( new int[0] );
            return results;
        }

        if( count >= list.length ) {
            results.add( list );
            return results;
        }

        int[] buffer = new int[count];
        for( int i=0;i<=list.length-count;++i )
            recurseAddUniqueSubsets( results, 0, i, buffer, list );
        return results;
    }

    private static void recurseAddUniqueSubsets( List<int[]> results,
                                                 int depth,
                                                 int idx,
                                                 int[] buffer,
                                                 int[] list )
    {
        buffer[depth]=list[idx];
        if( depth >= buffer.length-1 ) {
            results.add(buffer.clone());
            return;
        }

        // The bound leaves enough entries to fill the remaining slots: with 3 entries, count 2 and
        // depth 0, i stops at index 2.
        for( int i=idx+1;i<=list.length-buffer.length+depth+1;++i ) {
            recurseAddUniqueSubsets(results, depth+1, i, buffer, list);
        }
    }

    /**
     * Maps a 30-bit draw l to floor(l*max/2^30), in 0..max-1; the long product avoids overflow,
     * and max 3 with l equal to 2^29 gives 1.
     */
    public static final int biasedRandom(final Random rand, final int max)
    {
        long l = rand.nextInt(1<<30);
        return (int)((l*max)>>>30);
    }

    public static void reverse( int[] array ) {
        int top = 0;
        for( int bottom = array.length-1;bottom>top;bottom--,top++ ) {
            int temp = array[bottom];
            array[bottom] = array[top];
            array[top] = temp;
        }
    }

    /**
     * Each of n entries gets 1/n, so 0.25 for n 4; n 0 gives an empty array.
     */
    public static double[] flatDistribution( final int n )
    {
        final double[] weights = new double[ n ];
        if( n > 0 )
            Arrays.fill( weights, 1.0 / n );
        return weights;
    }

    /**
     * Divides each weight by the total: {2, 0, 6} gives {0.25, 0.75} with stripZeros, which drops
     * entries at or below zero, and {0.25, 0, 0.75} without it. All-zero weights give NaN entries
     * unstripped and an empty array stripped.
     */
    public static double[] weightedDistribution( final boolean stripZeros, final int...weights )
    {
        if( stripZeros )
        {
            int count = 0;
            int sum = 0;
            for( int w : weights )
                if( w > 0 ) {
                    count++;
                    sum += w;
                }
            final double[] results = new double[count];
            int pos=0;
            for( int w : weights )
                if( w > 0 )
                    results[pos++] = (double)w / sum;
            return results;
        }
        else
        {
            int sum = 0;
            for (int w : weights)
                sum += w;

            final double[] results = new double[weights.length];
            int pos = 0;
            for (int w : weights)
                results[pos++] = (double) w / sum;
            return results;
        }
    }
}
