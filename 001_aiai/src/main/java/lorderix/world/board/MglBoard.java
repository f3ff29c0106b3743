package lorderix.world.board;

import java.util.List;

import lorderix.action.ActionGenerator;
import lorderix.action.Actor;

/**
 * An interface designed to allow access to the inner workings of the board.
 *
 */
public interface MglBoard extends Board,Actor
{
	/**
	 * Group tracking for this board.
	 */
	public Groups groups();
	public Empties empties();
	/**
	 * Generators for the given thread; see Pieces.generators.
	 */
	public List<ActionGenerator> generators(int thread);
}
