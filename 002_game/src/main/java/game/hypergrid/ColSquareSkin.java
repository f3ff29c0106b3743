/*
 * Paints, for each piece colour, a translucent square that covers the whole cell. The images are
 * stored under keys built from the colour index.
 */
package game.hypergrid;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class ColSquareSkin extends BasePieceSkin
{
    @Override
    public int createGraphics(final Topology top, final int width, final int height, final Map<String,ImageSet> imageSets, 
    		final int numPlayers, final EnumSet<DisplayFlag> flags)
    {
        // The smaller side is returned as the spacing. For a 100 by 80 cell that is 80.
        final int spacing = Math.min(width, height);
        
        for (int colour = 0; colour < Hypergrid.PIECE_COLS.length; ++colour)
        {
        	final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        	final Graphics2D g2d = img.createGraphics();
        	final Color col = Hypergrid.PIECE_COLS[colour];
        	
        	// Alpha 50 out of 255 gives a faint tint of the piece colour.
        	g2d.setColor(new Color(col.getRed(),col.getGreen(),col.getBlue(),50));
        	g2d.fillRect(0, 0, width, height);
    		
    		// The negative half-size offsets centre the square on the cell.
    		final ImageSet imgSetA = new ImageSet(-width/2,-height/2, 15, img);
    		imageSets.put(key(colour), imgSetA);
        }
        return spacing;
    }
    
    public static String key(final int colour)
    {
        return ColSquareSkin.class.getSimpleName() + "#" + colour;
    }
}
