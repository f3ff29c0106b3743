/*
 * Draws a list of nodes grouped by depth into a new ARGB image. The steps are the background,
 * optional owner-coloured bands per level, edges to parents, and then each node as an outlined
 * oval with its label centred. Levels are spaced evenly down the image. drawLines assigns each
 * node's y, so it must run before the ovals are drawn, while x comes from the filter unchanged.
 */
package aiai.analysis.treeview;

import aiai.core.Definitions;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

class SolvedTreeRenderer implements TreeRenderer
{
  public BufferedImage render(SearchParams params, int w, int h, List<List<TreeNode>> hierarchy)
  {
    BufferedImage image = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(params.bgColour());
    g.fillRect(0,0,w,h);
    final int border = 20;
    final int width, height;

    double nodeWidth;
    final double nodeHeight;
    final int heightPerLevel;

    width = w - (border*2);
    height = h - (border*2);
    nodeWidth = width * 0.07;
    if (nodeWidth>params.maxWidth) nodeWidth = params.maxWidth;
    nodeHeight = nodeWidth / Definitions.PHI;
    // Integer division: with h 600, the 560-pixel height over 4 levels gives 140 pixels per level,
    // and an empty hierarchy throws ArithmeticException.
    heightPerLevel = height / hierarchy.size();

    if (params.markOwnerByLevel) SolvedTreeRenderer.drawBands(w, g, border, nodeHeight, hierarchy, heightPerLevel);
    SolvedTreeRenderer.drawLines(g, params, border, nodeHeight, hierarchy, heightPerLevel);

    for (List<TreeNode> list : hierarchy)
    {
      for (int i=0; i<list.size(); i++)
      {
        TreeNode dn = list.get(i);
        int owidth = (int) nodeWidth;
        int oheight = (int) nodeHeight;
        if (params.markOwnerByNode)
        {
          g.setColor(AgentColour.forIndex(dn.node.scoreOwner()).pieceColour);
          // With markOwnerByNode, a rectangle 10 pixels larger on every side is filled in the
          // owner's colour, so the oval drawn next sits on a coloured frame.
          g.fillRect(dn.x-(owidth/2)-10, dn.y-(oheight/2)-10, owidth+20, oheight+20);
        }
        g.setColor(params.bgColour());
        g.fillOval(dn.x-owidth/2,dn.y-oheight/2,owidth,oheight);
        g.setColor(Color.BLACK);
        g.drawOval(dn.x-owidth/2,dn.y-oheight/2,owidth,oheight);
        // The font is sized to fit the label inside the oval's box; the label is centred
        // horizontally, with its baseline 5 pixels below the node's centre.
        Font font = FontUtilities.findBestFontForLabelList(g, "SansSerif", Font.PLAIN, owidth, oheight, dn.label);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        Rectangle2D rect = fm.getStringBounds(dn.label, g);
        g.drawString(dn.label, dn.x-(int)(rect.getWidth()/2), dn.y + 5);
      }
    }
    return image;
  }


  private static void drawLines(Graphics2D g, SearchParams params, int border, double nodeHeight, List<List<TreeNode>> nodesByDepth, int heightPerLevel)
  {
    // Level k sits at y = border + nodeHeight + k*heightPerLevel; because levels are handled
    // top-down, each parent already has its y when the edge to it is drawn.
    int y = (int) (border + nodeHeight);
    for (List<TreeNode> list : nodesByDepth)
    {
      for (int i=0; i<list.size(); i++)
      {
        TreeNode dn = list.get(i);
        dn.y = y;
        g.setColor(dn.fgcolour());
        if (dn.parent!=null) g.drawLine(dn.x, dn.y, dn.parent.x, dn.parent.y);
      }
      y += heightPerLevel;
    }
  }


  private static void drawBands(int w, Graphics2D g, int border, double nodeHeight, List<List<TreeNode>> nodesByDepth, int heightPerLevel)
  {
    int y = (int) (border + nodeHeight);
    for (List<TreeNode> list : nodesByDepth)
    {
      TreeNode dn = list.get(0); // Multiple per level will have the same score owner.
      // Each band is heightPerLevel tall, centred on its level's y, and spans the full image
      // width.
      int ymin = y-(heightPerLevel>>1);
      g.setColor(AgentColour.forIndex(dn.node.scoreOwner()).pieceColour);
      g.fillRect(0, ymin, w, heightPerLevel);
      System.out.println(AgentColour.forIndex(dn.node.scoreOwner()).pieceColour + ": 0," + ymin + " " + w + "x" + heightPerLevel);
      if (dn.label.equals("root")) {}
      y += heightPerLevel;
    }
  }
}
