/*
 * An action on one cell that rotates one of the mover's pulse pieces, chosen by piece index, to a
 * given rotation.
 */
package game.pulse;

import aiai.core.action.hashless.Modify;
import aiai.core.domain.Domain;

public class RotatePulsePiece extends Modify
{
	final int pieceIndex;
	final int rotation;
	public final static int IDX = 9002;

	public RotatePulsePiece(final int cell, final int pieceIndex, final int rotation)
	{
		super(cell);
		this.pieceIndex = pieceIndex;
		this.rotation = rotation;
	}

	@Override
	public <T extends Domain> String notation(final T resolver)
	{
		// The cell is read from game.on for the current mover when notation is called, and the
		// rotation name is chosen by that cell's type.
		final PulseGame game = (PulseGame) resolver;
		final int cell = game.on[game.mover][pieceIndex];
		return game.topology().cellToDescription(cell) + " -> " + PulseGame.PIECE_ROTATONS[game.getTypeForCell(cell)][rotation];
	}

	@Override
	public int idx()
	{
		return IDX;
	}
}
