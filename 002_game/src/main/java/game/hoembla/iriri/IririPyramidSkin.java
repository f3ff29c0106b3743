/*
 * Draws the pyramid piece images for both players and stores them in the shared image map under
 * keys built by key(). createGraphics walks the three scale factors and, for each player, has
 * drawPyramid paint four variants: normal or 1.5 times enlarged, each with or without a glow. Each
 * image is a bevelled square with a light top triangle and a dark bottom triangle. Lookups
 * elsewhere must build the same key, so the size index passed to key() must match the one used
 * here.
 */
package game.hoembla.iriri;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class IririPyramidSkin extends BasePieceSkin
{	
	/** Glowing colour */
	static final boolean GLOW = true;

	/** Not glowing */
	static final boolean NOGLOW = false;
	
	/** Enlarged (1.5x) size */
	static final boolean XXL = true;

	/** "Normal" size */
	static final boolean M = false;

	/** Fill colours for players */
	private static final Color[] COLOURS =
	{
		null,
		Colours.BLUE.getColour(),
		Colours.YELLOW.getColour()
	};
	
	/** Multipliers for successively shallower square pyramids. */
	private static final double[] SCALES = {0.6,0.8,0.98};
	
	//-----------------------------------------------------------------

	@Override
	public int createGraphics(final Topology t, final int w, final int h, final Map<String,ImageSet> imageSets,
							   final int numPlayers, final EnumSet<DisplayFlag> flags)
	{
		for(int size = 0; size < SCALES.length; size++) 
		{
			// For w = 100, size 0 gives a 60-pixel image and size 2 gives a 98-pixel image.
			final int width = (int)(w * SCALES[size]);
			final int height = (int)(h * SCALES[size]);
			
			for(int who = 1; who <= 2; who++) 
			{
				drawPyramid(imageSets,who,width,height,NOGLOW,key(who,size+1,NOGLOW,M));
				drawPyramid(imageSets,who,width,height,GLOW,  key(who,size+1,GLOW,M));
				
				// The enlarged variant of the 60-pixel image is (int)(60 * 1.5) = 90 pixels.
				drawPyramid(imageSets,who,(int)(width*1.5),(int)(height*1.5),NOGLOW,key(who,size+1,NOGLOW,XXL));
				drawPyramid(imageSets,who,(int)(width*1.5),(int)(height*1.5),GLOW,  key(who,size+1,GLOW,XXL));
			}
		}

		// The unscaled width is returned as the spacing, whatever the scales.
		return w;
	}
	
	//-----------------------------------------------------------------
		
	/**
	 * @param imageSets
	 * @param who
	 * @param w 
	 * @param h
	 * @param isGlowing
	 * @param key
	 */
	private static void drawPyramid(final Map<String,ImageSet> imageSets, final int who, final int w, final int h, 
									final boolean isGlowing, final String key)
	{
		// Both triangles start at the corners of the square filled at (1,1) and meet at its
		// centre, so together they leave the left and right sides in the main colour.
		int triTopX[] = { 1, w+1,  1+w/2};
		int triTopY[] = { 1, 1,    h/2+1};

		int triBotX[] = { 1, w+1,  1+w/2};
		int triBotY[] = { 1+h, 1+h, h/2+1};
		
		// The 4 spare pixels make room for the one-pixel offset and for the black shadow drawn at
		// (2,2).
		final BufferedImage img = new BufferedImage(w+4,h+4,BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d = img.createGraphics();
		
		final Color highlight = COLOURS[who];
		final Color main = highlight.darker();
		final Color lowlight = main.darker();

		// The white, black and main squares are offset by 0, 2 and 1 pixels, so a white edge shows
		// top-left and a black edge shows bottom-right.
		g2d.setColor(Color.white);
		g2d.fillRect(0,0,w,h);
		
		g2d.setColor(Color.black);
		g2d.fillRect(2, 2, w, h);
		
		g2d.setColor(main);
		g2d.fillRect(1, 1, w, h);
		
		g2d.setColor(highlight);
		g2d.fillPolygon(triTopX, triTopY, 3);

		g2d.setColor(lowlight);
		g2d.fillPolygon(triBotX, triBotY, 3);
		
		if(isGlowing)
			ImageProcessing.drawWithGlowingOutline(g2d,Color.WHITE,new Rectangle2D.Double(2,2,w-4,w-4),1,5,1);

		// The negative offsets centre the image on the piece position.
		final ImageSet man = new ImageSet(-w/2,-h/2,16,img);
		imageSets.put(key,man);
	}


	/**
	 * @param who
	 * @param height
	 * @param isGlowing
	 * @param isXXL
	 * @return Key for this shading scheme.
	 */
	public static String key(final int who, final int height, final boolean isGlowing, final boolean isXXL)
	{
		// For example, key(2,3,true,true) gives "IririPyramidSkin#2/3/xxl/glow".
		return IririPyramidSkin.class.getSimpleName() + "#" + who + "/" + height + (isXXL? "/xxl" : "") + (isGlowing ? "/glow" : "");
	}
}
