package game.chess.skins;

import aiai.core.graphics.Colours;

/**
 * Skin with two sets, each using its own image file.
 */
public final class KingsColourPieceSkin implements SkinFileOption
{
	/**
	 * Colours -- yellow, ivory, dark brown
	 */
	private final static Colours[] PIECE_COLOURS = new Colours[] {Colours.YELLOW, Colours.IVORY, Colours.DARK_BROWN};
	
	/**
	 * File paths for set 0 and set 1
	 */
	private final String filePath1, filePath2;
	
	/**
	 * Construct with the image file paths of both sets
	 */
	public KingsColourPieceSkin(final String path1, final String path2)
	{
		// Set 0 uses path1 and every other set index uses path2.
		filePath1 = path1;
		filePath2 = path2;
	}

	@Override
	public final int numberOfSets()
	{
		// Two sets are offered, and both are recoloured per player from the same colour table.
		return 2;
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
		// Switch based on the set
		return set == 0 ? filePath1 : filePath2;
	}
	
	@Override
	public final Colours pieceColour(final int player, final int set, final boolean royal)
	{
		// The colour depends only on the player, so both sets share the same player colours.
		return PIECE_COLOURS[player];
	}
	
	@Override
	public final Colours borderColour(final int player, final int set, final boolean royal)
	{
		// Royal pieces get a burnt umber border; all others are black.
		return royal ? Colours.BURNT_UMBER : Colours.BLACK;
	}
	
	@Override
	public double scaleFactor(final int player, final int set)
	{
		return 0.90;
	}
	
	@Override
	public String backgroundImage(final int player, final int set)
	{
		return null;
	}
}
