package game.chess.promotion;

import game.chess.ChessEngine;
import game.chess.piece.Piece;
import game.chess.piece.PieceSet;
import game.chess.piece.PieceState;

/**
 * Adds promoting versions of moves. Each add method returns true when the promotion is forced, so
 * the engine must not add the plain move.
 */
public interface PromotionRule
{
	/**
	 * from and to are cell indices of the moving piece.
	 */
	boolean addTranslatePromotes(ChessEngine game, PieceState state, int from, int to);

	/**
	 * cap marks the captured piece; translate promotions build the same action with -1 in its
	 * place.
	 */
	boolean addCapturePromotes(ChessEngine game, PieceState state, int from, int to, int cap);

	boolean addMultiMovePromotes(ChessEngine game, PieceState state, int from, int[] path);

	boolean addPawnMultimovePromotes(ChessEngine game, PieceState state, int from, int[] via, int to);

	boolean isForcedPromotionAfterCapture(Piece captured);

	/**
	 * All targets the piece could ever promote to, with no check of position.
	 */
	PieceSet promotionsForPiece(ChessEngine game, int who, Piece piece);
}
