/*
 * Drops a piece of a given type onto a cell on behalf of player index 0 rather than the side to
 * move. It uses the same reserve location, placement, last-add record and reserve decrement as a
 * normal drop. The piece, its reserve count, its values and its image are all tied to index 0,
 * whatever getOwner returns.
 */
package game.chess.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

import game.chess.BasePieceValues;
import game.chess.ChessEngine;
import game.chess.piece.Piece;

public final class AddDuck extends AbstractActionInstance implements ChessAction {
    final int cell;
    final Piece pieceType;

    public AddDuck(final int cell, final Piece pieceType) {
        this.cell = cell;
        this.pieceType = pieceType;
    }

    @Override
    public final int fromCell(final Domain resolver) {
        final ChessEngine game = (ChessEngine) resolver;

        return game.offLocationForPiece(0, pieceType);
    }

    @Override
    public final int toCell(final Domain resolver) {
        return cell;
    }

    @Override
    public final String notation(final Domain resolver) {
        final ChessEngine game = (ChessEngine) resolver;
        final Topology t = game.topology();
        return pieceType.notation() + "@" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public final ActionDisplayType displayType() {
        return ActionDisplayType.ADD;
    }

    @Override
    public final void apply(final ChessEngine game) {
        // Using the fixed owner 0 here and in updateOff keeps the placed piece and the reserve it
        // comes from on the same index.
        game.putNewPieceOnBoard(pieceType, cell, 0);
        game.setLastAdd(cell);
        game.updateOff(pieceType, 0, -1);
    }

    @Override
    public final int priority(final ChessEngine game) {
        int delta = 0;
        final BasePieceValues vals = game.data.basePieceValues.get(0).get(pieceType);
        // Index 0 may have no base values for this type; then the weight lookup is skipped and
        // priority stays at 10, whereas a normal drop reads the owner's values without this guard.
        if (vals != null) {
            delta -= game.interpolate(vals.midgameCellWeights[this.cell], vals.endgameCellWeights[this.cell]);
        }
        return 10 + delta;
    }

    @Override
    public final String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        final ChessEngine game = (ChessEngine) resolver;
        return this.pieceType.skin().key(0, game.data.pieceImageIndex);
    }
}
