/*
 * Plays Hermetica by move names. A Fire on d6 shoots the Earth on d2, which empties the cell and
 * marks that piece GONE. Once a Shield stands on d2, no Shoot move is offered to player 2.
 */
package game.hermetica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import aiai.core.domain.DomainWrapper;

import org.junit.jupiter.api.Test;

class HermeticaTest {

	@Test
	void fireShootsAlongALineUnlessAShieldStandsInTheWay() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/hermetica/Hermetica.mgl");
		assertEquals(7, dw.domain().numActions()); // the Adept goes on the home row first
		for (String move : new String[] { "d1+Adept", "d7+Adept", "d6+Fire", "d2+Earth", "c1+Water" })
			dw.applyAction(move);
		Hermetica game = (Hermetica) dw.domain();
		int d2 = game.topology().descriptionToCell("d2").cellId;
		dw.applyAction("Shoot:d6xd2");
		// A board value of 0 means the cell is empty.
		assertEquals(0, game.board[d2]);
		assertEquals(Hermetica.GONE, game.pieces[Hermetica.EARTH_IDX[1][0]]);
		for (String move : new String[] { "c7+Earth", "d2+Shield", "Pass", "e1+Fire" })
			dw.applyAction(move);
		// Player 2 is to move, and none of its actions is a Shoot.
		assertEquals(2, game.getOwner());
		for (int i = 0; i < game.numActions(); ++i)
			assertFalse(game.actionDescription(i).startsWith("Shoot"));
	}
}
