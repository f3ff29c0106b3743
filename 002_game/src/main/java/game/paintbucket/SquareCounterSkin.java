/*
 * Builds one raised, bevelled square counter image per colour entry and stores each under a key
 * derived from the player index. The images are centred on their cell, and the game's drawables
 * look them up with the same key.
 */
package game.paintbucket;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class SquareCounterSkin extends BasePieceSkin
	{
	//	------------------------------------------------------------------------------
	//	Members
		private final Color[] COLOURS;
	
	//	------------------------------------------------------------------------------
	//	Constructors
		public SquareCounterSkin(final Color[] COLOURS) 
			{
			this.COLOURS = COLOURS;
			}
		
	//	------------------------------------------------------------------------------
	//	Accessors
		@Override
		public int createGraphics
			(
			final Topology t, 
			final int width, 
			final int height,
			final Map<String, ImageSet> imageSets, 
			final int numPlayers,
			final EnumSet<DisplayFlag> flags
			) 
			{
			// Starting at 1 skips entry 0, which the game leaves null.
			for (int who = 1; who < COLOURS.length; ++who)
				{
				BufferedImage imgSquare = squareImage(width, COLOURS[who]);
				// The negative half-size offsets centre the square on the cell position.
				ImageSet imgSetA = new ImageSet
					(
					-imgSquare.getWidth() / 2, -imgSquare.getHeight() / 2, 16, imgSquare
					); 
				imageSets.put(key(who), imgSetA);
				}
			// The board width is also used as the side of each square.
			return width;
			}
		
		/**
		 * Produces keys such as "SquareCounterSkin#2"; the drawables must use this same method to
		 * find the images.
		 */
		public static String key(final int who) { return  SquareCounterSkin.class.getSimpleName() + "#" + who; }
					
	//	------------------------------------------------------------------------------
	//	Utilities
		private static BufferedImage squareImage
			(
			final int width,
			final Color baseColour
			) 
			{
			final int sz_master = width;
			final BufferedImage img_master = new BufferedImage(sz_master,  sz_master, BufferedImage.TYPE_INT_ARGB);
		    final Graphics2D g2d_master = img_master.createGraphics();
		    
		    g2d_master.setPaint(baseColour);
			// Draws a raised 3D rectangle filling the whole image in the player's colour.
			g2d_master.fill3DRect(0, 0, width, width, true);
		    return img_master;
			}
	}
