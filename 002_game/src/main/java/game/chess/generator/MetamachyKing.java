/*
 * Generates moves for a king that steps to any neighbour and, while it has not moved, may also
 * leap along fixed per-player paths of direction indices. Each path is walked through the
 * topology's adjacency table, and a negative cell from a step off the board abandons the path.
 * generate, threaten and movesFrom differ mainly in which attacked squares abandon a path.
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
 * Move generator for the King on modern Meta-Machy board.
 */
public final class MetamachyKing implements Generator {

	/**
	 * Indexed by owner minus one; each path is a list of direction indices followed one after
	 * another.
	 */
	private final int[][][] directions;
	private final boolean isPassive;

	public MetamachyKing(final int[][][] directions, final boolean isPassive) {
		this.directions = directions;
		this.isPassive = isPassive;
	}

	public MetamachyKing(final int[][][] directions) {
		this(directions, false);
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState king, final boolean isInCheck, final boolean justOne) {
		final int from = king.cell;

		final IBitBoard2D visited = game.data.bbContext.createBitBoard2D();

		// Leaps need an unmoved king that is not attacked, and every cell along the path, the
		// endpoint included, must also be unattacked.
		if (!king.hasMoved && !game.isAttacked(from)) {
			for (final int[] path : directions[king.owner - 1]) {
				int to = from;
				for (int i = 0; i < path.length; ++i) {
					final int dirn = path[i];
					to = game.topology().adjacencies()[to][dirn];
					if (to < 0 || game.isAttacked(to)) {
						to = -1;
						break;
					}
				}
				// When several paths share an endpoint, that endpoint produces only one action.
				if (to < 0 || visited.get(to)) continue;
				visited.set(to);
				if (game.isLegalPassiveEndpoint(king, to)) {
					game.addTranslate(king, from, to);
				} else
				if (!isPassive && game.canCapture(king, to)) {
					game.addCapture(king, from, to);
				}
			}
		}

		// Ordinary steps are added after the leaps and are not checked against visited.
		for (final int to : game.topology().neighbours()[from]) {
			if (game.isLegalPassiveEndpoint(king, to)) {
				game.addTranslate(king, from, to);
			} else
			if (game.canCapture(king, to)) {
				game.addCapture(king, from, to);
			}
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState king, final ThreatMap threatMap) {
		final int from = king.cell;

		threatMap.piecePresent(king);

		for (final int to : game.topology().neighbours()[from]) {
			threatMap.attack(king, to);
			if (game.isLegalPassiveEndpoint(king, to)) {
				threatMap.moveTo(king, to);
			}
		}

		// Unlike generate, this does not check whether the origin is attacked.
		if (!isPassive && !king.hasMoved) {
			for (final int[] path : directions[king.owner - 1]) {
				int to = from;
				for (int i = 0; i < path.length; ++i) {
					final int dirn = path[i];
					to = game.topology().adjacencies()[to][dirn];
					// Only intermediate cells must be unattacked, because the endpoint counts as
					// attacked whether or not an enemy covers it. For example, a two-step path is
					// dropped if its first cell is attacked but kept if only its second is.
					if (to < 0 || i < path.length - 1 && game.isAttacked(to)) {
						to = -1;
						break;
					}
				}
				if (to < 0) continue;
				threatMap.attack(king, to);
				if (game.isLegalPassiveEndpoint(king, to)) {
					threatMap.moveTo(king, to);
				}
			}
		}
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks) {
		IBitBoard2D board = game.data.bbContext.createBitBoard2D(from);
		board = board.allAdjacent(game.data.bbContext);
		if (isPassive && isAttacks) {
			return board;
		}
		final PieceState state = game.pieceForCell(from);
		if (state != null && !state.hasMoved) {
			// Adds every on-board path endpoint for an unmoved piece on from, ignoring attacks
			// entirely.
			for (final int[] path : directions[who - 1]) {
				int to = from;
				for (int i = 0; i < path.length; ++i) {
					final int dirn = path[i];
					to = game.topology().adjacencies()[to][dirn];
					if (to < 0) {
						to = -1;
						break;
					}
				}
				if (to < 0) continue;
				board.set(to);
			}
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
		description.append("From the 1st player's perspective, can leap along the following paths if it has not yet moved and is not attacked:<br/>");

		boolean first = true;
		for (final int[] shift : directions[who - 1]) {
			if (!first) {
				description.append(",");
			}
			first = false;
			// Only the first two directions of each path are named, so a path {0,0} prints the
			// name of direction 0 twice.
			description.append("{").append(game.topology().directionName(shift[0])).append(",").append(game.topology().directionName(shift[1])).append("}");
		}
	}

	@Override
	public void modifyRules(final ChessImmutables data) {
		// Nothing to do.
	}
}
