/*
 * Builds the images that AbstraktoGame draws for each player's tiles and for its stock display,
 * storing them in the supplied imageSets map under string keys. For each player index from 1
 * upward, createGraphics makes a plain coloured square, a small borderless "x" variant, and three
 * type images for SOLID, LINE and CROSS. LINE adds a black vertical bar and CROSS adds both a
 * vertical and a horizontal bar. The static key methods build the lookup strings, so the game must
 * use the same methods to find these images.
 */
package game.nestor.abstrakto;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Skin for the play pieces in Abstrakto.
 */
public class AbstraktoCounterSkin extends BasePieceSkin
{
    /**
     * Indexed by player number; entry 0 is never read.
     */
    private final Color COLOURS[];
    
    public AbstraktoCounterSkin(Color COLOURS[])
    {
        this.COLOURS = COLOURS;
    }
    
	@Override
	public int createGraphics(final Topology t,final int width,final int height,Map<String,ImageSet> imageSets,final int numPlayers,
							  EnumSet<DisplayFlag> flags)
	{
		// Starts at 1 so index 0, which AbstraktoGame.skins leaves null, is skipped.
		for(int who=1;who<COLOURS.length;++who)
	    {
	        Graphics2D g2d = null;
	        BufferedImage imgSquare = squareImage(width*2,COLOURS[who],true);
	        imageSets.put(key(who),new ImageSet(-width/2,-height/2,16,imgSquare));	  
	        BufferedImage imgSquare1 = squareImage(width,COLOURS[who],false);
	        // The "x" image is cell-sized, has no border and is passed through shrimpify; the game
	        // lays it over each cell of an owned island once play ends.
	        imageSets.put(key(who)+"x",new ImageSet(-width/2,-height/2,16,ImageProcessing.shrimpify(imgSquare1,100)));	  
	        BufferedImage imgSolid = squareImage(width*2,COLOURS[who],true);
	        imageSets.put(key(who,AbstraktoGame.SOLID),new ImageSet(-width/2,-height/2,16,imgSolid));	        
	        BufferedImage imgLine = squareImage(width*2,COLOURS[who],true);
	        g2d = imgLine.createGraphics();
	        g2d.setColor(Color.BLACK);
	        // A rectangle 2 pixels wide spans columns width-1 to width+1, giving a black vertical
	        // bar through the middle of the 2*width image.
	        g2d.drawRect(width-1, 0, 2, 2*width);
	        imageSets.put(key(who,AbstraktoGame.LINE),new ImageSet(-width/2,-height/2,16,imgLine));	        
	        BufferedImage imgX = squareImage(width*2,COLOURS[who],true);
	        g2d = imgX.createGraphics();
	        g2d.setColor(Color.BLACK);
	        g2d.drawRect(width-1, 0, 2, 2*width);
	        // The same bar turned horizontal, so the two together form a cross.
	        g2d.drawRect(0, width-1, 2*width,2);
	        imageSets.put(key(who,AbstraktoGame.CROSS),new ImageSet(-width/2,-height/2,16,imgX));	  
	    }
		return width;
	}   

	/**
	 * Example: key(1) gives "AbstraktoCounterSkin#1".
	 */
	public static String key(final int who)
	{
		return AbstraktoCounterSkin.class.getSimpleName()+"#"+who;
	}
	
	/**
	 * Example: key(2, CROSS) gives "AbstraktoCounterSkin#2/2".
	 */
	public static String key(final int who,final int type)
	{
		return AbstraktoCounterSkin.class.getSimpleName()+"#"+who+"/"+type;
	}
	
	/**
	 * Fills an ARGB square of side width with baseColour and, when hasBorder is set, outlines it
	 * in white.
	 */
	private static BufferedImage squareImage(final int width,final Color baseColour,final boolean hasBorder)
	{
		final int sz_master = width;
		final BufferedImage img_master = new BufferedImage(sz_master,sz_master,BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d_master = img_master.createGraphics();
        g2d_master.setPaint(baseColour);
        g2d_master.fillRect(0,0,width,width);
        if (hasBorder)
        {
            g2d_master.setPaint(Color.WHITE);
            g2d_master.drawRect(0,0,width,width);
        }
        return img_master;
	}
}
