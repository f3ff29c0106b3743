/*
 * Paints each coloured L piece in four orientations as a two-by-two-cell image with one quadrant
 * left empty, and files them in the shared image map. createGraphics sets six polygon points per
 * orientation, relying on unset array entries being 0; drawOnePiece fills and outlines the shape
 * and also stores a hatched copy under the key plus "x", equal to key(id, orientation, true).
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

public class ElSkin extends BasePieceSkin {
	static final FourPieces[] pieces = {
			FourPieces.BLUE_L,
			FourPieces.GREEN_L,
			FourPieces.RED_L,
			FourPieces.YELLOW_L
	};

	public static final String key(int colourId, String orientation, boolean isDisabled) {
		// Example: colour id 3 and orientation text "NE" give "ElSkin#3/NE", or "ElSkin#3/NEx"
		// when disabled.
		return ElSkin.class.getSimpleName() + "#" + colourId  + "/" + orientation + (isDisabled?"x":"");
	}

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
			EnumSet<DisplayFlag> flags) {

		// Each piece gets four images and four disabled copies, eight map entries, under keys that
		// differ only in orientation.
		for (FourPieces pieceDetails : pieces) {
		{
			// NE orientation
			int[] NE_x = new int[6];
			// With w and h the cell size and the unset entries at 0, the path runs (0,0),
			// (0,2h-1), (2w-1,2h-1), (2w-1,h), (w-1,h), (w-1,0): the full left column plus the
			// bottom row, leaving the top-right quadrant empty.
			NE_x[2] = 2*width-1;
			NE_x[3] = 2*width-1;
			NE_x[4] = width-1;
			NE_x[5] = width-1;
			int[] NE_y = new int[6];
			NE_y[1] = 2*height-1;
			NE_y[2] = 2*height-1;
			NE_y[3] = height;
			NE_y[4] = height;

			final Color baseColour = pieceDetails.colourPalette;
			int w = 2 * width;
			int h = 2 * height;

			// The x offset is -width/2 when the empty quadrant is on the right and -3*width/2 when
			// it is on the left; the y offset is -3*height/2 when it is on top and -height/2 when
			// it is at the bottom.
			drawOnePiece(-width / 2, -3 * height / 2, w, h, NE_x, NE_y, baseColour, imageSets,
					key(pieceDetails.pieceColour, FourPieceOrientation.NE.toString(), false));
		}

		{
			// SE orientation
			int[] SE_x = new int[6];
			// Path (0,0), (0,2h-1), (w-1,2h-1), (w-1,h-1), (2w-1,h-1), (2w-1,0): the top row plus
			// the left column, leaving bottom-right empty.
			SE_x[2] = width-1;
			SE_x[3] = width-1;
			SE_x[4] = 2*width-1;
			SE_x[5] = 2*width-1;
			int[] SE_y = new int[6];
			SE_y[1] = 2*height-1;
			SE_y[2] = 2*height-1;
			SE_y[3] = height-1;
			SE_y[4] = height-1;

			final Color baseColour = pieceDetails.colourPalette;
			int w = 2 * width;
			int h = 2 * height;

			drawOnePiece(-width / 2, -height / 2, w, h, SE_x, SE_y, baseColour, imageSets,
					key(pieceDetails.pieceColour, FourPieceOrientation.SE.toString(), false));
		}

		{
			// SW orientation
			int[] SW_x = new int[6];
			// Path (0,0), (0,h-1), (w,h-1), (w,2h-1), (2w-1,2h-1), (2w-1,0): the top row plus the
			// right column, leaving bottom-left empty.
			SW_x[2] = width;
			SW_x[3] = width;
			SW_x[4] = 2*width-1;
			SW_x[5] = 2*width-1;
			int[] SW_y = new int[6];
			SW_y[1] = height-1;
			SW_y[2] = height-1;
			SW_y[3] = 2*height-1;
			SW_y[4] = 2*height-1;

			final Color baseColour = pieceDetails.colourPalette;
			int w = 2 * width;
			int h = 2 * height;

			drawOnePiece(-3 * width / 2, -height / 2, w, h, SW_x, SW_y, baseColour, imageSets,
					key(pieceDetails.pieceColour, FourPieceOrientation.SW.toString(), false));
		}

		{
			// NW orientation
			int[] NW_x = new int[6];
			// Here the path starts at the bottom-left: (0,2h-1), (2w-1,2h-1), (2w-1,0), (w,0),
			// (w,h), (0,h), covering the bottom row and right column and leaving top-left empty.
			NW_x[1] = 2*width-1;
			NW_x[2] = 2*width-1;
			NW_x[3] = width;
			NW_x[4] = width;
			int[] NW_y = new int[6];
			NW_y[0] = 2*height-1;
			NW_y[1] = 2*height-1;
			NW_y[4] = height;
			NW_y[5] = height;

			final Color baseColour = pieceDetails.colourPalette;
			int w = 2 * width;
			int h = 2 * height;

			drawOnePiece(-3 * width / 2, -3 * height / 2, w, h, NW_x, NW_y, baseColour, imageSets,
					key(pieceDetails.pieceColour, FourPieceOrientation.NW.toString(), false));
		}
		}
		return width;
	}


	private static void drawOnePiece(int offX, int offY, int width, int height, int[] x, int[] y, Color colour,
			Map<String, ImageSet> imageSets, String key) {
		BufferedImage img_master = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_master = (Graphics2D) img_master.getGraphics();
		// Set render hints
		g2d_master.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d_master.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g2d_master.setPaint(colour);
		// x.length is 6, so all six points are used and the polygon closes back to its first
		// point.
		g2d_master.fillPolygon(x, y, x.length);
		g2d_master.setPaint(Color.BLACK);
		g2d_master.drawPolygon(x, y, x.length);

		final ImageSet imgSetA = new ImageSet(offX, offY, 16, img_master);
		imageSets.put(key, imgSetA);
	
        BufferedImage disabled = ImageProcessing.deepCopy(img_master);
    	Graphics2D g2d2 = disabled.createGraphics();
    	g2d2.setPaint(disabledTexture());
		g2d2.fillRect(1, 1, width-2, height-2);
		g2d2.setPaint(Color.BLACK);
		g2d2.drawRect(1, 1, width-2, height-2);
		g2d2.dispose();
		final ImageSet imgSetB = new ImageSet(offX, offY, 16, disabled);
		imageSets.put(key + "x", imgSetB);
	}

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
}
