/*
 * Builds one hexagonal tile image for each terrain index from 1 to 3. Each tile is a bitmap
 * resource scaled to the hexagon's bounding box, clipped to a pointy-top hexagon and outlined in
 * black. The tiles are stored in the shared imageSets map under key(who). The returned spacing is
 * the smaller of the two requested dimensions.
 */
package game.cf.storisende;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class TerrainSkin extends BasePieceSkin
{
	/**
	 * Index 0 is never read because the loop starts at 1; the array index becomes the who in the
	 * image key.
	 */
	static final String[] IMAGES = {null, "tile2.jpg", "territory.jpg", "wall.jpg"};
	
	public int createGraphics(final Topology t,final int width,final int height, final Map<String,ImageSet> imageSets,final int numPlayers,final EnumSet<DisplayFlag> flags)
	{
		final int spacing = Math.min(width,height);
		for (int who=1; who<IMAGES.length; who++)
		{
			// cX uses integer division and cY is the hexagon's circumradius; for spacing 60, cX is
			// 30 and cY is about 34.64, giving a 60 by 68 image, since (int)cY*2 casts before
			// doubling.
			final double cX = spacing/2;
			final double cY = spacing/Math.sqrt(3.);
			final Point2D vN = new Point2D.Double(0,-cY);
			final Point2D vNE = new Point2D.Double(cX,-cY/2);
			final Point2D vSE = new Point2D.Double(cX,cY/2);
			final Point2D vS = new Point2D.Double(0,cY);
			final Point2D vSW = new Point2D.Double(-cX,cY/2);
			final Point2D vNW = new Point2D.Double(-cX,-cY/2);
	        final GeneralPath p = new GeneralPath();
	        // Each vertex is offset by (cX, cY), which puts the top vertex at y = 0 and centres
	        // the hexagon in the image.
	        p.moveTo(cX+vNW.getX(),cY+vNW.getY());
	        p.lineTo(cX+vN.getX(),cY+vN.getY());
	        p.lineTo(cX+vNE.getX(),cY+vNE.getY());
	        p.lineTo(cX+vSE.getX(),cY+vSE.getY());
	        p.lineTo(cX+vS.getX(),cY+vS.getY());
	        p.lineTo(cX+vSW.getX(),cY+vSW.getY());
	        p.closePath();
	        
	        try 
	        {
	        	// If reading a resource throws an IOException, the trace is printed and that index
	        	// gets no entry, while the loop goes on to the next one.
	        	final URL url = ResourceUtilities.locateResource(this.getClass(),IMAGES[who]);
	        	final BufferedImage imgBitmap = ImageIO.read(url);
	    		final BufferedImage scaled = ImageProcessing.scaledImage(imgBitmap, (int)cX*2, (int)cY*2, ImageProcessing.Fit.TRUNCATE);
	            final BufferedImage img = new BufferedImage((int)cX*2,(int)cY*2,BufferedImage.TYPE_INT_ARGB);
	            final Graphics2D g2d = img.createGraphics();
	        	g2d.setClip(p);
	            g2d.drawImage(scaled,0,0,null);
	            g2d.setColor(Color.BLACK);
	            g2d.draw(p);
	            final ImageSet imgSetC = new ImageSet(-img.getWidth()/2,-img.getHeight()/2,16,img);
	            imageSets.put(key(who),imgSetC);
	        }
	        catch(IOException e) 
	        {
				e.printStackTrace();
			}
		}
		return spacing;
	}
	
	/**
	 * For example key(2) gives "TerrainSkin#2", the name under which that tile is looked up in
	 * imageSets.
	 */
	public static String key(final int who)
	{
		return TerrainSkin.class.getSimpleName()+"#"+who;
	}
}
