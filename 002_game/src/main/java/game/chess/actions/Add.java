/*
 * Drops a piece of one type from the mover's off-board reserve onto a cell. fromCell names the
 * reserve location for that type, so the move can be drawn as coming from there. apply places the
 * piece, records the cell as the last add and takes one from the reserve count. priority scores
 * the drop by the weight of the destination cell.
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

public final class Add extends AbstractActionInstance implements ChessAction {
    final int cell;
    final Piece pieceType;

    public Add(final int cell, final Piece pieceType) {
        this.cell = cell;
        this.pieceType = pieceType;
    }

    @Override
    public final int fromCell(final Domain resolver) {
        final ChessEngine game = (ChessEngine) resolver;

        return game.offLocationForPiece(game.getOwner(), pieceType);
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
        // All three calls use getOwner, so apply must run while the dropping side is still the
        // owner; each drop lowers the reserve count by exactly one.
        game.putNewPieceOnBoard(pieceType, cell, game.getOwner());
        game.setLastAdd(cell);
        game.updateOff(pieceType, game.getOwner(), -1);
    }

    @Override
    public final int priority(final ChessEngine game) {
        int delta = 0;
        final BasePieceValues vals = game.data.basePieceValues.get(game.getOwner()).get(pieceType);
        // The interpolated cell weight is subtracted from a base of 10: a weight of 25 gives 10 -
        // 25 = -15, and a weight of 0 leaves 10.
        delta -= game.interpolate(vals.midgameCellWeights[this.cell], vals.endgameCellWeights[this.cell]);
        return 10 + delta;
    }

    @Override
    public final String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        final ChessEngine game = (ChessEngine) resolver;
        return this.pieceType.skin().key(game.getOwner(), game.data.pieceImageIndex);
    }
}
