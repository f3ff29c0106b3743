package game.chess.skins;

import aiai.core.graphics.Colours;

/**
 * Default skin: a single image file, recoloured per player.
 */
public final class Default implements SkinFileOption
{
	/**
	 * Colours -- yellow, ivory, dark brown
	 */
	private final static Colours[] PIECE_COLOURS = new Colours[] {Colours.YELLOW,Colours.IVORY,Colours.DARK_BROWN};
	
	/**
	 * Fill in the filename / filepath we're using
	 */
	private final String filePath;
	
	/**
	 * Construct with the image file path
	 */
	public Default(final String path)
	{
		// A single image is used for every player and set, with recolouring telling the players
		// apart.
		filePath = path;
	}

	@Override
	public final int numberOfSets()
	{
		// Only one set is offered, so set arguments are always expected to be 0.
		return 1;
	}
	
	@Override
	public final boolean changeColours(final int player, final int set)
	{
		return true;
	}
	
	@Override
	public final boolean rotateImage(final int player, final int set)
	{
		return false;
	}
	
	@Override
	public boolean allowFlipping(final int set)
	{
		return false;
	}
	
	@Override
	public final String filename(final int player, final int set)
	{
		return filePath;
	}
	
	@Override
	public String backgroundImage(final int player, final int set)
	{
		return null;
	}
	
	@Override
	public final Colours pieceColour(final int player, final int set, final boolean royal)
	{
		// Indexed directly by player, so only players 0 to 2 are covered; any higher index throws.
		return PIECE_COLOURS[player];
	}
	
	@Override
	public final Colours borderColour(final int player, final int set, final boolean royal)
	{
		// Royal pieces get a burnt umber border so they stand out from the black border of the
		// others.
		return royal ? Colours.BURNT_UMBER : Colours.BLACK;
	}
	
	@Override
	public double scaleFactor(final int player, final int set)
	{
		return 0.90;
	}
}
