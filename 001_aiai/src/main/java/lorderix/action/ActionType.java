/*
 * Interprets an action's p1 and p2 as source, target and key cells and a display kind.
 */
package lorderix.action;

import aiai.core.action.ActionDisplayType;

public interface ActionType
{
    int from(ActionInstanceImpl ai);
    int to(ActionInstanceImpl ai);
    int[] keyCells(ActionInstanceImpl ai);
    ActionDisplayType displayType();
}
