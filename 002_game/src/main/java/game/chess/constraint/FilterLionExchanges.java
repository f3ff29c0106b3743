/*
 * Forbids a capture in which a lion takes a lion from a cell not next to the taken lion's cell,
 * when the capturer's new cell is attacked by the enemy.
 */
package game.chess.constraint;

import game.chess.ChessEngine;
import game.chess.ThreatMap;
import game.chess.generator.Lion;
import game.chess.generator.RadialLion;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Chu shogi lion-trading rule: a lion may not take a non-adjacent lion and land where the enemy
 * can recapture it.
 */
public final class FilterLionExchanges implements Constraint
{
	/**
	 * A piece counts as a lion if its generator is Lion or RadialLion, or its name contains LION.
	 */
	static boolean isLion(Piece p)
	{
		return p.generator() instanceof Lion || p.generator() instanceof RadialLion || p.name().contains("LION");
	}

	@Override
	public boolean isForbidden(ChessEngine game)
	{
		final PieceState taken = game.lastCapture;
		if (taken == null || !isLion(taken.pieceType) || game.lastTo() < 0)
			return false;
		final PieceState capturer = game.pieceForCell(game.lastTo());
		if (capturer == null)
			return false;
		if (!isLion(capturer.pieceType))
			return false;
		// Adjacency is measured from the capturer's starting cell, lastFrom, against the taken
		// lion's cell.
		boolean adjacent = false;
		for (int n : game.topology().neighbours()[game.lastFrom()])
			adjacent |= n == taken.cell;
		final ThreatMap enemy = game.threatMaps.enemyThreatMap(capturer.owner);
		// Any positive attack count on the capturer's cell counts as a possible recapture.
		return !adjacent && enemy.cellAttacks[capturer.cell] > 0;
	}
}
