package aiai.core.action;

import aiai.core.domain.Domain;

/**
 * A representation of a move--or equivalent.
 * <p>
 * Action instances should be efficient to store and quick to generate.
 * They should be generated, executed and discarded with great abandon.
 */
public interface ActionInstance {

    /**
     * To allow prioritisation of calculations, actions have an optional 'priority' -- which is a relative integer
     */
    int PRIORITY_FORCING = -100;
    int PRIORITY_DESTABILISING = -1;
    int PRIORITY_HIGH = 1;
    int PRIORITY_NORMAL = 10;
    int PRIORITY_LOW = 100;

    /**
     * Get a priority metric to inform listeners and callers as to whether
     * this action needs prioritisation/destabilisation.
     * <p>
     * Lower is higher
     */
    int priority();

    /**
     * Some actions (e.g. Pass) don't alter the board.
     */
    boolean isPass();

    /**
     * Does this action simply swap the sides without altering the game board?
     */
    boolean isSwapSides();

    /**
     * Does this move occur on this cell?
     * @param state the play state
     * @param testCell the cell to check
     * @param <T> the Domain
     */
    <T extends Domain> boolean isKeyCell(T state, int testCell);

    /**
     * If not occurring on a cell, does this move occur for this code number?
     * @param state the play state
     * @param code a value to double-check
     * @param <T> the Domain
     */
    <T extends Domain> boolean isKeyCode(T state, int code);

    /**
     * If, and only if, this action involves a source cell, get it
     *
     * @param state the play state
     * @return the source cell number (or -1 if no such cell exists....)
     */
    <T extends Domain> int fromCell(T state);

    /**
     * If, and only if, this action involves a destination cell, get it
     *
     * @return the cell number (or -1 if no such cell exists....)
     */
    <T extends Domain> int toCell(T state);

    /**
     * Key cells in this action
     *
     * @param state the play state
     * @param <T> Domain
     * @return cell indexes
     */
    <T extends Domain> int[] keyCells(T state);

    /**
     * A representation of this action that will be the same if it involves the same squares and not generally otherwise.
     *
     * @param state the play state
     * @return a long that can be compared with others'
     */
    <T extends Domain> long relativeHash(T state);

    /**
     * What should this action displayed as
     */
    <T extends Domain> String notation(T state);

    /**
     * This is how this action should be displayed - so that the correct display-method can be called.
     *
     * @return action display-type - e.g. Add, Swap
     */
    ActionDisplayType displayType();

    /**
     * How should this action be visualised.
     */
    ActionDisplayStyle displayStyle();

    /**
     * Answer the ActionInstance idx - an integer that uniquely identifies the edit
     *
     * @return the constant used by the subclass
     */
    int idx();
}
