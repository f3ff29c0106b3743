/*
 * Draws each player's stone as a raised square in that player's colour and stores it under a
 * per-player key, which PartisansGame.drawables uses.
 */
package game.LBM.partisans;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class SquareSkin extends BasePieceSkin
{
    /**
     * Indexed by player number; index 0 is skipped when images are built.
     */
    private final Color[] COLOURS;

    public SquareSkin(Color[] COLOURS)
    {
        this.COLOURS = COLOURS;
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
    {
        for(int who=1;who<COLOURS.length;who++)
        {
            final BufferedImage imgSquare = squareImage(width, COLOURS[who]);
            // The negative half-size offsets centre the square on its cell.
            final ImageSet imgSetA = new ImageSet(-imgSquare.getWidth()/2,-imgSquare.getHeight()/2,16,imgSquare);
            imageSets.put(key(who), imgSetA);
        }
        return width;
    }

    public static String key(int who)
    {
        // For player 2 this gives "SquareSkin#2", which must match the key createGraphics stored.
        return SquareSkin.class.getSimpleName()+"#"+who;
    }

    private static BufferedImage squareImage(int width, Color baseColour)
    {
        final int sz_master = width;
        BufferedImage img_master = new BufferedImage(sz_master, sz_master, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d_master = img_master.createGraphics();
        g2d_master.setPaint(baseColour);
        // The raised 3D rectangle fills the whole width by width image.
        g2d_master.fill3DRect(0,0,width,width,true);
        return img_master;
    }

}
