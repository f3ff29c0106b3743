package game.chess;

import game.GameController;

/**
 * Maps clicks to the engine's actions; drops are chosen by their destination cell.
 */
public final class ChessController extends GameController
{
	public ChessController(ChessEngine engine, int width, int height)
	{
		// Adds nothing of its own; all click handling is GameController's.
		super(engine, width, height);
	}
}
