package game.Jotunheim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.analysis.game.jotunheim.JotunheimHelper;

import game.Jotunheim.state.JotunheimState;

import org.junit.jupiter.api.Test;

class JotunheimGameTest {

	@Test
	void thialfiActivatesTheOtherRescuerOnce() throws Exception {
		JotunheimGame g = (JotunheimGame) JotunheimHelper.powerGame("Thialfi", "Man");
		for (int i=0; i<60 && g.state!=JotunheimState.EXTRA_TURN; i++) g.applyNthAction(0);
		assertEquals(JotunheimState.EXTRA_TURN, g.state);
		int p = g.mover;
		assertEquals(JotunheimPowers.THIALFI, g.powers[p]);
		assertTrue(g.generateActions().size()>1);
		// the last action is the pass; the first moves the other rescuer, which then acts again
		g.applyNthAction(0);
		assertEquals(JotunheimState.BUILD_OR_REMOVE, g.state);
		assertEquals(p, g.mover);
		g.applyNthAction(0);
		assertNotEquals(p, g.mover);
		for (int i=0; i<60 && !g.isTerminal(); i++) {
			g.applyNthAction(0);
			assertNotEquals(JotunheimState.EXTRA_TURN, g.state);
		}
	}

	@Test
	void polyphemusBuildsTwoDomesOnceAtEndOfTurn() throws Exception {
		JotunheimGame g = (JotunheimGame) JotunheimHelper.powerGame("Polyphemus", "Man");
		for (int i=0; i<60 && g.state!=JotunheimState.END_POWER; i++) g.applyNthAction(0);
		assertEquals(JotunheimState.END_POWER, g.state);
		int p = g.mover, domes = 0;
		g.applyNthAction(0);
		assertEquals(JotunheimState.END_POWER, g.state);
		g.applyNthAction(0);
		assertNotEquals(p, g.mover);
		for (int c=0; c<g.board.length; c++) if (JotunheimGame.height(g.board[c])>=4) domes++;
		assertEquals(2, domes);
		for (int i=0; i<60 && !g.isTerminal(); i++) {
			g.applyNthAction(0);
			assertNotEquals(JotunheimState.END_POWER, g.state);
		}
	}
}
