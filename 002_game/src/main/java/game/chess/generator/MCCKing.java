/*
 * Generates king steps plus, on the king's first move only, two-step non-capturing moves through
 * empty, unattacked squares. generate and threaten follow the same shape: ordinary neighbour steps
 * first, then the double step, gated on hasMoved and on the origin not being attacked. movesFrom
 * returns a wider board of cells that may be reachable and computes it on each call. Nothing is
 * precomputed, so init does nothing.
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
 * Move generator for a King that may make consecutive King steps on its first move.
 */
public final class MCCKing implements Generator {

	/**
	 * Read only by describeMoves; the search itself always goes exactly two steps deep.
	 */
	private final int radius;
	private final boolean isPassive;

	public MCCKing(final int radius, final boolean isPassive) {
		this.radius = radius;
		this.isPassive = isPassive;
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState king, final boolean isInCheck, final boolean justOne) {
		final int from = king.cell;
		final Topology t = game.data.topology;

		// Starts with from set, and every neighbour is added below, so the double step neither
		// returns to the origin nor repeats a single step.
		final IBitBoard2D visited = game.data.bbContext.createBitBoard2D(from);

		for (final int to : game.topology().neighbours()[from]) {
			visited.set(to);
			if (game.isLegalPassiveEndpoint(king, to)) {
				game.addTranslate(king, from, to);
			} else
			if (game.canCapture(king, to)) {
				game.addCapture(king, from, to);
			}
		}

		// The origin, the middle square and the final square must all be unattacked, so the king
		// cannot step out of, through or into check. The double step never captures.
		if (!king.hasMoved && !game.isAttacked(from)) {
			for (final int p1 : t.neighbours()[from]) {
				if (game.isLegalPassiveEndpoint(king, p1) && !game.isAttacked(p1)) {
					for (final int p2 : t.neighbours()[p1]) {
						// TODO check correct if first seen twice (e.g. leaps over check)
						if (!visited.get(p2) && game.isLegalPassiveEndpoint(king, p2) && !game.isAttacked(p2)) {
							game.addTranslate(king, from, p2);
							visited.set(p2);
						}
					}
				}
			}
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState king, final ThreatMap threatMap) {
		final int from = king.cell;

		threatMap.piecePresent(king);

		final Topology t = game.data.topology;

		// Only from is pre-marked here, so a neighbour reached through another neighbour is
		// recorded again as a move target.
		final IBitBoard2D visited = game.data.bbContext.createBitBoard2D(from);

		for (final int to : game.topology().neighbours()[from]) {
			threatMap.attack(king, to);
			if (game.isLegalPassiveEndpoint(king, to)) {
				threatMap.moveTo(king, to);
			}
		}

		if (!king.hasMoved && !game.isAttacked(from)) {
			for (final int p1 : t.neighbours()[from]) {
				if (game.isLegalPassiveEndpoint(king, p1) && !game.isAttacked(p1)) {
					for (final int p2 : t.neighbours()[p1]) {
						// TODO check correct if first seen twice (e.g. leaps over check)
						if (!visited.get(p2) && game.isLegalPassiveEndpoint(king, p2) && !game.isAttacked(p2)) {
							// Double steps become move targets but never attacks, since they
							// cannot capture.
							threatMap.moveTo(king, p2);
							visited.set(p2);
						}
					}
				}
			}
		}
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks) {
		IBitBoard2D board = game.data.bbContext.createBitBoard2D(from);
		board = board.allAdjacent(game.data.bbContext);
		// For a passive piece asked for attacks, only the single-step ring counts.
		if (isPassive && isAttacks) {
			return board;
		}
		// Checks whatever piece stands on from; an unmoved piece widens the result to two steps,
		// grown twice with allAdjacentInclusive.
		final PieceState state = game.pieceForCell(from);
		if (state != null && !state.hasMoved) {
			IBitBoard2D lionIsland = game.data.bbContext.createBitBoard2D(from);
			lionIsland = lionIsland.allAdjacentInclusive(game.data.bbContext);
			lionIsland = lionIsland.allAdjacentInclusive(game.data.bbContext);

			return lionIsland;
		}
		return board;
	}

	@Override
	public final void init(final ChessImmutables data, final Topology t) {
		// Nothing to do.
	}


	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description) {
		description.append("Royal piece.  May move and capture as a King.<br/>");
		description.append("May make " + radius + " consecutive King steps in any direction, but only on its first move.");
	}

	@Override
	public void modifyRules(final ChessImmutables data) {
		// Nothing to do.
	}
}
