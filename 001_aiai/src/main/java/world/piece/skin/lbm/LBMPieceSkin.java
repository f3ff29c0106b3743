/*
 * Loads nine piece images from resources, scales each to fit a hex cell, and stores them in the
 * shared image-set map under keys built by key. Each image is stored at two sizes, and each size
 * also gets an x-suffixed variant. createGraphics drives renderForHex once per image per size and
 * returns the cell spacing it used.
 */
package world.piece.skin.lbm;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class LBMPieceSkin extends BasePieceSkin
{
    /**
     * Indices into IMAGES, so each constant must keep the position of its file name there; key
     * takes these as its piece argument.
     */
    public static final int IDX_BAD_CELL = 0, IDX_BLACK = 1, IDX_WHITE = 2, IDX_BLACK_BUTTON = 3, IDX_WHITE_BUTTON = 4,
	IDX_LAST_BLACK = 5, IDX_LAST_WHITE = 6, IDX_BLACK_PASS = 7, IDX_WHITE_PASS = 8;

    private static final String[] IMAGES = {"bad_cell.png", "black_piece.png", "white_piece.png",
	"black_button.png", "white_button.png", "last_black.png", "last_white.png",
	"black_pass.png", "white_pass.png"};

    @Override
    public int createGraphics(Topology t, int width, int height,
	Map<String, ImageSet> imageSets, int numPlayers,
	EnumSet<DisplayFlag> flags) {
	// Spacing is 9/8 of the smaller side, truncated by integer division, e.g. width 40 and height
	// 50 give 40*225/200 = 45.
	int spacing = Math.min(width, height) * 225 / 200;
	// Size 0 images are built at half spacing and size 1 at full spacing, e.g. 22 and 45.
	for (int idx = 0; idx < IMAGES.length; idx++)
	    renderForHex(imageSets, spacing / 2, idx, 0);

	for (int idx = 0; idx < IMAGES.length; idx++)
	    renderForHex(imageSets, spacing, idx, 1);

	return spacing;
    }

    private void renderForHex(Map<String, ImageSet> imageSets, int spacing,
	int idx, int size) {
	double cX = (spacing) / 2;
	double cY = spacing / Math.sqrt(3.0);

	try {
	    URL url = ResourceUtilities.locateResource(getClass(), IMAGES[idx]);
	    BufferedImage imgBitmap = ImageProcessing.awaitLoad(ImageIO.read(url));

	    ImageProcessing.makeTransparent(imgBitmap);
	    // Width is twice cX and height 3/2 of cY, with the cast applied to cY before the multiply,
	    // so spacing 45 gives cX 22, cY about 25.98 and a 44 by 37 target.
	    BufferedImage img = ImageProcessing.scaledImage(imgBitmap,
		(int) cX * 2, (int) cY * 3 / 2, ImageProcessing.Fit.TRANSPARENT_PAD);
	    // Offsets of minus half the width and height centre the image on its drawing point.
	    imageSets.put(key(idx, size),
		new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, img));
	    imageSets.put(key(idx, size) + "x",
		new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16,
		    ImageProcessing.shrimpify(img, 100)));
	} catch (IOException ioe) {
	    // A failed load is only logged, leaving no entry for that index and size.
	    ioe.printStackTrace();
	}
    }

    public static String key(int piece, int size) {
	// Keys look like LBMPieceSkin#1/0 for the black piece at size 0.
	return LBMPieceSkin.class.getSimpleName() + "#" + piece + "/" + size;
    }
}
