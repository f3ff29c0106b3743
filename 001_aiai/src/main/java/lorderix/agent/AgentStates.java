/*
 * Lists the states an agent can be in, each carrying whether play continues, a numeric outcome
 * value and a text suffix meant to follow a name.
 */
package lorderix.agent;

/**
 * Agent (player) states as a game develops or ends.
 *
 */
public enum AgentStates {
    ACTIVE(true, 0, " is still playing"),
    INACTIVE_WIN(false, 1, " won"),
    INACTIVE_LOSS(false, -1, " lost"),
    INACTIVE_TIED(false, 0, " tied"),
    INACTIVE_ABORTED(false, 0, " aborted"),
    INACTIVE_STALEMATE(false, 0, " stalemated"),
    INACTIVE_DRAW(false, 0, " undecided"),
    INACTIVE_PLACE(false, 0, " placed"),
    INACTIVE_TOO_LONG(false, 0, " game exceeded maximum move count"),
    INACTIVE_NO_MOVES(false, 0, " abandoned - no moves"),
    INACTIVE_WITHDRAWN(false, -1, " withdrawn"),
    INACTIVE_DISQUALIFIED(false, -1, " disqualified"),
    INACTIVE_OUT_OF_TIME(false, -1, " out of time");

    public final boolean active;
    /**
     * +1 only for a win; -1 for loss, withdrawal, disqualification and running out of time; 0 for
     * every other state.
     */
    public final int mcValue;
    public final String description;

    private AgentStates(boolean active, int mcValue, String description) {
        this.active = active;
        this.mcValue = mcValue;
        this.description = description;
    }
}
