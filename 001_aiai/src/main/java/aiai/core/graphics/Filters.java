package aiai.core.graphics;

import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Image filters.
 */
public final class Filters
{
	private Filters() {}

	/**
	 * One pass of a separable Gaussian blur: a 2 * radius + 1 wide kernel along x (horizontal) or
	 * y. Run it both ways for a full blur.
	 */
	public static ConvolveOp gaussianBlurFilter(int radius, boolean horizontal)
	{
		int size = 2 * radius + 1;
		float[] data = new float[size];
		// The radius spans about three sigma (radius 3 gives sigma 1); the 0.5 floor keeps small
		// radii from a very narrow bell.
		double sigma = Math.max(radius / 3.0, 0.5);
		float total = 0f;
		for (int i = -radius; i <= radius; i++)
		{
			data[i + radius] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
			total += data[i + radius];
		}
		// Normalised to sum 1, so the blur keeps the brightness.
		for (int i = 0; i < size; i++)
			data[i] /= total;
		Kernel kernel = horizontal ? new Kernel(size, 1, data) : new Kernel(1, size, data);
		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}
}
