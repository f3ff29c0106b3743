package lorderix.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.DomainWrapper;

import org.junit.jupiter.api.Test;

class MglGameImplementationTest {

	static DomainWrapper play(String... moves) throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/lorderix/ThreeInARow.mgl");
		for (String move : moves) {
			// Each move first asserts the game is still running, so a sequence that ends early
			// fails at once.
			assertFalse(dw.isTerminal());
			dw.applyAction(move);
		}
		return dw;
	}

	@Test
	void lineOfThreeWins() throws Exception {
		DomainWrapper dw = play("a1", "a2", "b1", "b2");
		assertTrue(dw.domain() instanceof MglGameImplementation);
		// Four of nine cells are taken, which leaves 5 actions, with player 1 to move.
		assertEquals(5, dw.domain().numActions());
		assertEquals(1, dw.domain().getOwner());
		dw.applyAction("c1");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
		assertEquals(-1, dw.domain().mcScore(2));
	}

	@Test
	void fullBoardWithoutLineIsDraw() throws Exception {
		// Nine moves fill the board without three in a row, so both sides score 0.
		DomainWrapper dw = play("a3", "b3", "c3", "b2", "a2", "c2", "b1", "a1", "c1");
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().mcScore(1));
		assertEquals(0, dw.domain().mcScore(2));
	}

	@Test
	void biggerBoardLoadedLaterKeepsTheFirstBoardsHashes() throws Exception {
		DomainWrapper dw = play("a1");
		// A second wrapper on the same file, built with other arguments and moved once, comes
		// between dw's two moves. dw's hash must still match a fresh replay of a1, b2.
		new DomainWrapper("mgl/lorderix/ThreeInARow.mgl", 8, 1L, null, false).applyAction(0);
		dw.applyAction("b2");
		assertEquals(play("a1", "b2").domain().hash(), dw.domain().hash());
	}
}
