package aiai.core.domain;

import aiai.core.action.ActionInstance;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import java.util.EnumSet;
import java.util.List;

import search.Searchable;

/**
 *
 * A base for all games / Markov Decision Processes.
 *
 */
public interface Domain extends Searchable
{
	/** Name of the domain. It is used as a unique identifier for the domain so use /Capitals.
	 */
    String name();

    /**
     * @return a full copy of the config file passed into the implementation of this domain.
     */
    Object config();

    /**
     * Seed this instance was built from; instances built from different seeds may begin in
     * different states.
     */
    long getSeed();

	/*
	 * @return the characters representing the initial state.
	 */
    String getInitialStateDescription();

    /**
     * Builds a drawer sized to the requested pixel area; the flags choose which overlays the
     * drawer shows.
     */
    Drawer getDrawer(int intendedWidth, int intendedHeight, EnumSet<DisplayFlag> flags);

    /**
     * Builds the input controller for a board rendered at the given pixel size.
     */
    Controller getController (int intendedWidth, int intendedHeight);

    /**
     * @param player the player number to get the name of.
     * @return name of player
     */
    String getPlayerName(int player);

    /**
     * Called by the server when game gets uploaded.  In the case of games generated on the fly, it's also used
     * to mark which server made the game.
     * @return a string description of who owns this game, e.g. a person's name, or the server name.
     */
    String getOwnerName();

    /***
     * 
     * @param player What player would be resigning?
     * @return true if the player would resign, false if they won't.
     */
    boolean shouldResign(int player);

	/*
	 * @return the characters representing the current state.
	 */
    String stateDescription(ViewerType viewer, int player);

    /**
     * @return the number of actions applied to get from the start state to the current state.  Once that is known
     * we can generate the action descriptions, each time.
     */
    int historyCount();

	/*
	 * @return a String description of the i'th move.  Needed since move descriptions depend on
	 * history of previous moves.
	 */
    String actionDescription(int idx);

    /**
     * Applies either the action at a list index or the given action instance, depending on which
     * one the implementation uses.
     */
    void applyActionOrIndex(int whichAction, ActionInstance action);

    /**
     * Indices into this list match the indices used by applyNthAction and actionDescription in
     * DomainUtils.
     */
    List<? extends ActionInstance> generateActions();

    /**
     * Reports what kind of turn the current state is in.
     */
    TurnType getTurnType();

    /**
     * @return a string representing the current turn type.
     */
    String getTurnTypeDescription();

    /**
     * Allow a bias to be passed into a random action generator
     * @return an array of lenth numActions() with one weight per action.
     * If it has all zeros, the default behaviour is to use zero to one.
     */
    double[] randomActionWeights();

    /**
     * Copies must be independent, because search and the animation helpers apply moves to a copy
     * and expect the source to stay unchanged.
     */
    @Override
    Domain deepCopy();

    /**
     * A way to perform operations on the Domain. A 'predefined' optional string
     * determines what Object is returned. Predefined options are:<br>
     * <b>value</b><br>
     * returns a double indicating the confidence in the win of the current
     * player, if known. <br>
     * <b>advantage</b><br>
     * Returns the signed advantage of the current player, if perfect play can be
     * known.
     *
     * @param query
     *          The predefined determining the operation to apply to ai.
     * @return The result of the operation.
     */
    Object query(String query);

    /**
     * One count per player of the pieces that player owns.
     */
    int[] getOwnedPieceCounts();

    /**
     * Even when this returns true, DomainUtils.isHashSafe can still turn hashing off through the
     * config.
     */
    boolean supportsZobristHashing();

    /**
     * True when players can see only part of the state.
     */
    boolean isFogOfWar();
}
