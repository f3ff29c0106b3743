/*
 * Checks orthodox chess through the ChessTesting helpers. Games are loaded from Chess.mgl, moves
 * are played by notation, and pieces are read back by cell. perft counts leaf positions to a given
 * depth and is compared with the known totals of 20, 400 and 8902 from the start. Single positions
 * test en passant, castling, the four promotion choices, checkmate scoring and a pin. The last
 * test has a time-limited AlphaBeta search find a mate in one.
 */
package game.chess;

import static game.chess.ChessTesting.at;
import static game.chess.ChessTesting.load;
import static game.chess.ChessTesting.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import search.Search;
import search.SearchUtils;

/**
 * Orthodox chess rules of game.chess.ChessEngine, from mgl/Chess Family/Chess/Chess.mgl.
 */
class ChessEngineTest
{
	/**
	 * Counts positions reachable in exactly depth plies, where depth 0 counts as one. At depth 1
	 * from the start, each of the 20 actions returns 1, which gives 20.
	 */
	private static long perft(ChessEngine g, int depth)
	{
		if (depth == 0)
			return 1;
		long count = 0;
		for (int i = 0, n = g.numActions(); i < n; ++i)
		{
			// Each action is applied to its own copy because applyNthAction changes the game.
			// Reusing g would make index i point into a different position.
			ChessEngine child = g.deepCopy();
			child.applyNthAction(i);
			count += perft(child, depth - 1);
		}
		return count;
	}

	@Test
	void perftFromTheStart() throws Exception
	{
		ChessEngine g = load("Chess/Chess.mgl");
		assertEquals(20, perft(g, 1));
		assertEquals(400, perft(g, 2));
		assertEquals(8902, perft(g, 3));
	}

	@Test
	void enPassant() throws Exception
	{
		ChessEngine g = load("Chess/Chess.mgl");
		// a7-a6 only passes the turn, so Black's double step d7-d5 comes right after e4-e5 and the
		// capture e5xd6 becomes possible.
		play(g, "e2-e4", "a7-a6", "e4-e5", "d7-d5", "e5xd6");
		assertEquals("PAWN1", at(g, "d6"));
		// The captured pawn is taken off d5, not off the cell the white pawn lands on.
		assertNull(at(g, "d5"));
	}

	@Test
	void castlingKingside() throws Exception
	{
		ChessEngine g = load("Chess/Chess.mgl");
		play(g, "e2-e4", "e7-e5", "Ng1-f3", "Nb8-c6", "Bf1-c4", "Bf8-c5", "O-O");
		assertEquals("KING1", at(g, "g1"));
		assertEquals("ROOK1", at(g, "f1"));
	}

	@Test
	void promotionOffersEveryTarget() throws Exception
	{
		// The onboard key is replaced so that only two kings and a white pawn on a7 stand on the
		// board.
		ChessEngine g = load("Chess/Chess.mgl", "onboard", "[ {\"who\":\"White\",\"what\":\"KING\",\"where\":[\"e1\"]}, {\"who\":\"White\",\"what\":\"PAWN\",\"where\":[\"a7\"]}, {\"who\":\"Black\",\"what\":\"KING\",\"where\":[\"h6\"]} ]");
		long promotions = g.generateActions().stream().filter(a -> a.notation(g).startsWith("a7-a8=")).count();
		// Each of the four promotion moves names a different piece after the "=".
		assertEquals(4, promotions);
		play(g, "a7-a8=N");
		assertEquals("KNIGHT1", at(g, "a8"));
	}

	@Test
	void foolsMateEndsTheGame() throws Exception
	{
		ChessEngine g = load("Chess/Chess.mgl");
		play(g, "f2-f3", "e7-e5", "g2-g4", "Qd8-h4");
		assertTrue(g.isTerminal());
		// A score of 1 for player 2 means Black has won.
		assertEquals(1, g.mcScore(2));
	}

	@Test
	void pinnedKnightMayNotMove() throws Exception
	{
		ChessEngine g = load("Chess/Chess.mgl");
		// The bishop on b4 pins the knight on d2 along the diagonal b4, c3, d2, e1. The knight has
		// no move, while c2-c3 blocks the check.
		play(g, "d2-d3", "e7-e6", "Nb1-d2", "Bf8-b4");
		assertFalse(g.generateActions().stream().anyMatch(a -> a.notation(g).startsWith("Nd2")));
		assertTrue(g.generateActions().stream().anyMatch(a -> a.notation(g).equals("c2-c3")));
	}

	@Test
	void alphaBetaPlaysMateInOne() throws Exception
	{
		ChessEngine g = load("Chess/Chess.mgl");
		play(g, "f2-f3", "e7-e5", "g2-g4");
		Search s = SearchUtils.namedSearch("AlphaBeta");
		Map<String, Object> p = s.defaults();
		// A limit of 0.2 seconds is enough to find a mate in one.
		p.put("maxSearchSecs", 0.2);
		p.put("quietMode", Boolean.TRUE);
		s.init(p);
		// The search works on a copy and returns its move as notation.
		assertEquals("Qd8-h4", s.search(null, g.deepCopy(), null));
	}
}
