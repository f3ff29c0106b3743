package aiai.core.icons.main;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.MultiResolutionImage;

import javax.swing.Icon;

/**
 * Icon over a multi-resolution image. Its logical size is that of the smallest variant; painting
 * at that size lets a HiDPI screen pick a larger variant.
 */
public class GlyphIcon2 implements Icon
{
	private final Image image;
	private final int width, height;

	public GlyphIcon2(Image image)
	{
		this.image = image;
		Image smallest = image;
		// The variant is chosen by width alone, and its own height is taken with it.
		if (image instanceof MultiResolutionImage multi)
			for (Image variant : multi.getResolutionVariants())
				if (variant != null && variant.getWidth(null) < smallest.getWidth(null))
					smallest = variant;
		this.width = smallest.getWidth(null);
		this.height = smallest.getHeight(null);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Drawing at the logical size leaves the scale to the Graphics transform, so a HiDPI
		// screen can draw a larger variant. Bilinear interpolation smooths any scaling that
		// remains.
		g.drawImage(image, x, y, width, height, c);
	}

	@Override
	public int getIconWidth()
	{
		return width;
	}

	@Override
	public int getIconHeight()
	{
		return height;
	}
}
