package game.chess.eval;

import game.chess.ChessEngine;
import game.chess.piece.Piece;

/**
 * Piece-square tables of a piece type, plus its search-time scoring.
 */
public interface PieceEvaluator extends SearchtimeEvaluator
{
	/**
	 * Returns a table for player who, indexed by cell number.
	 */
	double[] midgamePST(ChessEngine game, Piece piece, int who, double[] pieceScores);

	/**
	 * Same shape as the midgame table.
	 */
	double[] endgamePST(ChessEngine game, Piece piece, int who, double[] pieceScores);
}
