package lorderix.game;

import aiai.core.domain.game.Game;

import java.util.List;

import lorderix.Hashable;
import lorderix.action.ActionGenerator;
import lorderix.agent.Agent;
import lorderix.world.board.MglBoard;

/**
 * Interface of an MGL game.
 *
 */
public interface MglGame extends Game, Hashable {
    /**
     * Named constant for boolean results that mean the game has ended.
     */
    public static final boolean IN_TERMINAL_STATE = true;

    /**
     * Access some info on an agent
     * @return Agents
     */
    public List<Agent> agents();

    /**
     * Allow access to the current agent
     * @return Index of the agent
     */
    public int currentAgent();

    /**
     * Access the count of agents that are still actively playing
     * @return Count of alive agents
     */
    public int numActiveAgents();

    /**
     * Change the number of active agents
     * @param count Total of 'active' agents
     */
    public void setNumActiveAgents(int count);

    /**
     * Check whether the game has been won
     * @return True if won
     */
    public boolean checkWin();

    /**
     * Access the game board
     * @return Game board
     */
    public MglBoard board();

    /**
     * Access game control instruction
     * @return Count of consecutive passes some games use as a sign of termination
     */
    public int consecutivePasses();

    /**
     * Set the consecutive passes counter
     * @param passes Count
     */
    public void setConsecutivePasses(int passes);

    /**
     * Access a game property
     * @param property Property to obtain
     * @return Value or null
     */
    public Object getProperty(String property);

    /**
     * Record or update a property
     * @param property Property to change
     * @param value New value
     */
    public void setProperty(String property, Object value);

    /**
     * Increment the action count
     */
    public void incActions();

    /**
     * Allow access to the agent-specific generators
     * @param agent Agent number
     * @return The agent's list of generators
     */
    public List<ActionGenerator> generators(int agent);

    /**
     * Obtain next or previous agent
     * @param forward Get next agent
     * @return Agent number
     */
    public int nextAgent(boolean forward);

    /**
     * Index of final agent
     * @return Agent number
     */
    public int lastAgent();

    /**
     * Do a fast playout
     * @return Playout result
     */
    public int randomPlayout();

    /**
     * Maximum moves for this type of game
     * @return Move count
     */
    public int maxMoves();
}
