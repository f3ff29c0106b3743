package game.hayward.ttykm.pieces;

import game.hayward.ttykm.TimeGame;

/**
 * This describes a fallen tree lying in one of four directions.
 *
 */
public class FallenTree implements TimePiece
{
	/**
	 * The tile the tree is at
	 */
	private final int where;
	
	/**
	 * The direction the tree is lying 
	 */
	public final int dirn;
	
	public static final String IMAGE_NAME_N = "fallen_tree_n.png";
	public static final String IMAGE_NAME_E = "fallen_tree_e.png";
	public static final String IMAGE_NAME_S = "fallen_tree_s.png";
	public static final String IMAGE_NAME_W = "fallen_tree_w.png";
	
	

	/**
	 * dirn must be 0 to 3, north, east, south and west in that order, or imageKey will throw.
	 */
	public FallenTree(int where, int dirn)
	{
		this.where = where;
		this.dirn = dirn;
	}
	
	@Override
	public TimePiece moveTo(int to) { return new FallenTree(to, dirn); }
	
	@Override
	public int where() { return where; }
	
	@Override
	public int who() { return 0; }

	/**
	 * Reports TYPE_FALLEN_TREE, so the type alone tells it apart from a standing tree.
	 */
	@Override
	public PieceType what() { return PieceType.TYPE_FALLEN_TREE; }
	
	@Override
	public String imageKey()
	{
	    switch(dirn)
	    {
	    case 0: return IMAGE_NAME_N;
	    case 1: return IMAGE_NAME_E;
		case 2: return IMAGE_NAME_S;
		case 3: return IMAGE_NAME_W;
		default: throw new UnsupportedOperationException("Unknown direction");
	    }
	}
	
	/**
	 * dirn is passed to directionName as given, with no range check.
	 */
	@Override
	public String notation(TimeGame game) { return "Fallen Tree " + game.topology().directionName(dirn) + "@" + (where < 0 ? "off" : game.topology().cellToDescription(where)); }
}
