package lorderix.domain;

import aiai.core.MglCompliant;

/**
 * A generic task should have a bit of MGL that consists of a tree of operators.
 *
 */
public interface GenericTask extends MglCompliant {
    /**
     * Act on the current state, in order to perform the task
     * @param args Game state
     * @return What the operator found
     */
    public Object act(Object... args);

    /**
     * Name of the generic task
     * @return Short text
     */
    public String name();

    /**
     * Arbitrary task data
     * @return Task data
     */
    public Object data();
}
