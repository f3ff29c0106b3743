package external;

public interface ExternalGame {
    int LOSS = -1;
    int DRAW = 0;
    int WIN = 1;
    // Separator for game snapshot
    String DRAWABLE_SEPARATOR = "#";


    // Initialization
    void init(String initString);

    // Lifecycle
    int numMoves(); // Number of moves available
    /**
     * Moves are numbered from 0 to numMoves() - 1.
     */
    void applyNthMove(int n); // Note: this updates the 'current state'
    int getOwner();  // The current player
    boolean isTerminal();
    /**
     * Meant to be called only in a terminal state; compare against LOSS, DRAW and WIN.
     */
    int mcScore(int player); // Score for the given player in this terminal state
    ExternalGame deepCopy(); // Clones this object such that the clone is exactly the same

    // Hashing
    long hash(int seed);

    // Heuristics
    boolean isHeuristic();
    int[] calcHeuristics();
    void nullMove();

    // Move ordering
    boolean isStable();
    int[] recommendedMoveOrder();

    // Snapshot for visual representation of state (Separator is a single #)
    String[] drawables();

    String actionDescription(int n);
    String stateDescription();  // Human-friendly description


}
