package game.hayward.ttykm.pieces;

import game.hayward.ttykm.TimeGame;

/**
 * This describes a completely generic statue, which may be unowned or belong to a player.
 *
 */
public class Statue implements TimePiece
{
    /**
	 * The owning player (0 for none)
	 */
	final int who;
	
	/**
	 * The tile the statue is at
	 */
	final int where;
	
	public static final String IMAGE_NAME = "statue.png";
	public static final String IMAGE_NAME_W = "statue_w.png";
	public static final String IMAGE_NAME_B = "statue_b.png";
	
	public Statue(int who, int where)
	{
		this.who = who;
		this.where = where;
	}
	
	@Override
	public TimePiece moveTo(int to) { return new Statue(who, to); }
	
	@Override
	public int where() { return where; }
	
	@Override
	public int who() { return who; }

	@Override
	public PieceType what() { return PieceType.TYPE_STATUE; }
	
	@Override
	public String imageKey() { return imageKey(who); }
	
	/**
	 * Owner 0 is the unowned statue and 1 or 2 the players' statues; any other owner throws.
	 */
	public static String imageKey(int who)
	{
	    switch(who)
	    {
	    case 0: return IMAGE_NAME;
	    case 1: return IMAGE_NAME_W;
		case 2: return IMAGE_NAME_B;
		default: throw new UnsupportedOperationException("Can't get here!");
	    }
	}
	
	@Override
	public String notation(TimeGame game) { return "Statue@" + (where < 0 ? "off" : game.topology().cellToDescription(where)); }
}
