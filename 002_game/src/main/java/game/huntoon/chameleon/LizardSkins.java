/*
 * Loads a bitmap for each of the two players, scales it to the requested cell size with
 * transparent padding, and stores both the full image and a shrunk copy in the image map. The
 * copies are keyed by the class name and file name, and the shrunk one carries an "x" suffix.
 */
package game.huntoon.chameleon;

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

public final class LizardSkins extends BasePieceSkin
{
	/**
	 * Indexed by player number. Index 0 is null, so key() and the loader work only for players 1
	 * and 2.
	 */
	private static final String[] PATHS = new String[]
	{
		null,
		"glizard200.png", // Green
		"rlizard200.png", // Red
	};

	@Override
	public int createGraphics(final Topology t, final int width, final int height, final Map<String,ImageSet> imageSets,
			final int numPlayers, final EnumSet<DisplayFlag> flags)
	{
		// For a size of 1 or less, nothing is drawn and 1 is returned as the spacing.
		if (width <= 1 || height <= 1)
			return 1;

		for (int who = 1; who <= 2; ++who)
		{
			final String key = key(who);

			// At 1.0 the image is fitted to the full width by height.
			double scale = 1.0;

			try
			{
				final String filename = PATHS[who];
				URL url = ResourceUtilities.locateResource(getClass(), filename);
				final BufferedImage imgBitmap = ImageIO.read(url);
				ImageProcessing.awaitLoad(imgBitmap);
				final BufferedImage img = ImageProcessing.scaledImage(imgBitmap, (int)(scale*width), (int)(scale*height), ImageProcessing.Fit.TRANSPARENT_PAD);
				imageSets.put(key, new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, img));
				// The "x" key holds the shrimpify copy, made with 100 as its argument.
				imageSets.put(key + "x", new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16, ImageProcessing.shrimpify(img, 100)));
			}
			catch (final IOException e)
			{
				// If a read fails, that player's keys stay unset and the loop goes on to the next
				// player.
				e.printStackTrace();
			}
		}

		return width;
	}


	public static final String key(final int who)
	{
		return LizardSkins.class.getCanonicalName() + "/" + PATHS[who];
	}
}
