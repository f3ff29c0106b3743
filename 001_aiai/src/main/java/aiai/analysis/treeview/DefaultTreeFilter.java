/*
 * Picks a layered view of the search tree, keeping under each node the children whose mean value
 * lies within a tolerance of the first child in sort order. buildTree starts the tolerance at 0.1
 * and halves it until one pass keeps every level within params.maxChildren nodes, and it leaves
 * each node's x and y at -1.
 */
package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;

import search.Search;
import search.node.DisplayNode;
import search.node.Node;
import search.util.NodeSorters;

/**
 * Hill-climbing filter to identify a tree where every node has either
 * the same score or a very similar one.
 */
class DefaultTreeFilter implements TreeFilter
{
  public List<List<TreeNode>> buildTree(Domain domain, SearchParams params, Search search)
  {
    List<List<TreeNode>> nodesByDepth = new ArrayList<List<TreeNode>>();
    float delta = 0.1f;
    boolean success = false;
    // Halving eventually underflows to zero, which ends the loop; if no pass succeeds, the partial
    // lists from the last pass are returned.
    while (delta>0.0f && !success)
    {
      System.out.println("Scanning for nodes, delta=" + delta);
      success = DefaultTreeFilter.fillList(params, search.rootNode(), nodesByDepth, delta);
      delta /= 2.0f;
    }
    return nodesByDepth;
  }


  private static boolean fillList(SearchParams params, DisplayNode root, List<List<TreeNode>> nodesByDepth, float delta)
  {
    nodesByDepth.clear();
    List<TreeNode> lastLevel = new ArrayList<TreeNode>();
    lastLevel.add(new TreeNode(null, root, root.scoreOwner(), -1, -1, "root"));
    nodesByDepth.add(lastLevel);
    // Builds at least five levels counting the root, so a maxDepth of 3 still gives levels 1 to 4.
    for (int level = 1; level< Math.max(params.maxDepth, 5); level++)
    {
      List<TreeNode> thisLevel = new ArrayList<TreeNode>();
      for (TreeNode parent : lastLevel)
      {
        System.out.println("Scanning " + parent.node.children().length + " children, need " + params.minChildren + "<=n<=" + params.maxChildren);
        List<DisplayNode> children = DefaultTreeFilter.viableChildren(parent.node, params, delta);
        System.out.println(children.size() + " viable children found at level " + level + " cumulative total="+(children.size() + thisLevel.size()));
        for (DisplayNode child : children)
          thisLevel.add(new TreeNode(parent, child, child.scoreOwner(), -1, -1, null));
        // The limit applies to the running total for the whole level, summed across all parents.
        if (thisLevel.size() > params.maxChildren)
          return false; // Should probably be limited by the degree of the root.
      }
      nodesByDepth.add(thisLevel);
      lastLevel = thisLevel;
    }
    return true;
  }


  private static List<DisplayNode> viableChildren(DisplayNode cur, SearchParams params, float epsilon)
  {
    List<DisplayNode> results = new ArrayList<DisplayNode>();
    DisplayNode[] children = NodeSorters.sort((Node) cur, null, params.byVisits ? "visits" : "score");
    float best = Float.NEGATIVE_INFINITY;
    for (DisplayNode child : children)
    {
      if (child==null) break;
      // With a reference of 0.5 and epsilon 0.1, a child at 0.42 is kept and one at 0.38 is not;
      // under visit sorting the reference need not be the highest mean.
      if (Float.NEGATIVE_INFINITY == best) best = child.meanValue();
      if (Math.abs(best-child.meanValue()) <= epsilon)
      {
        results.add(child);
      }
    }
    return results;
  }

}
