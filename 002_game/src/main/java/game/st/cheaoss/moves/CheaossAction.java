package game.st.cheaoss.moves;

/**
 * An action of the Cheaoss game.
 */
public interface CheaossAction
{
	/**
	 * Tells how applying the action changes the board.
	 */
	CheaossActionType actionType();
}
