/*
 * Exercises MglGameImplementation first with the bundled three-in-a-row definition and then with
 * small rule games assembled from JSON on a 3x3 board. play applies named moves one after another
 * and checks that the game is not over before each of them. rules builds a definition from an
 * agent list and extra top-level rule fields. The board-action tests require the game's
 * incremental hash to equal both the look-ahead hash and a fresh XOR of every cell's key. Any
 * board change must therefore add and remove exactly the keys of the cells it alters.
 */
package lorderix.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.world.board.MglBoard;

class MglGameImplementationTest {

	static DomainWrapper play(String... moves) throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/lorderix/ThreeInARow.mgl");
		for (String move : moves) {
			assertFalse(dw.isTerminal());
			dw.applyAction(move);
		}
		return dw;
	}

	@Test
	void lineOfThreeWins() throws Exception {
		DomainWrapper dw = play("a1", "a2", "b1", "b2");
		assertTrue(dw.domain() instanceof MglGameImplementation);
		// After four stones on nine cells, five empty cells remain as moves and player 1 is to
		// move, so c1 completes the bottom row.
		assertEquals(5, dw.domain().numActions());
		assertEquals(1, dw.domain().getOwner());
		dw.applyAction("c1");
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
		assertEquals(-1, dw.domain().mcScore(2));
	}

	@Test
	void fullBoardWithoutLineIsDraw() throws Exception {
		// These nine moves fill the board with no line of three, so both players score 0.
		DomainWrapper dw = play("a3", "b3", "c3", "b2", "a2", "c2", "b1", "a1", "c1");
		assertTrue(dw.isTerminal());
		assertEquals(0, dw.domain().mcScore(1));
		assertEquals(0, dw.domain().mcScore(2));
	}

	@Test
	void biggerBoardLoadedLaterKeepsTheFirstBoardsHashes() throws Exception {
		DomainWrapper dw = play("a1");
		// A second wrapper loaded from the same file with other arguments plays a move in between.
		// The first game's hash must still match a fresh replay of a1 and b2, so the later load
		// must not change the keys the first board uses.
		new DomainWrapper("mgl/lorderix/ThreeInARow.mgl", 8, 1L, null, false).applyAction(0);
		dw.applyAction("b2");
		assertEquals(play("a1", "b2").domain().hash(), dw.domain().hash());
	}

	// ---- rule games on a 3x3 board: the board hash after each board action is the XOR of its cells' keys

	static DomainWrapper rules(String agents, String rules) throws Exception {
		// The agents string goes inside the array, and the rules fragment is appended as further
		// top-level fields beside an IntArray board with group tracking on a SquareAll topology of
		// size 3.
		return new DomainWrapper(JSONUtilities.stringToMap("{\"lorderix\": true, \"agents\": [" + agents + "], "
				+ "\"world\": {\"board\": {\"class\": \"IntArray\", \"trackGroups\": true, "
				+ "\"topology\": {\"class\": \"topology.SquareAll\", \"size\": 3}}}, " + rules + "}"), false);
	}

	static final String TWO = "{\"name\": \"White\"}, {\"name\": \"Black\"}";

	static MglGameImplementation game(DomainWrapper dw) {
		return (MglGameImplementation) dw.domain();
	}

	static int cell(DomainWrapper dw, String name) {
		return game(dw).topology().descriptionToCell(name).cellId;
	}

	static long cellKeys(MglBoard board) {
		// Folds every cell's key, empty cells included, with XOR starting from 0. This recomputes
		// from scratch what the board keeps incrementally.
		long h = 0;
		for (int c = 0; c < board.cells().length; c++)
			h ^= board.hash(c);
		return h;
	}

	/** Applies a board action as a move's link does, checking that the look-ahead hash is the one reached. */
	static void apply(DomainWrapper dw, ActionInstanceImpl ai) {
		// The look-ahead hash is taken before the action is applied. Once the action is applied,
		// the game hash must equal it and the board hash must equal the recomputed XOR.
		long ahead = ActionInstanceImpl.hash(game(dw), ai);
		ai.applyMove(game(dw));
		assertEquals(ahead, game(dw).hash());
		assertEquals(cellKeys(game(dw).board()), game(dw).board().hash());
	}

	@Test
	void neighboursOffersTheEmptyCellsNextToAStone() throws Exception {
		DomainWrapper dw = rules(TWO, "\"start\": {\"where\": \"b1\", \"who\": 2}, "
				+ "\"generate\": {\"class\": \"generate.cells.filter.Neighbours\"}");
		// The only stone is at b1, on an edge. With the diagonal adjacency this count implies, its
		// empty neighbours are a1, c1, a2, b2 and c2, which makes five.
		assertEquals(5, dw.domain().numActions());
	}

	@Test
	void addFromEmptyCellPutsTheStonesKeyInTheHash() throws Exception {
		DomainWrapper dw = rules(TWO, "\"generate\": {\"class\": \"generate.EmptyCells\"}, "
				+ "\"apply\": {\"class\": \"apply.AddFromEmptyCell\"}");
		dw.applyAction("b2");
		// Player 1 moves first, so the stone added at b2 is owned by 1.
		assertEquals(1, game(dw).board().cellOwner(cell(dw, "b2")));
		assertEquals(cellKeys(game(dw).board()), game(dw).board().hash());
	}

	@Test
	void swapWithAnEmptyCellMovesTheStonesKey() throws Exception {
		DomainWrapper dw = play("a1", "b2");
		apply(dw, BoardActions.swap(game(dw).board(), false, cell(dw, "a1"), cell(dw, "c3")));
	}

	@Test
	void swapWithAnEmptyCellMovesItsEmptyEntry() throws Exception {
		DomainWrapper dw = play("a1", "b2");
		MglBoard board = game(dw).board();
		// The third argument is true here. Afterwards only the first emptyCellCount entries of the
		// empties array are live, hence the copy.
		board.swap(cell(dw, "a1"), cell(dw, "c3"), true);
		int[] empties = Arrays.copyOf(board.emptyCellRef(), board.emptyCellCount());
		assertTrue(Arrays.stream(empties).anyMatch(c -> c == cell(dw, "a1")));
		assertFalse(Arrays.stream(empties).anyMatch(c -> c == cell(dw, "c3")));
	}

	@Test
	void swapWithAnEmptyCellJoinsTheStoneToItsNewNeighbours() throws Exception {
		DomainWrapper dw = rules(TWO, "\"generate\": {\"class\": \"generate.EmptyCells\"}");
		dw.applyAction("a1");
		dw.applyAction("c3");
		// Player 1 now holds a1 and c1, and player 2 holds c3. Moving c1 to b1 puts that stone
		// beside a1, so they share a group, and c1, now empty, reads group 0.
		dw.applyAction("c1");
		MglBoard board = game(dw).board();
		board.swap(cell(dw, "c1"), cell(dw, "b1"), true);
		assertEquals(board.groups().groupId(cell(dw, "a1")), board.groups().groupId(cell(dw, "b1")));
		assertEquals(0, board.groups().groupId(cell(dw, "c1")));
	}

	@Test
	void changeOwnerPutsTheNewOwnersKeyInTheHash() throws Exception {
		DomainWrapper dw = play("a1", "b2");
		apply(dw, BoardActions.changeOwner(game(dw).board(), false, cell(dw, "a1"), 2));
	}

	@Test
	void swapSidesOfThePieRulePutsTheSwappedKeysInTheHash() throws Exception {
		// A Swap wrapped around EmptyCells offers the pie rule after the first stone. Taking it
		// leaves a1 owned by 2 with the hash matching the cells.
		DomainWrapper dw = rules(TWO, "\"generate\": {\"class\": \"op.action.Swap\", \"arg\": {\"class\": \"generate.EmptyCells\"}}");
		dw.applyAction("a1");
		dw.applyAction("Swap");
		assertEquals(2, game(dw).board().cellOwner(cell(dw, "a1")));
		assertEquals(cellKeys(game(dw).board()), game(dw).board().hash());
	}

	@Test
	void swapSidesKeepsAThirdPlayersKeyInTheHash() throws Exception {
		// With three players, a1, b2 and c3 go to players 1, 2 and 3. Swapping sides 1 and 2 must
		// leave Green's key on c3 in the hash.
		DomainWrapper dw = rules(TWO + ", {\"name\": \"Green\"}", "\"generate\": {\"class\": \"generate.EmptyCells\"}");
		dw.applyAction("a1");
		dw.applyAction("b2");
		dw.applyAction("c3");
		apply(dw, BoardActions.swapSides(game(dw).board(), false, 1, 2));
	}
}
