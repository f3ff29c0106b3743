/*
 * Builds the piece images for the meteor game from three bundled pictures. Type 0 scales the first
 * picture to the whole cell. Types 1 and 2 draw count copies of their creature in a ring, write
 * the count on top, and sit a quarter cell left or right of centre. Images are stored for counts 1
 * to 5 under key(type, count), so a count above 5 has no image. A picture that fails to load is
 * reported, and its key is left unset.
 */
package game.st.boom;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

/**
 * Provides glyph images for Cells in the skins for Meteor/Dinosaur
 */
public final class BoomSkin extends BasePieceSkin
{
	private static final String[] FILENAMES = new String[]
	{
			"boom200.png",
			"trex200.png",
			"dipl200.png"
	};

	@Override
	public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> imageSets,
			        final int numPlayers, @SuppressWarnings("unused") final EnumSet<DisplayFlag> flags)
	{
		// Cells of one pixel or less get no images.
		if ((width <= 1) || (height <= 1))
			return 1;

		for (int type = 0; type < FILENAMES.length; type++)
			for (int count = 1; count < 6; count++)
			{
				try
				{
					// The picture is read again for every count, fifteen reads in all.
					final URL url = ResourceUtilities.locateResource(getClass(), FILENAMES[type]);
					final BufferedImage imgBitmap = ImageIO.read(url);
					ImageProcessing.awaitLoad(imgBitmap);

					// Build the image
					switch (type)
					{
						case 0:
						{
							// The same scaled image is stored under all five counts for this type.
							final BufferedImage img = ImageProcessing.scaledImage(imgBitmap, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
							final String key = key(type, count);
							imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, img));
							break;
						}
						case 1:
						{
							final BufferedImage img = new BufferedImage(width * 2 / 3, height * 2 / 3, BufferedImage.TYPE_INT_ARGB);
							final Graphics2D g2d = img.createGraphics();

							final BufferedImage critter = ImageProcessing.scaledImage(imgBitmap, width / 2, height / 2, ImageProcessing.Fit.TRANSPARENT_PAD);

							// Ring radius is a sixth of the tile width. For example, cell width 90
							// gives a 60-pixel tile and radius 10.
							final int r = img.getWidth() / 6;
							for (int i = 0; i < count; i++)
							{
								// Copies start at 60 degrees and are spaced evenly, so count 3
								// gives 60, 180 and 300 degrees, and count 1 sits off centre at
								// 60.
								final double a = Math.PI / 3 + (i * 2 * Math.PI) / count;
								final int dx = (int)(r * Math.cos(a));
								final int dy = (int)(r * Math.sin(a));

								g2d.drawImage(critter, (img.getWidth() - critter.getWidth()) / 2 + dx, (img.getHeight() - critter.getHeight()) / 2 + dy, null);
							}

				            final BufferedImage ct = FontUtilities.createShadowedText("" + count, 0.7, Color.WHITE, width / 2, height / 2);
				            g2d.drawImage(ct, (img.getWidth() - ct.getWidth()) / 2, (img.getHeight() - ct.getHeight()) / 2, null);

							g2d.dispose();

							// With width 90, the x offset is -22 - 30 = -52, which centres the
							// 60-pixel tile a quarter cell left of the cell centre.
							final String key = key(type, count);
							// Master centre then shove left/right
							imageSets.put(key, new ImageSet(-width / 4 - img.getWidth() / 2, -img.getHeight() / 2, 16, img));
							break;
						}
						case 2:
						{
							final BufferedImage img = new BufferedImage(width * 2 / 3, height * 2 / 3, BufferedImage.TYPE_INT_ARGB);
							final Graphics2D g2d = img.createGraphics();

							final BufferedImage critter = ImageProcessing.scaledImage(imgBitmap, width / 2, height / 2, ImageProcessing.Fit.TRANSPARENT_PAD);

							final int r = img.getWidth() / 6;
							for (int i = 0; i < count; i++)
							{
								final double a = Math.PI / 3 + (i * 2 * Math.PI) / count;
								final int dx = (int)(r * Math.cos(a));
								final int dy = (int)(r * Math.sin(a));

								g2d.drawImage(critter, (img.getWidth() - critter.getWidth()) / 2 + dx, (img.getHeight() - critter.getHeight()) / 2 + dy, null);
							}

				            final BufferedImage ct = FontUtilities.createShadowedText("" + count, 0.7, Color.WHITE, width / 2, height / 2);
				            g2d.drawImage(ct, (img.getWidth() - ct.getWidth()) / 2, (img.getHeight() - ct.getHeight()) / 2, null);

							g2d.dispose();

							// With width 90, the x offset is 22 - 30 = -8, which centres the tile
							// a quarter cell right of the cell centre.
							final String key = key(type, count);
							// Master centre then shove left/right
							imageSets.put(key, new ImageSet(width / 4 - img.getWidth() / 2, -img.getHeight() / 2, 16, img));
							break;
						}
					}
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}
		
		return width;
	}

	/**
	 * For example, player 1's creature with three pieces maps to game.st.boom.BoomSkin/1x3.
	 */
	public static final String key(final int type, final int count)
	{
		return BoomSkin.class.getCanonicalName() + "/" + type + "x" + count;
	}
}
