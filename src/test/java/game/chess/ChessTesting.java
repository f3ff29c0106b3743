package game.chess;

import static org.junit.jupiter.api.Assertions.fail;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONResolver;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

/**
 * Loading definitions and playing moves by name for the chess tests.
 */
final class ChessTesting
{
	static final String DIR = "mgl/Chess Family/";

	/** the definition as the game player loads it */
	static ChessEngine load(String file) throws Exception
	{
		return (ChessEngine) DomainWrapper.defaultForTesting(DIR + file).domain();
	}

	/** the definition with its keys replaced, e.g. "onboard" by a JSON list */
	static ChessEngine load(String file, String... keyAndJson) throws Exception
	{
		// Dependencies are resolved first, so the keys put below replace whatever the definition
		// or its dependencies set.
		Map<String, Object> def = JSONResolver.resolveDependencies(JSONUtilities.stringToMap(FileUtils.loadResFile(DIR + file)));
		// Arguments come in key, JSON pairs; an odd count throws on the missing JSON.
		for (int i = 0; i < keyAndJson.length; i += 2)
			def.put(keyAndJson[i], JSONUtilities.stringToJSON(keyAndJson[i + 1]));
		ChessEngine engine = new ChessEngine();
		engine.init(null, def);
		return engine;
	}

	static int index(ChessEngine g, String move)
	{
		for (int i = 0; i < g.numActions(); ++i)
			if (g.actionDescription(i).equals(move))
				return i;
		// fail throws, so the -1 is never returned; it only lets the method compile.
		fail(move + " is not among " + g.generateActions().stream().map(a -> a.notation(g)).toList());
		return -1;
	}

	static void play(ChessEngine g, String... moves)
	{
		for (String move : moves)
			g.applyNthAction(index(g, move));
	}

	static String at(ChessEngine g, String cell)
	{
		var state = g.pieceForCell(g.topology().descriptionToCell(cell).cellId);
		// Piece type name plus owner number, e.g. "PAWN1"; null for an empty cell.
		return state == null ? null : state.pieceType.name() + state.owner;
	}
}
