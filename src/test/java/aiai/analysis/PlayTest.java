package aiai.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import aiai.core.logging.Fields;
import aiai.core.logging.GameLogger;
import aiai.core.utility.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import search.Search;
import search.UCT;
import search.test.Random;

public class PlayTest {

	/**
	 * Hex on a small board without the swap rule (on 3x3 every game ends with one winner within 9 moves),
	 * named as a test board so that its logs and reports are not written as Hex's
	 */
	@SuppressWarnings("unchecked")
	public static DomainWrapper smallHex(int size) throws Exception {
		Map<String, Object> def = DomainWrapper.defaultForTesting("mgl/Hex/Hex.mgl").domConfig();
		((Map<String, Object>) def.get("topology")).put("size", size);
		((Map<String, Object>) def.get("detail")).put("name", "Test Hex " + size);
		// Without swap the 3x3 game has no extra first-turn choice.
		def.put("swapAllowed", false);
		return new DomainWrapper(def, false);
	}

	/** The test boards' logs and reports go, and the program's analysis folders that this leaves empty */
	@AfterAll
	public static void removeTestBoardFiles() throws IOException {
		File analysis = new File(FileUtils.getAppLocation(), "analysis");
		for (String folder : new String[] { "reports", "stats", "plays", "openings" }) {
			File[] written = new File(analysis, folder).listFiles((dir, name) -> name.startsWith("Test Hex "));
			for (File f : written == null ? new File[0] : written)
				try (Stream<Path> paths = Files.walk(f.toPath())) {
					// Reverse order deletes files before the folders holding them.
					paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			// File.delete removes only an empty folder, so a folder still holding other boards'
			// files stays.
			new File(analysis, folder).delete();
		}
		analysis.delete();
	}

	@Test
	void uctAndRandomPlayToAResult() throws Exception {
		Search uct = new UCT();
		Map<String, Object> params = uct.defaults();
		params.put("maxSearchSecs", -1.0);
		params.put("maxIterations", 50L);
		params.put("quietMode", Boolean.TRUE);
		uct.init(params);
		Domain dom = smallHex(3).newInstance();

		// UCT plays seat 1 and Random seat 2.
		Play.PlayStats stats = Play.playNoLogging(null, 0, null, new Domain[] { dom }, new Search[] { uct, new Random() }, false);

		assertFalse(stats.domFatalError);
		assertTrue(dom.isTerminal());
		// Scores summing to 0 with size 1 mean one winner and no draw.
		assertEquals(0, dom.mcScore(1) + dom.mcScore(2));
		assertEquals(1, Math.abs(dom.mcScore(1)));
		assertEquals(dom.historyCount(), stats.gameLength);
		// On 3x3 a win needs at least three stones of one side, 5 moves in all, and the board
		// fills after 9.
		assertTrue(stats.gameLength >= 5 && stats.gameLength <= 9);
		// UCT moves first, so it makes at least half the moves, 50 iterations each: a 7-move game
		// needs 150 or more.
		assertTrue(stats.sumIts[0] >= 50L * (stats.gameLength / 2));
	}

	/** Konane2 offers a forced Pass where Konane has already ended: the game goes on to its end in Konane2 */
	@Test
	void gameGoesOnInTheImplementationThatHasNotEnded() throws Exception {
		DomainWrapper konane = DomainWrapper.defaultForTesting("mgl/trad/Konane.mgl");
		DomainWrapper konane2 = DomainWrapper.defaultForTesting("mgl/trad/Konane2.mgl");
		// Ten seeds, each given to both implementations for the same start.
		for (int game = 0; game < 10; game++) {
			Domain first = konane2.newInstance(game);
			Play.PlayStats stats = Play.playNoLogging(null, 0, null, new Domain[] { first, konane.newInstance(game) }, new Search[] { new Random() }, false);
			assertFalse(stats.domFatalError);
		}
	}

	/** The log keeps the finished game's result (it once took the start position's: a draw) */
	@Test
	void loggedGameKeepsItsWinner() throws Exception {
		DomainWrapper dw = smallHex(3);
		Domain dom = dw.newInstance();
		Play.play(new Random(), 0, dom);

		List<Map<Fields, Object>> log = GameLogger.readDefaultLog(dw);
		int[] result = (int[]) log.get(log.size() - 1).get(Fields.Result);
		// result[1] is the first player's score, which must match the finished game.
		assertEquals(dom.mcScore(1), result[1]);
		assertEquals(1, Math.abs(result[1]));
	}
}
