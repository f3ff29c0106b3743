/*
 * Draws the hexagonal board. A wood texture is first cut to the six-sided board outline and
 * painted. Every live cell is then overlaid with a hexagon whose black shade depends on the cell's
 * ring distance from the centre. prepare is called before the inherited frame corners, cell
 * positions posns and spacings dX and dY are read.
 */
package game.st.dicey;

import aiai.core.graphics.Colours;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import world.board.skin.HexHexBoard;

///////////////////////////////////////////////////////////////////////////////////////////////

public class DiescentBoard extends HexHexBoard
{
    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
        {
        prepare(width, height);

        // Clip the board background out of the wood.
        //
        BufferedImage imgWood = new WoodTexture(width, height, lo, hi);
        Graphics2D g2d = (Graphics2D) imgWood.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Fully transparent and fully opaque white, used to build a mask that is opaque only
        // inside the board outline.
        Color clrOff = new Color(0.0f, 0.0f, 0.0f, 0.0f);
        Color clrOn = new Color(1.0f, 1.0f, 1.0f, 1.0f);

        // Joins the six frame corners in order into the closed board outline.
        GeneralPath path = new GeneralPath();
        for (int f = 0; f < 6; ++f)
            {
            if (f == 0)
                path.moveTo(frame[f].x, frame[f].y);
            else
                path.lineTo(frame[f].x, frame[f].y);
            }
        path.closePath();

        BufferedImage imgClip = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2dClip = (Graphics2D) imgClip.getGraphics();
        g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2dClip.setPaint(clrOff);
        g2dClip.fillRect(0, 0, width, width);
        g2dClip.setPaint(clrOn);
        g2dClip.fill(path);

        // DST_IN keeps each wood pixel's colour but multiplies its alpha by the mask's alpha. Wood
        // outside the outline therefore turns transparent before the wood is drawn onto the board.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.0f));
        g2d.drawImage(imgClip, 0, 0, null);
        g2dBoard.drawImage(imgWood, 0, 0, null);

        // Shade per ring, indexed by toCentre: index 0 is the centre cell, and each ring outward
        // uses a value 48 lower, from 255 down to 15. The six entries cover rings 0 to 5.
        Color[] byDistance =  {Colours.BLACK.getColour(255),
                                Colours.BLACK.getColour(207),
                                Colours.BLACK.getColour(159),
                                Colours.BLACK.getColour(111),
                                Colours.BLACK.getColour(63),
                                Colours.BLACK.getColour(15),
        };

        // Cell hexagon with a point at top and bottom: half-width dX/2 and half-height 2dY/3. With
        // dX 40 and dY 30, the corners are (0,-20), (20,-10), (20,10), (0,20) and their mirror
        // images.
        int cX = dX/2;
        int cY = (dY*2)/3;

        Point[] cell = new Point[6];
        cell[0] = new Point(0,-cY);
        cell[1] = new Point(cX,-cY/2);
        cell[2] = new Point(cX,cY/2);
        cell[3] = new Point(0,cY);
        cell[4] = new Point(-cX,cY/2);
        cell[5] = new Point(-cX,-cY/2);

        for (int c : t.liveCells())
            {
            XYZ pos = posns.get(c);

            GeneralPath p = new GeneralPath();
            p.moveTo(pos.x + cell[0].x,pos.y + cell[0].y);
            for (int k=1;k<=5;++k)
                p.lineTo(pos.x + cell[k].x,pos.y + cell[k].y);
            p.closePath();

            g2dBoard.setPaint(byDistance[toCentre(t,c)]);
            g2dBoard.fill(p);
            }
        }

    /**
     * Ring number of a cell: the shortest radial ray gives the steps to the edge, and subtracting
     * that from the last ring index gives the distance from the centre. With dimension 7, size is
     * 4. The centre cell's shortest ray has 3 cells and maps to 4-3-1=0, while an edge cell with
     * an empty ray maps to 3.
     */
    private static int toCentre(Topology t,int cell)
        {
        // Starts above any ray length on these boards, so the first ray replaces it.
        int toEdge = 99;
        for (int[] ray : t.radials()[cell]) toEdge = Math.min(ray.length,toEdge);
        int size = (t.dimensions()[0]+1)/2;
        return size - toEdge - 1;
        }
}
