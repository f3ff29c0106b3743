package aiai.core.utility;

/**
 * Bit operations on words.
 */
public final class BitTwiddling
{
	private BitTwiddling() {}

	public static int countBits(long word)
	{
		return Long.bitCount(word);
	}

	/**
	 * Index (0-63) of the n-th set bit, counting n from 0 at the low end; -1 if word has n or fewer
	 * set bits.
	 */
	public static int nthSetBit(long word, int n)
	{
		if (n < 0)
			return -1;
		// Each pass clears the lowest set bit. For example, 0b10110 with n = 1 clears bit 1 and
		// leaves bit 2 lowest.
		for (int i = 0; i < n && word != 0; i++)
			word &= word - 1;
		return word == 0 ? -1 : Long.numberOfTrailingZeros(word);
	}

	/**
	 * Index of the lowest set bit; 64 for 0.
	 */
	public static int lowBitPos(long word)
	{
		return Long.numberOfTrailingZeros(word);
	}
}
