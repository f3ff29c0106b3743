/*
 * Paints the four coloured box pieces as square tiles and files them in the shared image map.
 * createGraphics passes each colour to drawOnePiece, which stores an outlined tile under key(id,
 * false) and a cross-hatched copy under that key plus "x", the same string key(id, true) builds.
 */
package game.st.four;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class BoxSkin  extends BasePieceSkin {
	static final FourPieces[] pieces = {
			FourPieces.BLUE_BOX,
			FourPieces.GREEN_BOX,
			FourPieces.RED_BOX,
			FourPieces.YELLOW_BOX,
	};

	private static void drawOnePiece(int shadX, int shadY, int width, int height, Color colour, Map<String, ImageSet> imageSets, String key) {
		BufferedImage img_master = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D) img_master.getGraphics();

		// Set antialiasing and quality render hints
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
       int w = width;
        int h = height;
        g2d.setPaint(colour);
		// fillRect covers pixels 1 to w-2 while drawRect reaches w-1, so with w = 40 the outline
		// sits at columns 1 and 39 and column 0 stays transparent.
		g2d.fillRect(1, 1, w-2, h-2);
		g2d.setPaint(Color.BLACK);
		g2d.drawRect(1, 1, w-2, h-2);
		g2d.dispose();
       	// Offsets use the doubled size: a cell width of 20 arrives here as 40, giving -10 and, for
       	// a height of 40, -30.
       	ImageSet imgSetA = new ImageSet(-width/4, -3*height/4, 16, img_master);
		imageSets.put(key, imgSetA);
		
        // Copying keeps the colour under the hatching, which shows through the texture's
        // transparent pixels; the outline is redrawn because the texture fill covers its top and
        // left edges.
        BufferedImage disabled = ImageProcessing.deepCopy(img_master);
    	Graphics2D g2d2 = disabled.createGraphics();
    	g2d2.setPaint(disabledTexture());
		g2d2.fillRect(1, 1, w-2, h-2);
		g2d2.setPaint(Color.BLACK);
		g2d2.drawRect(1, 1, w-2, h-2);
		g2d2.dispose();
		ImageSet imgSetB = new ImageSet(-width/4, -3*height/4, 16, disabled);
		imageSets.put(key + "x", imgSetB);
	}
	
    /**
     * A 16 by 16 tile of crossing diagonals, white with black one pixel beside them, that the
     * TexturePaint repeats every 16 pixels; a new image is made on each call.
     */
    private static TexturePaint disabledTexture() {
    	BufferedImage bi = new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB);
    	Graphics2D g2d = bi.createGraphics();
    	g2d.setColor(Color.WHITE);
    	g2d.drawLine(0, 0, 15, 15);
    	g2d.drawLine(15, 0, 0, 15);
    	g2d.setColor(Color.BLACK);
    	g2d.drawLine(1, 0, 16, 15);
    	g2d.drawLine(15, 1, 0, 16);
    	g2d.dispose();
    	TexturePaint paint = new TexturePaint(bi, new Rectangle(0,0,16,16));
    	return paint;
    }

	public static final String key(int colourId, boolean isDisabled) {
		return BoxSkin.class.getSimpleName() + "#" + colourId + (isDisabled?"x":"");
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {

		for (FourPieces pieceDetails : pieces) {
			final Color baseColour = pieceDetails.colourPalette;
			// Each box tile spans two cells in each direction.
			int w = 2*width;
			int h = 2*height;

			drawOnePiece(-width, -height , w, h, baseColour, imageSets, key(pieceDetails.pieceColour, false));
		}
		// The width passed in is returned unchanged.
		return width;
	}
}
