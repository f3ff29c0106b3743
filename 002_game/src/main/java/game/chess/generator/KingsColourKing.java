/*
 * Generates, threatens and tabulates moves for a king confined to a "Castle" zone, stepping only
 * to topology neighbours. generate and threaten look up the owner's zone in game.data on each
 * call. init instead builds one per-cell table over the union of players 1 and 2's castles and
 * stores it in data.extras under this instance. movesFrom reads that table back, so init must run
 * before it.
 */
package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Move generator for King on King's Colour board.
 * The King may only step to neighbouring cells inside the castle.
 */
public final class KingsColourKing implements Generator {

	@Override
	public final void generate(final ChessEngine game, final PieceState king, final boolean isInCheck, final boolean justOne) {
		// The zone is looked up by owner, so each king is held inside its own castle only.
		final IBitBoard2D myCastle = game.data.namedZone(king.owner, "Castle");
		final int from = king.cell;
		for (final int to : game.topology().neighbours()[from]) {
			if (myCastle.get(to)) {
				// A legal passive endpoint gives a plain move, and a capture is tried only when
				// that fails, so each neighbour yields at most one action.
				if (game.isLegalPassiveEndpoint(king, to)) {
					game.addTranslate(king, from, to);
					// With justOne set, this stops once the shared actions list is non-empty,
					// which also counts actions added before this call.
					if (justOne && !game.isEmptyActionsList()) return;
				} else
				if (game.canCapture(king, to)) {
					game.addCapture(king, from, to);
					if (justOne && !game.isEmptyActionsList()) return;
				}
			}
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState king, final ThreatMap threatMap) {
		final IBitBoard2D myCastle = game.data.namedZone(king.owner, "Castle");
		final int from = king.cell;

		threatMap.piecePresent(king);

		for (final int to : game.topology().neighbours()[from]) {
			if (myCastle.get(to)) {
				// Every castle neighbour is marked attacked whatever stands on it; only legal
				// passive endpoints are also recorded as move targets.
				threatMap.attack(king, to);
				if (game.isLegalPassiveEndpoint(king, to)) {
					threatMap.moveTo(king, to);
				}
			}
		}
	}

	@Override
	public void modifyRules(final ChessImmutables data) {
		// Nothing to do.
	}

	@Override
	public final void init(final ChessImmutables data, final Topology topology) {
		// The copy keeps the or below from changing player 1's stored zone.
		final IBitBoard2D myCastle = data.namedZone(1, "Castle").deepCopy();
		myCastle.or(data.namedZone(2, "Castle").deepCopy());

		final IBitBoard2D[] movesFrom = new IBitBoard2D[topology.cellCount()];
		for (final int cell : topology.liveCells()) {
			movesFrom[cell] = data.bbContext.createBitBoard2D(cell);
			for (final int to : topology.neighbours()[cell]) {
				if (myCastle.get(to)) {
					movesFrom[cell].set(to);
				}
			}
		}
		data.extras.put(this, movesFrom);
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks) {
		// who and isAttacks are ignored: all players share the table built in init, which covers
		// neighbours in either castle. Cells that are not live hold null.
		final IBitBoard2D[] movesFrom = (IBitBoard2D[]) game.data.extras.get(this);
		return movesFrom[from];
	}

	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description) {
		description.append("Moves one space in any direction (including knight moves).<br/>");
		description.append("Cannot move into or through check.<br/>");
		description.append("Cannot leave the castle.<br/>");
	}

}
