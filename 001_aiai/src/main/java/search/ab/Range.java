/*
 * Holds the mutable lower and upper bounds of an alpha-beta window.
 */
package search.ab;

/**
 * An alpha-beta window.
 */
public class Range {
	public int minValue;
	public int maxValue;

	public Range(final int minValue, final int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
}
