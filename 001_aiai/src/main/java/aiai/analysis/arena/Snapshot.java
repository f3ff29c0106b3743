package aiai.analysis.arena;

/**
 * Number of tests run for given combination so far.
 */
public class Snapshot
{
    /**
     * Count of tests run so far, out of total.
     */
    public final int count, total;

    public Snapshot(int count, int total)
    {
        this.count = count;
        this.total = total;
    }
}
