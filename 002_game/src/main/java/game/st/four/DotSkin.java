/*
 * Paints the four coloured dot pieces as single-cell square tiles and files them in the shared
 * image map under DotSkin keys. createGraphics passes each colour to drawOnePiece, which stores an
 * outlined tile under key(id, false) and a cross-hatched disabled copy under that key plus "x",
 * the same string key(id, true) builds.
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

public class DotSkin  extends BasePieceSkin {
	static final FourPieces[] pieces = {
			FourPieces.BLUE_DOT,
			FourPieces.GREEN_DOT,
			FourPieces.RED_DOT,
			FourPieces.YELLOW_DOT
	};

	public static final String key(int colourId, boolean isDisabled) {
		// Example: colour id 1 gives "DotSkin#1", or "DotSkin#1x" when disabled.
		return DotSkin.class.getSimpleName() + "#" + colourId + (isDisabled?"x":"");
	}
	
	private static void drawOnePiece(int shadX, int shadY, int offX, int offY, int width, int height, Color colour, Map<String, ImageSet> imageSets, String key) {
		BufferedImage img_master = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_master = (Graphics2D) img_master.getGraphics();
		// Set antialiasing and quality render hints
        g2d_master.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d_master.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
       
        g2d_master.setPaint(colour);
		g2d_master.fillRect(1,1, width-2, height-2);
		g2d_master.setPaint(Color.BLACK);
		// drawRect spans one pixel more than fillRect, so the outline lands on pixels 1 and
		// width-1 and row and column 0 stay transparent.
		g2d_master.drawRect(1,1, width-2, height-2);
		
       	// Offsets are supplied by the caller rather than derived here as BoxSkin does.
       	final ImageSet imgSetA = new ImageSet(offX, offY, 16, img_master);
		imageSets.put(key, imgSetA);
		
        BufferedImage disabled = ImageProcessing.deepCopy(img_master);
    	Graphics2D g2d2 = disabled.createGraphics();
    	// The hatching is laid over the copied tile; transparent texture pixels leave the colour
    	// visible, and the border is redrawn since the fill covers its top and left edges.
    	g2d2.setPaint(disabledTexture());
		g2d2.fillRect(1, 1, width-2, height-2);
		g2d2.setPaint(Color.BLACK);
		g2d2.drawRect(1, 1, width-2, height-2);
		g2d2.dispose();
		final ImageSet imgSetB = new ImageSet(offX, offY, 16, disabled);
		imageSets.put(key + "x", imgSetB);
	}
	
    /**
     * Builds a fresh 16 by 16 tile of crossing white diagonals with black ones beside them,
     * repeated every 16 pixels when used as paint.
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

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {

		for (FourPieces pieceDetails : pieces) {
			final Color baseColour = pieceDetails.colourPalette;
			int w = width ;
			int h = height ;

			// Offsets are minus half the tile: a cell of 21 gives -10 on each axis, since integer
			// division rounds toward zero.
			drawOnePiece(-width, -height, -w/2, -h/2 , w, h, baseColour, imageSets, key(pieceDetails.pieceColour, false));
		}
		return width;
	}
}
