package lorderix.world.piece.counter;

import aiai.core.action.ActionDisplayType;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.ActionType;
import lorderix.world.piece.Piece;

/**
 * An interface for all pieces that are counters
 */
public interface Counter extends Piece {

	/**
	 * @return The current count (after the increment)
	 */
	public int inc();

	/**
	 * @return The current count (after the decrement)
	 */
	public int dec();

	/**
	 * Set the current count to a specific value
	 */
	public void set(int value);

	/**
	 * Get the current count
	 */
	public int get();

	/**
	 * Return an ActionInstance for this piece to increment
	 */
	public ActionInstanceImpl incAction();
	/**
	 * Return an ActionInstance for this piece to decrement
	 */
	public ActionInstanceImpl decAction();
	/**
	 * Return an ActionInstance for this piece set its value
	 */
	public ActionInstanceImpl setAction(int value);


	/* Actions that are available for a counter */
	public enum CounterActions implements ActionType
	{
		INCREMENT,
		DECREMENT,
		SET;

		/**
		 * from() is always -1 because a counter action has no source cell.
		 */
		@Override
		public int from(ActionInstanceImpl ai)
		{
			return -1;
		}

		@Override
		public int to(ActionInstanceImpl ai)
		{
			return ai.p2;
		}

		/**
		 * If no cell is attached (p2 == -1), an empty array is returned so nothing is highlighted.
		 */
		@Override
		public int[] keyCells(ActionInstanceImpl ai)
		{
			return ai.p2==-1 ? new int[0] : new int[]{ai.p2};
		}

		@Override
		public ActionDisplayType displayType()
		{
			return ActionDisplayType.MODIFY;
		}
	}
}
