package game.Jotunheim;

/**
 * How the game draws the tokens and blocks a power owns.
 */
public enum JotunheimTokenStyles {
	/**
	 * Each value is one drawing style for a power's tokens and blocks; NONE is the first.
	 */
	NONE, COIN, TOP_BLOCK, ALL_BLOCKS, CUBE, COIN_FEMALE, COIN_SQUARE, COIN_DIAG, COIN_ORTHO
}
