package aiai.core.domain.game;

import aiai.core.MglCompliant;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawable;
import aiai.core.world.topology.Topology;

/**
 * Core Game API: adds piece model to the base AIAI core Domain API.
 */
public interface Game extends Domain, MglCompliant, Drawable {

	/**
	 * Key for querying how many pieces each player owns.
	 */
	public static final String QUERY_OWNED_PIECE_COUNTS = "OwnedPieceCounts";

	
	// Piece types for Games with a single site-based piece model.
	public static final int EMPTY = 0;
	/**
	 * Piece values equal the player numbers, so a board cell can be compared directly with the
	 * mover.
	 */
	public static final int WHITE = 1;
	public static final int BLACK = 2;
	
	public static final int PLAYER_1 = 1;
	public static final int PLAYER_2 = 2;

	// Game state flags.
	public static final int STILL_PLAYING = 0;
	/**
	 * Finished states are negative so they never clash with a winning player number.
	 */
	public static final int ALL_DRAW = -1;
	public static final int ALL_WIN = -2;
	public static final int ALL_LOSE = -3;
	public static final int ABANDONED = -4;
	public static final int OTHER = -5;
	public static final int DRAW_REPETITION = -6;
	public static final int ILLEGAL_STATE = -7;

	/**
	 * Indexed by the negated state flag: STILL_PLAYING is 0, ALL_DRAW -1 gives 1, up to
	 * ILLEGAL_STATE -7 giving 7.
	 */
	public static final String [] STATE_DESCRIPTIONS =
		{
			"Not finished", "Draw", "All win", "All lose",
			"Game abandoned", "Mixed state", "Draw by repetition",
			"Illegal state"
		};
	
	public Topology topology();
	public void nullMove();
	
	public Game deepCopy();

}
