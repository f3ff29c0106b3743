package game.chess.piece;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ChessPieceSkin;
import game.chess.eval.PieceEvaluator;
import game.chess.generator.Generator;

/**
 * A piece type. Implemented by the piece family enums, so ordinal() indexes every per-piece table
 * and name() identifies the piece in definitions; names ending in "_PR" are promoted pieces.
 */
public interface Piece
{
	/**
	 * Indexes PieceMap and PieceSet slots, so it must be below the family's piece count or the
	 * tables grow.
	 */
	int ordinal();

	String name();

	boolean isRoyal();

	boolean isPawn();

	boolean isJumper();

	Generator generator();

	ChessPieceSkin skin();

	String notation();

	String footnotes();

	PieceEvaluator pieceEvaluationGenerator();

	/** lets a piece adjust the rules once every active piece is known */
	void modifyRules(ChessImmutables data);

	double modifyBaseValue(ChessImmutables data, double value, boolean isEndgame);

	/**
	 * The enums take the key from the skin by owner and image index.
	 */
	String displayKey(ChessEngine engine, PieceState state, int imageIdx);
}
