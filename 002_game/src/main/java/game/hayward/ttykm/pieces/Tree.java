/*
 * Immutable unowned tree at one cell: who is always 0, and moveTo builds a new Tree at the target.
 */
package game.hayward.ttykm.pieces;

import game.hayward.ttykm.TimeGame;

/**
 * This describes a completely generic tree.
 *
 */
public class Tree implements TimePiece
{
	/**
	 * The tile the tree is at
	 */
	private final int where;
	
	public static final String IMAGE_NAME = "tree.png";
	
	public Tree(int where)
	{
		this.where = where;
	}
	
	@Override
	public TimePiece moveTo(int to) { return new Tree(to); }
	
	@Override
	public int where() { return where; }
	
	@Override
	public int who() { return 0; }

	@Override
	public PieceType what() { return PieceType.TYPE_TREE; }
	
	@Override
	public String imageKey() { return IMAGE_NAME; }
	
	/**
	 * A negative cell prints as "off" and is never passed to the topology.
	 */
	@Override
	public String notation(TimeGame game) { return "Tree@" + (where < 0 ? "off" : game.topology().cellToDescription(where)); }
}
