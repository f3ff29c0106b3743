/*
 * Renders die-face images for every player index and pip count, and registers them in the shared
 * image-set map under keys built by key. The game's drawables use those same keys to look a face
 * up by pips and owner. For each player index from 0 to numPlayers, a rounded-square template is
 * painted once in that index's colour. The template is then copied once per face, so spots are
 * drawn on the copy and the template itself stays blank. Each face is stored twice: at full size,
 * and under the same key with an "x" suffix after ImageProcessing.shrimpify.
 */
package game.st.dicey;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

///////////////////////////////////////////////////////////////////////////////////////////////

public class DiceSkin extends BasePieceSkin
{
    /**
     * Spot centres as fractions of the face width and height, indexed by pip count. Row n holds n
     * positions, so row 0 is a blank face and row 6 is two rows of three.
     */
    static private final double[][] COORDS_X =
            new double[][]{ {}, {0.5}, {0.3, 0.7}, {0.3,0.5,0.7}, {0.3,0.7,0.3,0.7}, {0.3,0.7,0.5,0.3,0.7}, {0.3,0.5,0.7,0.3,0.5,0.7} };
    static private final double[][] COORDS_Y =
            new double[][]{ {}, {0.5}, {0.3, 0.7}, {0.3,0.5,0.7}, {0.3,0.3,0.7,0.7}, {0.3,0.3,0.5,0.7,0.7}, {0.3,0.3,0.3,0.7,0.7,0.7} };

    /**
     * Indexed by player number; slot 0 has no colour, and the table covers indices up to 2.
     */
    private static final Color[] COLOURS = new Color[]{null,
            Colours.BLUE.getColour(),
            Colours.ORANGE.getColour()
    };

    @Override
    public int createGraphics(Topology t, int ww, int hh, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
        {
        for (int who=0; who<=numPlayers; ++who)
            {
            // Make the template
            int width = ww*9/10;
            int height = hh*9/10;
            BufferedImage bi = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2dMaster = bi.createGraphics();
            g2dMaster.setColor(COLOURS[who]);
            // The face is inset by one twentieth of its width on every side. With ww and hh of
            // 100, the face is 90 square, off is 4, and the rounded square spans 4 to 86.
            int off = width/20;
            RoundRectangle2D rr = new RoundRectangle2D.Double(off,off,width-2*off,height-2*off,30,30);
            g2dMaster.fill(rr);
            g2dMaster.setColor(Color.WHITE);
            g2dMaster.draw(rr);

            // One face per row of the spot tables, so seven faces per player index, for pip counts
            // 0 to 6.
            for (int ct=0;ct<COORDS_Y.length;++ct)
                {
                // Make the dice
                BufferedImage img = ImageProcessing.deepCopy(bi);
                Graphics2D g2d = (Graphics2D)img.getGraphics();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);

                g2d.setColor(Color.WHITE);
                for (int spot=0;spot<COORDS_X[ct].length;++spot)
                    {
                    int w = width/5;
                    int h = height/5;
                    // Each spot is a fifth of the face in each direction, centred on its
                    // fractional point. On a 90-pixel face, the single spot of row 1 is 18 wide
                    // and starts at 45-9=36.
                    Ellipse2D circle = new Ellipse2D.Double(width*COORDS_X[ct][spot] -w/2,height*COORDS_Y[ct][spot]-h/2,w,h);
                    g2d.fill(circle);
                    }

                ImageSet imgSetA = new ImageSet(-width/2,-height/2,16,img);
                imageSets.put(key(ct, who),imgSetA);
                ImageSet imgSetB = new ImageSet(-width/2,-height/2,16,ImageProcessing.shrimpify(img,100));
                imageSets.put(key(ct, who)+"x",imgSetB);
                }

            }
        return ww;
        }

    /**
     * Produces keys such as DiceSkin#1@3 for player 1 showing three pips.
     */
    public static String key(int ct, int who)
        {
        return DiceSkin.class.getSimpleName()+"#"+who+"@"+ct;
        }
}
