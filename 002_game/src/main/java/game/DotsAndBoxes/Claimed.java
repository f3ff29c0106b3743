/*
 * Draws a zigzag scribble for each player index from 0 to numPlayers, used to fill boxes that have
 * been claimed. The scribble is built from points in unit coordinates, scaled to 80% of the cell.
 * Each image is stored under "Claimed#who", centred on the cell.
 */
package game.DotsAndBoxes;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class Claimed extends BasePieceSkin
    {
    @Override
    public int createGraphics(final Topology t,
                              final int w, final int h,
                              final Map<String,ImageSet> imageSets,
                              final int numPlayers,
                              final EnumSet<DisplayFlag> flags)
        {
        // Eleven matching x,y pairs in unit coordinates; joining each pair to the next traces the
        // zigzag.
        final float[] scribbleX=new float[] { 0,0.2f,0,0.6f,0,0.9f,0.3f,1,0.6f,1,0.9f };
        final float[] scribbleY=new float[] { 0.2f,0,0.4f,0,0.8f,0,1,0.4f,1,0.8f,1 };

        // The scribble covers 80% of the cell, so a 50 px cell gives a 40 px image.
        final int width = (int)(w*0.8);
        final int height = (int)(h*0.8);

        for (int who=0; who<=numPlayers; ++who)
            {
            final String keyH = key(who);
            final BufferedImage imgH = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
            final Graphics2D gH = imgH.createGraphics();
            // The colour index who+2 is the same one DotsAndBoxesGame uses for player names.
            gH.setColor(AgentColour.forIndex(who+2).pieceColour);
            gH.setStroke(new BasicStroke(width/10f));
            for (int i=1; i<scribbleX.length; ++i)
                {
                final int x0 = (int)(scribbleX[i-1]*width);
                final int y0 = (int)(scribbleY[i-1]*height);
                final int x1 = (int)(scribbleX[i]*width);
                final int y1 = (int)(scribbleY[i]*height);
                // Player 1's scribble is drawn as is, and every other index is flipped top to
                // bottom (height-y), so the two players' marks slant opposite ways.
                if (who==1)
                    gH.drawLine(x0,y0,x1,y1);
                else
                    gH.drawLine(x0,height-y0,x1,height-y1);
                }
            imageSets.put(keyH,new ImageSet(-width/2,-height/2,16,imgH));
            }
        // Returns the full cell width w, not the scaled width.
        return w;
        }

    /**
     * Gives keys such as "Claimed#2".
     */
    public static String key(final int who) { return "Claimed#"+who; }
    }
