package game.hayward.ttykm.img;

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
 * Loads, processes and scales every piece image, storing each under its file name so pieces can
 * find it through imageKey().
 */
public final class TimeSkins extends BasePieceSkin
{
	/**
	 * Each entry is both the resource file name and the key the image is stored under; pieces
	 * build the same strings.
	 */
	private static final String[] IMAGES = new String[] {
			"pawn_w.png", "pawn_b.png", "seed.png",
			"shrub.png", "tree.png",
			"fallen_tree_n.png", "fallen_tree_e.png",
			"fallen_tree_s.png", "fallen_tree_w.png",
			"statue.png", "statue_w.png", "statue_b.png",
			"elephant_light.png", "elephant_light_w.png", "elephant_light_b.png",
			"elephant_dark.png", "elephant_dark_w.png", "elephant_dark_b.png",
			"arrow_up.png", "arrow_down.png"
	};
	
	/**
	 * Size factors matched by index to IMAGES, so the two arrays must stay the same length and
	 * order; for example "seed.png" at index 2 is drawn at half the cell width.
	 */
	private static final double[] SCALE = new double[] {
			1.0, 1.0, 0.5,
			0.80, 1.0,
			1.0, 1.0, 1.0, 1.0,
			1.0, 1.0, 1.0,
			1.0, 1.0, 1.0,
			1.0, 1.0, 1.0,
			0.7, 0.7
	};
	
	/**
	 * Construct graphics assets for the pieces.
	 * 
	 * @param t the topology. Passed to help find graphics that are based on topology.
	 * @param width Max width of graphics.
	 * @param height Max height of graphics.
	 * @param imageSets Map of IDs to ImageSets- used to store results.
	 * @param numPlayers The number of players. Passed for strange graphics that are based on number of players (no impact here).
	 * @param displayFlags used to select different display choices.
	 */
	@Override
	public int createGraphics(
	        final Topology t,
			final int width, final int height,
			final Map<String, ImageSet> imageSets,
			final int numPlayers,
			final EnumSet<DisplayFlag> displayFlags)
	{
		// Sizes of 0 or 1 would give images of no usable size, so nothing is built and 1 is
		// returned.
		if (width <= 1 || height <= 1) return 1;

		for(int idx = 0; idx < IMAGES.length; idx++)
		{
			final String name = IMAGES[idx];
			// Both sides use the width, so images are square; at a width of 80, a scale of 0.7
			// gives 56 pixels.
			final int size = (int) (width * SCALE[idx]);
			try {
			    URL url = ResourceUtilities.locateResource(getClass(), name);
				final BufferedImage imgBitmap = ImageIO.read(url);
				
				//
				// Wait for image to load
				//
				ImageProcessing.awaitLoad(imgBitmap);
				// Transparency is applied before the shadow so the shadow follows the visible
				// shape rather than the whole rectangle.
				ImageProcessing.makeTransparent(imgBitmap);
				ImageProcessing.shadow(imgBitmap);
				final BufferedImage img = ImageProcessing.scaledImage(
							imgBitmap,
							size,
							size,
							ImageProcessing.Fit.TRANSPARENT_PAD);
				
				// The seed is anchored at its corner, everything else is centred
				if(name == "seed.png")
					imageSets.put(name, new ImageSet(-img.getWidth(), -img.getHeight(), 16, img));
				else
					imageSets.put(name, new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, img));
			} catch(final IOException e) {
				// A failed image is only logged; its key stays absent from imageSets and the loop
				// moves on to the rest.
				e.printStackTrace();
			}
		}		
		// The width is returned as the spacing.
		return width;
	}
}
