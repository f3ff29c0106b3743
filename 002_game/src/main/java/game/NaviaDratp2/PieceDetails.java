/*
 * Mutable record of one piece, copied field by field in the game's copy constructor; cell is -1
 * whenever the piece is off the board.
 */
package game.NaviaDratp2;

/** One piece of a game: what it is, who controls it, where it is and its state. */
public class PieceDetails {
	public PieceDefinitions piece;
	public int controller;
	public int cell;
	public PieceState state;

	public PieceDetails(PieceDefinitions piece,int controller,int cell,PieceState state) {
		this.piece = piece;
		this.controller = controller;
		this.cell = cell;
		this.state = state;
	}

	public PieceDetails(PieceDetails that) {
		this(that.piece,that.controller,that.cell,that.state);
	}

	public boolean isDead() {
		return state==PieceState.DEAD;
	}

	public boolean isOff() {
		return state==PieceState.OFF;
	}

	public boolean isOnBoard() {
		return state==PieceState.NORMAL || state==PieceState.DRATPED;
	}

	public boolean isDratped() {
		return state==PieceState.DRATPED;
	}

	/**
	 * All four fields must match, which is what isSamePosition relies on through Arrays.equals;
	 * hashCode mixes the same fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PieceDetails)) return false;
		PieceDetails that = (PieceDetails)o;
		return piece==that.piece && controller==that.controller && cell==that.cell && state==that.state;
	}

	@Override
	public int hashCode() {
		return ((piece==null ? 0 : piece.ordinal())*31+controller)*31*31+cell*31+state.ordinal();
	}
}
