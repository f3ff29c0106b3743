/*
 * Loads an anchor bitmap once, scales it to 70% of the cell size and stores it under a single
 * fixed key, centred on the cell. It returns width as the cell size.
 */
package game.pushfight;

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

public final class AnchorSkin extends BasePieceSkin
{

	@Override
	public int createGraphics(final Topology t, final int width, final int height,
			final Map<String, ImageSet> imageSets, final int numPlayers,
			final EnumSet<DisplayFlag> flags)
	{
		// A size of one pixel or less is treated as degenerate: nothing is drawn and 1 is
		// returned.
		if (width <= 1 || height <= 1)
			return 1;
		// The key does not include the size, so once an image is stored, later calls at other
		// sizes keep the first one.
		if (imageSets.containsKey(key()))
			return width;

		try
		{
			final URL url = ResourceUtilities.locateResource(getClass(), "anchor200.png");
			final BufferedImage imgBitmap = ImageIO.read(url);
			ImageProcessing.awaitLoad(imgBitmap);
			ImageProcessing.fixTransparency(imgBitmap);
			// A 100 by 80 cell gives a 70 by 56 image, padded with transparent pixels to keep the
			// bitmap's shape.
			final BufferedImage img = ImageProcessing.scaledImage(imgBitmap, width * 7 / 10, height * 7 / 10, ImageProcessing.Fit.TRANSPARENT_PAD);
			imageSets.put(key(), new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, img));
		}
		catch (final IOException e)
		{
			// If the read fails, nothing is stored but width is still returned.
			e.printStackTrace();
		}
		return width;
	}

	public static final String key()
	{
		return AnchorSkin.class.getSimpleName();
	}
}
