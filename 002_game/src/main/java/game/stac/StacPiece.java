/*
 * Draws square piece images for the tower-and-man combinations and stores each under key(owner,
 * height, man). For each man value 0 to 2, it renders unowned stacks of height 0 to 2 and owner 1
 * and owner 2 towers of height 3. That makes fifteen images when every man picture loads. An image
 * is built from oval tiers in the owner's colours and, when a man is present, a scaled picture
 * loaded from a resource, drawn above the stack.
 */
package game.stac;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class StacPiece extends BasePieceSkin
{


	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	@Override
	public int createGraphics(Topology t,int width,int height,Map<String,ImageSet> imageSets,int numPlayers, EnumSet<DisplayFlag> flags)
	{
		// correct ratio
		int spacing = Math.min(width,height);
		// every tower/man combination
		for (int who=0;who<=2;++who)
		{
			// The owner value indexes the colour arrays in makePiece: 0 gives grey, 1 white and 2
			// black.
			makePiece(imageSets,spacing,1,3,who);
			makePiece(imageSets,spacing,2,3,who);
			makePiece(imageSets,spacing,0,2,who);
			makePiece(imageSets,spacing,0,1,who);
			makePiece(imageSets,spacing,0,0,who);
		}
		return spacing;
	}

	//////////////////////////////////////////////////////////////////
	private static void makePiece(Map<String,ImageSet> imageSets,int size,int towner,int theight,int who)
	{
		// colours
		final Color[] TOWER_FILL   = new Color[] { Color.GRAY.brighter(), Color.WHITE, Color.BLACK.brighter() };
		final Color[] TOWER_SHADE  = new Color[] { Color.GRAY.darker(), Color.WHITE.darker(), Color.BLACK };
		final Color[] TOWER_BORDER = new Color[] { Color.BLACK, Color.BLACK, Color.WHITE };
		// and make the tower
		BufferedImage img_master = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_master = (Graphics2D)img_master.getGraphics();
		g2d_master.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2d_master.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		// tower
		int dh = size>>3;
		// Each tier is an eighth of the size high (size>>3), so size 64 gives tiers of 8 pixels.
		if (theight>0)
		{
			// body
			for (int i=0;i<theight;++i)
			{
				g2d_master.setColor(TOWER_FILL[towner]);
				// Tier i's ellipse sits at size-(i+1)*dh-2, and a rectangle half a tier higher
				// joins it to the next tier. At size 64 with i=0, the oval is at y 54 and the
				// rectangle at y 50.
				g2d_master.fillOval(0, size-i*dh-dh-2, size, dh);
				g2d_master.setColor(TOWER_BORDER[towner]);
				g2d_master.drawOval(0, size-i*dh-dh-2, size, dh);
				g2d_master.setColor(TOWER_FILL[towner]);
				g2d_master.fillRect(0, size-i*dh-dh-dh/2-2, size, dh);
			}
			// roof
			g2d_master.setColor(TOWER_SHADE[towner]);
			// The roof is a shaded ellipse one tier above the body; height 3 at size 64 puts it at
			// y 30.
			g2d_master.fillOval(0, size-theight*dh-dh-2, size, dh);
			g2d_master.setColor(TOWER_BORDER[towner]);
			g2d_master.drawOval(0, size-theight*dh-dh-2, size, dh);
		}
		// person
		if (who>0)
		{
			// manHeight lifts the man to stand on top of the stack, and manSize leaves room above
			// a full three-tier tower. At size 64 this gives 36, and the man stands 4+8*height
			// pixels up.
			int manHeight = dh/2+dh*theight;
			int manSize = size-dh/2-dh*3;

			URL url = ResourceUtilities.locateResource(StacPiece.class,"man_" + ((who==1)?"w":"b") + ".png");
			BufferedImage imgPiece;
			// If the picture fails to read, the method returns before storing, so that key gets no
			// image.
			try { imgPiece = ImageIO.read(url); }
			catch (IOException e) { e.printStackTrace(); return; }
			double scaleX = manSize/(double)imgPiece.getWidth(null);
			double scaleY = manSize/(double)imgPiece.getHeight(null);
			System.out.println("Width: " + imgPiece.getWidth(null) + ", height: " + imgPiece.getHeight(null));

			// in the case of the Image, -1 means use aspect ratio
			int w = scaleX<scaleY ? manSize : -1;
			int h = scaleX<scaleY ? -1 : manSize;

			Image scaled = imgPiece.getScaledInstance(w,h,Image.SCALE_SMOOTH);
			// The man is centred horizontally, and his bottom edge sits manHeight pixels above the
			// image's base.
			int wBorder = (size-scaled.getWidth(null))/2;
			g2d_master.drawImage(scaled,wBorder,size-scaled.getHeight(null)-manHeight,null);
		}
		// Offsets of minus half the size centre the image on the cell point.
		ImageSet imgSetA = new ImageSet(-size/2, -size/2, 16, img_master);
		imageSets.put(key(towner,theight,who),imgSetA);
	}

	//////////////////////////////////////////////////////////////////
	// Each tower-man combination has its own identity
	//////////////////////////////////////////////////////////////////
	public static String key(int towerOwner,int towerHeight,int man)
	{
		final String[] LABELS = new String[] { "n", "w", "b" };
		// The man label comes first and the owner label with the height second, so key(2,3,1)
		// gives "StacPiece#w/b3".
		return StacPiece.class.getSimpleName() + "#" + LABELS[man] + "/" + LABELS[towerOwner] + towerHeight;
	}
	

}
