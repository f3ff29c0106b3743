/*
 * An action that draws a tile of the given type and has no board cell. Both cell methods return
 * −1, and the notation reads "Draw " plus the tile name. The option passed in must therefore index
 * TILE_NAMES. It displays as MODIFY under index 13.
 */
package game.st.sleepers;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

public class Draw extends AbstractActionInstance
{

    final int tileType;
    public static final int IDX = 13;

    public Draw(int option)
    {
        this.tileType = option;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver)
    {
        return -1;
    }

    @Override
    public <T extends Domain> int toCell(T resolver)
    {
        return -1;
    }

    @Override
    public <T extends Domain> String notation(T resolver)
    {
        return "Draw " + SleepersGame.TILE_NAMES[tileType];
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.MODIFY;
    }

    @Override
    public int idx()
    {
        return IDX;
    }
}
