package aiai.core.domain;

/**
 * There are two types of turns:
 * CHOICE: This includes all moves such as regular moves that a player has a choice selecting among
 * RANDOM: This would include any non-choice action, such as a card drawn, a dice roll, or any other action that is not driven by the player's choice.
 */
public enum TurnType {
	/**
	 * Marks a turn whose outcome a player picks, as opposed to a chance event.
	 */
	CHOICE,
	RANDOM
}
