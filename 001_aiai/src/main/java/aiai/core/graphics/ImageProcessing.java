package aiai.core.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;

/**
 * Image helpers for piece and board drawing. Methods returning an image make a new one; void
 * methods change the image they are given.
 */
public final class ImageProcessing
{
	/**
	 * How scaledImage fits an image into a box of another shape.
	 */
	public enum Fit
	{
		/** Keep the aspect ratio and pad with the image's own corner (background) colour. */
		PAD,
		/** Keep the aspect ratio and pad with transparent pixels. */
		TRANSPARENT_PAD,
		/** Keep the aspect ratio, fill the whole box and crop what overhangs. */
		TRUNCATE
	}

	private ImageProcessing() {}

	private static BufferedImage blank(int w, int h)
	{
		// BufferedImage rejects a zero or negative size, so such requests get a 1 x 1 image.
		return new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
	}

	private static Graphics2D smooth(BufferedImage img)
	{
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g;
	}

	/**
	 * A BufferedImage is complete once read, so this only hands it back (kept for the callers'
	 * load-then-process idiom).
	 */
	public static BufferedImage awaitLoad(BufferedImage img)
	{
		return img;
	}

	public static BufferedImage scaledImage(BufferedImage img, int w, int h, Fit fit)
	{
		BufferedImage result = blank(w, h);
		Graphics2D g = smooth(result);
		scaledImage(g, img, w, h, fit);
		g.dispose();
		return result;
	}

	/**
	 * Draws img scaled into the box (0,0)-(w,h) of g, centred.
	 */
	public static void scaledImage(Graphics2D g, BufferedImage img, int w, int h, Fit fit)
	{
		double sx = (double) w / img.getWidth(), sy = (double) h / img.getHeight();
		// TRUNCATE takes the larger scale so the box is covered, the others the smaller so all of
		// img fits. 200 x 100 into 100 x 100: PAD draws 100 x 50 at y 25, TRUNCATE draws 200 x 100
		// at x -50, clipped.
		double s = (fit == Fit.TRUNCATE) ? Math.max(sx, sy) : Math.min(sx, sy);
		int dw = (int) Math.round(img.getWidth() * s), dh = (int) Math.round(img.getHeight() * s);
		if (fit == Fit.PAD)
		{
			g.setColor(new Color(img.getRGB(0, 0), true));
			g.fillRect(0, 0, w, h);
		}
		Shape oldClip = g.getClip();
		// The clip keeps TRUNCATE overhang inside the box; it is put back afterwards so the
		// caller's Graphics is unchanged.
		g.clipRect(0, 0, w, h);
		g.drawImage(img, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
		g.setClip(oldClip);
	}

	/**
	 * Square copy of side size, turned half round when flip is set.
	 */
	public static BufferedImage scaledImageWithFlip(BufferedImage img, int size, boolean flip)
	{
		BufferedImage result = scaledImage(img, size, size, Fit.TRANSPARENT_PAD);
		return flip ? rotate180(result) : result;
	}

	/**
	 * The faded, shrunk variant of a piece: same canvas size, content at three quarters of its size
	 * in the middle, drawn with the given opacity (0-255).
	 */
	public static BufferedImage shrimpify(BufferedImage img, int alpha)
	{
		int w = img.getWidth(), h = img.getHeight();
		BufferedImage result = blank(w, h);
		Graphics2D g = smooth(result);
		// AlphaComposite needs an opacity in 0..1, so alpha is clamped first.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(255, Math.max(0, alpha)) / 255f));
		// An eighth margin on each side: a 64 pixel piece is drawn at 8,8 with size 48.
		g.drawImage(img, w / 8, h / 8, w - w / 4, h - h / 4, null);
		g.dispose();
		return result;
	}

	/**
	 * Independent copy of the same type and size.
	 */
	public static BufferedImage deepCopy(BufferedImage img)
	{
		return new BufferedImage(img.getColorModel(), img.copyData(img.getRaster().createCompatibleWritableRaster()),
				img.isAlphaPremultiplied(), null);
	}

	public static BufferedImage copyWithAlpha(BufferedImage img)
	{
		// Always TYPE_INT_ARGB, whatever the source type.
		BufferedImage result = blank(img.getWidth(), img.getHeight());
		Graphics2D g = result.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return result;
	}

	/**
	 * Strokes the shape with widening, fading lines from glow down to line (in steps of step),
	 * then with the solid colour at width line.
	 */
	public static void drawWithGlowingOutline(Graphics2D g, Color colour, Shape shape, int line, int glow, int step)
	{
		Stroke oldStroke = g.getStroke();
		Color oldColour = g.getColor();
		Object oldAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A step under 1 would never end the loop below.
		int inc = Math.max(1, step);
		int rings = Math.max(1, (glow - line) / inc + 1);
		// Each ring adds to the ones under it, so the glow is faint outside and dense near the line.
		int alpha = Math.max(1, colour.getAlpha() / (rings + 1));
		Color faint = new Color(colour.getRed(), colour.getGreen(), colour.getBlue(), alpha);
		g.setColor(faint);
		for (int width = glow; width > line; width -= inc)
		{
			g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(shape);
		}
		g.setColor(colour);
		g.setStroke(new BasicStroke(line, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(shape);
		g.setStroke(oldStroke);
		g.setColor(oldColour);
		// With no previous hint, antialiasing stays on.
		if (oldAA != null)
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
	}

	/**
	 * Bounds {x0, y0, x1, y1} (inclusive) of the pixels for which keep is true, or null if none.
	 */
	private static int[] bounds(BufferedImage img, java.util.function.IntPredicate keep)
	{
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (keep.test(img.getRGB(x, y)))
				{
					x0 = Math.min(x0, x);
					x1 = Math.max(x1, x);
					y0 = Math.min(y0, y);
					y1 = Math.max(y1, y);
				}
		// x1 stays -1 only when no pixel matched.
		return x1 < 0 ? null : new int[] { x0, y0, x1, y1 };
	}

	private static BufferedImage crop(BufferedImage img, int[] b)
	{
		if (b == null)
			return blank(1, 1);
		BufferedImage result = blank(b[2] - b[0] + 1, b[3] - b[1] + 1);
		Graphics2D g = result.createGraphics();
		g.drawImage(img, -b[0], -b[1], null);
		g.dispose();
		return result;
	}

	/**
	 * Cropped to the pixels that are not fully transparent.
	 */
	public static BufferedImage trim(BufferedImage img)
	{
		return crop(img, bounds(img, rgb -> (rgb >>> 24) != 0));
	}

	/**
	 * Cropped to the pixels that differ from the top-left (background) pixel.
	 */
	public static BufferedImage trim2(BufferedImage img)
	{
		int bg = img.getRGB(0, 0);
		// A pixel counts as background when it equals it, or when both are fully transparent,
		// whatever colour they hide.
		return crop(img, bounds(img, rgb -> rgb != bg && ((rgb | bg) >>> 24) != 0));
	}

	/**
	 * The drawn content, trimmed and centred on a w x h transparent canvas.
	 */
	public static BufferedImage centre(BufferedImage img, int w, int h)
	{
		BufferedImage content = trim(img);
		BufferedImage result = blank(w, h);
		Graphics2D g = result.createGraphics();
		// Content larger than the canvas is cropped about equally on both sides.
		g.drawImage(content, (w - content.getWidth()) / 2, (h - content.getHeight()) / 2, null);
		g.dispose();
		return result;
	}

	/**
	 * Flood fill from (x, y): the connected pixels of the start pixel's colour are set to fill,
	 * never crossing a pixel of the border colour.
	 */
	public static void avoidFill(BufferedImage img, int x, int y, Color border, Color fill)
	{
		int w = img.getWidth(), h = img.getHeight();
		int start = img.getRGB(x, y), stop = border.getRGB(), paint = fill.getRGB();
		// Starting on the border colour paints nothing.
		if (start == stop)
			return;
		boolean[] seen = new boolean[w * h];
		ArrayDeque<Integer> todo = new ArrayDeque<>();
		todo.add(y * w + x);
		// Pixels are marked when queued, not when painted, so each is queued once and the fill
		// ends even when fill equals the start colour.
		seen[y * w + x] = true;
		while (!todo.isEmpty())
		{
			int p = todo.poll(), px = p % w, py = p / w;
			img.setRGB(px, py, paint);
			int[][] next = { { px - 1, py }, { px + 1, py }, { px, py - 1 }, { px, py + 1 } };
			for (int[] n : next)
			{
				if (n[0] < 0 || n[1] < 0 || n[0] >= w || n[1] >= h || seen[n[1] * w + n[0]])
					continue;
				seen[n[1] * w + n[0]] = true;
				int rgb = img.getRGB(n[0], n[1]);
				if (rgb == start && rgb != stop)
					todo.add(n[1] * w + n[0]);
			}
		}
	}

	private static int argb(int[] rgba, int alpha)
	{
		// Components must be 0-255; they are not masked, so larger values spill into the next
		// channel.
		return (alpha << 24) | (rgba[0] << 16) | (rgba[1] << 8) | rgba[2];
	}

	/**
	 * Every visible pixel within w x h takes the rgba colour.
	 */
	public static void makeMask(BufferedImage img, int w, int h, int[] rgba)
	{
		// w and h must not exceed the image size.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if ((img.getRGB(x, y) >>> 24) != 0)
					img.setRGB(x, y, argb(rgba, rgba[3]));
	}

	/**
	 * Erodes the shape by one pixel: visible pixels next to a transparent one (or the edge) are cleared.
	 */
	public static void contractImage(BufferedImage img, int w, int h)
	{
		// Tests read the unchanged copy, so pixels cleared in this pass do not erode their
		// neighbours as well.
		BufferedImage src = deepCopy(img);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if ((src.getRGB(x, y) >>> 24) != 0 && (x == 0 || y == 0 || x == w - 1 || y == h - 1
						|| (src.getRGB(x - 1, y) >>> 24) == 0 || (src.getRGB(x + 1, y) >>> 24) == 0
						|| (src.getRGB(x, y - 1) >>> 24) == 0 || (src.getRGB(x, y + 1) >>> 24) == 0))
					img.setRGB(x, y, 0);
	}

	/**
	 * The background (the colour of the top-left pixel), as reached from the four corners, becomes
	 * transparent.
	 */
	public static void makeTransparent(BufferedImage img)
	{
		// Here w and h are the last column and row.
		int w = img.getWidth() - 1, h = img.getHeight() - 1;
		Color none = new Color(0, 0, 0, 0), bg = new Color(img.getRGB(0, 0), true);
		int[][] corners = { { 0, 0 }, { w, 0 }, { 0, h }, { w, h } };
		for (int[] c : corners)
			if (img.getRGB(c[0], c[1]) == bg.getRGB())
				avoidFill(img, c[0], c[1], none, none);
	}

	/**
	 * Nearly invisible pixels (alpha below 16), often left with stray colours, become fully
	 * transparent.
	 */
	public static void fixTransparency(BufferedImage img)
	{
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) >>> 24) < 16)
					img.setRGB(x, y, 0);
	}

	/**
	 * Copy with every colour moved a third of the way to white.
	 */
	public static BufferedImage highlight(BufferedImage img)
	{
		BufferedImage result = copyWithAlpha(img);
		for (int y = 0; y < result.getHeight(); y++)
			for (int x = 0; x < result.getWidth(); x++)
			{
				int p = result.getRGB(x, y), rgb = 0;
				for (int shift = 0; shift < 24; shift += 8)
				{
					int c = (p >> shift) & 0xff;
					// Each channel gains a third of its distance to 255: 0 becomes 85, 90 becomes
					// 145, and 255 stays.
					rgb |= (c + (255 - c) / 3) << shift;
				}
				result.setRGB(x, y, (p & 0xff000000) | rgb);
			}
		return result;
	}

	/**
	 * Copy in grey at 40% opacity, as for disabled icons.
	 */
	public static BufferedImage lowlight(BufferedImage img)
	{
		BufferedImage result = copyWithAlpha(img);
		for (int y = 0; y < result.getHeight(); y++)
			for (int x = 0; x < result.getWidth(); x++)
			{
				int p = result.getRGB(x, y);
				// The weights sum to 100, so white stays 255; alpha 255 becomes 102.
				int grey = (((p >> 16) & 0xff) * 30 + ((p >> 8) & 0xff) * 59 + (p & 0xff) * 11) / 100;
				int alpha = (p >>> 24) * 2 / 5;
				result.setRGB(x, y, (alpha << 24) | (grey << 16) | (grey << 8) | grey);
			}
		return result;
	}

	/**
	 * Adds a soft drop shadow below and right of the visible shape.
	 */
	public static void shadow(BufferedImage img)
	{
		int w = img.getWidth(), h = img.getHeight();
		// A fortieth of the shorter side, at least 1, is used as both the offset and the blur
		// radius: 200 x 120 gives 3.
		int off = Math.max(1, Math.min(w, h) / 40);
		BufferedImage shape = copyWithAlpha(img);
		BufferedImage shade = blank(w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				shade.setRGB(x, y, ((shape.getRGB(x, y) >>> 25) << 24));
		shade = Filters.gaussianBlurFilter(off, true).filter(shade, null);
		shade = Filters.gaussianBlurFilter(off, false).filter(shade, null);
		Graphics2D g = img.createGraphics();
		// Src replaces the covered pixels, original included, so the saved shape is drawn back on
		// top.
		g.setComposite(AlphaComposite.Src);
		g.drawImage(shade, off, off, null);
		g.setComposite(AlphaComposite.SrcOver);
		g.drawImage(shape, 0, 0, null);
		g.dispose();
	}

	/**
	 * The pixels of next that differ from prev; unchanged pixels are transparent.
	 */
	public static BufferedImage diff(BufferedImage prev, BufferedImage next)
	{
		int w = next.getWidth(), h = next.getHeight();
		BufferedImage result = blank(w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int p = next.getRGB(x, y);
				// Pixels beyond the size of prev always count as changed.
				if (x >= prev.getWidth() || y >= prev.getHeight() || prev.getRGB(x, y) != p)
					result.setRGB(x, y, p);
			}
		return result;
	}

	private static BufferedImage transformed(BufferedImage img, AffineTransform at, int w, int h)
	{
		BufferedImage result = blank(w, h);
		Graphics2D g = smooth(result);
		g.drawImage(img, at, null);
		g.dispose();
		return result;
	}

	/**
	 * Turned by rad (clockwise on screen) about its centre, on a canvas big enough for the corners.
	 */
	public static BufferedImage rotate(BufferedImage img, double rad)
	{
		int w = img.getWidth(), h = img.getHeight();
		double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));
		// Bounding box of the turned rectangle: 100 x 50 at a quarter turn gives 50 x 100.
		int nw = (int) Math.ceil(w * cos + h * sin), nh = (int) Math.ceil(h * cos + w * sin);
		AffineTransform at = new AffineTransform();
		// The steps act on points last first: centre to the origin, turn, then move to the new
		// canvas centre.
		at.translate(nw / 2.0, nh / 2.0);
		at.rotate(rad);
		at.translate(-w / 2.0, -h / 2.0);
		return transformed(img, at, nw, nh);
	}

	public static BufferedImage rotate180(BufferedImage img)
	{
		int w = img.getWidth(), h = img.getHeight();
		// (x, y) goes to (w - x, h - y).
		AffineTransform at = new AffineTransform(-1, 0, 0, -1, w, h);
		return transformed(img, at, w, h);
	}

	public static BufferedImage rotateAnticlockwise90(BufferedImage img)
	{
		int w = img.getWidth(), h = img.getHeight();
		// (x, y) goes to (y, w - x): the top right corner lands at the origin of a canvas h wide
		// and w high.
		AffineTransform at = new AffineTransform(0, -1, 1, 0, 0, w);
		return transformed(img, at, h, w);
	}

	/**
	 * Mirrored in the vertical axis (left and right swapped).
	 */
	public static BufferedImage mirrorV(BufferedImage img)
	{
		int w = img.getWidth(), h = img.getHeight();
		// (x, y) goes to (w - x, y).
		AffineTransform at = new AffineTransform(-1, 0, 0, 1, w, 0);
		return transformed(img, at, w, h);
	}

	/**
	 * Pixels of colour from (ignoring alpha) take colour to, keeping their own alpha.
	 */
	public static void replace(BufferedImage img, Color from, Color to)
	{
		int f = from.getRGB() & 0xffffff, t = to.getRGB() & 0xffffff;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
			{
				int p = img.getRGB(x, y);
				if ((p & 0xffffff) == f)
					img.setRGB(x, y, (p & 0xff000000) | t);
			}
	}

	private static boolean isLight(int p)
	{
		// Light when the channel sum is at least 384, so mid grey 128,128,128 counts as light.
		return ((p >> 16) & 0xff) + ((p >> 8) & 0xff) + (p & 0xff) >= 3 * 128;
	}

	/**
	 * Recolours visible pixels: light ones take light (if given), dark ones dark (if given). The
	 * colour's alpha scales the pixel's own.
	 */
	private static void recolour(BufferedImage img, int w, int h, int[] light, int[] dark)
	{
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int p = img.getRGB(x, y);
				int[] rgba = isLight(p) ? light : dark;
				if (rgba != null && (p >>> 24) != 0)
					img.setRGB(x, y, argb(rgba, (p >>> 24) * rgba[3] / 255));
			}
	}

	public static void changeLightPixels(BufferedImage img, int w, int h, int[] rgba)
	{
		recolour(img, w, h, rgba, null);
	}

	public static void changeDarkPixels(BufferedImage img, int w, int h, int[] rgba)
	{
		recolour(img, w, h, null, rgba);
	}

	public static void changeLightAndDarkPixels(BufferedImage img, int[] light, int[] dark)
	{
		recolour(img, img.getWidth(), img.getHeight(), light, dark);
	}
}
