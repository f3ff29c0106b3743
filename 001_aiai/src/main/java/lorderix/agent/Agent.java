/*
 * Holds one player's colour, result state, score and last hash, and offers static helpers that set
 * result states across a list of agents. The list-wide helpers loop from index 1, so the entry at
 * index 0 is never changed by them, while singleResult indexes the list directly. A shared table
 * of random longs, one per player id, is filled at class load and grown on demand by getHash.
 */
package lorderix.agent;

import aiai.core.MglCompliant;
import aiai.core.graphics.AgentColour;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.Stateful;

/**
 * Representation of a player.
 *
 */
public class Agent implements MglCompliant, Stateful {
    public AgentColour colour;
    public AgentStates state = AgentStates.ACTIVE;
    public int score;
    public long lastHash;
    private static final int INITIAL_HASHES = 12;
    /**
     * Starts with INITIAL_HASHES random values; getHash replaces it with a longer copy when a
     * larger player id is asked for.
     */
    private static long[] hashes = new long[INITIAL_HASHES];

    static {	// Random numbers for board hashing
        for (int i = 0; i < hashes.length; i++) {
            hashes[i] = ThreadLocalRandom.current().nextLong();
        }
    }

    public Agent() {
    }

    public Agent(String name, int index) {
        this.colour = AgentColour.forName(name);
    }

    /**
     * Copies field by field; the colour reference is shared with the source agent, not duplicated.
     */
    public Agent(Agent other) {
        this.colour = other.colour;
        this.state = other.state;
        this.score = other.score;
        this.lastHash = other.lastHash;
    }

    @Override
    public Stateful deepCopy() {
        return new Agent(this);
    }

    /**
     * Only the name entry of the MGL is read; the cast throws ClassCastException if that entry is
     * not a String.
     */
    @Override
    public void init(Object resolver, Object mgl) {
        final String name = (String) JSONUtilities.objectFromPath(mgl, "name");
        this.colour = AgentColour.forName(name);
    }

    @Override
    public Map<String, Object> mglDefaults() {
        final Map<String, Object> defaults = new HashMap<>();
        defaults.put("name", "Pink");
        return defaults;
    }

    public void setIndex(int i) {
        this.colour = AgentColour.forIndex(i);
    }

    @Override
    public String describeMe() {
        return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "agent"),
                JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
                JSONUtilities.stringKV("params", JSONUtilities.objectDetail(mglDefaults())));
    }

    /**
     * Example: player 2, score INACTIVE_WIN, four agents: index 2 becomes INACTIVE_WIN, indexes 1
     * and 3 become INACTIVE_LOSS, index 0 is unchanged.
     */
    public static final void exclusiveResult(final List<Agent> agents, final int player, final AgentStates score) {
        final AgentStates opp = oppOutcome(score);
        for (int i = 1; i < agents.size(); i++) {
            agents.get(i).state = (i == player) ? score : opp;
        }
    }

    public static final void singleResult(final List<Agent> agents, final int player, final AgentStates score) {
        final Agent agent = agents.get(player);
        agent.state = score;
    }

    public static final void allDraw(final List<Agent> agents) {
        for (int i = 1; i < agents.size(); i++) {
            agents.get(i).state = AgentStates.INACTIVE_TIED;
        }
    }

    /**
     * Only agents still flagged active take the new state; agents that already finished keep
     * theirs.
     */
    public static final void markActive(final List<Agent> agents, final AgentStates score) {
        for (int i = 1; i < agents.size(); i++) {
            if (agents.get(i).state.active) {
                agents.get(i).state = score;
            }
        }
    }

    /**
     * Swaps win and loss; every other state, such as INACTIVE_TIED, comes back unchanged.
     */
    public static final AgentStates oppOutcome(final AgentStates score) {
        switch (score) {
            case INACTIVE_WIN:
                return AgentStates.INACTIVE_LOSS;
            case INACTIVE_LOSS:
                return AgentStates.INACTIVE_WIN;
        }
        return score;
    }

    /**
     * Example: with 12 entries, playerId 15 copies the table to length 16 and fills indexes 12 to
     * 15, keeping earlier values so each id's hash stays the same.
     */
    public static long getHash(final int playerId) {
        if (hashes.length <= playerId) { // Create more random numbers if we need them
            int start = hashes.length;
            hashes = Arrays.copyOf(hashes, playerId + 1);
            for (int i = start; i < hashes.length; i++) {
                hashes[i] = ThreadLocalRandom.current().nextLong();
            }
        }
        return hashes[playerId];
    }
}
