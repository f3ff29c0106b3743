/*
 * Immutable unowned shrub at one cell: who is always 0, moveTo builds a new Shrub at the target,
 * and notation prints "off" for a negative cell.
 */
package game.hayward.ttykm.pieces;

import game.hayward.ttykm.TimeGame;

/**
 * This describes a completely generic shrub.
 *
 */
public class Shrub implements TimePiece
{
	/**
	 * The tile the shrub is at
	 */
	private final int where;
	
	public static final String IMAGE_NAME = "shrub.png";
	
	public Shrub(int where)
	{
		this.where = where;
	}
	
	@Override
	public TimePiece moveTo(int to) { return new Shrub(to); }
	
	@Override
	public int where() { return where; }
	
	@Override
	public int who() { return 0; }

	@Override
	public PieceType what() { return PieceType.TYPE_SHRUB; }
	
	@Override
	public String imageKey() { return IMAGE_NAME; }
	
	@Override
	public String notation(TimeGame game) { return "Shrub@" + (where < 0 ? "off" : game.topology().cellToDescription(where)); }
}
