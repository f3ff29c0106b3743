/*
 * Checks the ImageProcessing helpers, BallImage and Shapes on small images each test draws for
 * itself. It reads single pixels, alpha bytes and sizes back to confirm scaling fits, trimming to
 * drawn content, pixel diffs, outline-bounded fills, circular cropping and arrow bounds.
 */
package aiai.core.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Scaling, trimming, diffs and fills on small drawn images.
 */
class ImageProcessingTest
{
	/**
	 * Packed ARGB ints, compared directly with getRGB results for these opaque colours.
	 */
	private static final int RED = Color.RED.getRGB(), BLUE = Color.BLUE.getRGB();

	/** 20 x 10, blue with a red centre. */
	private static BufferedImage wide()
	{
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 20, 10);
		g.setColor(Color.RED);
		g.fillRect(8, 3, 4, 4);
		g.dispose();
		return img;
	}

	@Test
	void scaledImageFitsEachWay()
	{
		// At 2x the 20x10 image becomes 40x20. Centred, it spans rows 10 to 29 with red rows 16 to
		// 23, so (20,2) falls in the padding and (20,20) is red.
		BufferedImage pad = ImageProcessing.scaledImage(wide(), 40, 40, ImageProcessing.Fit.PAD);
		assertEquals(BLUE, pad.getRGB(20, 2));
		assertEquals(RED, pad.getRGB(20, 20));
		BufferedImage clear = ImageProcessing.scaledImage(wide(), 40, 40, ImageProcessing.Fit.TRANSPARENT_PAD);
		// The shift keeps only the alpha byte, so 0 means a fully transparent padding pixel.
		assertEquals(0, clear.getRGB(20, 2) >>> 24);
		assertEquals(BLUE, clear.getRGB(20, 12));
		// Height already fits at 1:1, so the width is cut to columns 5 to 14. Red then sits at x 3
		// to 6 and y 3 to 6.
		BufferedImage cut = ImageProcessing.scaledImage(wide(), 10, 10, ImageProcessing.Fit.TRUNCATE);
		assertEquals(10, cut.getWidth());
		assertEquals(BLUE, cut.getRGB(5, 0));
		assertEquals(RED, cut.getRGB(5, 5));
	}

	@Test
	void trimAndDiff()
	{
		// The red pixels at (2,3) and (4,4) bound x 2..4 and y 3..4, giving a 3x2 trim.
		BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(2, 3, RED);
		img.setRGB(4, 4, RED);
		BufferedImage trimmed = ImageProcessing.trim(img);
		assertEquals(3, trimmed.getWidth());
		assertEquals(2, trimmed.getHeight());

		BufferedImage next = ImageProcessing.deepCopy(img);
		next.setRGB(4, 4, BLUE);
		// Only (4,4) differs: it takes next's blue, while unchanged pixels read 0.
		BufferedImage diff = ImageProcessing.diff(img, next);
		assertEquals(BLUE, diff.getRGB(4, 4));
		assertEquals(0, diff.getRGB(2, 3));
		assertEquals(1, ImageProcessing.trim(diff).getWidth());
		assertEquals(0, ImageProcessing.trim(ImageProcessing.diff(img, img)).getRGB(0, 0));
	}

	@Test
	void avoidFillClearsOutsideTheOutlineOnly()
	{
		// As ChessGraphics does: a glyph outline on a filled square.
		BufferedImage img = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 12, 12);
		g.setColor(Color.BLACK);
		g.drawRect(3, 3, 5, 5);
		g.dispose();
		// The fill starts at the corner and stops at the black outline (3..8), so the outside
		// turns transparent while the outline and the white inside are kept.
		ImageProcessing.avoidFill(img, 0, 0, Color.BLACK, new Color(0, 0, 0, 0));
		assertEquals(0, img.getRGB(1, 1));
		assertEquals(0, img.getRGB(11, 11));
		assertEquals(Color.BLACK.getRGB(), img.getRGB(3, 3));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(5, 5));
	}

	@Test
	void ballImageIsCroppedToACircle()
	{
		BallImage ball = new BallImage(60, Color.RED);
		assertEquals(255, ball.getRGB(30, 30) >>> 24);
		assertEquals(0, ball.getRGB(0, 0) >>> 24);
	}

	@Test
	void verticalArrowSpansItsPointsAtCellThickness()
	{
		// A width of 12 centred on x=20 spans 14 to 26, and y runs from 40 to 180.
		assertEquals(new java.awt.Rectangle(14, 40, 12, 140), Shapes.createArrowShape(12, 20, 40, 20, 180).getBounds());
	}
}
