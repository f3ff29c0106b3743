package game.chess.skins;

import aiai.core.graphics.Colours;

/**
 * Where a piece skin finds its image files, and how it colours, rotates and scales them, per
 * player and image set.
 */
public interface SkinFileOption
{
	/**
	 * Every other method takes a set index, and most a player, so each player and set is
	 * configured separately.
	 */
	int numberOfSets();

	boolean changeColours(int player, int set);

	boolean rotateImage(int player, int set);

	boolean allowFlipping(int set);

	String filename(int player, int set);

	String backgroundImage(int player, int set);

	/**
	 * royal asks for the colour used for royal pieces.
	 */
	Colours pieceColour(int player, int set, boolean royal);

	Colours borderColour(int player, int set, boolean royal);

	double scaleFactor(int player, int set);
}
