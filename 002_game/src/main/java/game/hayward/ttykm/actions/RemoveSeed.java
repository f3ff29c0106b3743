/*
 * Undoes a seed and what grew from it. It returns the seed to player 0's stock at index 1, lets
 * Growth remove it, then steps 16 cells per era. A shrub directly below is returned to index 2 and
 * removed. Only then is from+32 checked for a tree, and that cell's four neighbours for fallen
 * trees. Standing and fallen trees both go back to index 3.
 */
package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.hayward.ttykm.Growth;
import game.hayward.ttykm.TimeGame;
import game.hayward.ttykm.pieces.TimePiece;

/**
 * Remove a seed piece; the Growth chapter handles the seed itself.
 * A shrub directly under it in the next era is removed too, and with it a tree directly under that
 * in the era after and any fallen trees next to that tree's cell.
 */
public class RemoveSeed extends AbstractActionInstance implements TimeAction {

    final int from;

    public RemoveSeed(final int from) {
        this.from = from;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        return from;
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        // -1 marks that a removal has no destination cell.
        return -1;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        return "Remove Seed@"+game.topology().cellToDescription(from);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.REMOVE;
    }

    @Override
    public void apply(final TimeGame game) {
        final Topology t = game.topology();
        final int cellCount = t.cellCount();
        game.incOff(0, 1);
        ((Growth)game.chapter).removeSeed(game, from);
        int shrubPos = from + 16;
        if (shrubPos >= cellCount)
            return;
        final TimePiece shrubDestPiece = game.getPieceAt(shrubPos);
        if (shrubDestPiece != null && shrubDestPiece.what() == TimePiece.PieceType.TYPE_SHRUB) {
            game.incOff(0, 2);
            game.removePiece(shrubPos);
        }
        else
            return;
        // For example, from = 3 checks 19 for a shrub, 35 for a tree and the neighbours of 35 for
        // fallen trees.
        int treePos = shrubPos + 16;
        if (treePos >= cellCount)
            return;
        final TimePiece treeDestPiece = game.getPieceAt(treePos);
        if (treeDestPiece != null && treeDestPiece.what() == TimePiece.PieceType.TYPE_TREE) {
            game.incOff(0, 3);
            game.removePiece(treePos);
        }
        // The neighbour scan runs even when no standing tree was at treePos. Negative adjacency
        // entries mark directions off the board and are skipped.
        for (int dirn=0; dirn<4; ++dirn) {
            final int cell = t.adjacencies()[treePos][dirn];
            if(cell < 0)
                continue;
            final TimePiece fallenPiece = game.getPieceAt(cell);
            if (fallenPiece != null && fallenPiece.what() == TimePiece.PieceType.TYPE_FALLEN_TREE) {
                game.incOff(0, 3);
                game.removePiece(cell);
            }
        }
    }
}
