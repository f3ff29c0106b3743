/*
 * Times a FullAlphaBeta search over a grid of option combinations and depths and returns the
 * measurements as an HTML table. Each combination is a bit mask over the option names. For every
 * mask the options are written into one shared parameter map, then the search is initialised and
 * run at each depth from 1 to maxDepth. Each run gives one row with the option values, iterations,
 * elapsed milliseconds, chosen move and an efficiency figure, and the row is also echoed to
 * standard output.
 */
package aiai.analysis.performance;

import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import search.FullAlphaBeta;
import search.WorkerListener;

/**
 * Main purpose is to evaluate different combos of search components.
 */
public class ABDepthSpeed {

    public static String plumDepths(DomainWrapper dw, WorkerListener listener, int maxDepth) throws Exception {
        // Order matters: position ti in this array is bit ti of every mask in COMBOS, lowest bit
        // first.
        String[] TEST = new String[]{
                "useGameOrder",
                "useCountermoves",
                "useQuiescence",
                "failFast",
                "fullOrdering",
                "overkill",
                "useHistory",
                "useHistoryOrder",
                "useAllPv",
                "nullMove",
                "useLMR",
                "useScout",
                "useMoveCounters",
                "useIID",
                "prePVpass",
                "useKillers",
                "useWindowing",
                "useBounds",
                "useAbsoluteScoreOrdering",
        };
        // A set bit switches its option off. The first 19 masks each switch off one option, the
        // all-ones mask switches every option off, and the last 19 switch off all but one option.
        // For example, 0b1111111111111111110 leaves only useGameOrder on.
        int[] COMBOS = new int[]{
                0b0000000000000000001,
                0b0000000000000000010,
                0b0000000000000000100,
                0b0000000000000001000,
                0b0000000000000010000,
                0b0000000000000100000,
                0b0000000000001000000,
                0b0000000000010000000,
                0b0000000000100000000,
                0b0000000001000000000,
                0b0000000010000000000,
                0b0000000100000000000,
                0b0000001000000000000,
                0b0000010000000000000,
                0b0000100000000000000,
                0b0001000000000000000,
                0b0010000000000000000,
                0b0100000000000000000,
                0b1000000000000000000,
                0b1111111111111111111,
                0b1111111111111111110,
                0b1111111111111111101,
                0b1111111111111111011,
                0b1111111111111110111,
                0b1111111111111101111,
                0b1111111111111011111,
                0b1111111111110111111,
                0b1111111111101111111,
                0b1111111111011111111,
                0b1111111110111111111,
                0b1111111101111111111,
                0b1111111011111111111,
                0b1111110111111111111,
                0b1111101111111111111,
                0b1111011111111111111,
                0b1110111111111111111,
                0b1101111111111111111,
                0b1011111111111111111,
                0b0111111111111111111,
        };

        StringBuilder sb = new StringBuilder(1000);

        FullAlphaBeta s = new FullAlphaBeta();
        Map<String, Object> params = s.defaults();
        params.put("maxSearchSecs", -1.0);

        sb.append("<html>");
        sb.append("<body>");
        // The work total is 1 << 19 = 524288, the count of possible masks, and progress is
        // reported as the mask value itself rather than as a position in COMBOS.
        if (listener != null) listener.startWork(1 << TEST.length);

        sb.append("<table>");
        sb.append("<tr>");
        for (String ts : TEST)
            sb.append("<th>").append(ts).append("</th>");
        sb.append("<th>Depth</th><th>Its</th><th>Duration(ms)</th><th>Move</th><th>Efficiency%</th></tr>");
        for (int t : COMBOS) {
            // Apply this combination of search options (a set bit switches the option off)
            for (int ti = 0; ti < TEST.length; ti++) {
                Boolean val = (t & (1 << ti)) == 0;
                JSONUtilities.setParameter(params, TEST[ti], val);
            }

            for(int depth=1;depth<=maxDepth;++depth) {
                params.put("searchDepth", depth);
                // The root action count serves as the branching factor in the efficiency estimate.
                int actions = dw.domain().numActions();

                // Parameters pass through init before every search, after searchDepth and the
                // option values for this row have been written.
                s.init(params);

                long start = System.currentTimeMillis();
                String best = s.search(null, dw.domain(), null);
                long interval = System.currentTimeMillis() - start;
                int its = (int)s.stats().get("Iterations");
                // Compares iterations with actions^depth, the size of a full tree with that
                // branching. For example, 10 actions at depth 2 with 10 iterations give 100 * (1 -
                // ln10 / (2 ln10)) = 50%. With one action or none the denominator would be zero or
                // not finite, so 100 is used.
                double efficiency = actions>1? 100.0 * (1.0 - Math.log(its) / (depth * Math.log(actions))):100;
                sb.append("<tr>");
                for (int ti = 0; ti < TEST.length; ti++) {
                    // The values are recomputed from the mask, so each row shows the options that
                    // applied to its own search.
                    Boolean val = (t & (1 << ti)) == 0;
                    sb.append("<td>").append(val).append("</td>");
                }
                sb.append("<td>" + depth +"</td>");
                sb.append("<td>" + its +"</td>");
                sb.append("<td>" + interval + "</td>");
                sb.append("<td>" + best + "</td>");
                sb.append("<td>" + Definitions.twodp.format(efficiency) + "%</td>");
                sb.append("</tr>");
                System.out.println("Depth=" + depth + ", t=" + interval + ", best=" + best);
            }

            if (listener != null) listener.reportProgress(t);
        }
        sb.append("</table>");
        sb.append("</body>");
        sb.append("</html>");

        if (listener != null) listener.endWork("");

        return sb.toString();
    }

}
