package aiai.core.graphics;

import java.util.Random;

/**
 * Three-dimensional gradient noise after Ken Perlin's improved noise (2002): lattice gradients
 * picked by a permutation table and blended with the quintic fade curve.
 */
public final class ImprovedNoise
{
	/**
	 * The table is doubled so hashed indices up to 511 (A + 1, then AA + 1) need no wrapping.
	 */
	private static final int[] P = new int[512];

	static
	{
		// A fixed shuffle of 0..255, so textures look the same on every run.
		int[] perm = new int[256];
		for (int i = 0; i < 256; i++)
			perm[i] = i;
		Random rng = new Random(256);
		for (int i = 255; i > 0; i--)
		{
			int j = rng.nextInt(i + 1), t = perm[i];
			perm[i] = perm[j];
			perm[j] = t;
		}
		for (int i = 0; i < 512; i++)
			P[i] = perm[i & 255];
	}

	private ImprovedNoise() {}

	/**
	 * @return noise in [-1, 1], 0 at every lattice point
	 */
	public static double noise(double x, double y, double z)
	{
		// The lattice wraps every 256 units, so the noise repeats with that period.
		int X = (int) Math.floor(x) & 255, Y = (int) Math.floor(y) & 255, Z = (int) Math.floor(z) & 255;
		x -= Math.floor(x);
		y -= Math.floor(y);
		z -= Math.floor(z);
		double u = fade(x), v = fade(y), w = fade(z);
		int A = P[X] + Y, AA = P[A] + Z, AB = P[A + 1] + Z;
		int B = P[X + 1] + Y, BA = P[B] + Z, BB = P[B + 1] + Z;
		return lerp(w,
				lerp(v, lerp(u, grad(P[AA], x, y, z), grad(P[BA], x - 1, y, z)),
						lerp(u, grad(P[AB], x, y - 1, z), grad(P[BB], x - 1, y - 1, z))),
				lerp(v, lerp(u, grad(P[AA + 1], x, y, z - 1), grad(P[BA + 1], x - 1, y, z - 1)),
						lerp(u, grad(P[AB + 1], x, y - 1, z - 1), grad(P[BB + 1], x - 1, y - 1, z - 1))));
	}

	private static double fade(double t)
	{
		// 6t^5 - 15t^4 + 10t^3 gives 0 at 0, 1 at 1 and 0.5 at 0.5, with zero first and second
		// derivatives at both ends.
		return t * t * t * (t * (t * 6 - 15) + 10);
	}

	private static double lerp(double t, double a, double b)
	{
		return a + t * (b - a);
	}

	/**
	 * Dot product of (x, y, z) with one of 12 edge directions of a cube, chosen by the hash.
	 */
	private static double grad(int hash, double x, double y, double z)
	{
		int h = hash & 15;
		double u = h < 8 ? x : y;
		// Hashes 12 to 15 repeat four of the twelve directions, so all sixteen values map to one.
		double v = h < 4 ? y : (h == 12 || h == 14) ? x : z;
		return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
	}
}
