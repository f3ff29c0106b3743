/*
 * Checks that games recorded in an OpeningTable for a 3x3 BinaryTTT domain come back unchanged
 * after exportEntries writes them and a second OpeningTable is built on that file. The game count,
 * visits, score, stored move list and chosen book move of the reread table must match what was
 * recorded.
 */
package search.book.openings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OpeningTableTest {

	@Test
	void recordedGamesSurviveExportAndImport() throws Exception {
		Map<String, Object> topology = new HashMap<>();
		topology.put("class", "topology.SquareAll");
		topology.put("size", 3);
		Map<String, Object> def = new HashMap<>();
		def.put("class", "game.misc.BinaryTTT");
		def.put("topology", topology);
		DomainWrapper dw = new DomainWrapper(def, false);
		Domain start = dw.initialState();
		File dir = Files.createTempDirectory("openings").toFile();

		// The path points into the new temporary directory at a file the test never writes, so
		// nothing can be read from it.
		OpeningTable table = new OpeningTable(dw, new File(dir, "none.openings").getPath());
		// X takes 0, 4 and 8 against O on 1 and 2
		int[] game = { 0, 0, 2, 0, 4 };
		// The same game is added five times, which is why the reread table must report a gameCount
		// of 5 and 5 visits after the first move.
		for (int i = 0; i < 5; i++)
			table.addPossiblyIncompleteGame(start, game, new int[] { 0, 1, -1 }, -1);
		String file = new File(dir, "ttt.openings").getPath();
		table.exportEntries(file);

		OpeningTable read = new OpeningTable(dw, file);
		Domain afterFirst = start.deepCopy();
		afterFirst.applyNthAction(0);
		Domain beforeLast = afterFirst.deepCopy();
		// Applying game[1] to game[3] after game[0] leaves beforeLast one move short of the end,
		// the position just before game[4].
		for (int i = 1; i < 4; i++)
			beforeLast.applyNthAction(game[i]);
		assertEquals(5, read.gameCount);
		assertEquals(5, read.getVisits(afterFirst.hash()));
		assertEquals(5, read.getScore(afterFirst.hash(), 1));
		// This check compares against the writing table instead of a fixed number, so whatever
		// count it holds for this late position must survive the round trip.
		assertEquals(table.getVisits(beforeLast.hash()), read.getVisits(beforeLast.hash()));
		// The record stored under a late position holds the whole move list from the start, not
		// only the moves that follow that position.
		assertArrayEquals(game, read.games(beforeLast.hash())[0].moveRecords);
		// the only recorded first move has a lower bound over 0.5, so the book plays it
		assertEquals(0, read.getBestMoveFromPosition(start));
	}
}
