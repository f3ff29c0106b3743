package game.NaviaDratp2;

/** Where a piece stands in its life: not yet summoned, on the board (plain or dratped), dead, or not in the army. */
public enum PieceState {
	/**
	 * Declaration order fixes the ordinals that PieceDetails.hashCode uses.
	 */
	OFF, NORMAL, DRATPED, DEAD, UNUSED
}
