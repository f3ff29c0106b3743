/*
 * An option that promotes the piece on a cell to a new type through promoteOnly. It is shown as
 * "Pass=" plus the new type's notation, e.g. "Pass=Q" when that notation is "Q". Its image key is
 * that same text, and its priority is a fixed 100.
 */
package game.chess.actions;

import aiai.core.action.hashless.Option;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;

import game.chess.ChessEngine;
import game.chess.piece.Piece;

public final class PassPromote extends Option implements ChessAction {
    final Piece newType;
    final int cell;

    public PassPromote(final int cell, final Piece newType) {
        super(1, "Pass + Promote");
        this.newType = newType;
        this.cell = cell;
    }

    @Override
    public String notation(final Domain resolver) {
        return "Pass=" + newType.notation();
    }

    @Override
    public final void apply(final ChessEngine game) {
        game.promoteOnly(cell, newType);
    }

    @Override
    public final int priority(final ChessEngine game) {
        return 100;
    }

    @Override
    public final String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        return notation(resolver);
    }
}
