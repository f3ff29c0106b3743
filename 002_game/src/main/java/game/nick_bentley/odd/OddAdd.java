/*
 * A stone-placing action that carries its colour. Its source cell is the mover's off-board supply
 * cell for that colour, and its notation is prefixed "w" for colour 1 and "b" otherwise.
 */
package game.nick_bentley.odd;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

public class OddAdd extends Add {

	final int colour;

	public OddAdd(int colour, int cell) {
		super(cell);
		this.colour = colour;
	}

	@Override
	public int fromCell(Domain resolver) {
		// The resolver must be an Odd.
		return ((Odd) resolver).cellForColour(colour);
	}

	@Override
	public String notation(Domain resolver) {
		return (colour == 1 ? "w" : "b") + "-" + super.notation(resolver);
	}

}
