/*
 * Appends a domain's available actions to a caller's list, or reports whether any exist.
 */
package lorderix.action;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import java.util.List;

public interface ActionGenerator
{
    void addActions(List<ActionInstance> moves, Domain state);

    boolean hasActions(Domain state);
}
