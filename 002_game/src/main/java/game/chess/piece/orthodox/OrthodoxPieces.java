/*
 * Defines the orthodox chess pieces and the duck as enum constants, each bundling a notation, an
 * evaluation kind, a jumper flag, a move generator, an image base name and footnotes. The
 * constructor builds the skin and evaluator from these, and the Piece methods return the stored
 * values, except modifyRules, which delegates to the generator.
 */
package game.chess.piece.orthodox;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ChessPieceSkin;
import game.chess.eval.PieceEvaluator;
import game.chess.eval.StandardEvaluator;
import game.chess.eval.StandardEvaluator.Kind;
import game.chess.generator.Generator;
import game.chess.generator.King;
import game.chess.generator.Leaper;
import game.chess.generator.Pawn;
import game.chess.generator.RubberDuck;
import game.chess.generator.Slider;
import game.chess.piece.ChessConstants;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;
import game.chess.skins.Default;

/**
 * The pieces of orthodox chess, plus the duck of duck chess.
 */
public enum OrthodoxPieces implements Piece
{
	/**
	 * Constants are looked up by ordinal in per-piece tables, so inserting or reordering them
	 * shifts the ordinals of all later constants.
	 */
	KING("K", Kind.ROYAL, false, new King(), "king", "May castle where the game's rules allow."),
	/**
	 * QUEEN, ROOK and BISHOP pass the shared ChessConstants arrays with the default unlimited
	 * range, so Slider describes them as sliding any distance in any direction, orthogonally or
	 * diagonally.
	 */
	QUEEN("Q", Kind.PIECE, false, new Slider(ChessConstants.ALL_DIRECTIONS), "queen", ""),
	ROOK("R", Kind.PIECE, false, new Slider(ChessConstants.ORTHOGONALS), "rook", ""),
	BISHOP("B", Kind.PIECE, false, new Slider(ChessConstants.DIAGONALS), "bishop", ""),
	/**
	 * KNIGHT is the only constant flagged as a jumper.
	 */
	KNIGHT("N", Kind.PIECE, true, new Leaper(ChessConstants.KNIGHT_SHIFTS), "knight", ""),
	/** white moves north, black south */
	PAWN("P", Kind.PAWN, false, new Pawn(new int[][] { { 1 }, { 5 } }, new int[][] { { 0, 2 }, { 4, 6 } }), "pawn", "Promotes as the game's rules allow."),
	DUCK("D", Kind.PIECE, false, new RubberDuck(), "duck", "Duck chess: a neutral blocker that must be moved to another empty cell after every move. https://en.wikipedia.org/wiki/Duck_chess");

	private final String notation;
	private final Kind kind;
	private final boolean isJumper;
	private final Generator generator;
	private final ChessPieceSkin skin;
	private final String footnotes;
	private final PieceEvaluator evaluator;

	/**
	 * Unlike the shogi set, the image file name is given explicitly: "knight" gives
	 * img/orthodox/knight.png.
	 */
	OrthodoxPieces(String notation, Kind kind, boolean isJumper, Generator generator, String image, String footnotes)
	{
		this.notation = notation;
		this.kind = kind;
		this.isJumper = isJumper;
		this.generator = generator;
		this.skin = new ChessPieceSkin(this, new Default("img/orthodox/" + image + ".png"));
		this.footnotes = footnotes;
		this.evaluator = new StandardEvaluator(kind);
	}

	@Override
	public boolean isRoyal()
	{
		return kind == Kind.ROYAL;
	}

	@Override
	public boolean isPawn()
	{
		return kind == Kind.PAWN;
	}

	@Override
	public boolean isJumper()
	{
		return isJumper;
	}

	@Override
	public Generator generator()
	{
		return generator;
	}

	@Override
	public ChessPieceSkin skin()
	{
		return skin;
	}

	@Override
	public String notation()
	{
		return notation;
	}

	@Override
	public String footnotes()
	{
		return footnotes;
	}

	@Override
	public PieceEvaluator pieceEvaluationGenerator()
	{
		return evaluator;
	}

	@Override
	public void modifyRules(ChessImmutables data)
	{
		generator.modifyRules(data);
	}

	@Override
	public double modifyBaseValue(ChessImmutables data, double value, boolean isEndgame)
	{
		return value;
	}

	@Override
	public String displayKey(ChessEngine engine, PieceState state, int imageIdx)
	{
		// The engine argument is unused; the key depends only on the owner and the image index.
		return skin.key(state.owner, imageIdx);
	}
}
