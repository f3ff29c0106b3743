/*
 * Lets a piece leap by fixed offsets, but only while it has not moved. Offsets are turned to each
 * player's orientation, resolved against the board grid and cached per player and cell. The cache
 * is an array that init stores in data.extras under this instance, and generate, threaten and
 * movesFrom all read it through getJumpMap, so init must run first. A passive jumper makes only
 * non-capturing moves and adds nothing to the threat map.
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
 * Move generator for a piece that may make fixed leaps while it has not yet moved.
 */
public final class MCCJumper implements Generator {

	/**
	 * Offset pairs {dx, dy} as seen by player 1.
	 */
	private final int[][] shifts;
	/**
	 * When true, the piece never captures and never threatens.
	 */
	private final boolean isPassive;

	public MCCJumper(final int[][] shifts, final boolean isPassive) {
		this.shifts = shifts;
		this.isPassive = isPassive;
	}

	public MCCJumper(final int[][] shifts) {
		this(shifts, false);
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState jumper, final boolean isInCheck, final boolean justOne) {
		final int from = jumper.cell;
		final int who = jumper.owner;

		final IBitBoard2D jumps = getJumpMap(game, who, from);

		if (!jumper.hasMoved) {
			for (int to = jumps.nextSetBit(0); to >= 0; to = jumps.nextSetBit(to + 1)) {
				// A legal passive endpoint is a plain move; only otherwise is a capture tried.
				if (game.isLegalPassiveEndpoint(jumper, to)) {
					game.addTranslate(jumper, from, to);
				} else
				if (!isPassive && game.canCapture(jumper, to)) {
					game.addCapture(jumper, from, to);
				}
			}
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState jumper, final ThreatMap threatMap) {
		// Passive jumpers return before even recording their presence.
		if (isPassive) return;

		final int from = jumper.cell;
		final int who = jumper.owner;

		threatMap.piecePresent(jumper);

		final IBitBoard2D jumps = getJumpMap(game, who, from);

		if (!jumper.hasMoved) {
			for (int to = jumps.nextSetBit(0); to >= 0; to = jumps.nextSetBit(to + 1)) {
				if (!isPassive) {
					threatMap.attack(jumper, to);
				}
				if (game.isLegalPassiveEndpoint(jumper, to)) {
					threatMap.moveTo(jumper, to);
				}
			}
		}
	}

	/**
	 * Player 1 keeps the offset, player 2 negates it, and players 3 and 4 swap the axes, with 4
	 * also negating. For example, {1,2} becomes {-1,-2} for player 2, x=2,y=1 for player 3 and
	 * x=-2,y=-1 for player 4.
	 */
	private static final int transformX(final int who, final int dx, final int dy) {
		switch(who) {
			case 1: return dx;
			case 2: return -dx;
			case 3: return dy;
			case 4: return -dy;
		}
		return dx;
	}

	private static final int transformY(final int who, final int dx, final int dy) {
		switch(who) {
			case 1: return dy;
			case 2: return -dy;
			case 3: return dx;
			case 4: return -dx;
		}
		return dx;
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks) {
		// Returns the cached board itself, whether or not the piece has moved.
		return getJumpMap(game, who, from);
	}

	private IBitBoard2D getJumpMap(final ChessEngine game, final int who, final int from) {
		final IBitBoard2D[][] jumpMap = (IBitBoard2D[][]) game.data.extras.get(this);
		final Topology t = game.topology();

		// The board is built on the first request for this player and cell; offsets that land off
		// the grid are dropped.
		if (jumpMap[who][from] == null) {
			jumpMap[who][from] = game.data.bbContext.createBitBoard2D();

			final int[] pos = t.getCell(from).gridPos;

			for (final int[] shift : shifts) {
				final int x = pos[0] + transformX(who, shift[0], shift[1]);
				final int y = pos[1] + transformY(who, shift[0], shift[1]);
				if (t.onBoard(x,  y)) {
					jumpMap[who][from].set(t.calcCellId(x, y));
				}
			}
		}

		return jumpMap[who][from];
	}

	@Override
	public final void init(final ChessImmutables data, final Topology t) {
		final IBitBoard2D[][] jumpMap = new IBitBoard2D[data.numPlayers + 1][t.cellCount()];
		data.extras.put(this, jumpMap);
	}


	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description) {
		description.append("Leaps over intervening pieces.<br/>");
		description.append("From the 1st player's perspective, can make the following jumps if it has not yet moved:<br/>");

		boolean first = true;
		for (final int[] shift : shifts) {
			if (!first) {
				description.append(",");
			}
			first = false;
			final int dx = transformX(who, shift[0], shift[1]);
			final int dy = transformY(who, shift[0], shift[1]);
			// Positive values get an explicit plus sign, so for player 1 the offset {1,-2} prints
			// as {+1,-2}.
			description.append("{").append(dx > 0 ? "+" : "").append(dx).append(",").append(dy > 0 ? "+" : "").append(dy).append("}");
		}
	}

	@Override
	public void modifyRules(final ChessImmutables data) {
		// Nothing to do.
	}
}
