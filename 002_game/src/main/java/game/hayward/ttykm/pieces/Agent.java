/*
 * Immutable agent piece with a fixed owner and cell: moveTo builds a new Agent at the target cell,
 * and the owner picks the white or black pawn image key.
 */
package game.hayward.ttykm.pieces;

import game.hayward.ttykm.TimeGame;

public final class Agent implements TimePiece
{
    final int who;
    final int where;
    
    public static final String IMAGE_NAME_W = "pawn_w.png";
	public static final String IMAGE_NAME_B = "pawn_b.png";
	
	public Agent(int who, int where)
	{
	    this.who = who;
	    this.where = where;
	}
	
	@Override
	public int where() { return this.where; }
	
	@Override
	public int who() { return who; }

	@Override
	public PieceType what() { return PieceType.TYPE_AGENT; }
	
	/**
	 * Player 1 maps to the white pawn and player 2 to the black; any other owner, including 0,
	 * throws, so an agent must belong to player 1 or 2.
	 */
	public static String imageKey(int who)
	{
	    switch(who)
	    {
	    case 1: return IMAGE_NAME_W;
		case 2: return IMAGE_NAME_B;
		default: throw new UnsupportedOperationException("Can't get here!");
	    }
	}
	
	@Override
    public String imageKey()
    { 
	    return imageKey(who);
    }
	
	@Override
	public String notation(final TimeGame game) 
	{
		// A negative cell is printed as "off" and never passed to the topology.
		return "Agent@" + (where < 0 ? "off" : game.topology().cellToDescription(where));
	}

    @Override
    public TimePiece moveTo(int to) { return new Agent(who, to); }
}
