/*
 * Lays out the search tree top-down: each node sits at the midpoint of a horizontal span, and that
 * span is divided among its chosen children, in proportion to visits or equally when scoring by
 * value. Recursion is depth-first, so each depth's list fills left to right. In visit mode,
 * children whose scaled width would not fit their share are dropped, fewest visits first. Nodes
 * carry the root's score owner and keep y at -1, and only the root gets a label.
 */
package aiai.analysis.treeview;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import search.Search;
import search.node.DisplayNode;

/**
 * Hierachical tree filter; based on breadth/score
 */
class HierarchicalTreeFilter implements TreeFilter
{
  public List<List<TreeNode>> buildTree(Domain domain, SearchParams params, Search search)
  {
    List<List<TreeNode>> nodesByDepth = new ArrayList<List<TreeNode>>();
    final int numLevels;
    final int border, width;
    double nodeWidth;

    border = 20;
    // A 20-pixel margin on each side: with viewWidth 800 the span is 760, so nodeWidth is 7% of
    // that, 53.2, which is then capped to maxWidth (50 by default).
    width = params.viewWidth - border*2;
    numLevels = params.maxDepth;
    nodeWidth = width * 0.07;
    if (nodeWidth>params.maxWidth) nodeWidth = params.maxWidth;

    // A negative minWidth falls back to 70% of nodeWidth as the smallest width worth drawing, so a
    // nodeWidth of 50 gives 35.
    double minOvalWidth = params.minWidth>=0 ? params.minWidth : nodeWidth*0.7;
    HierarchicalTreeFilter.tree(nodesByDepth, search.rootNode(), search.rootNode().scoreOwner(),
                                0, null, search.rootNode(), null, border, width, nodeWidth, minOvalWidth, numLevels, params);
    return nodesByDepth;
  }


  /**
   * Places cur at the midpoint of [lBound, rBound], then splits that span among viable children
   * and recurses until no children remain or numLevels levels are placed.
   */
  private static final void tree(List<List<TreeNode>> nodesByDepth, DisplayNode root, int player, int depth, DisplayNode parent, DisplayNode cur, TreeNode dparent,
                                 double lBound, double rBound, double nodeWidth, double minOvalWidth, int numLevels, SearchParams params)
  {
    String label = "root";
    if (parent!=null) label=null;

    // The cast binds before the division, so the sum is truncated and then halved with integer
    // division: bounds 20 and 41 give 61/2 = 30.
    TreeNode disp = new TreeNode(dparent, cur, player, (int)(lBound+rBound)/2, -1, label);
    HierarchicalTreeFilter.addDepth(nodesByDepth, depth, disp);
    // The root is depth 0, so depths 0 to numLevels-1 are placed.
    if (depth+1>=numLevels) return;

    List<DisplayNode> children = HierarchicalTreeFilter.viableChildren(root, cur, nodeWidth, minOvalWidth, params);
    int viableVisits = 0;
    if (params.byVisits)
    {
      for (DisplayNode child : children)
      {
        if (child==null) continue;
        if (HierarchicalTreeFilter.calcWidth(root, child, nodeWidth, params) >= minOvalWidth)
        {
          viableVisits += child.visits();
        }
      }
      // Kill nodes until visits fits into box.
      boolean changes = true;
      // Each pass works out pixels per visit for the remaining children. If any child's share is
      // narrower than its calcWidth, the child with the fewest visits (and fewer than cur's own)
      // is removed and its visits are subtracted. The loop stops once every child fits or no child
      // qualifies. For example, a span of 200 with visits 90 and 10 gives 2 px per visit; if the
      // 10-visit child needs 30 px but gets 20, it is dropped and the other child takes all 200.
      while (changes)
      {
        changes = false;
        double dw = (rBound-lBound)/(viableVisits);
        int tokill = -1;
        int minVisits = cur.visits(); // A node must run more than its parent!
        for (int i=0; i<children.size(); i++)
        {
          DisplayNode child = children.get(i);
          double dwidth = dw*child.visits() - HierarchicalTreeFilter.calcWidth(root, child, nodeWidth, params);
          if (dwidth<0.0) changes=true;
          if (child.visits() < minVisits)
          {
            tokill = i;
            minVisits = child.visits();
          }
        }
        if (changes && tokill>=0)
        {
          viableVisits -= children.get(tokill).visits();
          children.remove(tokill);
        }
        else
        {
          changes = false;
        }
      }
    }


    if (params.byVisits)
    {
      // Children take adjacent slices in list order, each as wide as its share of viableVisits, so
      // the slices tile the parent's span.
      double dw = (rBound-lBound)/(viableVisits);
      double l = lBound;
      for (DisplayNode child : children)
      {
        double r = l + (dw * child.visits());
        HierarchicalTreeFilter.tree(nodesByDepth, root, player, depth + 1, cur, child, disp, l, r, nodeWidth, minOvalWidth, numLevels, params);
        l = r;
      }
    }
    else
    {
      double dw = (rBound-lBound)/children.size();
      double l = lBound;
      for (DisplayNode child : children)
      {
        double r = l + dw;
        HierarchicalTreeFilter.tree(nodesByDepth, root, player, depth + 1, cur, child, disp, l, r, nodeWidth, minOvalWidth, numLevels, params);
        l = r;
      }
    }
  }


  /**
   * Selects the children worth drawing, either by their visit-scaled width or by their score.
   */
  private static List<DisplayNode> viableChildren(DisplayNode root, DisplayNode cur,
          double nodeWidth, double minOvalWidth, SearchParams params)
  {
    List<DisplayNode> children = new ArrayList<DisplayNode>();
    int numChildren = cur.children().length;
    // In visit mode a child is kept only when its log-scaled width reaches minOvalWidth; in score
    // mode one of the three rules below applies.
    if (params.byVisits)
    {
      for (int i=0; i<numChildren; i++)
      {
        DisplayNode child = cur.nthChild(i);
        if (child!=null)
          if (HierarchicalTreeFilter.calcWidth(root, child, nodeWidth, params) >= minOvalWidth)
            children.add(child);
      }
    }
    else
    {
      if (numChildren <= params.minChildren)
      {
        for (int i=0; i<numChildren; i++)
        {
          DisplayNode child = cur.nthChild(i);
          if (child!=null)
            children.add(child);
        }
      }
      else
      if (params.maxChildren>0)
      {
        for (int i=0; i<numChildren; i++)
        {
          DisplayNode child = cur.nthChild(i);
          if (child!=null)
            children.add(child);
        }
        if (children.size()>params.maxChildren)
        {
          // Sorting by descending mean value picks the maxChildren best, and the survivors are
          // then re-sorted by ascending n().
          Collections.sort(children,(a,b)->(int)Math.signum(value(b)-value(a)));
          children = new ArrayList<>(children.subList(0, params.maxChildren));
          Collections.sort(children,(a,b)->(a.n()-b.n()));
        }
      }
      else
      {
        // When maxChildren is zero or less, this keeps children whose value is at least the best
        // minus one standard deviation. Values 0.2, 0.4 and 0.6 give an SD of about 0.163 and a
        // cutoff of about 0.437, so only 0.6 stays.
        float max = -1;
        float min = 1;
        float sum = 0, sumSq = 0;
        for (int i=0; i<numChildren; i++)
        {
          DisplayNode child = cur.nthChild(i);
          if (child!=null)
          {
            if (max<value(child)) max = value(child);
            if (min>value(child)) min = value(child);
            sum += value(child);
            sumSq += value(child) * value(child);
          }
        }
        float SD = (float) Math.sqrt((sumSq / numChildren) - (sum*sum)/(numChildren*numChildren));
        float MIN = max - SD;

        for (int i=0; i<numChildren; i++)
        {
          DisplayNode child = cur.nthChild(i);
          if (child!=null) {
          if ( value(child)>=MIN) {
            children.add(child);
          }
          }
        }
      }
    }
    return children;
  }


  private static double calcWidth(DisplayNode root, DisplayNode child, double nodeWidth, SearchParams params)
  {
    if (params.byVisits)
    {
      // Log of the child's visits over log of the root's visits, times twice nodeWidth: with
      // nodeWidth 50, a child with 100 visits under a root with 10000 gives 2*50*0.5 = 50.
      return 2.0 * nodeWidth * Math.log(child.visits())/Math.log(root.visits());
    }
    else // by score.
    {
      // The fourth root of (value+1)/2, times twice nodeWidth, plus 2 pixels: with nodeWidth 50, a
      // value of 1 gives 102 and a value of -1 gives 2.
      return (2 * nodeWidth * Math.sqrt(Math.sqrt((value(child)+1.0f)/2.0f)) + 2);
    }
  }


  private static float value(DisplayNode node)
  {
    return node.meanValue();
  }


  /**
   * Pads the outer list with empty lists so that index depth exists before the node is appended.
   */
  private static void addDepth(List<List<TreeNode>> nodesByDepth, int depth, TreeNode disp)
  {
    while (nodesByDepth.size() <= depth) nodesByDepth.add(new ArrayList<TreeNode>());
    List<TreeNode> list = nodesByDepth.get(depth);
    list.add(disp);
  }
}
