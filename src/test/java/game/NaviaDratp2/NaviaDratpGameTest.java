/*
 * Tests NaviaDratpGame by building games from helper configurations and driving them move by move
 * through act, which looks up an offered action by type and cells and applies it. Moves alternate
 * between the two sides. The first two tests check captures, the gyullas counts, summon, invoke
 * and dratp effects, the end of the game and its score. The last test checks that seeded random
 * armies keep their size limits and never repeat a piece definition.
 */
package game.NaviaDratp2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.analysis.game.naviadratp.NaviaDratpHelper;
import aiai.core.action.ActionInstance;

import game.NaviaDratp2.actions.NDActionType;
import game.NaviaDratp2.actions.NaviaDratpAction;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class NaviaDratpGameTest {

	/**
	 * Passes the given army as the first list and a fixed one-piece army as the second; init gets
	 * null as its first argument.
	 */
	static NaviaDratpGame game(String... army) throws Exception {
		NaviaDratpGame g = new NaviaDratpGame();
		g.init(null, NaviaDratpHelper.getGameConf("Estelle", "Io", Arrays.asList(army), Arrays.asList("Belzo")));
		return g;
	}

	/** applies the offered action of the given type from one cell to another */
	static ActionInstance act(NaviaDratpGame g, NDActionType type, int from, int to) {
		for (ActionInstance a : g.generateActions()) {
			if (((NaviaDratpAction) a).actionType() == type && a.fromCell(g) == from && a.toCell(g) == to) {
				// Applies the action with its position in g.actions, so this relies on
				// generateActions having filled that list with the same offered actions.
				g.applyActionOrIndex(g.actions.indexOf(a), a);
				return a;
			}
		}
		throw new AssertionError(type + " " + from + "->" + to + " not offered");
	}

	static int c(int x, int y) {
		return Constants.cell(x, y);
	}

	@Test
	void redGulledMarchesAndCapturesTheNavia() throws Exception {
		NaviaDratpGame g = game("Hesk");
		// Player 1's piece marches up column 3, one row per turn, while the other side makes
		// filler moves in column 0.
		act(g, NDActionType.MOVE, c(3, 5), c(3, 4));
		act(g, NDActionType.MOVE, c(0, 1), c(0, 2));
		act(g, NDActionType.MOVE, c(3, 4), c(3, 3));
		act(g, NDActionType.MOVE, c(0, 2), c(0, 3));
		act(g, NDActionType.MOVE, c(3, 3), c(3, 2));
		act(g, NDActionType.MOVE, c(0, 3), c(0, 4));
		// The step onto row 1 is the capture, after which gyullas[1] reads 4.
		assertTrue(((NaviaDratpAction) act(g, NDActionType.MOVE, c(3, 2), c(3, 1))).isCapture());
		assertEquals(4, g.gyullas[1]);
		act(g, NDActionType.MOVE, c(6, 1), c(6, 2));
		// Reaching row 0 ends the game with a score of 1 for player 1.
		act(g, NDActionType.MOVE, c(3, 1), c(3, 0));
		assertTrue(g.isTerminal());
		assertEquals(1, g.mcScore(1));
	}

	@Test
	void summonInvokeAndDratpEachChangeTheGame() throws Exception {
		NaviaDratpGame g = game("Schmidt", "Hesk");
		// These are pieceDetails indices of player 1's first and second army pieces, in the order
		// the army was given.
		int schmidt = Constants.I_MASEITAI[1][0], hesk = Constants.I_MASEITAI[1][1];
		act(g, NDActionType.MOVE, c(3, 6), c(2, 6));
		act(g, NDActionType.MOVE, c(0, 1), c(0, 2));
		// The summon lands on (3,6), which the first move emptied.
		act(g, NDActionType.SUMMON, Constants.KEEP_CELLS[1][0], c(3, 6));
		assertEquals(c(3, 6), g.pieceDetails[schmidt].cell);
		act(g, NDActionType.MOVE, c(0, 2), c(0, 3));
		act(g, NDActionType.INVOKE, c(3, 6), c(5, 4));
		assertEquals(1, g.gyullas[1]);
		act(g, NDActionType.MOVE, c(0, 3), c(0, 4));
		act(g, NDActionType.SUMMON, Constants.KEEP_CELLS[1][0], c(4, 6));
		act(g, NDActionType.MOVE, c(6, 1), c(6, 2));
		// the dratp is offered on one of the status bar's option buttons
		assertTrue(((aiai.core.action.OptionOptions) act(g, NDActionType.DRATP, c(4, 6), c(4, 6))).choice() < aiai.gui.StatusBar.MAX_OPTIONS);
		assertEquals(PieceState.DRATPED, g.pieceDetails[hesk].state);
		assertEquals(0, g.gyullas[1]);
	}

	@Test
	void randomArmiesKeepTheirLimits() throws Exception {
		for (int seed = 1; seed <= 20; seed++) {
			java.util.Map<String, Object> conf = NaviaDratpHelper.getRandomGameConf("global", 3, 5);
			conf.put("randomSeed", (long) seed);
			NaviaDratpGame g = new NaviaDratpGame();
			g.init(null, conf);
			// The set is shared by both sides, so a definition used by both armies also fails the
			// test.
			HashSet<PieceDefinitions> seen = new HashSet<>();
			for (int p = 1; p <= 2; p++) {
				int n = 0;
				for (int i : Constants.I_MASEITAI[p]) {
					if (g.pieceDetails[i].state == PieceState.UNUSED) continue;
					n++;
					assertTrue(seen.add(g.pieceDetails[i].piece), "repeated " + g.pieceDetails[i].piece);
				}
				assertTrue(n >= 3 && n <= 5, "army of " + n);
			}
		}
		// With the minimum and maximum both 7, the army must have exactly 7 pieces.
		List<PieceDefinitions> army = NaviaDratpGame.randomArmy(new java.util.Random(7), "off", 7, 7, new java.util.ArrayList<>());
		assertEquals(7, army.size());
	}
}
