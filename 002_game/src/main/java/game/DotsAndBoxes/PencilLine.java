/*
 * Makes two graphite line images for each player index from 0 to numPlayers. One runs across the
 * middle of the cell and the other runs down it. They are stored under key(who,true) and
 * key(who,false). Every player gets the same colour, so only the key differs between players.
 */
package game.DotsAndBoxes;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class PencilLine extends BasePieceSkin
    {
    @Override
    public int createGraphics(final Topology t,
                              final int width, final int height,
                              final Map<String,ImageSet> imageSets,
                              final int numPlayers,
                              final EnumSet<DisplayFlag> flags)
        {
        for (int who=0; who<=numPlayers; ++who)
            {
            final String keyH = key(who,true);
            final BufferedImage imgH = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
            final Graphics2D gH = imgH.createGraphics();
            gH.setColor(Colours.GRAPHITE.getColour());
            // The stroke is a tenth of the width, so a 60 px cell draws a 6 px line; the vertical
            // image uses a tenth of the height.
            gH.setStroke(new BasicStroke(width/10f));
            gH.drawLine(0,height/2,width,height/2);
            // An origin of minus half the width and height centres each image on its cell.
            imageSets.put(keyH,new ImageSet(-width/2,-height/2,16,imgH));

            final String keyV = key(who,false);
            final BufferedImage imgV = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
            final Graphics2D gV = imgV.createGraphics();
            gV.setColor(Colours.GRAPHITE.getColour());
            gV.setStroke(new BasicStroke(height/10f));
            gV.drawLine(width/2,0,width/2,height);
            imageSets.put(keyV,new ImageSet(-width/2,-height/2,16,imgV));
            }
        return width;
        }

    /**
     * "-" marks a horizontal line and "|" a vertical one, giving keys such as "PencilLine-#2" and
     * "PencilLine|#2".
     */
    public static String key(final int who, final boolean isHorizontal)
        { return "PencilLine"+(isHorizontal ? "-" : "|")+"#"+who; }
    }
