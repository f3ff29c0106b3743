/*
 * Promotion rule that never promotes: every add method adds no action and returns false, so the
 * engine keeps the plain move, captures never force promotion, and promotionsForPiece reports an
 * empty set.
 */
package game.chess.promotion;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.Piece;
import game.chess.piece.PieceSet;
import game.chess.piece.PieceState;

/**
 * Nothing ever promotes.
 */
public final class NoPromotions extends BasePromotionRule
{
	public NoPromotions(Object json, Topology topology)
	{
		super(json, topology);
	}

	@Override
	public boolean addTranslatePromotes(ChessEngine game, PieceState state, int from, int to)
	{
		return false;
	}

	@Override
	public boolean addCapturePromotes(ChessEngine game, PieceState state, int from, int to, int cap)
	{
		return false;
	}

	@Override
	public boolean addMultiMovePromotes(ChessEngine game, PieceState state, int from, int[] path)
	{
		return false;
	}

	@Override
	public boolean addPawnMultimovePromotes(ChessEngine game, PieceState state, int from, int[] via, int to)
	{
		return false;
	}

	@Override
	public boolean isForcedPromotionAfterCapture(Piece captured)
	{
		return false;
	}

	@Override
	public PieceSet promotionsForPiece(ChessEngine game, int who, Piece piece)
	{
		// Returns a fresh empty set from the piece family's resolver on each call, sized to that
		// family.
		return game.data.pieceResolver.emptySet();
	}
}
