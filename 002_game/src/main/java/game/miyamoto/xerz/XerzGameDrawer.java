/*
 * Draws a move preview for Xerz actions. The path from the moving pawn through each hop cell to
 * the destination is drawn as one curved, glowing line, and a small blue disc marks the
 * destination. Every position goes through posAfterFlip, so the overlay follows a flipped board.
 * Actions of any other kind draw nothing.
 */
package game.miyamoto.xerz;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class XerzGameDrawer extends AbstractGameDrawer
{

    public XerzGameDrawer(Game game, int cellSize, int creaturePctSize, EnumSet<DisplayFlag> flags)
    {
        super(game, cellSize, creaturePctSize, flags);               
    }        
 
    @Override
    protected void renderOneAction(ViewerType viewerType, int viewer,
            Graphics2D g2d, Domain dom, ActionInstance ai, boolean isFlip)
    {
        final int from = ai.fromCell(dom);
        final int to = ai.toCell(dom);

        // Only idx 1001 is handled, and those actions are cast to XerzMove to read their hop
        // cells; other kinds fall out of the switch.
        switch (ai.idx())
        {
            case 1001:
                final XerzMove jump = (XerzMove) ai;         
                final int [] tos = jump.via;
                // The points run from the start cell, through each via cell in order, to the
                // destination; an empty via gives a two-point path.
                final List<Point> pts = new ArrayList<>();
                final XYZ fpt = posAfterFlip(from,isFlip);
                pts.add(new Point(fpt.x, fpt.y));
                for (int i = 0; i < tos.length; ++i)
                {
                    final XYZ tpt = posAfterFlip(tos[i],isFlip);
                    pts.add(new Point(tpt.x, tpt.y));
                }
                final XYZ tpt = posAfterFlip(to,isFlip);
                pts.add(new Point(tpt.x, tpt.y));
                
                // The corner radius is half a cell. With cellSize 60 this is 30, the glow width is
                // 60 / 12 = 5 and the last argument is min(2, 60 / 50) = 1.
                final int r = cellSize/2;                
                final Shape p = Shapes.pointsToCurvedPathSquare(pts,r);
                ImageProcessing.drawWithGlowingOutline(g2d, 
                                                       Colours.BLUE.getColour(),     
                                                       p, 
                                                       3, 
                                                       cellSize/12, 
                                                       Math.min(2, cellSize/50));
                
                final XYZ posn = posAfterFlip(to,isFlip);
      
                // The marker is a third of a cell, 20 pixels at cellSize 60, centred on the
                // destination and outlined in black.
                final int sz = cellSize/3;
                g2d.setColor(Color.BLUE);
                g2d.fillOval(posn.x - sz/2, 
                             posn.y - sz/2, 
                             sz, sz);
                g2d.setColor(Color.BLACK);
                g2d.drawOval(posn.x - sz/2, 
                             posn.y - sz/2, 
                             sz, sz);
                break;
        }
    }
}
