package game.ae.acnos;

/**
 * A symmetry of the square applied to an arrow mask (bit d = arrow in direction d, with the eight
 * directions in clockwise order NW, N, NE, E, SE, S, SW, W): a quarter-turn rotation, or a
 * reflection.
 */
public final class AcnosRotateFlip {
	/** Rotations by 90, 180 and 270 degrees, then the reflections in the four axes */
	public static final AcnosRotateFlip[] R_PETURBATIONS = {
			new AcnosRotateFlip("rotate 90", 2, false), new AcnosRotateFlip("rotate 180", 4, false),
			new AcnosRotateFlip("rotate 270", 6, false), new AcnosRotateFlip("flip |", 2, true),
			new AcnosRotateFlip("flip -", 6, true), new AcnosRotateFlip("flip \\", 0, true),
			new AcnosRotateFlip("flip /", 4, true) };

	final String name;
	/**
	 * For a rotation, k is the step in eighths of a turn. For a reflection, it is the sum of each
	 * mirrored pair of directions.
	 */
	private final int k;
	private final boolean isFlip;

	private AcnosRotateFlip(String name, int k, boolean isFlip) {
		this.name = name;
		this.k = k;
		this.isFlip = isFlip;
	}

	/** Direction d goes to d+k (rotation) or k-d (reflection), modulo 8 */
	public int peturb(int dirMask) {
		int result = 0;
		for (int d = 0; d < 8; ++d)
			if ((dirMask & (1 << d)) != 0)
				result |= 1 << ((isFlip ? k - d + 8 : d + k) & 7);
		return result;
	}

	@Override
	public String toString() {
		return name;
	}
}
