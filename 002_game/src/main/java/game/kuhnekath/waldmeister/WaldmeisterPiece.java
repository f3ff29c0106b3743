/*
 * Provides the skin for the game's pieces. For each of three colours and three heights it draws a
 * stacked-cylinder tower whose tier count grows with height. Each image is stored once under a key
 * built from the colour and height indices, which the game uses to look pieces up.
 */
package game.kuhnekath.waldmeister;

import aiai.core.graphics.Colours;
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

public class WaldmeisterPiece extends BasePieceSkin
{
    /**
     * Indexed by colour 0..2; the side fill is a darker version of the matching top shade.
     */
    private static final Color[] TOWER_FILL =
    {
        Colours.YELLOW.getColour().darker(),
        Colours.GREEN_YELLOW.getColour().darker(),
        Colours.GREEN.getColour().darker()
    };
    private static final Color[] TOWER_SHADE =
    {
        Colours.YELLOW.getColour(),
        Colours.GREEN_YELLOW.getColour(),
        Colours.GREEN.getColour()
    };


    @Override
    public int createGraphics(Topology t,
        int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
        EnumSet<DisplayFlag> flags)
    {
        // Too small to draw, so no images are made.
        if (width <= 4 || height <= 4)
            return 1;

        // One image per colour (0..2) and height (0..2).
        for (int col = 0; col <= 2; ++col)
        {
            for (int h = 0; h <= 2; ++h)
            {

                String key = key(col, h);
                if (!imageSets.containsKey(key))
                {
                    // Height index h becomes h+1 tiers, so towers have 1 to 3 tiers; the image
                    // side is 90% of the cell width less 4.
                    BufferedImage img = makePiece((width * 9)/10 - 4, col, h + 1);
                    // The anchor centres the image horizontally and raises it by three quarters of
                    // its height so the tower rises above the cell.
                    imageSets.put(key, new ImageSet(
                        -img.getWidth()/2, -3*img.getHeight()/4, 16, img));
                }
            }
        }

        return width;
    }


    /**
     * Built from colour and height indices, e.g. key(2, 0) is "WaldmeisterPiece#2/0"; it must
     * match what createGraphics stored.
     */
    public static String key(int col, int height)
    {
        return WaldmeisterPiece.class.getSimpleName() + "#" + col + "/" + height;
    }


    /**
     * The who parameter is used as the colour index into the fill tables.
     */
    private static BufferedImage makePiece(int size, int who, int theight)
    {
        BufferedImage img_master = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d_master = (Graphics2D) img_master.getGraphics();
        g2d_master.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d_master.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        // Each tier is a quarter of the image tall; with size 40, dh is 10.
        int dh = size/4;
        Color fill = TOWER_FILL[who];
        Color edge = Color.BLACK;
        Color top = TOWER_SHADE[who];

        if (theight > 0)
        {
            // Tiers build upward from the bottom edge with a 2-pixel margin. For size 40, tier 0
            // has its oval at y=28 and its rectangle at y=23, so the rectangle covers the upper
            // half of the base oval.
            for (int i = 0; i < theight; ++i)
            {
                // Base.
                g2d_master.setColor(fill);
                g2d_master.fillOval(0,
                    size - i*dh - dh - 2,
                    size, dh);
                g2d_master.setColor(edge);
                g2d_master.drawOval(0,
                    size - i*dh - dh - 2,
                    size, dh);

                // Level.
                g2d_master.setColor(fill);
                g2d_master.fillRect(0,
                    size - i*dh - dh - dh/2 - 2,
                    size, dh);
            }

            // Top.
            g2d_master.setColor(top);
            // The lighter top oval sits one tier above the last one, e.g. for size 40 with 2 tiers
            // it sits at y=8.
            g2d_master.fillOval(0,
                size - theight*dh - dh - 2,
                size, dh);
            g2d_master.setColor(edge);
            g2d_master.drawOval(0,
                size - theight*dh - dh - 2,
                size, dh);
        }

        return img_master;
    }
}
