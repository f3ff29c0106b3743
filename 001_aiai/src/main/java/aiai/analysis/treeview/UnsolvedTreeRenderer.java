/*
 * Draws each tier as a horizontal row of ovals. render fills the background, scans every node for
 * the largest visit count, and assigns each node a centre and size. It then draws parent links
 * before the ovals and text, so the ovals cover the line ends. Link thickness grows with the
 * square root of a node's share of that largest count, so render must set the shared maxVisits
 * field before drawLines runs.
 */
package aiai.analysis.treeview;

import aiai.core.Definitions;
import aiai.core.graphics.FontUtilities;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Render a pv-oriented tree, where each node is a move to get to that state, not neccessarily the state itself.
 */
class UnsolvedTreeRenderer implements TreeRenderer
{
    /**
     * Stroke width in pixels for a node whose visits equal maxVisits; other links scale down from
     * it, but never below 1.
     */
    private static final int DEFAULT_THICKNESS = 20;

    private int maxVisits = 1;

    @Override
    public BufferedImage render(final SearchParams params, final int width, final int height, final List<List<TreeNode>> hierarchy)
    {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();

        g.setColor(params.bgColour());
        g.fillRect(0, 0, width, height);

        int maxNodesWidth = Integer.MIN_VALUE;
        maxVisits = 0;
        for (final List<TreeNode> t : hierarchy)
        {
            maxNodesWidth = Math.max(maxNodesWidth, t.size());
            for (final TreeNode tn : t)
            {
                maxVisits = Math.max(maxVisits, tn.node.visits());
            }
        }
        final int nodeWidth = Math.max(params.minWidth, width / (maxNodesWidth + 2));
        final int nodeHeight = (int) (nodeWidth / Definitions.PHI);
        // The height is split into size()+1 bands, so tiers sit at dh, 2dh, … with a gap above and
        // below; e.g. height 400 and 3 tiers give y = 100, 200, 300.
        final int dh = height / (hierarchy.size() + 1);

        for (int level = 0; level < hierarchy.size(); level++)
        {
            final List<TreeNode> t = hierarchy.get(level);
            final int y = dh * (level + 1);

            for (int pos = 0; pos < t.size(); pos++)
            {
                final TreeNode node = t.get(pos);

                // Nodes are spread evenly across the width the same way; e.g. width 600 with 2
                // nodes gives x = 200 and 400.
                final int dw = width / (t.size() + 1);
                final int x = dw * (pos + 1);
                node.x = x;
                node.y = y;
                // Width starts as the image width divided by at least 3, no less than minWidth,
                // trimmed to 90%. Height is then capped at 90% of the tier spacing, and width is
                // recomputed from it so the oval keeps the ratio Definitions.PHI. Example with
                // width 600, one node, dh 100 and minWidth under 200: w starts at 180, h = min(90,
                // 180/PHI), and w = h*PHI.
                node.w = Math.max(params.minWidth, width / Math.max(3, t.size() + 1)) * 9 / 10;
                node.h = Math.min(dh * 9 / 10, (int) (node.w / Definitions.PHI));
                node.w = (int) (node.h * Definitions.PHI); // some comedy around being smaller than max height/wdith
            }
        }

        drawLines(params, hierarchy, g, nodeWidth, nodeHeight);
        drawNodes(params, hierarchy, g);

        return image;
    }

    private void drawNodes(final SearchParams params, final List<List<TreeNode>> hierarchy, final Graphics2D g)
    {
        for (int level = 0; level < hierarchy.size(); level++)
        {
            final List<TreeNode> t = hierarchy.get(level);

            for (int pos = 0; pos < t.size(); pos++)
            {
                final TreeNode node = t.get(pos);
                drawOutline(g, node, params, node.w, node.h);
                drawText(g, node, params, node.w, node.h);
            }
        }
    }

    private void drawLines(final SearchParams params, final List<List<TreeNode>> hierarchy, final Graphics2D g, final int owidth, final int oheight)
    {
        for (final List<TreeNode> list : hierarchy)
        {
            int minVisits = Integer.MAX_VALUE;
            for (final TreeNode dn : list)
            {
                minVisits = Math.min(minVisits, dn.node.visits());
            }

            // The stroke is saved per tier and restored after it, so later drawing gets the
            // original stroke back.
            final Stroke s = g.getStroke();
            for (int i = 0; i < list.size(); i++)
            {
                final TreeNode dn = list.get(i);
                // The root has no parent and so gets no link.
                if (dn.parent != null)
                {
                    g.setColor(dn.linecolour());
                    // Example: 25 visits out of a maximum of 100 gives 20*sqrt(0.25) = 10 px; 1
                    // out of 10000 gives 0.2, which is raised to 1.
                    final float thickness = (float) Math.max(1, DEFAULT_THICKNESS * Math.sqrt((double) dn.node.visits() / maxVisits));
                    final Line2D line = new Line2D.Float(dn.x, dn.y, dn.parent.x, dn.parent.y);
                    g.setStroke(new BasicStroke(thickness));
                    g.draw(line);
                }
            }
            g.setStroke(s);
        }

    }

    private static void drawOutline(final Graphics2D g, final TreeNode dn, final SearchParams params, final int owidth, final int oheight)
    {
        g.setColor(dn.bgcolour());
        g.fillOval(dn.x - owidth / 2, dn.y - oheight / 2, owidth, oheight);
        g.setColor(dn.fgcolour());
        g.drawOval(dn.x - owidth / 2, dn.y - oheight / 2, owidth, oheight);
    }

    /**
     * Picks how much to show by font size. It first tries three lines (result, label, visit
     * count), each a third of the height. If that font is under 6 points, it tries two lines at
     * half the height, dropping the count. If still under 6, it uses a fixed 8-point font and
     * shows the label only.
     */
    private static void drawText(final Graphics2D g, final TreeNode dn, final SearchParams params, final int owidth, final int oheight)
    {
        final Font defaultFont = new Font("Arial", Font.PLAIN, 8);

        final String resultDescription = dn.resultDescription();

        int detailLevel = 3;
        Font font = FontUtilities.findBestFontForLabelList(g, "SansSerif", Font.PLAIN, owidth, oheight / 3, resultDescription, dn.label, dn.node.visits() + "");
        if (font.getSize() < 6)
        {
            font = FontUtilities.findBestFontForLabelList(g, "SansSerif", Font.PLAIN, owidth, oheight / 2, resultDescription, dn.label, dn.node.visits() + "");
            detailLevel = 2;
        }
        if (font.getSize() < 6)
        {
            font = defaultFont;
            detailLevel = 1;
        }

        g.setFont(font);

        final FontMetrics fm = g.getFontMetrics();
        Rectangle2D rect;

        if (detailLevel > 1)
        {
            rect = fm.getStringBounds(resultDescription, g);
            g.drawString(resultDescription, dn.x - (int) (rect.getWidth() / 2), (int) (dn.y - rect.getHeight()) + 5);
        }

        rect = fm.getStringBounds(dn.label, g);
        g.drawString(dn.label, dn.x - (int) (rect.getWidth() / 2), dn.y + 5);

        if (detailLevel >= 3)
        {
            rect = fm.getStringBounds(dn.node.visits() + "", g);
            // The visit count is skipped if, even at this font, it is wider than the oval.
            if (rect.getWidth() <= owidth)
            {
                g.drawString(dn.node.visits() + "", dn.x - (int) (rect.getWidth() / 2), (int) (dn.y + rect.getHeight()) + 5);
            }
        }
    }
}
