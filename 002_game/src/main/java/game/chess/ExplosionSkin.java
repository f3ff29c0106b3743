package game.chess;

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

/**
 * Marks the cell of the last explosion (atomic captures).
 */
public final class ExplosionSkin extends BasePieceSkin {
	/**
	 * This path both locates the image and serves as its key.
	 */
	private final static String filename = "img/explosion.png";

	@Override
	public final int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
			EnumSet<DisplayFlag> flags) {
		// we get called back multiple times from the panel for each pixel change.
		// see if we already have an image to satisfy this request.
		if (width>1 && height>1) {
			// one image is kept per skin, under a key that doesn't depend on the cell size.
			String key=key();
			// When the image is already present the new size is ignored, so the fog keeps the size
			// it was first built at.
			if (imageSets.containsKey(key)) {
				// return the expected width given that we have a cached image.
				// it may not be the width we are going to give displaySkin.
				return width;
			}			

			try {
				// if we don't have one, make it using the current pixel size.
				URL url = ResourceUtilities.locateResource(getClass(), filename);
				// A missing fog file gives a null URL passed to ImageIO.read; only IOException is
				// caught.
				BufferedImage imgBitmap = ImageIO.read(url);

				// Waits for the pixels before scaling.
				ImageProcessing.awaitLoad(imgBitmap);
				BufferedImage img = ImageProcessing.scaledImage(imgBitmap,width,height,ImageProcessing.Fit.TRANSPARENT_PAD);
				// Centred on the cell by negative half the requested width and height.
				imageSets.put(key,new ImageSet(-width/2,-height/2,16,img));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns width even when loading failed. No image is stored then, so a later call
			// tries again.
			return width;
		} else {
			// 1 for a size too small to draw.
			return 1;
		}
	}

	
	public final static String key() {
		// to be useful this key has to be independent of the cell size used in createGraphics.
		return filename;
	}

}
