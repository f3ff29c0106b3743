/*
 * Loads the sheep, wolf and cross images, scales each to the cell size and registers four variants
 * under keys built by key(). The variants are the plain image, a red-for-black tinted image for
 * displaced pieces, and shrunken "x" versions of both. Mutton's drawables looks up these keys by
 * layer index, the moved flag and the "x" suffix. An image that fails to load is reported and
 * skipped, and the other layers are still registered.
 */
package game.st.mutton;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public final class SheepSkin extends BasePieceSkin {

	private static final String []FILENAMES = {
		"sheep200.png",
		"wolf200.png",
		"cross200.png"
	};
	
	@Override
	public int createGraphics(final Topology topology, final int cellWidth, final int cellHeight,
			final Map<String, ImageSet> imageSed, final int numPlayers, final EnumSet<DisplayFlag> flags) {
		// Cells too small to draw into skip loading entirely and report a size of 1.
		if (cellWidth <= 1 || cellHeight <= 1) {
			return 1;
		}
		for (int layer=0;layer<FILENAMES.length;++layer) {
			try {
				final URL url = ResourceUtilities.locateResource(getClass(),FILENAMES[layer]);
				final BufferedImage imgBitmap = ImageIO.read(url);
				ImageProcessing.awaitLoad(imgBitmap);
				final BufferedImage img = ImageProcessing.scaledImage(imgBitmap, cellWidth, cellHeight, ImageProcessing.Fit.TRANSPARENT_PAD);
				final String key = key(layer, false);
				// The negative half-size offsets centre each image on its cell.
				imageSed.put(key, new ImageSet(-cellWidth/2,-cellHeight/2,16,img));
				imageSed.put(key+"x", new ImageSet(-cellWidth/2,-cellHeight/2,16,ImageProcessing.shrimpify(img,100)));
				final String movedKey = key(layer,true);
				final BufferedImage moved = ImageProcessing.deepCopy(img);
				// The tint works on a copy, so the plain image stays unchanged.
				ImageProcessing.replace(moved, Color.BLACK, Color.RED);
				imageSed.put(movedKey, new ImageSet(-cellWidth/2,-cellHeight/2,16,moved));
				imageSed.put(movedKey+"x", new ImageSet(-cellWidth/2,-cellHeight/2,16,ImageProcessing.shrimpify(moved,100)));
						
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cellWidth;
	}

	/**
	 * Get the key for the specified layer
	 */
	public static final String key(final int layer, final boolean moved) {
		// Layer indexes follow FILENAMES: 0 sheep, 1 wolf, 2 cross; the moved variant adds "m".
		return FILENAMES[layer]+(moved ? "m" : "");
	}
}
