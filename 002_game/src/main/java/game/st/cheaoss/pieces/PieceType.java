/*
 * Ties each piece type to a display name, a glyph or letter, and a GenericLeaper that generates
 * its moves; generate, cellScore and canBeCaptured just forward to that generator. CheaossGame
 * deals types by ordinal through a random permutation of values(), so adding or reordering
 * constants changes which type each colour pair gets for a given seed.
 */
package game.st.cheaoss.pieces;

import aiai.core.action.ActionInstance;

import game.st.cheaoss.CheaossGame;
import game.st.cheaoss.generators.GenericLeaper;
import game.st.cheaoss.generators.Generator;

import java.util.List;

/**
 * The piece types; which one a piece is depends on its colour and its square's colour. Each
 * has a name, a glyph and a move generator.
 */
public enum PieceType
{
	KING("King", "\u2654", new GenericLeaper("K", false, false, false, 1, 0, 1, 1)),
	QUEEN("Queen", "\u2655", new GenericLeaper("Q", false, false, true, 1, 0, 1, 1)),
	ROOK("Rook", "\u2656", new GenericLeaper("R", false, false, true, 1, 0)),
	BISHOP("Bishop", "\u2657", new GenericLeaper("B", false, false, true, 1, 1)),
	KNIGHT("Knight", "\u2658", new GenericLeaper("N", false, false, false, 1, 2)),
	WAZIR("Wazir", "W", new GenericLeaper("W", false, false, false, 1, 0)),
	FERZ("Ferz", "F", new GenericLeaper("F", false, false, false, 1, 1)),
	CAMEL("Camel", "C", new GenericLeaper("C", false, false, false, 1, 3)),
	ZEBRA("Zebra", "Z", new GenericLeaper("Z", false, false, false, 2, 3)),
	NIGHTRIDER("Nightrider", "\u265E", new GenericLeaper("NN", false, false, true, 1, 2)),
	DOVE("Dove", "\u2672", new GenericLeaper("D", true, false, true, 1, 0, 1, 1)),
	BERSERKER("Berserker", "\u2694", new GenericLeaper("X", false, true, false, 1, 0, 1, 1, 2, 0, 2, 2));

	/**
	 * abbr is the glyph or letter shown for the type; name appears in the game's state
	 * description.
	 */
	public final String name, abbr;
	private final Generator generator;

	PieceType(String name, String abbr, Generator generator)
	{
		this.name = name;
		this.abbr = abbr;
		this.generator = generator;
	}

	/**
	 * Appends to acts rather than replacing it, since the game collects every piece's moves into
	 * one list.
	 */
	public void generate(CheaossGame game, List<ActionInstance> acts, PieceState piece)
	{
		generator.generate(game, acts, piece);
	}

	public int cellScore(CheaossGame game, PieceState piece)
	{
		return generator.cellScore(game, piece);
	}

	public boolean canBeCaptured(CheaossGame game, PieceState me, PieceState attacker)
	{
		return generator.canBeCaptured(game, me, attacker);
	}
}
