/*
 * Runs a named search on a copy of the position and builds an HTML report from the root node the
 * search leaves behind. The first table replays the principal variation recorded at each depth on
 * its own domain copy, showing action descriptions next to the value for that depth. The second
 * table classifies each root child by its final value and its count of value shifts, and gives a
 * deceptiveness score taken from its value history.
 */
package aiai.analysis.performance;

import aiai.analysis.SearchUtils;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.Map;

import search.Search;
import search.WorkerListener;
import search.node.AlphaBetaNode;

/**
 * Analysis of game states that is reported after the game.
 */
public class ABPostmortemAnalysis {

    public static String searchAndReport(DomainWrapper dw, WorkerListener listener, String searchName, Map<String, Object> params) throws Exception {

        Domain dom = dw.domain().deepCopy();

        // Run search
        Search s = SearchUtils.getInstance(searchName, -1, -1.0, params);
        s.search(listener, dom, null);

        AlphaBetaNode root = (AlphaBetaNode) s.rootNode();

        StringBuilder sb = new StringBuilder(1000);
        sb.append("<h1>Search Levels</h1>");

        // PV history
        sb.append("<table>");
        sb.append("<tr><th>Depth</th><th>Value</th><th>Principal Variation</th>");
        for (int d = 0; d <= root.historyDepth; d++) {
            sb.append("<tr>");

            sb.append("<th>").append(d).append("</th>");
            sb.append("<td>").append(root.valueHistory[d]).append("</td>");

            // A fresh copy is needed for each depth because every line is replayed from the root,
            // and action descriptions depend on the current position.
            Domain domState = dom.deepCopy();
            sb.append("<td>");
            for (int mid : root.pvHistory[d]) {
                sb.append(domState.actionDescription(mid)).append(",");
                domState.applyNthAction(mid);
            }
            sb.append("</td>");
            sb.append("</tr>");
        }

        sb.append("</table>");

        sb.append("<h1>Children</h1>");
        // Child analysis table
        sb.append("<table>");
        sb.append("<tr><th>Child</th><th>Value History</th><th>Classification</th><th>Deceptiveness</th>");

        for (int i = 0; i < root.numActions(); i++) {
            AlphaBetaNode child = root.nthChild(i);
            sb.append("<tr>");
            sb.append("<th>").append(dom.actionDescription(i)).append("</th>");
            if (child != null) {
                sb.append("<td>");
                // Child histories start at depth 1, while the root table above includes depth 0.
                for (int d = 1; d <= child.historyDepth; d++)
                    sb.append(child.valueHistory[d]).append(",");
                sb.append("</td>");

                sb.append("<td>");
                // Values above 1073741823 are labelled WON and values below -1073741824 LOST.
                // Shift labels combine: 4 shifts give "VERY VOLATILE, ", while 0 or 1 give "HIGH
                // CLARITY, ".
                if (child.value > 1073741823) sb.append("WON, ");
                if (child.value < -1073741824) sb.append("LOST, ");
                if (child.numShifts > 3) sb.append("VERY ");
                if (child.numShifts > 1) sb.append("VOLATILE, ");
                if (child.numShifts <= 1) sb.append("HIGH CLARITY, ");
                sb.append("</td>");
                int deceptiveness = calcDeceptiveness(child.historyDepth, child.valueHistory);
                sb.append("<td>").append(deceptiveness).append("</td>");

                sb.append("</tr>");
            } else
                sb.append("<td>???</td><td>???</td>");


        }

        sb.append("</table>");

        // Completion is signalled only after the whole report is built, and only when a listener
        // is given.
        if (listener != null) listener.endWork("");

        return sb.toString();
    }

    // -1 if the final value is negative; otherwise the length of the leading run of negative values,
    // or the gain since that run when it covers at least half of the depths.
    private static int calcDeceptiveness(int depth, int[] history) {
        // Example with depth 4 and a history of -5, -3, 2, 6 from index 1: the final value is
        // positive and the leading run is 2, which is not below 4 / 2, so the result is 6 - (-3) =
        // 9. With -5, 2, 3, 4 the run is 1, and 1 is returned.
        if (history[depth] < 0) return -1;
        int badRun = 0;
        for (int i = 1; i <= depth && history[i] < 0; i++)
            badRun++;
        if (badRun < depth / 2) return badRun;

        return history[depth] - history[badRun];
    }

}
