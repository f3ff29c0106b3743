package game.chess.skins;

import aiai.core.graphics.Colours;

/**
 * ShogiRoyal, designed to be used with sets of images, one image per player
 * in each set.
 */
public final class ShogiRoyal implements SkinFileOption
{
	/**
	 * Colours -- yellow, ivory, dark brown
	 */
	private final static Colours[] PIECE_COLOURS = new Colours[] {Colours.YELLOW,Colours.IVORY,Colours.DARK_BROWN};
	
	/**
	 * File paths across 2 dimensions, [set][player]
	 */
	private final String[][] filePaths;
	
	/**
	 * Construct with the image file paths per set and player
	 */
	public ShogiRoyal(final String[][] paths)
	{
		filePaths = paths;
	}

	@Override
	public final int numberOfSets()
	{
		// The number of sets follows the outer length of the path array, so each row is one set.
		return filePaths.length;
	}
	
	@Override
	public final boolean changeColours(final int player, final int set)
	{
		// Only the first set is recoloured
		if (set == 0) return true;
		return false;
	}
	
	@Override
	public final boolean rotateImage(final int player, final int set)
	{
		// Only the first set is rotated
		if (set == 0)
		{
			// Players above 1 are rotated
			if (player > 1) return true;
		}
		// Otherwise don't rotate
		return false;
	}
	
	@Override
	public boolean allowFlipping(final int set)
	{
		return true;
	}
	
	@Override
	public final String filename(final int player, final int set)
	{
		// Each row must have an entry for every player index used, or this throws.
		return filePaths[set][player];
	}
	
	@Override
	public String backgroundImage(final int player, final int set)
	{
		return null;
	}
	
	@Override
	public final Colours pieceColour(final int player, final int set, final boolean royal)
	{
		// Player 1 takes dark brown and every other player ivory, so yellow is never used here;
		// for example, player 0 gets ivory and player 2 ivory.
		return PIECE_COLOURS[player == 1 ? 2 : 1];
	}
	
	@Override
	public final Colours borderColour(final int player, final int set, final boolean royal)
	{
		return royal ? Colours.BURNT_UMBER : Colours.BLACK;
	}
	
	@Override
	public double scaleFactor(final int player, final int set)
	{
		return 0.90;
	}
}
