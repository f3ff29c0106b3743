/*
 * Renders one chess-piece glyph into a width-by-height ARGB image. The square is filled with a
 * light colour when who is 1 and a dark one otherwise. The glyph is drawn in black without
 * antialiasing, and the image then passes through ImageProcessing's avoidFill, makeMask and
 * contractImage in that order. Finally the same glyph is drawn again, antialiased, at the same
 * spot.
 */
package aiai.core.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ChessGraphics {
	public static BufferedImage createPieceImage(
			int glyph,
			char fallBack,
			int who,
			int width,
			int height
	) {
		Color fillColor = 
			who == 1 ?
				new Color(255, 250, 210) :
				new Color(127, 32, 0);
		// Indexed by who, so who must be 0, 1 or 2; row 0 is empty, so who 0 passes an empty mask.
		int[][] rgbaMask = { {}, { 255, 250, 240, 255 }, { 110, 32, 0, 255 } };
		BufferedImage imgPiece = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gfx = (Graphics2D)imgPiece.getGraphics();
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		gfx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		String display = String.valueOf(Character.toChars(glyph));
		int fontSize = (int)(0.900 * width);
		Font font = null;
		Font preferredFont = new Font("Arial", Font.BOLD, fontSize);
		// Look for another font if Arial cannot show the glyph; failing that, draw the fallback character
		if (preferredFont.canDisplayUpTo(display) != -1) {
			font = FontUtilities.findFontForGlyph(display, fontSize);
		} else {
			font = preferredFont;
		}
		if (font == null) {
			font = preferredFont;
			display = String.valueOf(fallBack);
		}
		gfx.setFont(font);
		// Offsets scale with the image size; for a 64 by 64 image fontSize is 57 and the baseline
		// starts at x 5, y 49.
		int x = width / 2 - (int)(0.435 * width);
		int y = height / 2 + (int)(0.275 * height);
		gfx.setPaint(fillColor);
		gfx.fillRect(0, 0, width, height);
		gfx.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		gfx.setColor(Color.BLACK);
		gfx.drawString(display, x, y);
		ImageProcessing.avoidFill(imgPiece, 0, 0, new Color(0, 0, 0, 255), new Color(0, 0, 0, 0));
		// -- mask --
		ImageProcessing.makeMask(imgPiece, width, height, rgbaMask[who]);
		ImageProcessing.contractImage(imgPiece, width, height);
		gfx.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		gfx.drawString(display, x, y);
		return imgPiece;
	}
}
