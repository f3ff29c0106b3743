/*
 * Shows only the forced lines of a solving search. The root's children are sorted by score, the
 * known value of the first one is propagated into the root, and the tree is then walked
 * depth-first. The walk keeps only children one depth step below their parent whose known values
 * match it. Each kept node takes the midpoint of its parent's span, which is split equally among
 * siblings, and non-root nodes are labelled "???".
 */
package aiai.analysis.treeview;

import aiai.analysis.utility.NodeUtilities;
import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;

import search.Search;
import search.node.DisplayNode;
import search.node.SolvingNode;
import search.util.NodeSorters;

/**
 * Filter to identify solved, or mostly solved, nodes.  The known value of the best child is
 * propagated to the root, and only children whose known values match their parent are kept.
 */
class SolvedTreeFilter implements TreeFilter
{
  public List<List<TreeNode>> buildTree(Domain domain, SearchParams params,
                                               Search search)
  {
    List<List<TreeNode>> nodesByDepth = new ArrayList<List<TreeNode>>();
    final int numLevels;
    final int width;
    double nodeWidth;

    final int border = 20;
    width = params.viewWidth - (border*2);
    numLevels = params.maxDepth;
    nodeWidth = width * 0.07;
    if (nodeWidth>params.maxWidth) nodeWidth = params.maxWidth;

    SolvingNode solvingRoot = (SolvingNode)(search.rootNode());
    // A cast accepts null, so this check is what turns a missing root into an exception; a root
    // that is not a SolvingNode fails at the cast instead.
    if (solvingRoot==null) throw new UnsupportedOperationException(search.toString() + " returned a null root node");

    SolvingNode[] bestChildren = (SolvingNode[]) NodeSorters.sort(solvingRoot, domain, "score");
    System.out.println("Best child: " + bestChildren[0].valueDescription());
    System.out.println("Root(before): " + solvingRoot.valueDescription());
    solvingRoot.propagateKnown(bestChildren[0], bestChildren[0].depth()+1);
    System.out.println("Root(after): " + solvingRoot.valueDescription());

    SolvedTreeFilter.solvedTree(nodesByDepth, solvingRoot.scoreOwner(),0,null,solvingRoot,null,border,width, numLevels);
    return nodesByDepth;
  }



  private static final void solvedTree(List<List<TreeNode>> nodesByDepth, int player, int depth, DisplayNode parent, DisplayNode cur, TreeNode dparent,
    double lBound, double rBound, int numLevels)
  {
    String label = "root";
    if (parent!=null) label="???";

    // The halving is done in floating point before the cast, so bounds 20 and 41 give 30 from
    // 30.5.
    TreeNode disp = new TreeNode(dparent, cur, player,(int)((lBound+rBound)/2.0), -1, label);
    SolvedTreeFilter.addDepth(nodesByDepth, depth, disp);
    if (depth+1>=numLevels) return;

    List<DisplayNode> children = new ArrayList<DisplayNode>();
    int expectedDepth = NodeUtilities.getDepth(cur)-1;
    for (DisplayNode child : cur.children())
      if (child!=null)
        if ((NodeUtilities.getDepth(child) == expectedDepth) && NodeUtilities.knownValuesMatch(cur, child, cur.scoreOwner())) // Forced line
          children.add(child);

    // Double division: with no matching children this is Infinity, but the loop below then never
    // runs.
    double dw = (rBound-lBound)/(children.size());
    double l = lBound;
    for (DisplayNode child : children)
    {
      double r = l + dw;
      SolvedTreeFilter.solvedTree(nodesByDepth, player, depth + 1, cur, child, disp, l, r, numLevels);
      l += dw;
    }
  }


  private static void addDepth(List<List<TreeNode>> nodesByDepth, int depth, TreeNode disp)
  {
    while (nodesByDepth.size() <= depth) nodesByDepth.add(new ArrayList<TreeNode>());
    List<TreeNode> list = nodesByDepth.get(depth);
    list.add(disp);
  }

}
