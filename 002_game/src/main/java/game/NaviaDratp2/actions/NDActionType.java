package game.NaviaDratp2.actions;

/** What kind of turn an action is. */
public enum NDActionType {
	/**
	 * DratpAction reports DRATP and NDTranslate reports MOVE.
	 */
	MOVE, DRATP, INVOKE, SUMMON
}
