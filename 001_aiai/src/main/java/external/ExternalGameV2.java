package external;

import java.util.Map;

/**
 * Represents an external game. Must have empty constructor. Must have
 * 'init(Map<String,Object>)'
 */
public interface ExternalGameV2 {

	/**
	 * Must specify the semantics of a LOSS for the player.
	 */
	static final int LOSS = -1;

	/**
	 * Must specify semantics
	 */
	static final int DRAW = 0;

	/**
	 * Must specify semantics.
	 */
	static final int WIN = 1;

	/**
	 * Used to split values read from drawables() into their components.
	 */
	static final String DRAWABLE_SEPARATOR = "#";

	/**
	 * Must take JSON from console (parameter file). Initialise from and with this
	 * data.
	 *
	 * @param parameters JSON data load from file specified via console when game is
	 * loaded. Let the game do what it needs with this.
	 */
	public void init(Map<String, Object> parameters);

	/**
	 * Must return the current number of moves that can be applied.
	 */
	public int numMoves();

	/**
	 * This must get a move and apply it to the state
	 *
	 * @param index Index in move structure - gui will get moves via 'numMoves', so if order
	 * changes during update its best we send the value back, and AI
	 * will ask for its preferred move by index each time
	 */
	public void applyNthMove(int index);

	/**
	 * Must return the owner of the current state.
	 */
	public int getOwner();

	/**
	 * Return true if in a terminal state.
	 */
	public boolean isTerminal();

	/**
	 * Evaluate the current, possibly terminal, state for player who. If evaluation
	 * for other players is requires this method may be called multiple times; the 'who'
	 * value will be different to differentiate.
	 *
	 * Must return values as single int from the set { LOSS, DRAW, WIN }.
	 */
	public int mcScore(int who);

	/**
	 * Return a deep copy of the state. copy.getOwner() must equal this.getOwner()
	 * etc.
	 */
	public ExternalGameV2 deepCopy();

	/**
	 * Get a hash representing state.
	 *
	 * @param actionIndex -1 for the current state; otherwise the hash change of
	 * that action, or -1 if it can't be computed directly
	 */
	public long hash(int actionIndex);

	/**
	 * Is game heuristic?
	 *
	 * @return 'true' to switch on heuristic calculation.
	 */
	public boolean isHeuristic();

	/**
	 * Returns heuristic values for the current state.
	 */
	public int[] calcHeuristics();

	/**
	 * Passes the turn without making a move.
	 */
	public void nullMove();

	/**
	 * Whether the current position is stable for heuristic evaluation.
	 */
	public boolean isStable();

	/**
	 * Suggested order of move indices for search, or null for no preference.
	 */
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int visits);

	/**
	 * return list of '#' separated strings, each in format
	 * vartype#player#cell where "cell" is translated by underlying topology
	 */
	public String[] drawables();

	/**
	 * Return a user readable description of the specified action.
	 *
	 * @param n the action number to translate.
	 * @return Description of action for UI purposes.
	 */
	public String actionDescription(int n);

	/**
	 * Get a simple string description of game state.
	 */
	public String stateDescription();

}
