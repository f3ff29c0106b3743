/*
 * Checks the moves a GenericLeaper generates for player 1's piece on a1 of an empty 8x8 board,
 * with an enemy on a4. The flags of each generator set whether it slides, may capture or must
 * capture, and the test counts all moves and the captures among them.
 */
package game.st.cheaoss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aiai.core.action.ActionInstance;
import aiai.core.domain.DomainWrapper;

import game.st.cheaoss.generators.GenericLeaper;
import game.st.cheaoss.moves.Capture;
import game.st.cheaoss.pieces.PieceState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class GenericLeaperTest {

	/** The moves of the generator for player 1's piece on a1 with an enemy on a4 of an empty 8x8 board. */
	static List<ActionInstance> moves(GenericLeaper gen) throws Exception {
		CheaossGame g = (CheaossGame) DomainWrapper.defaultForTesting("mgl/st/CheaossGame.mgl").domain();
		// The board is emptied first, so that only the two pieces built below block or get
		// captured.
		Arrays.fill(g.board, 0);
		// Cells 0 and 24 are a1 and a4, eight cells to a row.
		g.pieces = new PieceState[] { new PieceState(g, 0, 1, Colours.RED), new PieceState(g, 24, 2, Colours.RED) };
		// The board values 1 and 2 match the two entries of pieces.
		g.board[0] = 1;
		g.board[24] = 2;
		List<ActionInstance> acts = new ArrayList<>();
		gen.generate(g, acts, g.pieces[0]);
		return acts;
	}

	static long captures(List<ActionInstance> acts) {
		return acts.stream().filter(a -> a instanceof Capture).count();
	}

	@Test
	void riderSlidesUntilItTakesTheFirstPiece() throws Exception {
		List<ActionInstance> rook = moves(new GenericLeaper("R", false, false, true, 1, 0));
		// Up the file the rook reaches a2, a3 and takes on a4, which is 3 moves. Along the rank it
		// reaches b1 to h1, another 7, for 10 in all.
		assertEquals(10, rook.size());
		assertEquals(1, captures(rook));
	}

	@Test
	void pacifistNeverTakesAndBerserkOnlyTakes() throws Exception {
		List<ActionInstance> dove = moves(new GenericLeaper("D", true, false, true, 1, 0));
		// With the first flag set, the same ten targets lose the capture on a4, which leaves 9.
		assertEquals(9, dove.size());
		assertEquals(0, captures(dove));
		List<ActionInstance> berserk = moves(new GenericLeaper("X", false, true, true, 1, 0));
		// With the second flag set, only the capture on a4 remains.
		assertEquals(1, berserk.size());
		assertEquals(1, captures(berserk));
	}

	@Test
	void leaperJumpsOnceInEachDirection() throws Exception {
		// A 1-by-2 leap from a1 lands only on b3 or c2.
		assertEquals(2, moves(new GenericLeaper("N", false, false, false, 1, 2)).size());
	}
}
