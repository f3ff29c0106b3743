package game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.skin.DisplayFlag;
import external.BreakthroughExt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Every shipped game definition under mgl/ loads, and random legal moves bring it to an end with a result.
 */
class ShippedDefinitionsTest {

	static Stream<String> definitions() throws IOException {
		try (Stream<Path> files = Files.walk(Paths.get("mgl"))) {
			// The walk's stream is collected into a list before try closes it, so the returned
			// stream never reads a closed walk; sorting gives the cases a stable order.
			return files.map(Path::toString).filter(f -> f.endsWith(".mgl")).sorted().toList().stream();
		}
	}

	@ParameterizedTest
	@MethodSource("definitions")
	void playsToTheEnd(String file) throws Exception {
		DomainWrapper dw = new DomainWrapper(file, -1, 1L, null, false);
		// the game player builds the drawer first; some boards only know their cells once drawn
		((Game) dw.domain()).getDrawer(300, 300, EnumSet.noneOf(DisplayFlag.class));
		// A fixed seed replays the same random moves on every run, so a failure can be reproduced.
		Random r = new Random(1);
		// The 3000-ply cap makes a definition that never ends fail the assertion below instead of
		// hanging the build.
		for (int ply = 0; ply < 3000 && !dw.isTerminal(); ++ply) {
			int n = dw.domain().numActions();
			assertTrue(n > 0, "no moves in a running game");
			dw.applyAction(r.nextInt(n));
		}
		assertTrue(dw.isTerminal(), "not over after 3000 moves");
		assertFalse(dw.stateDescription().isEmpty());
	}

	/** The Breakthrough plug-in on a board of the given size, with the shipped weights */
	static BreakthroughExt breakthrough(int rows, int cols) {
		BreakthroughExt g = new BreakthroughExt();
		// Nested maps copy the layout of a definition: board size under world.board.topology,
		// weights under heuristics.
		g.init(Map.of("world", Map.of("board", Map.of("topology", Map.of("rows", rows, "cols", cols))),
				"heuristics", Map.of("pieceWt", 10, "rankWt", 3, "safeWt", 2, "unblockedWt", 1)));
		return g;
	}

	@Test
	void breakthroughNullMoveHandsOverTheMoves() {
		BreakthroughExt g = breakthrough(6, 6);
		// White's moves are generated first, so the null move must hand over a move list that
		// already exists.
		g.numMoves();
		g.nullMove();
		// Black to move: its first move starts on its front row, 5
		assertEquals("a5-a4", g.actionDescription(0));
	}

	@Test
	void breakthroughScoresDoNotDependOnTheSideToMove() {
		BreakthroughExt g = breakthrough(6, 6);
		Random r = new Random(3);
		for (int ply = 0; ply < 8; ++ply)
			g.applyNthMove(r.nextInt(g.numMoves()));
		int[] before = g.calcHeuristics();
		g.nullMove();
		// each piece looks ahead the way it moves, whoever is to move
		assertArrayEquals(before, g.calcHeuristics());
	}
}
