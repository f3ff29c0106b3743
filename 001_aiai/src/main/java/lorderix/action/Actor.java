/*
 * Executes an action on a domain, maps cell ids for display, and supplies the action's hash
 * contribution.
 */
package lorderix.action;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public interface Actor
{
    void applyAction(Domain resolver, ActionInstance ai);
    int displayCellId(Domain resolver, int cellId);

    long hash(Domain resolver, ActionInstance ai);
}
