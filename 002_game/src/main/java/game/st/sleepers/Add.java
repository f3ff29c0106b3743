/*
 * A placement action for a tile of the given type. The superclass holds the target cell, while the
 * source cell is looked up from the game's hand by tile type, so the resolver passed in must be a
 * SleepersGame.
 */
package game.st.sleepers;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;

public class Add extends aiai.core.action.hashless.Add {

    final int tileType;
    public static final int IDX = 14;

    public Add(int tileType, int cell) {
        super(cell);
        this.tileType = tileType;
    }

    @Override
    public int fromCell(Domain resolver) {
        return ((SleepersGame) resolver).handCell(tileType);
    }

    @Override
    public String notation(Domain resolver) {
        // Prefixes the superclass notation with the tile's name, so tileType must be a valid index
        // into TILE_NAMES.
        return SleepersGame.TILE_NAMES[tileType] + " " + super.notation(resolver);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.ADD;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
