/*
 * Builds one piece from several generators by passing every call to each part in order.
 * Generation, threats, setup and rule changes run for all parts. movesFrom merges the parts' reach
 * boards with or into a new board, and describeMoves joins their text. The order of parts matters
 * when justOne asks for a single action.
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
 * A piece that moves as each of its parts (for example a dragon king: rook plus diagonal steps).
 */
public final class Compound implements Generator
{
	private final Generator[] parts;

	public Compound(final Generator... parts)
	{
		this.parts = parts;
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState state, final boolean isInCheck, final boolean justOne)
	{
		for (final Generator part : parts)
		{
			part.generate(game, state, isInCheck, justOne);
			// After each part, a non-empty action list ends the loop under justOne, so later parts
			// are skipped. Actions already listed before this call also stop it after the first
			// part.
			if (justOne && !game.isEmptyActionsList()) return;
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState state, final ThreatMap threatMap)
	{
		for (final Generator part : parts)
			part.threaten(game, state, threatMap);
	}

	@Override
	public final void init(final ChessImmutables data, final Topology topology)
	{
		for (final Generator part : parts)
			part.init(data, topology);
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks)
	{
		// A new empty board is needed because every part's board is merged into it with or.
		final IBitBoard2D moves = game.data.bbContext.createBitBoard2D();
		for (final Generator part : parts)
			moves.or(part.movesFrom(game, pieceType, who, from, isAttacks));
		return moves;
	}

	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description)
	{
		for (final Generator part : parts)
			part.describeMoves(game, piece, who, description);
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{
		for (final Generator part : parts)
			part.modifyRules(data);
	}
}
