package game.panades.cornerbase.actions;

import game.panades.cornerbase.CornerbaseGame;

/**
 * An action of {@link CornerbaseGame}, or a parent (mime, hack) that a chained action reports to.
 */
public interface CornerbaseAction
{
	/** The index of the piece that acts. */
	int pieceIndex();

	/** Applies the action, including captures, the win check and the turn change. */
	void applyMe(CornerbaseGame g);

	/** The notation with that of the parents, outermost first. */
	String decoratedNotation(CornerbaseGame g, String notation);

	/** The index of the mover's piece that caused the action: the topmost parent's piece. */
	int rootCause();
}
