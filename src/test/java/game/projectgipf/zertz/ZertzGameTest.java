/*
 * Sets marbles straight into the board array of a fresh Zertz game. It checks that only jumps are
 * offered while a capture exists, that the same player moves again while the jumper can go on, and
 * that both captured marbles are counted for player 1.
 */
package game.projectgipf.zertz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;

import java.util.List;

import org.junit.jupiter.api.Test;

class ZertzGameTest {

	@Test
	void captureIsCompulsoryAndTheJumperContinues() throws Exception {
		ZertzGame g = (ZertzGame) DomainWrapper.defaultForTesting("mgl/projectgipf/ZertzGame.mgl").domain();
		// White on d4, grey on e4, black on f3; f4 and f2 are empty.
		g.board[24] = 1;
		g.board[25] = 2;
		g.board[19] = 3;
		List<ActionInstance> actions = g.generateActions();
		// A capture is available, so every offered action is a Jump.
		assertTrue(actions.stream().allMatch(a -> a instanceof Jump));
		g.applyNthAction(actions.stream().map(a -> a.notation(g)).toList().indexOf("d4-f4xe4"));
		// The turn stays with player 1 because the jumper on f4 can capture again.
		assertEquals(1, g.mover);
		assertEquals(List.of("f4-f2xf3"), g.generateActions().stream().map(a -> a.notation(g)).toList());
		g.applyNthAction(0);
		assertEquals(2, g.mover);
		// Player 1 now holds one marble of kind 2 and one of kind 3.
		assertEquals(1, g.captured[1][2]);
		assertEquals(1, g.captured[1][3]);
		// The jumper ends on f2, cell 12.
		assertEquals(1, g.board[12]);
	}
}
