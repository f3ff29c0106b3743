/*
 * Immutable elephant piece holding an owner (0 for none), a colour and a cell. moveTo and
 * changeOwner each return a new Elephant with one field replaced. The owner and colour together
 * pick one of six image keys.
 */
package game.hayward.ttykm.pieces;

import game.hayward.ttykm.TimeGame;

/**
 * An elephant piece, light or dark, which may be unowned or belong to a player.
 */
public class Elephant implements TimePiece
{
	/**
	 * Colours for elephants
	 */
	public final static int LIGHT = 0;
	public final static int DARK = 1;

	/**
	 * The owning player (0 for none)
	 */
	private final int who;
	
	/**
	 * The tile the elephant is at
	 */
	private final int where;
	
	/**
	 * The colour of elephant
	 */
	public final int colour;
	
	public static final String IMAGE_NAME_LT = "elephant_light.png";
	public static final String IMAGE_NAME_LT_W = "elephant_light_w.png";
	public static final String IMAGE_NAME_LT_B = "elephant_light_b.png";
	
	public static final String IMAGE_NAME_DK = "elephant_dark.png";
	public static final String IMAGE_NAME_DK_W = "elephant_dark_w.png";
	public static final String IMAGE_NAME_DK_B = "elephant_dark_b.png";
	
	public Elephant(int who, int colour, int where)
	{
		this.who = who;
		this.where = where;
		this.colour = colour;
	}
	
	@Override
	public TimePiece moveTo(int to) { return new Elephant(who, colour, to); }
	
	/**
	 * Keeps colour and cell, so ownership changes without moving the elephant; newOwner must be 0,
	 * 1 or 2, or a later imageKey call throws.
	 */
	public Elephant changeOwner(int newOwner) { return new Elephant(newOwner, colour, where); }
	
	@Override
	public int where() { return where; }
	
	@Override
	public int who() { return who; }

	@Override
	public PieceType what() { return PieceType.TYPE_ELEPHANT; }
	
	@Override
	public String imageKey()
	{
	    // The owner picks the plain, _w or _b variant, and the colour picks light or dark. Any
	    // colour other than LIGHT gets the dark image, not only DARK. For example, who 2 with
	    // colour 1 gives elephant_dark_b.png.
	    switch(who)
	    {
	    case 0: return (colour == LIGHT ? IMAGE_NAME_LT : IMAGE_NAME_DK);
	    case 1: return (colour == LIGHT ? IMAGE_NAME_LT_W : IMAGE_NAME_DK_W);
		case 2: return (colour == LIGHT ? IMAGE_NAME_LT_B : IMAGE_NAME_DK_B);
		default: throw new UnsupportedOperationException("Can't get here!");
	    }
	}
	
	@Override
	public String notation(final TimeGame game) 
	{
		// A negative cell prints as "off" instead of being looked up in the topology.
		return "Elephant@" + (where < 0 ? "off" : game.topology().cellToDescription(where));
	}
}
