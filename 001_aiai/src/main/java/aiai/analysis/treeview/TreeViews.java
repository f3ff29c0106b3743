/*
 * Turns a search tree into an image in four steps. First, a filter extracts tiers of TreeNode,
 * with tier 0 holding the root. Next, each node is labelled with the move that reaches it, and
 * each tier is reordered so siblings stay grouped under their parent's position. Last, a renderer
 * draws the tiers. Filter and renderer are chosen as a pair: the solved ones only when the search
 * is a GUCT whose root is already known, otherwise the hierarchical and unsolved ones.
 */
package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.GUCT;
import search.Search;
import search.node.SolvingNode;

/**
 * Helper methods for generating a visualisation of a GUCT tree.
 */
public final class TreeViews
{

    /**
     * Not instantiable; every member is static.
     */
    private TreeViews()
    {
    }

    /**
     * @param s                The search to visualise
     * @param d                The domain at the root of the search tree
     * @param w                The width in pixels of the desired visualisation
     * @param h                The height in pixels of the desired visualisation
     * @param optionalFilename Unused
     * @param userSettings     Optional settings, see {@link SearchParams}
     *
     * @return A drawing of a rendering of the search tree
     */
    public static final BufferedImage draw(final Search s, final Domain d, final int w, final int h, final String optionalFilename, final Map<String, Object> userSettings)
    {
        final SearchParams params = new SearchParams(userSettings, w, h);
        // The && short-circuits, so the cast to SolvingNode is only attempted when the search is a
        // GUCT.
        final boolean isSolved = s instanceof GUCT && ((SolvingNode) s.rootNode()).isKnown();
        final TreeFilter filter = isSolved ? new SolvedTreeFilter() : new HierarchicalTreeFilter();
        final TreeRenderer renderer = isSolved ? new SolvedTreeRenderer() : new UnsolvedTreeRenderer();

        final List<List<TreeNode>> hierarchy = filter.buildTree(d, params, s);

        // Labels must be set before rendering, since the renderer draws node.label.
        labelNodes(hierarchy, d);

        identifyPV(hierarchy, s);

        sort(hierarchy);

        return renderer.render(params, w, h, hierarchy);
    }


    /**
     * Sorts each tier by walking both nodes' ancestors upward in step; the last differing pair
     * seen, which is the one nearest the root, decides. The nodes' own sortOrder only decides when
     * every ancestor pair matches. Example: a (sortOrder 5) under a parent with 1, and b
     * (sortOrder 0) under a parent with 2, compare 1 with 2, so a comes first even though 5 > 0.
     */
    private static void sort(final List<List<TreeNode>> hierarchy)
    {
        for (int level = 0; level < hierarchy.size(); level++)
        {
            final List<TreeNode> tier = hierarchy.get(level);
            tier.sort((a, b) -> {
                long aVal = a.sortOrder;
                long bVal = b.sortOrder;
                TreeNode n1 = a;
                TreeNode n2 = b;
                while (n1.parent != null && n2.parent != null)
                {
                    n1 = n1.parent;
                    n2 = n2.parent;
                    if (n1.sortOrder != n2.sortOrder)
                    {
                        aVal = n1.sortOrder;
                        bVal = n2.sortOrder;
                    }
                }
                return Long.compare(aVal, bVal);
            });
        }
    }

    private static void identifyPV(final List<List<TreeNode>> hierarchy, final Search s)
    {
        // TODO implement this
    }

    /**
     * Rebuilds each node's position by copying its parent's domain and applying the node's action
     * index n(). Tiers are walked in order, so a parent's entry in parentLookup exists before its
     * children are visited.
     */
    private static void labelNodes(final List<List<TreeNode>> hierarchy, final Domain d)
    {
        final Map<TreeNode, Domain> parentLookup = new HashMap<>();
        for (int level = 0; level < hierarchy.size(); level++)
        {
            final List<TreeNode> tier = hierarchy.get(level);
            if (level != 0)
            {
                for (final TreeNode node : tier)
                {
                    // This placeholder stays when the parent has no position or the action index
                    // is out of range.
                    node.label = "???";

                    final Domain parent = parentLookup.get(node.parent);
                    if (parent != null && node.node != null && node.node.n() < parent.numActions())
                    {
                        try
                        {
                            node.label = parent.actionDescription(node.node.n());
                        }
                        catch (final Throwable t)
                        {
                            t.printStackTrace();
                        }
                        try
                        {
                            // If copying or applying the action throws, the node gets no entry, so
                            // each of its children falls into the bad-link branch.
                            final Domain child = parent.deepCopy();
                            child.applyNthAction(node.node.n());
                            parentLookup.put(node, child);
                        }
                        catch (final Throwable t)
                        {
                            t.printStackTrace();
                        }
                    }
                    else
                    {
                        System.out.println("Bad link at level " + level + "!!! " + node.toString());
                    }
                }
            }
            else
            {
                // Tier 0 is taken to hold the root at index 0, paired with the domain passed to
                // draw.
                final TreeNode root = tier.get(0);
                root.label = "root";
                parentLookup.put(root, d);
            }
        }
    }

}
