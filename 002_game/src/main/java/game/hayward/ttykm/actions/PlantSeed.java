/*
 * Draws pieces from player 0's off-board stock: index 1 for the seed, 2 for a shrub and 3 for a
 * tree. Cells of successive eras lie 16 apart, so to+16 and to+32 are the same square one and two
 * eras on. Each stage stops the cascade when its cell runs past cellCount, its stock is below 1,
 * or tryAdd refuses the cell. Shrub and tree stock is only decremented after a successful add.
 */
package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import game.hayward.ttykm.Growth;
import game.hayward.ttykm.TimeGame;
import game.hayward.ttykm.pieces.Shrub;
import game.hayward.ttykm.pieces.Tree;

/**
 * Adds a seed piece. If there are spare shrubs and trees off the board, a shrub is added in the next era
 * and a tree in the era after, where they fit.
 */
public class PlantSeed extends AbstractActionInstance implements TimeAction {

    final int to;

    public PlantSeed(final int to) {
        this.to = to;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        // The animation starts from the same off-board index 1 that apply decrements.
        return game.offCell(0, TimeGame.OFFIDX_TO_OFFSET[1]);
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        return to;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        return "Plant Seed@"+game.topology().cellToDescription(to);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.ADD;
    }

    @Override
    public void apply(final TimeGame game) {
        final int cellCount = game.topology().cellCount();
        game.decOff(0, 1);
        ((Growth)game.chapter).addSeed(game, to);
        // For example, with to = 5 the shrub goes to 21 and the tree to 37. If the board held
        // three eras of 16 cells, to = 40 would give 56 and stop here.
        int shrubPos = to+16;
        if(shrubPos>=cellCount || game.off[0][2] <1)
            return;
        if(!game.tryAdd(new Shrub(shrubPos)))
            return;
        game.decOff(0, 2);
        int treePos = shrubPos+16;
        if(treePos>=cellCount || game.off[0][3] <1)
            return;
        if(!game.tryAdd(new Tree(treePos)))
            return;
        game.decOff(0, 3);
    }
}
