package game.Santorini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.analysis.game.santorini.SantoriniHelper;
import aiai.core.domain.DomainUtils;

import game.Santorini.state.SantoriniState;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SantoriniGameTest {

	/**
	 * Cells are numbered x + 5 * y on the 5x5 board: (0, 0) is a1 and (2, 2) is c3, index 12.
	 */
	static String at(SantoriniGame g, int x, int y) {
		return g.topology().cellToDescription(x + 5 * y);
	}

	static void act(SantoriniGame g, String notation) {
		int i = DomainUtils.actionIndex(g, notation);
		assertTrue(i >= 0, notation + " not offered: " + g.generateActions().size() + " actions");
		g.applyNthAction(i);
	}

	/** both powers' setup passes and worker placements, then the first turn starts */
	static SantoriniGame start(String p1, String p2, int... workers) throws Exception {
		SantoriniGame g = (SantoriniGame) SantoriniHelper.powerGame(p1, p2);
		int w = 0;
		// The loop ends once the setup states are left, that is, when the first turn has started.
		while (g.state == SantoriniState.SETUP || g.state == SantoriniState.ADD_BUILDER) {
			if (g.state == SantoriniState.ADD_BUILDER) {
				act(g, "Worker-" + at(g, workers[w], workers[w + 1]));
				w += 2;
			} else {
				act(g, "Pass");
			}
		}
		return g;
	}

	/** power's workers on a3 and a5, Daedalus' on e1 and e5, then his diagonal markers on d4, c1, d1, b1, c2, d2 and e3; power moves first */
	static SantoriniGame againstDaedalus(String power) throws Exception {
		SantoriniGame g = (SantoriniGame) SantoriniHelper.powerGame(power, "Daedalus");
		// The setup passes and worker placements come first; Daedalus then places his seven
		// diagonal markers before the first turn.
		for (String move : new String[] { "Pass", "Pass", "Worker-a3", "Worker-e1", "Worker-a5", "Worker-e5", "Pass" }) act(g, move);
		for (String cell : new String[] { "d4", "c1", "d1", "b1", "c2", "d2", "e3" }) act(g, "Token(Diagonal)-" + cell);
		return g;
	}

	/**
	 * One whole turn: a move from (fx, fy) to (tx, ty), then a build on (bx, by) named with the
	 * build prefix.
	 */
	static void turn(SantoriniGame g, int fx, int fy, int tx, int ty, String build, int bx, int by) {
		act(g, at(g, fx, fy) + "->" + at(g, tx, ty));
		// a double build names no worker
		act(g, build + at(g, bx, by) + (build.equals("Tilex2-") ? "" : " using " + at(g, tx, ty)));
	}

	@Test
	void hephaestusClimbsToTheThirdLevelAndWins() throws Exception {
		SantoriniGame g = start("Hephaestus", "Atlas", 0, 0, 4, 0, 4, 3, 4, 4);
		turn(g, 0, 0, 1, 0, "Tilex2-", 0, 0);
		turn(g, 4, 4, 3, 4, "Tile-", 4, 4);
		turn(g, 1, 0, 1, 1, "Tile-", 1, 0);
		turn(g, 3, 4, 4, 4, "Tile-", 3, 4);
		turn(g, 1, 1, 1, 0, "Tilex2-", 1, 1);
		turn(g, 4, 4, 3, 4, "Tile-", 4, 4);
		turn(g, 1, 0, 1, 1, "Tile-", 0, 0);
		turn(g, 3, 4, 4, 4, "Tile-", 3, 4);
		// board[0] is a1, raised to three levels by the double builds and the later build.
		assertEquals(3, SantoriniGame.height(g.board[0]));
		assertFalse(g.isTerminal());
		// Stepping up onto that third level wins at once, before any build.
		act(g, at(g, 1, 1) + "->" + at(g, 0, 0));
		assertTrue(g.isTerminal());
		assertEquals(1, g.mcScore(1));
		assertEquals(-1, g.mcScore(2));
	}

	@Test
	void artemisMovesTwiceButNotBack() throws Exception {
		SantoriniGame g = start("Artemis", "Man", 0, 0, 4, 0, 4, 3, 4, 4);
		act(g, at(g, 0, 0) + "->" + at(g, 1, 0));
		assertEquals(SantoriniState.MOVE_BUILDER, g.state);
		// Moving straight back to the starting space a1 is not offered for the second move.
		assertEquals(-1, DomainUtils.actionIndex(g, at(g, 1, 0) + "->" + at(g, 0, 0)));
		act(g, at(g, 1, 0) + "->" + at(g, 2, 0));
		assertEquals(SantoriniState.BUILD, g.state);
		// Player 1 is still to move, now to build.
		assertEquals(1, g.mover);
	}

	@Test
	void demeterBuildsTwiceInDifferentSpaces() throws Exception {
		SantoriniGame g = start("Demeter", "Man", 0, 0, 4, 0, 4, 3, 4, 4);
		turn(g, 0, 0, 1, 0, "Tile-", 2, 0);
		assertEquals(SantoriniState.BUILD, g.state);
		// The first build's space c1 is refused for the second build.
		assertEquals(-1, DomainUtils.actionIndex(g, "Tile-" + at(g, 2, 0) + " using " + at(g, 1, 0)));
		act(g, "Tile-" + at(g, 2, 1) + " using " + at(g, 1, 0));
		assertEquals(2, g.mover);
	}

	@Test
	void apolloSwapsWithANeighbour() throws Exception {
		SantoriniGame g = start("Apollo", "Man", 0, 0, 4, 0, 1, 1, 4, 4);
		act(g, at(g, 0, 0) + "<->" + at(g, 1, 1));
		// board[6] is b2: the swap put Apollo's worker there and the opponent's on a1.
		assertEquals(1, SantoriniGame.owner(g.board[6]));
		assertEquals(2, SantoriniGame.owner(g.board[0]));
		// The opponent's first worker is now recorded on cell 0, a1.
		assertEquals(0, g.pieces[2][0]);
	}

	@Test
	void heliosWinsWithADomeInTheCentreAtTheEndOfTheTurn() throws Exception {
		SantoriniGame g = start("Helios", "Man", 1, 1, 4, 0, 4, 3, 4, 4);
		// board[12] is the centre c3, raised to three levels so a dome fits.
		g.board[12] = SantoriniGame.value(0, 0, 0, 3);
		act(g, at(g, 1, 1) + "->" + at(g, 1, 2));
		act(g, "Dome-" + at(g, 2, 2) + " using " + at(g, 1, 2));
		assertTrue(g.isTerminal());
		assertEquals(1, g.mcScore(1));
	}

	@Test
	void copiesCompareEqualAndDifferencesAreReported() throws Exception {
		SantoriniGame g = start("Minotaur", "Pan", 0, 0, 4, 0, 4, 3, 4, 4);
		SantoriniGame copy = g.deepCopy();
		assertTrue(g.isSamePosition(copy));
		assertEquals("", g.reportPositionDifferences(copy));
		act(copy, at(copy, 0, 0) + "->" + at(copy, 1, 0));
		assertFalse(g.isSamePosition(copy));
		String report = g.reportPositionDifferences(copy);
		assertTrue(report.contains("board[" + at(g, 0, 0) + "]"), report);
		assertTrue(report.contains("state MOVE_BUILDER!=BUILD"), report);
	}

	@Test
	void aresMayRemoveABlockNextToTheUnmovedWorkerAtEndOfTurn() throws Exception {
		SantoriniGame g = start("Ares", "Man", 0, 0, 4, 0, 4, 3, 4, 4);
		// board[9] is e2 (4 + 5 * 1), next to the unmoved worker on e1, and starts at height 2.
		g.board[9] = SantoriniGame.value(0, 0, 0, 2);
		turn(g, 0, 0, 1, 0, "Tile-", 0, 0);
		assertEquals(SantoriniState.END_POWER, g.state);
		act(g, "-" + at(g, 4, 1));
		// The removal takes one level: 2 becomes 1.
		assertEquals(1, SantoriniGame.height(g.board[9]));
		assertEquals(2, g.mover);
	}

	@Test
	void morpheusSavesCoinsAndSpendsOneForEachBuild() throws Exception {
		SantoriniGame g = start("Morpheus", "Man", 0, 0, 4, 0, 4, 3, 4, 4);
		act(g, at(g, 0, 0) + "->" + at(g, 1, 0));
		// Passing instead of building saves a coin for a later turn.
		act(g, "Pass");
		turn(g, 4, 4, 3, 4, "Tile-", 4, 4);
		act(g, at(g, 1, 0) + "->" + at(g, 1, 1));
		act(g, "Tile-" + at(g, 0, 0) + " using " + at(g, 1, 1));
		act(g, "Tile-" + at(g, 0, 1) + " using " + at(g, 1, 1));
		assertEquals(1, g.mover);
		// both coins are spent: only stopping is left
		assertEquals(1, g.generateActions().size());
		act(g, "Pass");
		assertEquals(2, g.mover);
	}

	@Test
	void erosWinsWithBothWorkersSideBySideOnTheFirstLevel() throws Exception {
		SantoriniGame g = start("Eros", "Man", 0, 0, 2, 0, 4, 3, 4, 4);
		g.board[1] = SantoriniGame.value(0, 0, 0, 1);
		g.board[2] = SantoriniGame.value(0, 1, 1, 1);
		act(g, at(g, 0, 0) + "->" + at(g, 1, 0));
		assertTrue(g.isTerminal());
		assertEquals(1, g.mcScore(1));
	}

	@Test
	void scyllaDragsANeighbouringOpponentIntoTheVacatedSpace() throws Exception {
		SantoriniGame g = start("Scylla", "Man", 0, 0, 4, 0, 0, 1, 4, 4);
		// the plain move stays possible
		assertTrue(DomainUtils.actionIndex(g, at(g, 0, 0) + "->" + at(g, 1, 0)) >= 0);
		act(g, at(g, 0, 0) + "->" + at(g, 1, 0) + "&" + at(g, 0, 1) + "=>" + at(g, 0, 0));
		assertEquals(2, SantoriniGame.owner(g.board[0]));
		assertEquals(SantoriniState.BUILD, g.state);
	}

	@Test
	void hermesFreeMovesAreBoundedAndTheTurnEndsWithABuild() throws Exception {
		SantoriniGame g = start("Hermes", "Man", 0, 0, 4, 0, 4, 3, 4, 4);
		// 31 moves back and forth between a1 and b1 is the largest count five bits hold (2^5 - 1).
		for (int i = 0; i < 31; i++) act(g, i % 2 == 0 ? at(g, 0, 0) + "->" + at(g, 1, 0) : at(g, 1, 0) + "->" + at(g, 0, 0));
		assertEquals(SantoriniState.MOVE_BUILDER_HERMES, g.state);
		// the five-bit count is full: only going on to build is left
		assertEquals(1, g.generateActions().size());
		act(g, "Pass");
		act(g, "Tile-" + at(g, 2, 0) + " using " + at(g, 1, 0));
		assertEquals(2, g.mover);
	}

	@Test
	void powersPlayByTheirText() throws Exception {
		SantoriniGame g = start("Hydra", "EuropaTalus", 0, 0, 2, 0, 4, 4, 2, 3);
		turn(g, 0, 0, 1, 1, "Tile-", 0, 0);
		// Hydra's workers neighbour each other: one of them must go, there is no pass
		assertEquals(2, g.generateActions().size());
		act(g, "Kill-" + at(g, 2, 0));
		// Talus comes next to Europa's moved worker and is a dome to everyone
		turn(g, 2, 3, 2, 2, "Tile-", 2, 3);
		act(g, "Token-" + at(g, 1, 2));
		assertEquals(-1, DomainUtils.actionIndex(g, at(g, 1, 1) + "->" + at(g, 1, 2)));
		// a lone Hydra worker gets a new one next to it, on the lowest level
		turn(g, 1, 1, 2, 1, "Tile-", 1, 1);
		assertEquals(-1, DomainUtils.actionIndex(g, "Worker-" + at(g, 1, 1)));
		act(g, "Worker-" + at(g, 3, 0));
		// The new worker brings Hydra back to two placed workers.
		assertEquals(2, g.placed(1));

		g = start("Oreads", "Charybdis", 0, 0, 2, 0, 4, 0, 0, 4, 4, 4);
		// Oreads' male worker moves only at the end of the turn
		assertEquals(-1, DomainUtils.actionIndex(g, at(g, 2, 0) + "->" + at(g, 2, 1)));
		turn(g, 0, 0, 1, 1, "Tile-", 0, 0);
		act(g, at(g, 2, 0) + "->" + at(g, 2, 1));
		// Charybdis places her two whirlpools
		turn(g, 0, 4, 1, 3, "Tile-", 0, 4);
		act(g, "Token-" + at(g, 2, 2));
		turn(g, 4, 0, 4, 1, "Tile-", 4, 0);
		act(g, "Pass");
		turn(g, 4, 4, 3, 3, "Tile-", 4, 4);
		act(g, "Token-" + at(g, 3, 2));
		// a worker moving onto one whirlpool goes on to the other
		act(g, at(g, 1, 1) + "->" + at(g, 2, 2));
		// board[12] (c3) is left empty and board[13] (d3) holds the worker.
		assertEquals(0, SantoriniGame.owner(g.board[12]));
		assertEquals(1, SantoriniGame.owner(g.board[13]));

		g = start("Cerberus", "Comus", 0, 0, 1, 0, 2, 0, 0, 4, 2, 4);
		// Cerberus moves next to any of his workers, keeping them joined: the middle one only to b2
		assertTrue(DomainUtils.actionIndex(g, at(g, 0, 0) + "->" + at(g, 3, 1)) >= 0);
		assertEquals(-1, DomainUtils.actionIndex(g, at(g, 1, 0) + "->" + at(g, 0, 1)));
		turn(g, 0, 0, 3, 0, "Tile-", 4, 0);
		// Comus moves again only next to his other worker
		act(g, at(g, 0, 4) + "->" + at(g, 1, 4));
		assertEquals(SantoriniState.MOVE_BUILDER, g.state);
		act(g, at(g, 1, 4) + "->" + at(g, 0, 3));
		assertEquals(SantoriniState.BUILD, g.state);

		g = start("Maniae", "Adonis", 0, 0, 4, 0, 2, 2, 4, 4);
		turn(g, 0, 0, 1, 1, "Tile-", 0, 0);
		act(g, "Select " + at(g, 2, 2));
		// the mad worker moves only diagonally
		assertEquals(-1, DomainUtils.actionIndex(g, at(g, 2, 2) + "->" + at(g, 2, 1)));
		turn(g, 2, 2, 3, 1, "Tile-", 2, 2);
		act(g, "Select " + at(g, 3, 1) + "&Select " + at(g, 1, 1));
		// lured: the worker must end next to Adonis' worker, so it moves to c1, c2 or c3
		assertEquals(3, g.generateActions().size());

		g = start("Arachne", "Man", 0, 0, 2, 0, 3, 1, 4, 4);
		turn(g, 0, 0, 0, 1, "Tile-", 0, 0);
		act(g, "Token-" + at(g, 3, 0));
		// her token lets workers in but not out
		turn(g, 3, 1, 3, 0, "Tile-", 3, 1);
		turn(g, 0, 1, 1, 1, "Tile-", 0, 0);
		act(g, "Pass");
		assertEquals(-1, DomainUtils.actionIndex(g, at(g, 3, 0) + "->" + at(g, 4, 1)));

		g = start("Apollo", "Circe", 0, 0, 4, 0, 1, 1, 4, 4);
		turn(g, 0, 0, 0, 1, "Tile-", 0, 0);
		// Apollo's workers do not neighbour each other: Circe has his power until her next turn
		assertEquals(SantoriniPowers.APOLLO, g.powers[2]);
		assertEquals(SantoriniPowers.MAN, g.powers[1]);

		// Demeter's second build, or her pass, ends her turn and carries Circe's swap in its hash: against Circe
		// and against Man, the hashes change alike but for the powers swapped
		for (String end : new String[] { "Tile-", "Pass" }) {
			SantoriniGame c = start("Demeter", "Circe", 0, 0, 4, 0, 1, 1, 4, 4), m = start("Demeter", "Man", 0, 0, 4, 0, 1, 1, 4, 4);
			// This XOR holds only the difference between having Circe and having Man. After the
			// same moves it may change only by the swapped powers' share.
			long apart = c.hash ^ m.hash;
			for (SantoriniGame x : new SantoriniGame[] { c, m }) {
				turn(x, 0, 0, 0, 1, "Tile-", 0, 0);
				act(x, end.equals("Pass") ? end : end + at(x, 1, 0) + " using " + at(x, 0, 1));
			}
			assertEquals(SantoriniPowers.DEMETER, c.powers[2]);
			SantoriniPowers[] before = { null, SantoriniPowers.DEMETER, SantoriniPowers.CIRCE };
			assertEquals(apart ^ SantoriniGame.powersHash(before, c.powers), c.hash ^ m.hash, end);
		}
		// Helios' dome on the centre wins as his turn ends: Circe's turn does not come, she takes no power; the dome changes the hashes
		// against Circe and against Man alike
		SantoriniGame c = start("Helios", "Circe", 1, 1, 4, 0, 4, 3, 4, 4), m = start("Helios", "Man", 1, 1, 4, 0, 4, 3, 4, 4);
		long apart = c.hash ^ m.hash;
		for (SantoriniGame x : new SantoriniGame[] { c, m }) {
			x.board[12] = SantoriniGame.value(0, 0, 0, 3);
			turn(x, 1, 1, 1, 2, "Dome-", 2, 2);
		}
		assertEquals(1, c.winner);
		// The win stops the power swap, so the difference between the two games is unchanged.
		assertEquals(apart, c.hash ^ m.hash);

		g = start("Philotes", "Man", 0, 0, 4, 0, 2, 2, 4, 4);
		act(g, "Switch to Demeter");
		turn(g, 0, 0, 0, 1, "Tile-", 0, 0);
		assertEquals(SantoriniState.BUILD, g.state);

		g = againstDaedalus("KhioneTokens");
		// KhioneTokens places a token after building; Daedalus' worker on her female token moves only diagonally
		turn(g, 0, 2, 1, 2, "Tile-", 0, 2);
		act(g, "Token(Female)-a4");
		turn(g, 0, 4, 0, 3, "Tile-", 0, 4);
		turn(g, 4, 0, 4, 1, "Tile-", 4, 0);
		act(g, "Pass");
		assertEquals(-1, DomainUtils.actionIndex(g, "a4->b4"));
		// his own diagonal marker binds only her: from d4 he steps in every direction
		turn(g, 4, 4, 3, 3, "Tile-", 4, 4);
		turn(g, 4, 1, 4, 0, "Tile-", 4, 1);
		act(g, "Pass");
		act(g, "d4->d5");

		// Cadmus' own Dragon's Tooth is no marker: his worker back on it a3 steps orthogonally though Daedalus curses him
		g = againstDaedalus("Cadmus");
		turn(g, 0, 2, 1, 2, "Tile-", 2, 3);
		turn(g, 4, 4, 3, 4, "Tile-", 4, 4);
		turn(g, 1, 2, 0, 2, "Tile-", 0, 1);
		turn(g, 3, 4, 4, 4, "Tile-", 3, 4);
		act(g, "a3->a4");

		// Cadmus' worker leaves b2 for Daedalus' diagonal marker on c2, then leaves that by b3: his Dragon's Tooth there, no marker, keeps Daedalus out
		g = againstDaedalus("Cadmus");
		turn(g, 0, 2, 1, 1, "Tile-", 0, 1);
		turn(g, 4, 4, 4, 3, "Tile-", 4, 4);
		turn(g, 1, 1, 2, 1, "Tile-", 2, 2);
		turn(g, 4, 3, 3, 2, "Tile-", 4, 3);
		turn(g, 2, 1, 1, 2, "Tile-", 0, 3);
		assertEquals(-1, DomainUtils.actionIndex(g, "d3->c2"));

		// Cadmus' worker reaches b4 by a5 or by b5, leaving a Dragon's Tooth there: the hashes differ
		SantoriniGame[] lines = { start("Cadmus", "Man", 0, 3, 4, 0, 4, 4, 3, 0), start("Cadmus", "Man", 0, 3, 4, 0, 4, 4, 3, 0) };
		for (int x = 0; x < 2; x++) {
			turn(lines[x], 0, 3, x, 4, "Tile-", 0, 3);
			turn(lines[x], 4, 4, 4, 3, "Tile-", 4, 2);
			turn(lines[x], x, 4, 1, 3, "Tile-", 2, 2);
		}
		assertNotEquals(lines[0].hash, lines[1].hash);

		// the same workers, where the one on b1 or the one on c1 must build: the hashes differ
		lines = new SantoriniGame[] { start("Man", "Man", 0, 0, 2, 0, 4, 4, 4, 3), start("Man", "Man", 1, 0, 3, 0, 4, 4, 4, 3) };
		act(lines[0], "a1->b1");
		act(lines[1], "d1->c1");
		assertNotEquals(lines[0].hash, lines[1].hash);

		// Ares' build before his end power carries no player change, his removal does: still to act after building b1, he is not the
		// player to move after his removal of a3 from the same board
		lines = new SantoriniGame[] { start("Ares", "Man", 0, 0, 2, 0, 4, 4, 4, 3), start("Ares", "Man", 0, 0, 2, 0, 4, 4, 4, 3) };
		turn(lines[0], 0, 0, 0, 1, "Tile-", 1, 0);
		act(lines[0], "-b1");
		turn(lines[1], 0, 0, 0, 1, "Tile-", 0, 2);
		for (SantoriniGame x : lines) {
			turn(x, 4, 4, 3, 4, "Tile-", 4, 4);
			turn(x, 2, 0, 2, 1, "Tile-", 1, 0);
		}
		act(lines[1], "-a3");
		assertEquals(SantoriniState.END_POWER, lines[0].state);
		assertEquals(2, lines[1].mover);
		assertNotEquals(lines[0].hash, lines[1].hash);

		// so Phobos': on b1 and c3, b2 built, he may push d3 away from c3 (not moved) or Man is to move (c3 moved)
		lines = new SantoriniGame[] { start("Phobos", "Man", 0, 0, 2, 2, 3, 2, 4, 4), start("Phobos", "Man", 1, 0, 2, 1, 3, 2, 4, 4) };
		turn(lines[0], 0, 0, 1, 0, "Tile-", 1, 1);
		turn(lines[1], 2, 1, 2, 2, "Tile-", 1, 1);
		assertEquals(SantoriniState.END_POWER, lines[0].state);
		assertEquals(2, lines[1].mover);
		assertNotEquals(lines[0].hash, lines[1].hash);

		// Tyche's setup passes draw no extra turn: whatever the seed, the position after setup has one hash
		long first = 0;
		for (long seed = 1; seed <= 8; seed++) {
			g = (SantoriniGame) SantoriniHelper.powerGame(Map.<String, Object>of("randomSeed", seed), "Tyche", "Man");
			for (String move : new String[] { "Pass", "Pass", "Worker-a1", "Worker-b5", "Worker-a4", "Worker-d2", "Pass", "Pass" }) act(g, move);
			// The hash after seed 1 is the reference for all other seeds.
			first = seed == 1 ? g.hash : first;
			assertEquals(first, g.hash, "seed " + seed);
		}

		// the Harpies' slide c2 to c1 takes the worker that must build along: only it builds
		g = start("Harpies", "Man", 0, 3, 0, 4, 2, 2, 4, 4);
		turn(g, 0, 3, 1, 3, "Tile-", 0, 3);
		act(g, "c3->c2&c2=>c1");
		assertEquals(5, g.generateActions().size());
		assertEquals(-1, DomainUtils.actionIndex(g, "Tile-d4 using e5"));

		// Minotaur's push a1 to b2 against the Harpies: the worker pushed on to c3 stops his slide there
		g = start("Minotaur", "Harpies", 0, 0, 4, 0, 1, 1, 4, 4);
		act(g, "a1->b2&b2=>c3");

		// Charybdis' worker a2 steps onto her whirlpool a3 against the Harpies, goes on to the other one, a1, and slides on from there, over
		// a2 that it left, to a4: it stands there and only it builds
		g = start("Charybdis", "Harpies", 0, 1, 4, 0, 0, 4, 4, 4);
		g.extendedPlayerState[1] = new int[] { 11, 1 };
		g.board[10] = g.board[0] = SantoriniGame.value(1, 0, 0, 0);
		act(g, "a2->a3&a1=>a4");
		// board[15] is a4, where the slide ended.
		assertEquals(1, SantoriniGame.owner(g.board[15]));
		// a1, a2 and a3 are all empty: the worker did not stay where it whirled or started.
		assertEquals(0, SantoriniGame.owner(g.board[0]) + SantoriniGame.owner(g.board[5]) + SantoriniGame.owner(g.board[10]));
		assertEquals(-1, DomainUtils.actionIndex(g, "Tile-d1 using e1"));

		// her worker c3 steps up to c2 and wins, sliding on to c1, or whirls from b3 to d1 and slides to c1 (b1 stops it): one board, the win keyed
		lines = new SantoriniGame[] { start("Charybdis", "Harpies", 2, 2, 4, 4, 1, 0, 0, 4), start("Charybdis", "Harpies", 2, 2, 4, 4, 1, 0, 0, 4) };
		for (SantoriniGame x : lines) {
			x.extendedPlayerState[1] = new int[] { 12, 4 };
			x.board[11] = x.board[3] = SantoriniGame.value(1, 0, 0, 0);
			// c3 is raised two levels, so the step to c2 is a climb that can win.
			x.board[12] += 2;
			x.board[7] = 3;
		}
		act(lines[0], "c3->c2&c2=>c1");
		act(lines[1], "c3->b3&d1=>c1");
		assertEquals(1, lines[0].winner);
		assertNotEquals(lines[0].hash, lines[1].hash);

		// Athena steps up to a2 in her last turn (Man may not step up) or in the one before, her other worker to d1 in the other: one board
		lines = new SantoriniGame[] { start("Athena", "Man", 0, 0, 4, 0, 0, 4, 4, 4), start("Athena", "Man", 0, 0, 4, 0, 0, 4, 4, 4) };
		for (SantoriniGame x : lines) {
			turn(x, 0, 0, 1, 0, "Tile-", 0, 1);
			turn(x, 4, 4, 4, 3, "Tile-", 4, 4);
		}
		turn(lines[0], 4, 0, 3, 0, "Tile-", 4, 0);
		turn(lines[1], 1, 0, 0, 1, "Tile-", 0, 0);
		for (SantoriniGame x : lines) turn(x, 4, 3, 3, 3, "Tile-", 4, 3);
		turn(lines[0], 1, 0, 0, 1, "Tile-", 0, 0);
		turn(lines[1], 4, 0, 3, 0, "Tile-", 4, 0);
		// Only the first reported difference is compared: the player state flags differ, recording
		// the climb of the last turn.
		assertEquals("playerStateFlags [65, 0, 0]!=[64, 0, 0]", lines[0].reportPositionDifferences(lines[1]).split("\n")[0]);
		assertNotEquals(lines[0].hash, lines[1].hash);

		// Minotaur's push a1 to b2, Man's worker on to c3, is keyed as his step there with that worker already on c3
		lines = new SantoriniGame[] { start("Minotaur", "Man", 0, 0, 4, 0, 1, 1, 4, 4), start("Minotaur", "Man", 0, 0, 4, 0, 2, 2, 4, 4) };
		act(lines[0], "a1->b2&b2=>c3");
		act(lines[1], "a1->b2");
		// On a mismatch the differences report is shown in the failure message.
		assertTrue(lines[0].isSamePosition(lines[1]), lines[0].reportPositionDifferences(lines[1]));

		// Atlas domes e5 in his last turn, after his worker left e4 (Gaea may place there), or in the one before, her chance passing with
		// her turn (e4, d4 and d5 taken then): one board
		lines = new SantoriniGame[] { start("Gaea", "Atlas", 0, 0, 3, 3, 4, 4, 4, 3), start("Gaea", "Atlas", 0, 0, 3, 3, 4, 4, 4, 3) };
		for (SantoriniGame x : lines) turn(x, 0, 0, 0, 1, "Tile-", 0, 0);
		turn(lines[0], 4, 4, 3, 4, "Dome-", 4, 4);
		turn(lines[1], 4, 3, 4, 2, "Tile-", 4, 1);
		for (SantoriniGame x : lines) turn(x, 0, 1, 1, 1, "Tile-", 1, 0);
		turn(lines[0], 4, 3, 4, 2, "Tile-", 4, 1);
		turn(lines[1], 4, 4, 3, 4, "Dome-", 4, 4);
		assertEquals(-1, DomainUtils.actionIndex(lines[0], "Worker-e4"));
		// The first reported difference is the pending chance for Gaea kept in the extended player
		// state.
		assertEquals("extendedPlayerState[1] null!=[24]", lines[0].reportPositionDifferences(lines[1]).split("\n")[0]);
		assertNotEquals(lines[0].hash, lines[1].hash);
		// The placement on e4 is still offered in the line where the dome came last.
		act(lines[1], "Worker-e4");
	}
}
