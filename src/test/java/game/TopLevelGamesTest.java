/*
 * Plays short scripted or seeded-random games of several bundled definitions through DomainWrapper
 * and checks endings, scores, hashes, action counts and whose turn it is. The play helper searches
 * the freshly generated actions for one whose target is the cell, skips swap actions and applies
 * it by its index. Random games use fixed seeds, so every run plays the same moves.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.action.ActionInstance;
import aiai.core.action.edit.Add;
import aiai.core.action.edit.Remove;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import search.Heuristic;

class TopLevelGamesTest {

	/** Plays the move that places on (or moves to) the cell */
	static void play(DomainWrapper dw, int cell) {
		List<? extends ActionInstance> actions = dw.domain().generateActions();
		for (int i = 0; i < actions.size(); ++i) {
			// Swap actions are left out so that a cell match means a placing or moving action. The
			// index is the position in this list, which matches the domain's current actions.
			if (!actions.get(i).isSwapSides() && actions.get(i).toCell(dw.domain()) == cell) {
				dw.applyAction(i);
				return;
			}
		}
		// Reached only when no legal move targets the cell, which fails the test.
		throw new AssertionError("No move to cell " + cell);
	}

	@Test
	void hexOffersSwapThenFirstPlayerConnectsTopToBottom() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/Hex/Hex.mgl");
		// Player 1 fills the first cell of each of the 11 rows, and player 2 answers on cell
		// row*11+5. Player 1's eleventh stone must then end the game in its favour.
		for (int row = 0; row < 11; ++row) {
			play(dw, row * 11);
			if (row == 0)
				assertTrue(dw.domain().generateActions().stream().anyMatch(ActionInstance::isSwapSides));
			// Player 2 gets no reply after the last row, and the game must still be running before
			// that stone.
			if (row < 10) {
				assertTrue(!dw.isTerminal());
				play(dw, row * 11 + 5);
			}
		}
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
		assertEquals(-1, dw.domain().mcScore(2));
	}

	@Test
	void hexRemoveEditTakesOnlyTheRemovedStoneOutOfTheHash() throws Exception {
		Hex hex = (Hex) DomainWrapper.defaultForTesting("mgl/Hex/Hex.mgl").domain();
		long empty = hex.hash();
		hex.applyEdit(new Add(1, 60));
		// Adding a stone and removing it must restore the empty-board hash, so Remove takes out
		// that one stone's key and nothing else.
		hex.applyEdit(new Remove(60));
		assertEquals(empty, hex.hash());
	}

	@Test
	void hexSwapMapsToTheLastNetworkLabel() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/Hex/Hex.mgl");
		play(dw, 0);
		Hex hex = (Hex) dw.domain();
		// After the first move the swap is the last action, and it must map both ways to the
		// model's last label.
		int swap = hex.numActions() - 1;
		int last = hex.getModel().modelLabelCount() - 1;
		assertEquals(last, hex.nthActionToNNIndex(swap));
		assertEquals(swap, hex.nNIndexToNthAction(last));
		assertTrue(hex.applyNNIndex(last));
	}

	@Test
	void hexPlayoutAfterASwapPlacesTheMoversStonesInItsOwnColour() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/Hex/Hex.mgl");
		play(dw, 5);
		dw.applyAction("Swap"); // player 1 now moves with colour 2, joining left to right
		Hex hex = (Hex) dw.domain();
		// Colour 1 holds column f but for f6 and colour 2 the rest, so taking f6 wins for the mover
		for (int cell = 0; cell < 121; ++cell)
			if (cell != 5 && cell != 60)
				hex.applyEdit(new Add(cell % 11 == 5 ? 1 : 2, cell));
		hex.evaluate();
		assertEquals(1, hex.mcScore(1));
	}

	@Test
	void passoPieceReachingTheGoalWinsForItsOwner() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/ss/PassoGame.mgl");
		// Player 1 advances c2 to c5 while player 2 makes two other moves, and the fifth move ends
		// the game with player 1 winning.
		for (String move : new String[] { "c2-c3", "a4-a3", "c3-c4", "e4-e3", "c4-c5" })
			dw.applyAction(move);
		assertTrue(dw.isTerminal());
		assertEquals(1, dw.domain().mcScore(1));
	}

	@Test
	void templatesEndAtTheirMoveLimit() throws Exception {
		for (String name : new String[] { "Template", "TemplateBitboard", "TemplateStrictPlacement" }) {
			DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/Templates/" + name + ".mgl");
			while (!dw.isTerminal())
				dw.applyAction(0);
			// Always taking action 0, the placement template stops after 25 moves and the other
			// two after 10.
			assertEquals(name.endsWith("Placement") ? 25 : 10, dw.historyCount());
			assertEquals("Game abandoned", dw.stateDescription());
		}
	}

	@Test
	void flowerShopNeverCountsFewerThanNoUnownedStalks() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/zapawa/FlowerShopGame.mgl");
		Random r = new Random(0);
		while (!dw.isTerminal()) {
			dw.applyAction(r.nextInt(dw.domain().numActions()));
			// Index 0 of the owned counts must stay non-negative after every random move.
			assertTrue(dw.domain().getOwnedPieceCounts()[0] >= 0);
		}
	}

	@Test
	void summitCountsThePlayersBallsButNotTheNeutralOnes() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/Shibumi/Summit.mgl");
		Random r = new Random(1);
		for (int ply = 0; ply < 30 && !dw.isTerminal(); ++ply) {
			dw.applyAction(r.nextInt(dw.domain().numActions()));
			// The counts array must keep exactly 3 entries after each of up to 30 random plies.
			assertEquals(3, dw.domain().getOwnedPieceCounts().length);
		}
	}

	@Test
	void strictPlacementTakesTheChosenEmptyAndRefillsItsSlotFromTheEnd() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/DotsAndBoxes/DotsAndBoxes.mgl");
		StrictPlacementGame game = (StrictPlacementGame) dw.domain();
		int before = game.numEmpties();
		int last = game.peekEmpties(before - 1);
		int chosen = game.peekEmpties(2);
		Domain dom = dw.domain();
		// Action 2 targets slot 2 of the empties list, so action order follows that list.
		assertEquals(chosen, dom.generateActions().get(2).toCell(dom));
		dw.applyAction(2);
		game = (StrictPlacementGame) dw.domain();
		assertEquals(before - 1, game.numEmpties());
		// The last empty moves into the freed slot 2, and the chosen cell appears nowhere in the
		// shortened list.
		assertEquals(last, game.peekEmpties(2));
		for (int i = 0; i < game.numEmpties(); ++i)
			assertTrue(game.peekEmpties(i) != chosen);
	}

	@Test
	void stonesOffersEachColourOnEveryLiveCell() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/st/StonesGame.mgl");
		// One action for each of three colours on every live cell.
		assertEquals(3 * ((BaseGame) dw.domain()).topology().liveCells().length, dw.domain().numActions());
	}

	@Test
	void delta2SlidesOnASquareBoardSoRandomGamesLast() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/misc/Delta2.mgl");
		assertEquals(8, ((BaseGame) dw.domain()).topology().numDirections());
		Random r = new Random(1);
		while (!dw.isTerminal())
			dw.applyAction(r.nextInt(dw.domain().numActions()));
		// The seeded random game must last at least 15 moves on the 8-direction board.
		assertTrue(dw.historyCount() >= 15);
	}

	@Test
	void konaneOnSixtyFourCellsHasJumpsAfterTheTwoRemovals() throws Exception {
		DomainWrapper dw = new DomainWrapper("mgl/trad/Konane.mgl", 8, 1L, null, false);
		dw.applyAction(0);
		dw.applyAction(0);
		// After the first two actions the mover must still have moves and the game must not be
		// over.
		assertTrue(dw.domain().numActions() > 0);
		assertTrue(!dw.isTerminal());
	}

	@Test
	void interleaveOffersNoAddOnAnOccupiedCell() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/brady/Interleave.mgl");
		int cell = dw.domain().generateActions().get(0).toCell(dw.domain());
		dw.applyAction(0);
		for (ActionInstance ai : dw.domain().generateActions())
			assertTrue(ai.isPass() || ai.toCell(dw.domain()) != cell);
	}

	@Test
	void laniakeaIsEightBySixSoItsHeuristicHoldsLaterInTheGame() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/teubner/LaniakeaGame.mgl");
		Random r = new Random(1);
		// Passes as long as calcHeuristics never throws on any of up to 60 seeded random
		// positions.
		for (int ply = 0; ply < 60 && !dw.isTerminal(); ++ply) {
			dw.applyAction(r.nextInt(dw.domain().numActions()));
			((Heuristic) dw.domain()).calcHeuristics();
		}
	}

	@Test
	void fillTheBoardNullMovePassesWithoutUsingUpACell() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/misc/FillTheBoard.mgl");
		int cells = dw.domain().numActions();
		dw.applyAction(0);
		((Game) dw.domain()).nullMove();
		// One placement uses a cell, and the null move that follows removes no further action and
		// hands the turn back to player 1.
		assertEquals(cells - 1, dw.domain().numActions());
		assertEquals(1, dw.domain().getOwner());
	}

	@Test
	void rapidCoolingNullMoveWithNothingToAddPassesTheTurn() throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/misc/RapidCooling.mgl");
		((Game) dw.domain()).nullMove();
		// With nothing placed yet, the null move simply passes from player 1 to player 2.
		assertEquals(2, dw.domain().getOwner());
	}
}
