/*
 * Runs a GUCT search for up to ten seconds with a 2^24 table and reports how well its
 * transposition table was used. From the table's counters it takes records and misses, and derives
 * hits as requests minus records. It builds a summary message, then fails on no hits, a single
 * record, more misses than hits, or fewer hits than records.
 */
package aiai.analysis.integrity;

import aiai.core.domain.Domain;

import java.util.Map;

import search.GUCT;

public class TableEfficiency extends AbstractIntegrityTest {

    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws Exception {
        // Starts from the GUCT defaults and overrides only the keys set below.
        Map<String, Object> mgl = new GUCT().defaults();
        mgl.put("maxSearchSecs", 10d);
        mgl.put("quietMode", Boolean.TRUE);
        mgl.put("shortcutMode", Boolean.TRUE);
        mgl.put("maxIterations", -1);
        final int hashBits = 24;
        // The setting takes a bit count, which the report prints as 2^24.
        mgl.put("hashTableSize", hashBits);

        GUCT s = new GUCT();
        s.init(mgl);
        s.search(null, dom, null);

        long count = s.table.records;
        // Requests that did not create a record count as hits; for example, 1000 requests and 400
        // records give 600 hits.
        long hits = s.table.requests - count;
        long misses = s.table.misses;

        StringBuilder sb = new StringBuilder();
        sb.append("Sz:2^").append(hashBits);
        // Occupancy is records as a percentage of table slots, using integer division.
        sb.append(", n:").append(count).append("(").append(100*count/s.table.table.length).append("%)");
        sb.append(", t:").append(hits);
        // Guarded so an empty table does not divide by zero.
        if (count > 0)
         sb.append("(").append(100*hits/count).append("%)");
        sb.append(", x:").append(misses);
        if (count > 0)
            sb.append("(").append(100*misses/count).append("%)");

        message = sb.toString();

        if (hits == 0L) {
            message = "NO HITS (r=" + count + ")";
            throw new UnsupportedOperationException(message);
        }

        if (count == 1L) {
            message = "BAD HASH (1 record)";
            throw new UnsupportedOperationException(message);
        }

        if (misses > hits) {
            message = "TOO MANY MISSES (m=" + misses + " vs h=" + hits + ", r=" + count + ")";
            throw new UnsupportedOperationException(message);
        }

        // This last check keeps the summary as the message and puts the counts only in the
        // exception.
        if (hits < count) {
            throw new UnsupportedOperationException("Expected higher transposition ratio (m=" + misses + " vs h=" + hits + ", r=" + count + ")");
        }
    }

    @Override
    public String description() {
        return "Table efficiency";
    }

    @Override
    public String level() {
        return YELLOW;
    }

}
