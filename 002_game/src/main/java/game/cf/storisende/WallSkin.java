/*
 * Draws a single raised wall tile. A silver hexagon top, a little smaller than a terrain hexagon,
 * sits above two darker side faces along its lower edges. All three shapes are outlined in white.
 * The image is stored under key(3), and the method returns the smaller of the two requested
 * dimensions.
 */
package game.cf.storisende;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class WallSkin extends BasePieceSkin
{

	public int createGraphics(final Topology t,final int width,final int height, final Map<String,ImageSet> imageSets,final int numPlayers,final EnumSet<DisplayFlag> flags)
	{
		final int spacing = Math.min(width,height);
		// The index matches the wall entry in TerrainSkin's image list, but the class-name prefix
		// in key keeps the two map entries apart.
		final int who = 3;
		{
			final double cX = spacing/2;
			// Shrinking the radius by 0.95 leaves room below the top for side faces 0.05 spacing
			// deep; for spacing 60, cY is about 32.91 and y2 about 35.91, so the faces are 3 px
			// tall.
			final double cY = 0.95 * spacing/Math.sqrt(3.);
			final double y1 = cY;
			final double y2 = cY + 0.05 * spacing;
			final Point2D vN = new Point2D.Double(0,-cY);
			final Point2D vNE = new Point2D.Double(cX,-cY/2);
			final Point2D vSE = new Point2D.Double(cX,cY/2);
			final Point2D vS = new Point2D.Double(0,cY);
			final Point2D vSW = new Point2D.Double(-cX,cY/2);
			final Point2D vNW = new Point2D.Double(-cX,-cY/2);
	        final GeneralPath p = new GeneralPath();
	        p.moveTo(cX+vNW.getX(),y1+vNW.getY());
	        p.lineTo(cX+vN.getX(),y1+vN.getY());
	        p.lineTo(cX+vNE.getX(),y1+vNE.getY());
	        p.lineTo(cX+vSE.getX(),y1+vSE.getY());
	        p.lineTo(cX+vS.getX(),y1+vS.getY());
	        p.lineTo(cX+vSW.getX(),y1+vSW.getY());
	        p.closePath();
	        
	        final GeneralPath p2 = new GeneralPath();
	        // Lower-left face: the S to SW edge of the top, dropped by y2 minus y1 and joined back
	        // to form a quadrilateral.
	        p2.moveTo(cX+vS.getX(),y1+vS.getY());
	        p2.lineTo(cX+vS.getX(),y2+vS.getY());
	        p2.lineTo(cX+vSW.getX(),y2+vSW.getY());
	        p2.lineTo(cX+vSW.getX(),y1+vSW.getY());
	        p2.closePath();

	        // Lower-right face: the same construction along the S to SE edge.
	        final GeneralPath p3 = new GeneralPath();
	        p3.moveTo(cX+vS.getX(),y1+vS.getY());
	        p3.lineTo(cX+vS.getX(),y2+vS.getY());
	        p3.lineTo(cX+vSE.getX(),y2+vSE.getY());
	        p3.lineTo(cX+vSE.getX(),y1+vSE.getY());
	        p3.closePath();

			// For spacing 60 the height is 69, which fits the face bottoms at about 68.8 (y2 +
			// cY).
			final BufferedImage img = new BufferedImage(spacing,(int)(2*spacing/Math.sqrt(3.)),BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g2d = img.createGraphics();
	        g2d.setColor(Colours.GRAPHITE.getColour());
	        // The side faces are filled before the top so that the top's fill covers their
	        // overlap; the white outlines are drawn last, over everything.
	        g2d.fill(p3);
	        g2d.setColor(Colours.BLACK.getColour());
	        g2d.fill(p2);
	        g2d.setColor(Colours.SILVER.getColour());
	        g2d.fill(p);
			g2d.setColor(Colours.WHITE.getColour());
	        g2d.draw(p);
			g2d.draw(p2);
			g2d.draw(p3);
            final ImageSet imgSetC = new ImageSet(-img.getWidth()/2,-img.getHeight()/2,16,img);
            imageSets.put(key(who),imgSetC);
		}
		return spacing;
	}
	
	/**
	 * For example key(3) gives "WallSkin#3", the one entry createGraphics stores.
	 */
	public static String key(final int who)
	{
		return WallSkin.class.getSimpleName()+"#"+who;
	}
}
