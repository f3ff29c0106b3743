package game.LBM.oli;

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

public class TileSkin extends BasePieceSkin
	{
	/**
	 * Indexed by colour; index 0 is null because empty cells have no tile.
	 */
	static final String[] IMAGES=
	{
		null, "b12.bmp", "w12.bmp"
	};

	@Override
	public int createGraphics(final Topology t, int width, int height,
			Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags)
		{
		// Use the minimum of the width and height of a cell
		// to dimension the tiles.

		final int spacing = Math.min(width, height);

		// Load and scale one image per colour
		for (int idx = 1; idx < IMAGES.length; ++idx)
			render(imageSets, spacing, idx);
		return spacing;
		}

	private void render(Map<String, ImageSet> imageSets, final int spacing, final int idx)
		{
		try
			{
			final URL url = ResourceUtilities.locateResource(this.getClass(), IMAGES[idx]);
			BufferedImage imgBitmap = ImageIO.read(url);

			BufferedImage img = ImageProcessing.scaledImage(imgBitmap, spacing,
					spacing, ImageProcessing.Fit.TRANSPARENT_PAD);

			// Center the origin on the graphic rather than the top-left corner
			imageSets.put(key(idx), new ImageSet(-(img.getWidth() / 2), -(img.getHeight() / 2),
					/*zOrder*/ 16, img));
			}
		catch (IOException e)
			{
			// A missing or unreadable image is only logged, so that colour gets no image set and
			// the rest of the graphics still load.
			e.printStackTrace();
			}
		}

	// Image-set key for the given colour
	public static String key(final int colour)
		{
		// Keys are built from the class name plus the colour, for example "TileSkin#1", and must
		// match the keys used when drawables are created.
		return TileSkin.class.getSimpleName() + "#" + colour;
		}

	}
