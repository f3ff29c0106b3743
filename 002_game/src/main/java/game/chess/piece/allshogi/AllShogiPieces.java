/*
 * Defines the piece types of the large shogi variants as enum constants, each bundling a notation,
 * an evaluation kind, a move generator and a footnote text. The constructor derives the image path
 * and the evaluator from those arguments, and most Piece methods hand back the stored values. Step
 * and sliding moves are built with dirs and step, which store player 1's directions and derive
 * player 2's by a half turn; the Slider then reads row owner-1 of that table.
 */
package game.chess.piece.allshogi;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ChessPieceSkin;
import game.chess.eval.PieceEvaluator;
import game.chess.eval.StandardEvaluator;
import game.chess.eval.StandardEvaluator.Kind;
import game.chess.generator.Compound;
import game.chess.generator.FreeStepper;
import game.chess.generator.Generator;
import game.chess.generator.King;
import game.chess.generator.Leaper;
import game.chess.generator.Lion;
import game.chess.generator.Slider;
import game.chess.piece.ChessConstants;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;
import game.chess.skins.Default;

/**
 * Pieces of the large shogi variants (chu shogi and the capture-promotion games). Directions are
 * given for player 1 (sente, moving north); player 2's are turned 180 degrees. Names ending in
 * "_PR" are promoted pieces.
 */
public enum AllShogiPieces implements Piece
{
	KING("K", Kind.ROYAL, new King(), "Steps one cell in any direction."),
	DRUNK_ELEPHANT("DE", Kind.PIECE, step(0, 1, 2, 3, 4, 6, 7), "Steps in any direction but straight back."),
	GOLD("G", Kind.PIECE, step(0, 1, 2, 3, 5, 7), "Gold general."),
	SILVER("S", Kind.PIECE, step(0, 1, 2, 4, 6), "Silver general."),
	COPPER("C", Kind.PIECE, step(0, 1, 2, 5), "Copper general."),
	FEROCIOUS_LEOPARD("FL", Kind.PIECE, step(0, 1, 2, 4, 5, 6), "Steps in any direction but sideways."),
	BLIND_TIGER("BT", Kind.PIECE, step(0, 2, 3, 4, 5, 6, 7), "Steps in any direction but straight forward."),
	/**
	 * Pieces built with dirs or step hold fresh arrays, so Slider.describeMoves never matches them
	 * against ChessConstants by identity and lists direction names instead, while BISHOP, ROOK and
	 * FREE_KING pass the shared arrays and get the short wording.
	 */
	LANCE("L", Kind.PIECE, new Slider(dirs(1)), "Slides straight forward."),
	REVERSE_CHARIOT("RC", Kind.PIECE, new Slider(dirs(1, 5)), "Slides forward or back."),
	/**
	 * The step part is a range-1 Slider over the shared diagonal set, which is the same for both
	 * players, so the steps are symmetric.
	 */
	KIRIN("Kr", Kind.PIECE, new Compound(new Slider(ChessConstants.DIAGONALS, 1), new Leaper(new int[][] { { 0, 2 }, { 2, 0 }, { 0, -2 }, { -2, 0 } })), "Steps diagonally or leaps two cells orthogonally."),
	PHOENIX("Ph", Kind.PIECE, new Compound(new Slider(ChessConstants.ORTHOGONALS, 1), new Leaper(new int[][] { { 2, 2 }, { 2, -2 }, { -2, -2 }, { -2, 2 } })), "Steps orthogonally or leaps two cells diagonally."),
	BISHOP("B", Kind.PIECE, new Slider(ChessConstants.DIAGONALS), "Slides diagonally."),
	ROOK("R", Kind.PIECE, new Slider(ChessConstants.ORTHOGONALS), "Slides orthogonally."),
	/**
	 * An unlimited diagonal Slider combined with a range-1 orthogonal one; DRAGON_KING swaps the
	 * two sets.
	 */
	DRAGON_HORSE("DH", Kind.PIECE, new Compound(new Slider(ChessConstants.DIAGONALS), new Slider(ChessConstants.ORTHOGONALS, 1)), "Bishop that may also step orthogonally."),
	DRAGON_KING("DK", Kind.PIECE, new Compound(new Slider(ChessConstants.ORTHOGONALS), new Slider(ChessConstants.DIAGONALS, 1)), "Rook that may also step diagonally."),
	LION("Ln", Kind.PIECE, new Lion(new Compound()), "Makes up to two king steps in one move, capturing on both."),
	FREE_KING("FK", Kind.PIECE, new Slider(ChessConstants.ALL_DIRECTIONS), "Slides in any direction."),
	DEVA("Dv", Kind.PIECE, step(0, 1, 2, 3, 4, 5), "Steps in any direction but left or back-left; capturing it promotes the capturer to a Teaching King."),
	DARK_SPIRIT("DS", Kind.PIECE, step(0, 1, 2, 5, 6, 7), "Steps in any direction but right or back-right; capturing it promotes the capturer to a Buddhist Spirit."),
	GO_BETWEEN("GB", Kind.PIECE, step(1, 5), "Steps forward or back."),
	/**
	 * step(1) gives player 1 direction 1 (north) and player 2 direction 5 (south), each limited to
	 * one cell.
	 */
	PAWN("P", Kind.PAWN, step(1), "Steps straight forward."),
	TOKIN_PR("+P", Kind.PIECE, step(0, 1, 2, 3, 5, 7), "Promoted pawn: moves as a gold general."),
	FREE_GOLD_PR("+G", Kind.PIECE, new Slider(dirs(0, 1, 2, 3, 5, 7)), "Slides in the gold general's directions."),
	FREE_SILVER_PR("+S", Kind.PIECE, new Slider(dirs(0, 1, 2, 4, 6)), "Slides in the silver general's directions."),
	FREE_COPPER_PR("+C", Kind.PIECE, new Slider(dirs(0, 1, 2, 5)), "Slides in the copper general's directions."),
	FREE_LEOPARD_PR("+FL", Kind.PIECE, new Slider(dirs(0, 1, 2, 4, 5, 6)), "Slides in the ferocious leopard's directions."),
	FREE_TIGER_PR("+BT", Kind.PIECE, new Slider(dirs(0, 2, 3, 4, 5, 6, 7)), "Slides in the blind tiger's directions."),
	TEACHING_KING_PR("TK", Kind.PIECE, new Compound(new Slider(ChessConstants.ALL_DIRECTIONS), new FreeStepper(3)), "Slides in any direction, or makes up to three king steps."),
	BUDDHIST_SPIRIT_PR("BS", Kind.PIECE, new Lion(new Slider(ChessConstants.ALL_DIRECTIONS)), "Moves as a lion or slides in any direction.");

	private final String notation;
	private final Kind kind;
	private final Generator generator;
	private final ChessPieceSkin skin;
	private final String footnotes;
	private final PieceEvaluator evaluator;

	/**
	 * The image path comes from the lowercased constant name, so TOKIN_PR loads
	 * img/allshogi/tokin_pr.png; renaming a constant also changes the image file it needs.
	 */
	AllShogiPieces(String notation, Kind kind, Generator generator, String footnotes)
	{
		this.notation = notation;
		this.kind = kind;
		this.generator = generator;
		this.skin = new ChessPieceSkin(this, new Default("img/allshogi/" + name().toLowerCase() + ".png"));
		this.footnotes = footnotes;
		this.evaluator = new StandardEvaluator(kind);
	}

	/** direction indices for player 1 and, turned 180 degrees, for player 2 */
	private static int[][] dirs(int... player1)
	{
		// Adding 4 modulo 8 turns each direction halfway round the eight-direction numbering:
		// dirs(0, 1, 2, 5) gives player 2 the row {4, 5, 6, 1}. The player 1 row is the varargs
		// array itself.
		final int[] player2 = new int[player1.length];
		for (int i = 0; i < player1.length; ++i)
			player2[i] = (player1[i] + 4) % 8;
		return new int[][] { player1, player2 };
	}

	/**
	 * A range of 1 stops the Slider after the first cell of each ray, so the piece moves or
	 * captures only on adjacent cells.
	 */
	private static Generator step(int... player1)
	{
		return new Slider(dirs(player1), 1);
	}

	/** @return the piece by name (case ignored, spaces as underscores), or null */
	public static AllShogiPieces resolvePiece(String name)
	{
		// Linear scan that normalises the name on each comparison: "drunk elephant" becomes
		// DRUNK_ELEPHANT and matches regardless of case.
		for (AllShogiPieces p : values())
			if (p.name().equalsIgnoreCase(name.trim().replace(' ', '_')))
				return p;
		return null;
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

	/**
	 * True for exactly the four constants whose generators include a Leaper or Lion; the list is
	 * fixed rather than derived from the generator, so a new leaping piece is not covered unless
	 * added here.
	 */
	@Override
	public boolean isJumper()
	{
		return this == KIRIN || this == PHOENIX || this == LION || this == BUDDHIST_SPIRIT_PR;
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
		// Delegates to the generator; Slider's own modifyRules does nothing.
		generator.modifyRules(data);
	}

	@Override
	public double modifyBaseValue(ChessImmutables data, double value, boolean isEndgame)
	{
		// Leaves the base value unchanged in both middlegame and endgame.
		return value;
	}

	@Override
	public String displayKey(ChessEngine engine, PieceState state, int imageIdx)
	{
		// The engine argument is unused; the key depends only on the owner and the image index.
		return skin.key(state.owner, imageIdx);
	}
}
