/*
 * Builds two translucent markers for each of two players: a target made of three concentric discs
 * in the player colour, white, then the player colour, and a diamond for landing zones. Each
 * marker is stored under a key combining player and marker type. The images are centred on their
 * cell.
 */
package game.panades.cornerbase;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class CornerbaseDecorators extends BasePieceSkin
	{
	//	--------------------------------------------------------------------------
	//	Members
		private static final Colours[] BGS 		    = { null, Colours.RED, Colours.BLACK };
		public static final String TARGET = "target", LANDING = "landing";
		
	//	--------------------------------------------------------------------------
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
			// Each ring shrinks by this factor to the next power.
			final double sf = 0.9; 
			final int transparency = 100;
			for (int who = 1; who < BGS.length; ++who)
				{
				// Cell Target
				BufferedImage img1 = new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = img1.createGraphics();
				int d;
				g2d.setColor(BGS[who].getColour(transparency));
				// The inset d is the width left over after scaling. At width 100 the three discs
				// have insets 10, 19 and 28, with diameters 80, 62 and 44.
				d = width - (int) (width * sf);
				g2d.fillOval(d, d, width - 2 * d, width - 2 * d);
				g2d.setColor(Colours.WHITE.getColour(transparency));
				d = width - (int) (width * (sf * sf));
				g2d.fillOval(d, d, width - 2 * d, width - 2 * d);
				g2d.setColor(BGS[who].getColour(transparency));
				d = width - (int) (width * (sf * sf * sf));
				g2d.fillOval(d, d, width - 2 * d, width - 2 * d);
				g2d.dispose();
				final ImageSet imgSetA = new ImageSet(-img1.getWidth()/2, -img1.getHeight()/2, 16, img1);
				imageSets.put(key(who, TARGET), imgSetA);
				
				// Landing Zone
				BufferedImage img2 = new BufferedImage(width, width, BufferedImage.TYPE_INT_ARGB);
				g2d = img2.createGraphics();
				g2d.setColor(BGS[who].getColour(transparency));
				GeneralPath path = new GeneralPath();
				// The diamond reuses the innermost disc's inset, so at width 100 its corners sit
				// 28 pixels inside each edge.
				path.moveTo(d, width/2);
				path.lineTo(width/2, d);
				path.lineTo(width-d, width/2);
				path.lineTo(width/2, width-d);
				path.closePath();
				g2d.fill(path);
				g2d.dispose();
				
				final ImageSet imgSetB = new ImageSet(-img2.getWidth()/2, -img2.getHeight()/2, 16, img2);
				imageSets.put(key(who, LANDING), imgSetB);

				}
			return width;
			}
		
		/**
		 * Produces keys such as "CornerbaseDecorators#1/target", and the same format is used for
		 * "landing".
		 */
		public static String key(final int who, final String type) { return CornerbaseDecorators.class.getSimpleName() + "#" + who + "/" + type; }
	}
