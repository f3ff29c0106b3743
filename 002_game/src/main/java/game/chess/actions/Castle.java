/*
 * Represents a castling move described by a CastlingRequirements record. fromCell and toCell
 * report only the royal piece's path, and apply moves the royal and ally pieces together in one
 * simultaneousMove call. idx is unsupported, so callers must run the move through apply.
 */
package game.chess.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

import game.chess.CastlingRequirements;
import game.chess.ChessEngine;

public final class Castle extends AbstractActionInstance implements ChessAction {
    private final CastlingRequirements req;

    public Castle(final CastlingRequirements req) {
        this.req = req;
    }

    @Override
    public final int fromCell(final Domain resolver) {
        return req.royalFrom;
    }

    @Override
    public final int toCell(final Domain resolver) {
        return req.royalTo;
    }

    @Override
    public final String notation(final Domain resolver) {
        // A non-empty label from the requirements wins; otherwise the text is the royal piece's
        // notation, a space and the destination description.
        if (req.label != null && !req.label.isEmpty()) {
            return req.label;
        }
        final ChessEngine game = (ChessEngine) resolver;
        final Topology t = game.topology();
        // Reads the piece still standing on royalFrom, so this method and destinationImageKey
        // describe the board before apply moves it.
        final String abbr = game.pieceForCell(req.royalFrom).pieceType.notation();
        return abbr + " " + t.cellToDescription(toCell(resolver));
    }

    @Override
    public final ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public final int idx() {
        throw new UnsupportedOperationException("use action.apply(...) instead");
    }

    @Override
    public final void apply(final ChessEngine game) {
        game.simultaneousMove(req.royalFrom, req.royalTo, req.allyFrom, req.allyTo);
    }

    @Override
    public final int priority(final ChessEngine game) {
        return 1;
    }

    @Override
    public final String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        final ChessEngine game = (ChessEngine) resolver;
        return game.pieceForCell(req.royalFrom).pieceType.skin().key(game.getOwner(), game.data.pieceImageIndex);
    }
}
