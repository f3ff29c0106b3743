/*
 * Draws the stack images for both players: one square image per owner and height 1-3, stored in
 * the shared image map under key(owner, height) so BoomZoom.drawables can find them. Each stack
 * level is a filled and outlined band, stacked upward from the bottom of the image.
 */
package game.ty_bomba;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public final class BoomZoomPiece extends BasePieceSkin
{
    /**
     * Outline and fill colours indexed by owner minus one: player 1 is white with black edges,
     * player 2 black with light grey edges.
     */
    static final Color[] TOWER_EDGE =
        {
            Color.BLACK, Color.LIGHT_GRAY,
        };

    static final Color[] TOWER_BG =
    {
               Color.WHITE, Color.BLACK,
    };

    public static final boolean WALL = true;
    public static final boolean CAP = true;

    public static final boolean NO_WALL = false;
    public static final boolean NO_CAP = false;

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        int size = Math.min(width, height);

        for (int who = 1; who <= 2; ++who)
        {
            for (int ht = 1; ht <= 3; ++ht)
            {
                BufferedImage img_master = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d_master = (Graphics2D)img_master.getGraphics();
                g2d_master.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d_master.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

                // Each level is a quarter of the square tall and inset by half the margin on each
                // side. Example: size 80 gives dh 20 and margin 4, so level 0 spans x 2 to 78 and
                // y 58 to 78, the 2 pixels lifting it off the bottom edge.
                int dh = size / 4;
                int margin = size / 20;
                //Draw the stack!
                if (ht>0)
                {
                    for (int i=0; i<ht; ++i)
                    {
                        g2d_master.setColor(TOWER_BG[who-1]);
                        g2d_master.fillRect(margin/2, size - (i * dh) - dh - 2, size-margin, dh);
                        g2d_master.setColor(TOWER_EDGE[who-1]);
                        g2d_master.drawRect(margin/2, size - (i * dh) - dh - 2, size-margin, dh);
                    }
                }
                // Negative offsets of half the size centre the image on its cell.
                ImageSet imgSetA = new ImageSet(-size/2 , -size/2, 16, img_master);
                imageSets.put(key(who, ht), imgSetA);
            }
        }
        return size;
    }

    //=======================================================================================
    public static String key(int owner, int stackHt)
    {
        // Example: owner 2 at height 3 gives a key ending in /2/3.
        return BoomZoomPiece.class.getSimpleName() + "/" + owner + "/" + stackHt;
    }
}
