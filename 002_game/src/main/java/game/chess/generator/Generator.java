package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Move generation for one kind of piece movement.
 */
public interface Generator
{
	/** adds the legal actions of the piece to the engine; with justOne it may stop after the first */
	void generate(ChessEngine game, PieceState state, boolean isInCheck, boolean justOne);

	/** records the presence, attacks, moves and x-ray threats of the piece */
	void threaten(ChessEngine game, PieceState state, ThreatMap threatMap);

	/** prepares per-topology tables (kept in data.extras) */
	void init(ChessImmutables data, Topology topology);

	/** geometric reach from a cell on an empty board, attacks only or moves only */
	IBitBoard2D movesFrom(ChessEngine game, Piece pieceType, int who, int from, boolean isAttacks);

	/**
	 * Appends text for the piece's help; implementations end each sentence with a <br/> tag.
	 */
	void describeMoves(ChessEngine game, Piece piece, int who, StringBuilder description);

	/**
	 * The piece enums forward Piece.modifyRules here, so a piece adjusts the rules through its
	 * movement.
	 */
	void modifyRules(ChessImmutables data);
}
