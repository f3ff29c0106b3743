package aiai.core.domain;

import aiai.core.MglCompliant;
import aiai.core.utility.Compilinator;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

/**
 * Creator of an MglCompliant instance given a json config object.
 * 
 * 
 */
public class GenericFactory<T extends MglCompliant>
{
	/**
	 * Last fallback when the json has no class and the caller passes no default.
	 */
	private static final String DEFAULT_MGL_CLASS = "MglGameImplementation";

	public static <T extends MglCompliant> T instance(Object resolver, Object json, String defaultClass)
			throws FactoryException
	{
		return instance(resolver, json, null, defaultClass);
	}

	/**
	 * Makes a new instance of a clas, relying on the class not having any
	 * interface besides that defined by the interface T. If an "op" has a
	 * special interface, that's not handled here.
	 * 
	 * @return Returns a new instance of the class contained in the subobject of
	 *         json
	 */
	public static <T extends MglCompliant> T instance(Object resolver, Object json, String keyPath, String defaultClass)
			throws FactoryException
	{
		// Lookup order is keyPath.class, then keyPath, then root "class", then defaultClass, then
		// DEFAULT_MGL_CLASS.
		String className = partialClassName(json, keyPath, defaultClass);
		// classFile is always read from the json root, even when keyPath is set.
		String classFile = (String) JSONUtilities.objectFromPath(json, "classFile");

		try
		{
			final Class<T> newClass;
			// With a classFile the class is compiled from resource source; without one it is found
			// by name.
			if (null != classFile)
			{
				Compilinator<T> csc = new Compilinator<T>(null);
				newClass = csc.compile(className, FileUtils.loadResFile(classFile));
			}
			else
			{
				newClass = classForName(className);
			}

			// Needs a public no-argument constructor. init is then given the whole json, not just
			// the keyPath subtree.
			T newObject = newClass.getConstructor().newInstance();
			newObject.init(resolver, json);
			return newObject;
		}
		catch (Exception e)
		{
			// Every failure, whether loading, compiling, construction or init, is wrapped in
			// FactoryException with the class name.
			throw new FactoryException("Failed to create new " + className, e);
		}
	}

	private static String partialClassName(Object json, String keyPath, String defaultClass)
	{
		Object o = null;

		// first sub path
		if (keyPath != null)
		{
			// prefer a path that explicitly defines a class key
			o = JSONUtilities.objectFromPath(json, keyPath + ".class");
			if (o == null)
			{
				// if not, try for a plain string value
				o = JSONUtilities.objectFromPath(json, keyPath);
			}
		}

		// root class always comes last (this is probably the most questionable
		// choice)
		if (o == null)
		{
			o = JSONUtilities.objectFromPath(json, "class");
		}

		if (o == null)
			o = defaultClass;

		if (o == null)
			o = DEFAULT_MGL_CLASS;

		String name = (String) o;
		return name;
	}

	/**
	 * Tries each known package prefix in turn to load the named class.
	 * 
	 * @return The class corresponding to the given string
	 * @throws FactoryException
	 */
	@SuppressWarnings("unchecked")
	private static <T extends MglCompliant> Class<T> classForName(String name) throws FactoryException
	{
		// Tried in order and the first match wins. The empty prefix means a fully qualified name
		// is tried first.
		final String[] PREFIXES = {
				"",
				"game.", // to hold the stock games
				"world.", // to hold higher level world code like
							// skins, viewers, viewer sets etc
				"world.board.", // core board types
				"world.piece.", // piece types
				"world.topology.", // non-board/piece 3d shape + texture
				"world.board.skin.", // board types
				"world.piece.skin.", // core piece skin types
				"lorderix.", // deprecated
				"lorderix.game.", // deprecated
				"lorderix.ops.", // deprecated
				"lorderix.world.", // deprecated
				"lorderix.world.piece.", // deprecated
				"lorderix.world.board.", // deprecated
				"lorderix.world.skin.", // deprecated
				"lorderix.ops.general.", // deprecated
				"lorderix.ops.game.", // deprecated
				"lorderix.ops.game.rule." // deprecated
		};

		for (String prefix : PREFIXES)
		{
			Class<T> result = tryLoad(prefix + name);
			if (result != null)
				return result;
		}
		throw new FactoryException(
				name + " is not in the list of  MglCompliant classes, or does not have an empty constructor.");
	}

	@SuppressWarnings("unchecked")
	private static <T extends MglCompliant> Class<T> tryLoad(String name)
	{
		try
		{
			// This cast is not checked, so a loaded class that does not implement MglCompliant
			// fails later, when it is used.
			return (Class<T>) Class.forName(name);
		}
		catch (Exception ex)
		{
			// Any load failure gives null, so the caller can try the next prefix.
			return null;
		}
	}
}
