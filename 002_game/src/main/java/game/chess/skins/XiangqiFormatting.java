package game.chess.skins;

import aiai.core.graphics.Colours;

/**
 * Xiangqi skin. This provides two possible sets: the first uses one recoloured
 * image, the second uses one image per player at its own scale.
 */
public final class XiangqiFormatting implements SkinFileOption
{
	/**
	 * Colours -- yellow, ivory, dark brown
	 */
	private final static Colours[] PIECE_COLOURS = new Colours[] {Colours.YELLOW,Colours.IVORY,Colours.DARK_BROWN};
	
	/**
	 * Image file paths; the first set uses index 0, the second one per player
	 */
	private final String[] filePath;
	
	/**
	 * Scale for second
	 */
	private final double scale;
	
	/**
	 * Construct with the scale of the second set and the image file paths
	 */
	public XiangqiFormatting(final double scale, final String... paths)
	{
		// Set 0 always uses paths[0], while set 1 picks paths[player], so at least one path per
		// player is needed for set 1.
		this.filePath = paths;
		this.scale = scale;
	}

	@Override
	public final int numberOfSets()
	{
		return 2;
	}
	
	@Override
	public final boolean changeColours(final int player, final int set)
	{
		// We will only have colour changes on the first set
		return set == 0 ? true : false;
	}
	
	@Override
	public final boolean rotateImage(final int player, final int set)
	{
		// No rotation here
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
		// Get the appropriate file based off the sets
		return set == 1 ? filePath[player] : filePath[0];
	}
	
	@Override
	public String backgroundImage(final int player, final int set)
	{
		return null;
	}
	
	@Override
	public final Colours pieceColour(final int player, final int set, final boolean royal)
	{
		// Set 1 images are not recoloured, so it returns no piece colour.
		return set == 0 ? PIECE_COLOURS[player] : null;
	}
	
	@Override
	public final Colours borderColour(final int player, final int set, final boolean royal)
	{
		// Royal borders are maroon here, unlike the burnt umber of the other skins; set 1 has no
		// border colour.
		return set == 0 ? (royal ? Colours.MAROON : Colours.BLACK) : null;
	}
	
	@Override
	public double scaleFactor(final int player, final int set)
	{
		// Set 0 uses the usual 0.90 scale; set 1 uses the scale passed to the constructor.
		return set == 0 ? 0.90 : scale;
	}
}
