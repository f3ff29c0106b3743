/*
 * Wraps a search node for drawing. It links to its drawn parent and holds layout coordinates, a
 * label and the player whose viewpoint sets the colours. The colour methods compare the node's own
 * score owner with that player and check the sign of its mean value, giving black for good and red
 * for bad. Known nodes swap the foreground and background roles of these colours with the grey
 * shades.
 */
package aiai.analysis.treeview;

import aiai.analysis.utility.NodeUtilities;
import aiai.core.graphics.Colours;

import java.awt.Color;

import search.node.DisplayNode;

class TreeNode
{
  private static final Color GOOD = Color.black;
  private static final Color BAD   = Color.red;
  private static final Color NODE_OWNER_BG = new Color(0xE0E0E0);
  private static final Color NODE_ENEMY_BG = Color.gray;


  private static final Color PV    = Colours.GOLD.getColour();
  private static final Color BEST  = Colours.GREEN.getColour();
  private static final Color KILLER= Colours.BLUE.getColour();


  public TreeNode parent;
  public DisplayNode node;
  public int x, y;
  public int w, h;
  public long sortOrder;
  public String label;
  public int scoreOwner;
  public boolean isPV;
  public boolean isBest;
  public boolean isKiller;


  public TreeNode(TreeNode parent, DisplayNode node, int scoreOwner, int x, int y, String label)
  {
    this.node = node;
    this.parent = parent;
    this.x = x;
    this.y = y;
    this.label = label;
    this.scoreOwner = scoreOwner;
    int childCount = (parent==null || parent.node.children()==null) ? 0 : parent.node.children().length;
    // A mixed-radix path key: the parent's key times the parent's child count, plus n(). A parent
    // key of 2 with 5 children and n() of 3 gives 13; roots get plain n().
    this.sortOrder = ((parent==null) ? 0 : parent.sortOrder * childCount) + node.n();
  }

  String resultDescription()
  {
    return node.conciseDescription(scoreOwner);
  }


  public final Color bgcolour()
  {
    if (NodeUtilities.isKnown(node))
    {
      Color posColour = (node.scoreOwner()==scoreOwner) ? GOOD : BAD;
      Color negColour = (node.scoreOwner()==scoreOwner) ? BAD  : GOOD;
      // A mean of exactly zero counts as positive.
      return (node.meanValue()>=0f) ? posColour : negColour;
    }
    else
    {
      return (node.scoreOwner()==scoreOwner) ? NODE_OWNER_BG : NODE_ENEMY_BG;
    }
  }


  /**
   * The flags take priority in the order PV, best, killer. Otherwise both remaining branches give
   * black or red by the sign of the mean, since fgcolour does the same for nodes that are not
   * known.
   */
  public final Color linecolour()
  {
    if (isPV)
      return PV;
    if (isBest)
      return BEST;
    if (isKiller)
      return KILLER;
    if (NodeUtilities.isKnown(node))
    {
      Color posColour = (node.scoreOwner()==scoreOwner) ? GOOD : BAD;
      Color negColour = (node.scoreOwner()==scoreOwner) ? BAD  : GOOD;
      return (node.meanValue()>=0f) ? posColour : negColour;
    }
    else return fgcolour();
  }


  public final Color fgcolour()
  {
    if (NodeUtilities.isKnown(node))
    {
      return (node.scoreOwner()==scoreOwner) ? NODE_OWNER_BG : NODE_ENEMY_BG;
    }
    else
    {
      Color posColour = (node.scoreOwner()==scoreOwner) ? GOOD : BAD;
      Color negColour = (node.scoreOwner()==scoreOwner) ? BAD  : GOOD;
      return (node.meanValue()>=0f) ? posColour : negColour;
    }
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("parent: {").append(parent).append("}, ");
    sb.append("node: {").append(node).append("}, ");
    sb.append("x=")    .append(x)       .append(", ");
    sb.append("y=")    .append(y)       .append(", ");
    sb.append("label=").append(label)   .append(", ");
    sb.append("owner=").append(scoreOwner).append(", ");
    sb.append("isPV=") .append(isPV);
    return sb.toString();
  }
}
