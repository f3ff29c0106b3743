/*
 * Covers each variant definition under mgl/Chess Family. Each test loads a variant through
 * ChessTesting.load, sometimes replacing a key such as ScharnaglNumber, randomSeed or onboard. It
 * then plays moves by notation and checks pieces by cell, whose turn it is, whether the game has
 * ended, and the score. offers tests whether a notation is among the generated actions without
 * playing it.
 */
package game.chess;

import static game.chess.ChessTesting.at;
import static game.chess.ChessTesting.load;
import static game.chess.ChessTesting.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Each variant definition under mgl/Chess Family: its own end, constraint or turn rule.
 */
class ChessVariantsTest
{
	/**
	 * Matches the notation exactly, so the plain capture Ge5xe6 and the promoting Ge5xe6=TK count
	 * as different moves.
	 */
	private static boolean offers(ChessEngine g, String move)
	{
		return g.generateActions().stream().anyMatch(a -> a.notation(g).equals(move));
	}

	@Test
	void chess960SetsUpTheScharnaglPosition() throws Exception
	{
		// Scharnagl number 0 fixes the back rank, and the game's name reports the number.
		ChessEngine g = load("Chess/Chess960.mgl", "ScharnaglNumber", "0");
		assertEquals("BISHOP1", at(g, "a1"));
		assertEquals("QUEEN1", at(g, "c1"));
		assertEquals("KING2", at(g, "g8"));
		assertEquals("Chess960 (#0)", g.name());
	}

	@Test
	void chess960DrawsItsPositionFromTheSeed() throws Exception
	{
		// Two loads with the same seed must produce the same position, which the name shows.
		assertEquals(load("Chess/Chess960.mgl", "randomSeed", "5").name(), load("Chess/Chess960.mgl", "randomSeed", "5").name());
	}

	@Test
	void crazyhouseDropsCapturedPieces() throws Exception
	{
		ChessEngine g = load("Chess/Crazyhouse.mgl");
		// Each side has taken one pawn, so after White drops its pawn on e6, Black also has a pawn
		// to drop.
		play(g, "e2-e4", "d7-d5", "e4xd5", "Qd8xd5", "P@e6");
		assertEquals("PAWN1", at(g, "e6"));
		assertFalse(offers(g, "P@d8"), "no pawn drops on the last rank");
		assertTrue(offers(g, "P@a3"));
	}

	@Test
	void chessPlusPlacesPiecesFirst() throws Exception
	{
		ChessEngine g = load("Chess/ChessPlus.mgl");
		assertEquals(40, g.numActions());
		play(g, "K@e1");
		assertEquals("KING1", at(g, "e1"));
		// Placing the king hands the turn to player 2.
		assertEquals(2, g.getOwner());
	}

	@Test
	void duckMustBePlacedAfterEachMove() throws Exception
	{
		ChessEngine g = load("Chess/DuckChess.mgl");
		play(g, "e2-e4");
		// The turn stays with player 1 until the duck is placed. The duck can go on any of the 32
		// empty cells left after e2-e4.
		assertEquals(1, g.getOwner());
		assertEquals(32, g.numActions());
		play(g, "D@e5");
		assertEquals(2, g.getOwner());
		// The duck on e5 blocks Black's pawn.
		assertFalse(offers(g, "e7-e5"));
	}

	@Test
	void atomicCaptureExplodesTheKing() throws Exception
	{
		ChessEngine g = load("Chess/AtomicChess.mgl");
		play(g, "Ng1-f3", "a7-a6", "Nf3-e5", "a6-a5", "Ne5xf7");
		// Capturing on f7 removes the knight, the pawn and the king on e8. The pawn on g7 stays.
		assertNull(at(g, "f7"));
		assertNull(at(g, "e8"));
		assertEquals("PAWN2", at(g, "g7"));
		assertTrue(g.isTerminal());
		// Player 1 wins because Black's king was removed.
		assertEquals(1, g.mcScore(1));
	}

	@Test
	void thirdCheckLoses() throws Exception
	{
		ChessEngine g = load("Chess/ThreeCheckChess.mgl", "onboard", "[ {\"who\":\"White\",\"what\":\"KING\",\"where\":[\"e1\"]}, {\"who\":\"White\",\"what\":\"ROOK\",\"where\":[\"a1\"]}, {\"who\":\"Black\",\"what\":\"KING\",\"where\":[\"e8\"]} ]");
		// Ra1-a8 gives the first check, and the rook on a7 checks the king on e7 for the second.
		play(g, "Ra1-a8", "Ke8-e7", "Ra8-a7", "Ke7-e6");
		assertFalse(g.isTerminal());
		// The rook on a6 checks the king on e6, which is the third check.
		play(g, "Ra7-a6");
		assertTrue(g.isTerminal());
		assertEquals(1, g.mcScore(1));
	}

	@Test
	void fogOfWarIsWonByTakingTheKing() throws Exception
	{
		ChessEngine g = load("Chess/FogOfWarChess.mgl");
		// In this variant Qd8-h4 does not end the game. White plays on, and the game ends only
		// when the queen takes the king on e1.
		play(g, "f2-f3", "e7-e5", "g2-g4", "Qd8-h4", "a2-a3", "Qh4xe1");
		assertTrue(g.isTerminal());
		assertEquals(1, g.mcScore(2));
	}

	@Test
	void doubleAndProgressiveTurns() throws Exception
	{
		ChessEngine g = load("Chess/MarseillaisChess.mgl");
		play(g, "e2-e4", "e7-e5");
		// White's first turn is a single move, and Black still has a second move after e7-e5.
		assertEquals(2, g.getOwner());
		play(g, "d7-d5", "d2-d4");
		assertEquals(1, g.getOwner());
		g = load("Chess/ProgressiveChess.mgl");
		play(g, "e2-e4", "e7-e5", "d7-d5", "d2-d4", "c2-c4");
		// Progressive turns grow one move longer each time: White plays 1, Black 2, then White 3.
		// After c2-c4, White still has f2-f4 to play.
		assertEquals(1, g.getOwner());
		play(g, "f2-f4");
		assertEquals(2, g.getOwner());
	}

	@Test
	void largeShogiCaptureOfDevaPromotesToTeachingKing() throws Exception
	{
		ChessEngine g = load("Shogi/LargeShogi.mgl", "onboard", "[ {\"who\":\"White\",\"what\":\"KING\",\"where\":[\"a1\"]}, {\"who\":\"White\",\"what\":\"GOLD\",\"where\":[\"e5\"]}, {\"who\":\"Black\",\"what\":\"KING\",\"where\":[\"l12\"]}, {\"who\":\"Black\",\"what\":\"DEVA\",\"where\":[\"e6\"]} ]");
		// The non-promoting capture is absent, so only the =TK form can be played.
		assertFalse(offers(g, "Ge5xe6"), "promotion is forced");
		play(g, "Ge5xe6=TK");
		assertEquals("TEACHING_KING_PR1", at(g, "e6"));
	}
}
