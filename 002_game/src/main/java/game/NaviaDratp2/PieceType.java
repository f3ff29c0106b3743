package game.NaviaDratp2;

/** The three kinds of Navia Dratp piece. */
public enum PieceType {
	/**
	 * Declaration order fixes each type's ordinal.
	 */
	Gulled, Navia, Maseitai
}
