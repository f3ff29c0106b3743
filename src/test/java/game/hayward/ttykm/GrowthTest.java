/*
 * Sets up growth-rule Time game positions from the bundled definition by adding pieces by hand. It
 * checks that a fallen tree beside cell 0 stops the agent reaching cell 1, and what the board
 * holds after the agent moves onto a standing tree next to a fallen one.
 */
package game.hayward.ttykm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.DomainWrapper;

import game.hayward.ttykm.actions.MoveAgent;
import game.hayward.ttykm.pieces.FallenTree;
import game.hayward.ttykm.pieces.TimePiece;
import game.hayward.ttykm.pieces.Tree;

import org.junit.jupiter.api.Test;

class GrowthTest {

	@Test
	void aFallenTreeBlocksTheAgent() throws Exception {
		TimeGame g = (TimeGame) DomainWrapper.defaultForTesting("mgl/hayward/TimeGameGrowth.mgl").domain();
		// The scan finds the direction from cell 0 that leads to cell 1, so it assumes the two
		// cells are adjacent.
		int d = 0;
		while (g.topology().adjacencies()[0][d] != 1) d++;
		g.addPiece(new FallenTree(1, d));
		// The blocked check must pass before any action, and no MoveAgent to cell 1 may be offered
		// after one.
		assertTrue(g.isBlocked(g.board[0], 0, d));
		g.applyNthAction(0);
		assertFalse(g.generateActions().stream().anyMatch(a -> a instanceof MoveAgent && a.toCell(g) == 1));
	}

	@Test
	void aToppledTreeLandsOnAFallenTree() throws Exception {
		TimeGame g = (TimeGame) DomainWrapper.defaultForTesting("mgl/hayward/TimeGameGrowth.mgl").domain();
		int d = 0;
		while (g.topology().adjacencies()[0][d] != 1) d++;
		g.addPiece(new Tree(1));
		g.addPiece(new FallenTree(2, d));
		g.applyNthAction(0);
		g.applyAction(g.generateActions().stream().filter(a -> a instanceof MoveAgent && a.toCell(g) == 1).findFirst().get());
		// The agent ends on cell 1, cell 2 still holds a fallen tree and cell 3 stays empty.
		assertEquals(TimePiece.PieceType.TYPE_AGENT, g.board[1].what());
		assertEquals(TimePiece.PieceType.TYPE_FALLEN_TREE, g.board[2].what());
		assertNull(g.board[3]);
	}
}
