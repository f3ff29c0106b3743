package game;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.DomainWrapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Every shipped definition of the game packages hoembla … zapawa loads, and random legal moves
 * bring it to an end with a result.
 */
class ShippedDefinitionsB2Test {

	private static final String[] FOLDERS = { "hoembla", "hypergrid", "kato", "kuhnekath", "lannan", "leduc", "misc",
			"miyamoto", "nestor", "nick_bentley", "paintbucket", "panades", "parker", "projectgipf", "pulse", "pushfight",
			"rukuni", "sadomwattana", "schutz", "ss", "st", "stac", "steere_mark", "suchanek", "teubner", "thompson", "trad",
			"ty_bomba", "walton", "zapawa", "plusminus" };

	static Stream<String> definitions() throws IOException {
		Stream<String> all = Stream.empty();
		for (String folder : FOLDERS) {
			Path dir = Paths.get("mgl", folder);
			if (Files.isDirectory(dir))
				all = Stream.concat(all, Files.walk(dir).map(Path::toString).filter(f -> f.endsWith(".mgl")).sorted().toList().stream());
		}
		return all;
	}

	@ParameterizedTest
	@MethodSource("definitions")
	void playsToTheEnd(String file) throws Exception {
		DomainWrapper dw = DomainWrapper.defaultForTesting(file);
		Random r = new Random(1);
		for (int ply = 0; ply < 3000 && !dw.isTerminal(); ++ply) {
			int n = dw.domain().numActions();
			assertTrue(n > 0, "no moves in a running game");
			dw.applyAction(r.nextInt(n));
		}
		assertTrue(dw.isTerminal(), "not over after 3000 moves");
		assertFalse(dw.stateDescription().isEmpty());
	}
}
