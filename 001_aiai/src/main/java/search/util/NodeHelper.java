package search.util;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.node.Node;
import search.node.NodeStats;
import search.node.SimpleNode;

/** Helper functions for managing and manipulating tree nodes.
 * <p>
 * Note that statistics are passed back via a Map&lt;String, Object&gt;. These should be returned back
 * to the calling program. The following standardised key values should be used if the metric is
 * collected:
 * <ul>
 * <li>SortedNodeList is an array of sorted nodes</li>
 * <li>Iterations is an Integer</li>
 * <li>NodeStats is a List&lt;NodeStats&gt; giving values for the moves</li>
 * </ul>
 */
public class NodeHelper
{
    /** Fill in some standard statistics.  Collected separately from search so we can 
     * add additional statistics to the map first.
     */
    public static void fillStats(final Domain domain, final Node root, final Map<String, Object> stats, final int its, final double secs)
    {
        // Clears earlier keys, so any SortedNodeList must be set after this call to be used by a
        // later moveValues call.
        stats.clear();
        stats.put("Iterations", its);
        stats.put("Seconds", secs);
        // Zero seconds reports a rate of 0 rather than dividing by zero.
        stats.put("Its/sec", (secs == 0) ? 0 : (int)(its / secs));
        stats.put("NodeStats", moveValues(domain, root, stats));
    }
    
    /** Update the stats with the chosen random action  */
    public static void randomActionChoice(final Map<String, Object> stats, final Domain domain, final int idx, final String move)
    {
        // Builds a flat tree of unvisited children purely so the stats have one entry per legal
        // action.
        final SimpleNode rootNode = new SimpleNode(domain.getOwner(), null, 0, domain.numActions());

        for (int i=0; i<domain.numActions(); i++)
            rootNode.addChild(new SimpleNode(domain.getOwner(), rootNode, i, 0));

        stats.clear();
        // The list is erased by fillStats's clear before moveValues reads it, so children are
        // listed from the root instead.
        stats.put("SortedNodeList", rootNode.children());
        fillStats(domain, rootNode, stats, 1, 0);

    }

    /** Collate node stats for all branches of the game tree */
    public static List<NodeStats> moveValues(final Domain domain, final Node rootNode, final Map<String, Object> stats)
    {
        final List<NodeStats> nodeStats = new ArrayList<>();
        
        // Do we have a sorted list?  If not, revert to 'the order nodes were found'
        Node[] sortedNodes = (Node[]) stats.get("SortedNodeList");

        if (sortedNodes == null)
            sortedNodes = rootNode.children();
        
        for (Node n : sortedNodes)
        {
            if (n != null)
            {
                try
                {
                    nodeStats.add(new NodeStats(n, domain.actionDescription(n.n())));
                } 
                catch (final Exception e)
                {
                    // Fall back to the node's own description
                    nodeStats.add(new NodeStats(n, "???(#"+n+")"));
                }
            }
            else
            {
                // Keeps one entry per slot so list positions still line up with action indexes.
                nodeStats.add(new NodeStats(-1, "null"));
            }
        }
        
        return nodeStats;
    }
}
