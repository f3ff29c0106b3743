package aiai.core.utility;

/**
 * Array helpers.
 */
public final class ArrayUtils
{
	private ArrayUtils() {}

	/**
	 * Reverses the array in place (the work is FastMaths.reverse).
	 */
	public static void reverse(int[] array)
	{
		FastMaths.reverse(array);
	}
}
