/*
 * Creates one ring image for each of the five colours, for climber pieces. Each ring is a glowing
 * ellipse outline inset from the edges of a transparent image the size of a cell. Each image is
 * stored under key(who) with an origin that centres it on the cell. The colour order matches
 * AnchorSkin, so the same index gives the same colour in both skins.
 */
package game.CantStop;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class ClimberSkin extends BasePieceSkin
    {
    @Override
    public int createGraphics(final Topology t,
                              final int width, final int height,
                              final Map<String,ImageSet> imageSets,
                              final int numPlayers,
                              final EnumSet<DisplayFlag> flags)
        {
        // Sizes of one pixel or less make no images and return 1.
        if (width<=1 || height<=1)
            return 1;

        // Creates ring symbols for the Climbers
        final Colours[] agents = new Colours[]{Colours.WHITE,
                                               Colours.COBALT_GREEN,
                                               Colours.RED,
                                               Colours.BLUE_VIOLET,
                                               Colours.BANANA};

        // r is both the inset on every side and the glow size, so width 100 gives an ellipse from
        // (10,10) that is 80 wide.
        final int r = width/10;

        for (int who=0; who<agents.length; ++who)
            {
            // ARGB keeps everything outside the ring transparent, so the cell below shows through.
            final BufferedImage img = new BufferedImage(width,
                                                        height,
                                                        BufferedImage.TYPE_INT_ARGB);

            ImageProcessing.drawWithGlowingOutline(img.createGraphics(),
                                                   agents[who].getColour(),
                                                   new Ellipse2D.Double(r,r,width-2*r,height-2*r),1,r,2);
            final ImageSet imgSetA = new ImageSet(-width/2,-height/2,16,img);
            imageSets.put(key(who),imgSetA);
            }

        return width;
        }

    /**
     * Gives keys such as "ClimberSkin#2".
     */
    public static String key(final int who) { return ClimberSkin.class.getSimpleName()+"#"+who; }
    }
