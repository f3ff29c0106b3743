/*
 * Supplies a single piece set drawn from one image file, which is recoloured per player from a
 * fixed colour table, never rotated or flipped, has no background image and is drawn at 0.9 scale;
 * royal pieces get a burnt umber border, others black.
 */
package game.chess.skins;

import aiai.core.graphics.Colours;

public class Faerie implements SkinFileOption
{
	/**
	 * Fixed piece colours for piece types - yellow, ivory, faerie dark
	 */
	private final static Colours[] PIECE_COLOURS = new Colours[] {Colours.YELLOW,Colours.IVORY,Colours.FAERIE_CHESS_DARK};

	// The icon to use for piece paths
	private final String filePath;
	
	/**
	 * Construct with the image file path
	 */
	public Faerie(final String path) 
	{
		this.filePath = path;
	}
	
	@Override
	public final int numberOfSets()
	{
		return 1;
	}
	
	@Override
	public final boolean changeColours(final int player, final int set)
	{
		return true;
	}
	
	@Override
	public boolean rotateImage(final int player, final int set)
	{
		return false;
	}
	
	@Override
	public String backgroundImage(final int player, final int set)
	{
		return null;
	}
	
	@Override
	public boolean allowFlipping(final int set)
	{
		return false;
	}
	
	@Override
	public final String filename(final int player, final int set)
	{
		// Every player and set gets the same file, since there is one set and players are told
		// apart only by colour.
		return filePath;
	}
	
	@Override
	public final Colours pieceColour(final int player, final int set, final boolean royal)
	{
		// The player number indexes the table directly, so it must be 0 to 2 (0 yellow, 1 ivory, 2
		// faerie dark); any other value throws ArrayIndexOutOfBoundsException.
		return PIECE_COLOURS[player];
	}
	
	@Override
	public final Colours borderColour(final int player, final int set, final boolean royal)
	{
		return royal ? Colours.BURNT_UMBER : Colours.BLACK;
	}
	
	@Override
	public double scaleFactor(final int player, final int set)
	{
		return 0.9;
	}
}
