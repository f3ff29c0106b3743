/*
 * Runs JSONUtilities on one definition string that has nested objects, a mixed array and a
 * trailing comma. Parsing picks Integer, Long or Double from each literal, and printing with or
 * without an indent parses back to an equal map. The find helpers search nested maps and lists for
 * a key before falling back to a default value or a defaults map. A child file whose "extends"
 * names a parent is loaded with FileUtils.loadResFile and merged by JSONResolver, with the child's
 * values winning key by key.
 */
package aiai.core.utility.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import aiai.core.utility.FileUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parsing, printing and look-ups of definitions, and "extends" resolution.
 */
class JSONUtilitiesTest
{
	/**
	 * 2147483648 is one more than Integer.MAX_VALUE, so it must come back as a Long. The comma
	 * before the closing brace must be accepted by the parser.
	 */
	private static final String DEF = "{\"detail\":{\"name\":\"Test\",\"size\":3},"
			+ "\"world\":{\"cells\":[1,2147483648,2.5,[\"a\",{\"deep\":true}]]},\"seed\":-5,}";

	@Test
	void roundTripKeepsTypesAndNesting() throws Exception
	{
		Map<String, Object> def = JSONUtilities.stringToMap(DEF);
		List<?> cells = (List<?>) JSONUtilities.objectFromPath(def, "world.cells");
		assertInstanceOf(Integer.class, cells.get(0));
		assertInstanceOf(Long.class, cells.get(1));
		assertInstanceOf(Double.class, cells.get(2));
		assertEquals(def, JSONUtilities.stringToMap(JSONUtilities.objectToString(def)));
		assertEquals(def, JSONUtilities.stringToMap(JSONUtilities.objectToString("\t", def)));
		// stringKV puts its value in as it stands, so "params" comes out as an array rather than a
		// quoted string.
		assertEquals("{\"type\":\"game\",\"params\":[\"n\",2]}", JSONUtilities.stringObject(
				JSONUtilities.stringKV("type", "game"), JSONUtilities.stringKV("params", "[\"n\",2]")));
	}

	@Test
	void findLooksDeepThenDefaults() throws Exception
	{
		Map<String, Object> def = JSONUtilities.stringToMap(DEF);
		Map<String, Object> defaults = JSONUtilities.stringToMap("{\"numPlayers\":2}");
		// name and size are not top-level keys; they are found inside detail.
		assertEquals("Test", JSONUtilities.findString(def, "name", "none"));
		assertEquals(3, JSONUtilities.findInt(def, "size", -1));
		assertEquals(-5L, JSONUtilities.findLong(def, "seed", 0L));
		assertEquals(7, JSONUtilities.findInt(def, "missing", 7));
		// numPlayers is missing from def, so it is taken from the defaults map.
		assertEquals(2, JSONUtilities.findInt(def, "numPlayers", defaults));
		// deep sits in an object inside the cells list, so the search goes into lists as well as
		// maps.
		assertEquals(true, JSONUtilities.findBoolean(def, "deep", false));
		// A null key returns the default, true here.
		assertEquals(true, JSONUtilities.findBoolean(def, null, true));
		assertFalse(JSONUtilities.containsKey(def, null));
		// A path that runs through a string value gives null rather than an error.
		assertNull(JSONUtilities.objectFromPath(def, "detail.name.class"));
		// setParameter reports false and adds nothing when the key does not exist.
		assertFalse(JSONUtilities.setParameter(def, "missing", 1));
	}

	@Test
	void extendsMergesChildOverParent(@TempDir Path dir) throws Exception
	{
		Path parent = dir.resolve("parent.mgl");
		// The trailing // comment must be tolerated when the parent file is read during
		// resolution.
		Files.writeString(parent, "{\"detail\":{\"name\":\"Parent\",\"author\":\"A\"},\"size\":5} // comment");
		Path child = dir.resolve("child.mgl");
		// Backslashes are doubled so that a Windows path survives as a JSON string escape.
		Files.writeString(child, "{\"extends\":\"" + parent.toString().replace("\\", "\\\\")
				+ "\",\n\"detail\":{\"name\":\"Child\"}}");
		// As the helpers that load a definition do.
		Map<String, Object> def = JSONUtilities.stringToMap(FileUtils.loadResFile(child.toString()));
		Map<String, Object> resolved = JSONResolver.resolveDependencies(def);
		assertEquals("Child", JSONUtilities.objectFromPath(resolved, "detail.name"));
		assertEquals("A", JSONUtilities.objectFromPath(resolved, "detail.author"));
		// size appears only in the parent, so it comes through the merge unchanged.
		assertEquals(5, resolved.get("size"));
		// The extends key stays in the resolved map, still naming the parent.
		assertEquals(parent.toString(), resolved.get("extends"));
	}
}
