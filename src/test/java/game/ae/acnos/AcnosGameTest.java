/*
 * Checks the rotation table of AcnosRotateFlip on single direction bits. It then plays the Acnos
 * definition to show that the merge action a1-a2+ is offered only after two rotations. Merging
 * puts the union of both pieces' direction bits on the target cell and empties the source.
 */
package game.ae.acnos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.DomainWrapper;

import org.junit.jupiter.api.Test;

class AcnosGameTest {

	@Test
	void rotationsTurnTheArrows() {
		// N is bit 1, E bit 3, NE bit 2, NW bit 0
		assertEquals(1 << 3, AcnosRotateFlip.R_PETURBATIONS[0].peturb(1 << 1));
		// Entry 3 sends bit 2 (NE) to bit 0 (NW).
		assertEquals(1, AcnosRotateFlip.R_PETURBATIONS[3].peturb(1 << 2));
	}

	@Test
	void piecesTurnAndMergeOnlyInMergeRounds() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/ae/Acnos.mgl");
		AcnosGame game = (AcnosGame) dw.domain();
		int b2 = game.topology().descriptionToCell("b2").cellId;
		int a1 = game.topology().descriptionToCell("a1").cellId;
		int a2 = game.topology().descriptionToCell("a2").cellId;
		// Before any rotation, the merge is not yet among the offered actions.
		assertFalse(names(dw).contains("a1-a2+"));
		dw.applyAction("b2 rotate 90"); // N|NE becomes E|SE
		assertEquals((1 << 3) | (1 << 4), game.board[b2].directions());
		// After this second rotation the game offers a merge.
		dw.applyAction("a7 rotate 90");
		assertTrue(names(dw).contains("a1-a2+"));
		// The union is taken before merging, because afterwards a1 holds null and its bits can no
		// longer be read.
		int mask = game.board[a1].directions() | game.board[a2].directions();
		dw.applyAction("a1-a2+");
		assertEquals(mask, game.board[a2].directions());
		assertEquals(null, game.board[a1]);
	}

	/**
	 * Lists every action description by index, so a test can check whether a move is offered by
	 * name.
	 */
	private static java.util.List<String> names(DomainWrapper dw) {
		java.util.List<String> result = new java.util.ArrayList<>();
		for (int i = 0; i < dw.domain().numActions(); ++i)
			result.add(dw.domain().actionDescription(i));
		return result;
	}
}
