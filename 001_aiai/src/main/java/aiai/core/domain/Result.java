/*
 * Enumerates game outcomes, each pairing a display text with a score of 1 when counted as a win, 0
 * for a draw or -1 for a loss; CLAIMED scores as a win.
 */
package aiai.core.domain;

/**
 * The possible results of a game.
 */
public enum Result {
	WIN_IN_N(1, "Won (inevitable win)"),
	OPPONENT_RESIGNED(1, "Won (opponent resigned)"),
	TERMINAL_WIN(1, "Won"),
	TERMINAL_DRAW(0, "Drawn"),
	DRAW_IN_N(0, "Draw agreed"),
	TERMINAL_LOSS(-1, "Lost"),
	RESIGNED(-1, "Lost (resigned)"),
	CLAIMED(1, "Claimed (slow play)"),
	LOSS_IN_N(-1, "Resigned (inevitable loss)");
	
	public final int score;
	public final String description;
	
	private Result(int score, String description) {
		this.score = score;
		this.description = description;
	}
	
	public String description() {
		return this.description;
	}
}
