package aiai.analysis.utility;

import search.node.DisplayNode;
import search.node.HashNode;

/**
 * Methods for testing and verifying the status of nodes in the search tree.
 */
public class NodeUtilities
{

    /**
     * Returned by getDepth for nodes that carry no depth.
     */
    public static final int NO_DEPTH_INFO = -1;

    /**
     * @param node the node to be queried
     * @return the depth of the node if it is a HashNode, otherwise NO_DEPTH_INFO
     */
    public static int getDepth(final DisplayNode node)
    {
        if (node instanceof HashNode)
        {
            return ((HashNode) node).depth();
        }
        return NO_DEPTH_INFO;
    }

    /**
     * @param node the node to be queried
     * @return true iff the node is a HashNode and is solved.
     */
    public static boolean isKnown(final DisplayNode node)
    {
        if (node instanceof HashNode)
        {
            return ((HashNode) node).isKnown();
        }
        return false;
    }

    /**
     * No point in this unless both nodes are known!
     * @param node1  first node
     * @param node2  second node
     * @param player A player id
     * @return true iff both nodes are HashNodes with the same known score for the player
     */
    public static boolean knownValuesMatch(final DisplayNode node1, final DisplayNode node2, final int player)
    {
        if (!(node1 instanceof HashNode))
        {
            return false;
        }
        if (!(node2 instanceof HashNode))
        {
            return false;
        }

        // Scores are compared even if they aren't known, so callers should check isKnown on both
        // nodes first.
        if (((HashNode) node1).knownScore(player) == ((HashNode) node2).knownScore(player))
        {
            return true;
        }

        return false;
    }

    /**
     * @param node   a node from the GUCT tree
     * @param player a player id
     * @param result a score
     * @return true iff the node is a HashNode whose known score for the specified player equals the result
     */
    public static boolean isKnownResult(final DisplayNode node, final int player, final int result)
    {
        if (!(node instanceof HashNode))
        {
            return false;
        }

        if (((HashNode) node).knownScore(player) == result)
        {
            return true;
        }

        return false;
    }

    /**
     * @param n1 A DisplayNode
     * @param n2 Another node to compare
     * @return true if node n1 is 'better' than node n2. Best is: best meanValue. If tied - look at known values:
     * <br>if n1 is a known win return true if n2 is unknown or n1 has the smaller depth
     * <br>if n1 is known but not a win return true if n2 is known and n1 has the greater depth
     * <br> return false otherwise.
     * <br>
     * @see HashNode#knownScore
     */
    public static boolean aGtB(final DisplayNode n1, final DisplayNode n2)
    {
        // Mean value decides first; known status and depth only break an exact tie.
        if (n1.meanValue() > n2.meanValue())
        {
            return true;
        }
        if (n1.meanValue() < n2.meanValue())
        {
            return false;
        }

        if (isKnown(n1))
        {
            // A known win counts only when the known score for the node's own score owner is 1.
            if (isKnownResult(n1, n1.scoreOwner(), 1))//known win
            { // n1 known win is best unless n2 is also known with smaller or equal depth
                if (!isKnown(n2))
                {
                    return true;
                }
                // Two known wins: the shallower one is better; equal depth is not better.
                if (((HashNode) n1).depth() < ((HashNode) n2).depth())
                {
                    return true;
                }
            }
            else

                if (!isKnown(n2))
                { // n1 known but not a win, never better than an unknown n2
                    return false;
                }
                else
                {
                    // Two known non-wins: the deeper one is better.
                    if (((HashNode) n1).depth() > ((HashNode) n2).depth())
                    {
                        return true;
                    }
                }
        }
        return false;
    }
}
