/*
 * Builds hexagon-clipped images for a board tile and two piece types and stores them in imageSets
 * under keys from key(idx). Each piece also gets a shrunken variant under the same key followed by
 * "x". createGraphics renders all three and returns the smaller of width and height as the cell
 * spacing.
 */
package game.nick_bentley.strands;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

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

public class PieceSkin extends BasePieceSkin {
	static final String[] IMAGES = new String[] { "board-tile.png", "black-piece.png", "grey-piece.png" };

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {

		final int spacing = Math.min(width, height);

		for (int idx = 0; idx < IMAGES.length; idx++) {
			renderForHex(imageSets, spacing, idx);
		}

		return spacing;
	}

	private void renderForHex(Map<String, ImageSet> imageSets, final int spacing, int idx) {
		// spacing / 2 is integer division. cY is the corner radius of a pointy-top hexagon whose
		// flat-to-flat width is spacing. For spacing 60, cX = 30, cY ≈ 34.64, and the image is 60
		// by 68 because cY is truncated to 34 before doubling.
		double cX = spacing / 2;
		double cY = spacing / Math.sqrt(3);

		Point2D vN = new Point2D.Double(0, -cY);
		Point2D vNE = new Point2D.Double(cX, -(cY / 2));
		Point2D vSE = new Point2D.Double(cX, cY / 2);
		Point2D vS = new Point2D.Double(0, cY);
		Point2D vSW = new Point2D.Double(-cX, cY / 2);
		Point2D vNW = new Point2D.Double(-cX, -(cY / 2));

		GeneralPath p = new GeneralPath();
		// Each vertex is shifted by (cX, cY) so the hexagon is centred in the image.
		p.moveTo(cX + vNW.getX(), cY + vNW.getY());
		p.lineTo(cX + vN.getX(), cY + vN.getY());
		p.lineTo(cX + vNE.getX(), cY + vNE.getY());
		p.lineTo(cX + vSE.getX(), cY + vSE.getY());
		p.lineTo(cX + vS.getX(), cY + vS.getY());
		p.lineTo(cX + vSW.getX(), cY + vSW.getY());
		p.closePath();

		try {
			URL url = ResourceUtilities.locateResource(getClass(), IMAGES[idx]);
			BufferedImage imgBitmap = ImageIO.read(url);
			BufferedImage imgTrimmed = ImageProcessing.trim(imgBitmap);
			// The (int) casts bind before "* 2", so each size is twice the truncated half-size.
			BufferedImage scaled = ImageProcessing.scaledImage(imgTrimmed, (int) cX * 2, (int) cY * 2, ImageProcessing.Fit.TRUNCATE);
			BufferedImage img = new BufferedImage((int) cX * 2, (int) cY * 2, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = img.createGraphics();
			// A new ARGB image starts transparent, so clipping to the hexagon leaves everything
			// outside it transparent.
			g2d.setClip(p);
			g2d.drawImage(scaled, 0, 0, null);

			if (idx == 0) {
				// The board tile gets no shrunken variant
				imageSets.put(key(idx), new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2 - 2, 1, img));
			} else {
				// The offsets centre the image on its cell and raise it by two pixels.
				imageSets.put(key(idx), new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2 - 2, 16, img));
				imageSets.put(key(idx) + "x",
						new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2 - 2, 16, ImageProcessing.shrimpify(img, 100)));

			}

		} catch (IOException e) {
			// On a read failure no key is added for this image, and the remaining images are still
			// rendered.
			e.printStackTrace();
		}
	}

	public static String key(int idx) {
		// These keys have the form "PieceSkin#1", and shrunken variants add "x" at the end.
		return PieceSkin.class.getSimpleName() + "#" + idx;
	}
}
