/*
 * Searches every position reached by a fixed number of opening actions and saves each position the
 * search can prove as a game file. findTraps lengthens the line from 1 up to searchDepth, and each
 * pass starts from a fresh copy of the domain. recurse lists every action sequence and runs one
 * shared GUCT instance on the position at the end of each line. findSolved walks the tree of a
 * partly solved search, and logSolved replays the line on a copy of the wrapper, annotates the
 * result and writes it under the openings folder of the domain.
 */
package aiai.analysis.openings;

import aiai.analysis.utility.NodeUtilities;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.Result;
import aiai.core.utility.FileUtils;
import aiai.core.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

import search.GUCT;
import search.WorkerListener;
import search.node.DisplayNode;

/**
 * Driver to find odd 'trap' openings
 */
public class FindTraps {

    public static final void findTraps(String domainFile, WorkerListener listener, Map<String, Object> mgl) throws Exception {
        // maxSearchSecs must be stored as a Double and searchDepth as an Integer, or these casts
        // throw.
        double thinkTime = (double) mgl.get("maxSearchSecs");
        int maxDepth = (int) mgl.get("searchDepth");
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("maxIterations", -1);
        defaults.put("maxSearchSecs", thinkTime);
        defaults.put("quietMode", Boolean.TRUE);

        // Progress runs on a 0 to 1000 scale: after depth 2 of 4, 1000 * 2 / 4 = 500 is reported.
        listener.startWork(1000);

        DomainWrapper domainWrapper = DomainWrapper.defaultForTesting(domainFile);
        Domain dom = domainWrapper.domain();

        GUCT guct = new GUCT();
        guct.init(defaults);

        for (int depth = 1; depth <= maxDepth; depth++) {
            // A failure at one depth, errors included, is printed and the deeper passes still run.
            try {
                Domain domCopy = dom.deepCopy();
                recurse(guct, domainWrapper, listener, domCopy, depth, "");
            } catch (Throwable t) {
                t.printStackTrace();
            }
            listener.reportProgress(1000 * depth / maxDepth);
        }
        listener.endWork("work complete");
    }

    /**
     * Walks every action sequence of the given length and searches the resulting positions,
     * logging the solved ones.
     */
    private static void recurse(GUCT guct, DomainWrapper domainWrapper, WorkerListener listener, Domain domCopy, int depth, String actions) throws Exception {
        // Depth counts positions rather than actions: depth 1 searches the start position with an
        // empty line, and depth 3 searches every position after two actions. A terminal position
        // at this level skips the search and returns at the check below.
        if (depth <= 1 && !domCopy.isTerminal()) {

            // Fixed length, so run the search!
            guct.search(null, domCopy, null);
            if (NodeUtilities.isKnown(guct.rootNode())) {
                // Solved
                logSolved(domainWrapper, domCopy, guct.rootNode(), actions);
            } else if (guct.isPartiallySolved) {
                // Partially solved
                findSolved(domainWrapper, domCopy, guct, guct.rootNode(), actions);
            }
            return;
        }

        if (domCopy.isTerminal()) return; // Early out if terminal

        // Run recursive propagation
        int numActions = domCopy.numActions();
        for (int actionId = 0; actionId < numActions; actionId++) {
            Domain childDom = domCopy.deepCopy();
            childDom.applyNthAction(actionId);

            // The description is read from the parent before the action is applied. Descriptions
            // are joined by single spaces, which is the form logSolved later splits to replay the
            // line.
            recurse(guct, domainWrapper, listener, childDom, depth - 1, actions + (actions.length() > 0 ? " " : "") + domCopy.actionDescription(actionId));
        }

        listener.reportProgress("Searching... " + actions);

    }

    /**
     * Logs a node that is known or terminal but keeps descending, so solved descendants of a
     * logged node are written too. Only children present in the search tree are visited, and each
     * gets its own domain copy kept in step with its node.
     */
    private static void findSolved(DomainWrapper domainWrapper, Domain dom, GUCT guct, DisplayNode searchNode, String actions) throws Exception {
        if (NodeUtilities.isKnown(searchNode) || dom.isTerminal()) {
            logSolved(domainWrapper, dom, searchNode, actions);
        }
        // Depth first
        int numActions = dom.numActions();
        for (int actionId = 0; actionId < numActions; actionId++) {
            DisplayNode child = searchNode.nthChild(actionId);
            if (child != null) {
                Domain childDom = dom.deepCopy();
                childDom.applyNthAction(actionId);
                findSolved(domainWrapper, childDom, guct, child, actions + (actions.length() > 0 ? " " : "") + dom.actionDescription(actionId));
            }
        }
    }

    private static void logSolved(DomainWrapper domainWrapper, Domain dom, DisplayNode searchNode, String actions) throws Exception {

        String baseFolder = FileUtils.getAppLocation();
        // Example: actions "a b pass" with a node depth of 2 give 1 + 2 - 1 + 2 = 4, which becomes
        // the file name prefix.
        int count = 1 + StringUtils.count(actions, " ") - StringUtils.count(actions, "pass") + NodeUtilities.getDepth(searchNode);

        String fileName = baseFolder + "/mgs/openings/" + dom.name() +
                                       "/" + Definitions.twoDigits.format(count) + "_" + actions + ".mgs";
        System.out.println("Writing file " + fileName);

        DomainWrapper newDW = domainWrapper.deepCopy();
        // The line of actions is replayed, so the saved game ends at the position that was reached.
        if (!actions.isEmpty()) for (String action : actions.split(" ")) newDW.applyAction(action);
        // The annotation goes on the position that was reached, which follows the last action.
        newDW.annotate(newDW.historyCount(), describe(searchNode));
        newDW.endGame(result(searchNode), -1, "Solved");
        newDW.save(fileName, true, null);
    }

    private static String describe(DisplayNode searchNode) {
        return searchNode.valueDescription();
    }

    private static Result result(DisplayNode searchNode) {
        // Results are judged from the node's score owner; any known result other than 1 (win) or
        // -1 (loss) is recorded as a draw.
        if (NodeUtilities.isKnownResult(searchNode, searchNode.scoreOwner(), 1)) return Result.WIN_IN_N;
        if (NodeUtilities.isKnownResult(searchNode, searchNode.scoreOwner(), -1)) return Result.LOSS_IN_N;
        return Result.DRAW_IN_N;
    }
}
