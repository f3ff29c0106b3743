package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Lion: may move to any square that can be reached by two King moves in the same turn.
 */
public final class Lion implements Generator {

	private final Generator secondary;

	public Lion(final Generator secondary) {
		this.secondary = secondary;
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState lion, final boolean isInCheck, final boolean justOne) {
		final Topology t = game.data.topology;
		final int from = lion.cell;
		// Tracks destinations already added as direct leaps, so a cell reachable through several
		// midpoints is added only once.
		final IBitBoard2D dedup = game.data.bbContext.createBitBoard2D();

		// For each valid move to a P1
		// For each valid move from a P1
		// TODO optimise with BBs
		for (final int p1 : t.neighbours()[from]) {
			// When the first step is usable, both the single step and each two-step path through
			// p1 are added.
			if (game.isLegalPassiveEndpoint(lion, p1) || game.canCapture(lion, p1)) { // TODO Takes precedence over capture (however, should be only move or capture since Royal)
				game.addMultiMove(lion, from, p1);
				for (final int p2 : t.neighbours()[p1]) {
					// TODO this only allows for 1 capture per move
					// TODO only step back if last !moved
					if (p2 == from || game.isLegalPassiveEndpoint(lion, p2) || game.canCapture(lion, p2)) {
						game.addMultiMove(lion, from, p1, p2);
						if (p2 != from && !dedup.get(p2)) {
							// Besides the path through p1, the final cell is also added as a plain
							// leap from the start.
							game.addMultiMove(lion, from, p2);
							dedup.set(p2);
						}
					}
				}
			} else {
				// If p1 is blocked, its far neighbours are still reachable as leaps, since the
				// Lion jumps over the midpoint.
				for (final int p2 : t.neighbours()[p1]) {
					if ((game.isLegalPassiveEndpoint(lion, p2) || game.canCapture(lion, p2)) && !dedup.get(p2)) { // TODO this only allows for 1 capture per move
						game.addMultiMove(lion, from, p2);
						dedup.set(p2);
					}
				}
			}
		}

		// The secondary generator adds its own moves after the Lion's, so it should not read
		// dedup.
		secondary.generate(game, lion, isInCheck, justOne);
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState lion, final ThreatMap threatMap) {
		final int from = lion.cell;

		threatMap.lionPresent(lion);

		final IBitBoard2D mid = game.data.bbContext.createBitBoard2D(from);
		// Each inclusive expansion grows the set by one King step, so two of them give every cell
		// within two steps, including from.
		final IBitBoard2D one = mid.allAdjacentInclusive(game.data.bbContext);
		final IBitBoard2D two = one.allAdjacentInclusive(game.data.bbContext);
		// The starting cell is removed, so the Lion never threatens its own square.
		two.clear(from);

		for (int to = two.nextSetBit(0); to >= 0; to = two.nextSetBit(to + 1)) {
			threaten(game, lion, threatMap, to);
		}

		secondary.threaten(game, lion, threatMap);
	}

	private static final void threaten(final ChessEngine game, final PieceState lion, final ThreatMap threatMap, final int to) {
		if (to >= 0 && game.isLegalPassiveEndpoint(lion, to)) {
			threatMap.moveTo(lion, to);
		}
		if (to >= 0) {
			threatMap.attack(lion, to);
		}
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks) {
		final IBitBoard2D[][] jumpMap = (IBitBoard2D[][]) game.data.extras.get(this);

		// Entries are built on first use and cached per player and cell; init only allocates the
		// empty table.
		if (jumpMap[who][from] == null) {
			jumpMap[who][from] = game.data.bbContext.createBitBoard2D(from);
			jumpMap[who][from] = jumpMap[who][from].allAdjacentInclusive(game.data.bbContext);
			jumpMap[who][from] = jumpMap[who][from].allAdjacentInclusive(game.data.bbContext);
		}
		// The cached board is copied before or-ing the secondary moves into it, so the cache is
		// left unchanged.
		final IBitBoard2D result = jumpMap[who][from].deepCopy();
		result.or(secondary.movesFrom(game, pieceType, who, from, isAttacks));
		return result;
	}

	@Override
	public final void init(final ChessImmutables data, final Topology t) {
		// The first index is the player number, which starts at 1, hence numPlayers + 1 rows.
		final IBitBoard2D[][] jumpMap = new IBitBoard2D[data.numPlayers + 1][t.cellCount()];
		data.extras.put(this, jumpMap);
		secondary.init(data, t);
	}


	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description) {
		description.append("May make two King moves in any direction in the same turn, or leap as a Knight, Dabbabah or Alfil.  During the double move, it may capture twice, take an adjacent piece and return to its starting point, or step to an adjacent square and back again, effectively passing its turn."); // TODO pass conflicts with Mate
	}

	@Override
	public void modifyRules(final ChessImmutables data) {
		// Nothing to do.
	}

}
