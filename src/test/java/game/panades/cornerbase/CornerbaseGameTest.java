/*
 * Tests Cornerbase moves from positions set up directly. setUp writes cells into
 * pieceLocations[owner][piece], and play finds a move by its notation and applies it. Cells count
 * row by row from a1 as 0, five to a row, so 12 is c3 and 22 is c5. The tests cover entry on the
 * home corner, pushing, removal of a surrounded enemy, the win on the opponent's corner, the rest
 * after that move, and the difference between own and enemy targets.
 */
package game.panades.cornerbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import game.panades.cornerbase.CornerbaseGame.Piece;

import java.util.List;

import org.junit.jupiter.api.Test;

class CornerbaseGameTest {

	/** A fresh game with the given pieces on board cells: {owner, piece ordinal, cell}... */
	static CornerbaseGame setUp(int[]... placements) throws Exception {
		// Each call loads a fresh game, so tests do not share positions.
		CornerbaseGame g = (CornerbaseGame) DomainWrapper.defaultForTesting("mgl/panades/CornerbaseGame.mgl").domain();
		for (int[] p : placements)
			g.pieceLocations[p[0]][p[1]] = p[2];
		// Any actions held from the loaded start position are dropped after the placement.
		g.actions.clear();
		return g;
	}

	static void play(CornerbaseGame g, String notation) {
		List<String> moves = g.generateActions().stream().map(a -> a.notation(g)).toList();
		int n = moves.indexOf(notation);
		// On failure the message lists every offered notation.
		assertTrue(n >= 0, notation + " not in " + moves);
		g.applyNthAction(n);
	}

	@Test
	void drawnPieceEntersOnlyOnTheHomeCorner() throws Exception {
		CornerbaseGame g = setUp();
		play(g, "+MIME");
		play(g, "+JUMPER");
		// Only the three home-corner cells a1, b1 and a2 are offered for the drawn mime.
		assertEquals(List.of("MIMEa1", "MIMEb1", "MIMEa2"), g.generateActions().stream().map(a -> a.notation(g)).toList());
	}

	@Test
	void pusherPushesAlongAndSurroundedEnemyIsRemoved() throws Exception {
		int pusher = Piece.PUSHER.ordinal(), runner = Piece.RUNNER.ordinal();
		CornerbaseGame g = setUp(new int[] { 1, pusher, 12 }, new int[] { 2, runner, 17 });
		play(g, "Pr'-c5");
		// The enemy runner is pushed from c4 (17) to c5 (22), while the pusher stays on c3 (12).
		assertEquals(22, g.pieceLocations[2][runner]);
		assertEquals(12, g.pieceLocations[1][pusher]);

		g = setUp(new int[] { 1, pusher, 3 }, new int[] { 1, runner, 8 }, new int[] { 2, runner, 4 });
		// The runner moves from d2 (8) to e2 (9), which leaves the enemy runner on e1 (4) boxed in
		// by d1 (3) and e2.
		play(g, "R-e2");
		assertEquals(CornerbaseGame.REMOVED, g.pieceLocations[2][runner]);
	}

	@Test
	void reachingTheOpponentsCornerWinsAndTheActorRests() throws Exception {
		int runner = Piece.RUNNER.ordinal();
		CornerbaseGame g = setUp(new int[] { 1, runner, 0 }, new int[] { 2, runner, 19 });
		play(g, "R-b1");
		play(g, "r'-e5");
		// This copy is effectively final for the lambda, because g is reassigned below.
		CornerbaseGame rested = g;
		// The runner that moved to b1 is offered no R- move on player 1's next turn.
		assertTrue(g.generateActions().stream().noneMatch(a -> a.notation(rested).startsWith("R-")));
		g = setUp(new int[] { 1, runner, 23 });
		play(g, "R-e5");
		// From d5 (23), the move to e5 reaches player 1's target corner and wins.
		assertEquals(1, g.winner);
	}

	@Test
	void ownAndEnemyTargetsStayDistinctWhenMovesAreLookedUpIgnoringCase() throws Exception {
		int swapper = Piece.SWAPPER.ordinal(), jumper = Piece.JUMPER.ordinal();
		// SJ targets player 1's own jumper, and Sj' targets player 2's.
		for (String move : new String[] { "SJ", "Sj'" }) {
			CornerbaseGame g = setUp(new int[] { 1, swapper, 12 }, new int[] { 1, jumper, 13 }, new int[] { 2, jumper, 11 });
			DomainUtils.applyAction(g, move);
			// The swapped jumper ends on the swapper's former cell, 12. The two-letter move looks
			// in row 1 of pieceLocations and the primed one in row 2.
			assertEquals(12, g.pieceLocations[move.length() == 2 ? 1 : 2][jumper]);
		}
	}
}
