package game.brady.interleave;

import aiai.core.domain.Domain;

/**
 * Action for adding a stone of either colour at a cell index
 */
public class Add extends aiai.core.action.hashless.Add {
	/**
	 * Colour index 1 is red and 2 is black, matching the board planes and the stone skin keys.
	 */
	final int colour;

	public Add(int c, int cell) {
		super(cell);
		colour = c;
	}

	@Override
	public String notation(Domain resolver) {
		// colour 1 is red, 2 is black
		return (colour==1 ? "Red " : "Black ") + super.notation(resolver);
	}

}
