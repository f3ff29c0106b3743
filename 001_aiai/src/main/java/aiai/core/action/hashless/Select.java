/*
 * A Modify whose notation is only the cell description, with no extra text; it inherits idx 14 and
 * a keyCells of that one cell.
 */
package aiai.core.action.hashless;

import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Select extends Modify
{
    public Select(int cell)
    {
        super(cell);
    }

    @Override
    public <T extends Domain> String notation(T resolver)
    {
        var t = ((Game)resolver).topology();
        var cell = fromCell(resolver);
        return t.cellToDescription(cell);
    }
}
