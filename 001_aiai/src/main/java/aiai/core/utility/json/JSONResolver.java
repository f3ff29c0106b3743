package aiai.core.utility.json;

import java.io.IOException;
import java.util.Map;

import aiai.core.utility.FileUtils;
import aiai.core.utility.MglConstants;

/**
 * Resolves the "extends" chain of a definition: the named file is loaded (and resolved in turn)
 * and the definition is merged over it.
 */
public final class JSONResolver
{
	private JSONResolver() {}

	/**
	 * @return the definition with everything it extends merged beneath it; the "extends" key is kept
	 * @throws IOException if an extended file cannot be read or is not a JSON object
	 */
	public static Map<String, Object> resolveDependencies(Map<String, Object> def) throws IOException
	{
		Object parentName = def.get(MglConstants.EXTENDS);
		// A missing, non-string or empty "extends" returns def itself, unchanged.
		if (!(parentName instanceof String) || ((String) parentName).isEmpty())
			return def;

		Map<String, Object> parent;
		try
		{
			parent = JSONUtilities.stringToMap(FileUtils.loadResFile((String) parentName));
		}
		catch (JSONParserException e)
		{
			throw new IOException("Can't read " + parentName + ": " + e.getMessage(), e);
		}
		// The parent's own chain is resolved first and def is merged over it, so def's keys win.
		// The result is the parsed parent map; def itself is not changed.
		return JSONUtilities.merge(resolveDependencies(parent), def);
	}
}
