package game.chess;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.domain.DomainWrapper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Every definition under mgl/Chess Family loads in the game player and random legal moves bring it
 * to an end by one of its end conditions.
 */
class ChessDefinitionsTest
{
	static Stream<String> definitions() throws Exception
	{
		return Files.walk(Paths.get(ChessTesting.DIR)).map(Object::toString).filter(f -> f.endsWith(".mgl")).sorted().toList().stream();
	}

	@ParameterizedTest
	@MethodSource("definitions")
	void playsToTheEnd(String file) throws Exception
	{
		DomainWrapper dw = DomainWrapper.defaultForTesting(file);
		Random r = new Random(3);
		for (int ply = 0; ply < 3000 && !dw.isTerminal(); ++ply)
			dw.applyAction(r.nextInt(dw.domain().numActions()));
		assertTrue(dw.isTerminal());
		assertFalse(((ChessEngine) dw.domain()).reason.isEmpty());
	}
}
