package aiai.analysis.openings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import aiai.analysis.PlayTest;
import aiai.analysis.statistics.report.GameStatsTest;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FindTrapsTest {

	static final File OPENINGS = new File(FileUtils.getAppLocation(), "mgs/openings");

	/** The test board's solved openings go, and the program's folders that this leaves empty */
	@AfterEach
	void removeTestBoardFiles() {
		File[] written = new File(OPENINGS, "Test Hex 2").listFiles();
		for (File f : written == null ? new File[0] : written)
			f.delete();
		new File(OPENINGS, "Test Hex 2").delete();
		OPENINGS.delete();
		OPENINGS.getParentFile().delete();
	}

	/** Searches every line of Hex on 2x2 up to the given length, and gives the solved lines' saved games */
	static File[] findTraps(int searchDepth, double secs) throws Exception {
		File game = Files.createTempFile("TestHex2", ".mgl").toFile();
		game.deleteOnExit();
		PlayTest.smallHex(2).save(game.getPath(), false, null);
		Map<String, Object> mgl = new HashMap<>();
		mgl.put("maxSearchSecs", secs);
		mgl.put("searchDepth", searchDepth);
		FindTraps.findTraps(game.getPath(), GameStatsTest.QUIET, mgl);
		return new File(OPENINGS, "Test Hex 2").listFiles();
	}

	/** A solved position after an opening action is saved with that action, and its note on the position reached */
	@Test
	void solvedOpeningIsSavedAfterItsActions() throws Exception {
		File[] saved = findTraps(2, 0.5);

		File afterA1 = Arrays.stream(saved).filter(f -> f.getName().endsWith("_a1.mgs")).findFirst().get();
		DomainWrapper dw = DomainWrapper.defaultForTesting(afterA1.getPath());
		assertArrayEquals(new String[] { "a1" }, dw.movesSoFar());
		assertFalse(dw.annotation()[1].isEmpty());
	}

	/** A line that ends the game is dropped, and the other lines of its length are still searched */
	@Test
	void lineThatEndsTheGameLeavesTheOthersOfItsLength() throws Exception {
		File[] saved = findTraps(4, 0.5);

		assertNotEquals(0, Arrays.stream(saved).filter(f -> f.getName().split(" ").length == 3).count());
	}
}
