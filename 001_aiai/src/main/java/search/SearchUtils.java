package search;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Finds and creates searches by name.
 */
public final class SearchUtils {

	private SearchUtils() {
	}

	/**
	 * @param name a canonical class name ("search.AlphaBeta") or a simple one ("AlphaBeta")
	 * @return a new instance, or null if no concrete search has that name
	 */
	public static Search namedSearch(final String name) {
		// The name is tried as given, then inside package search, then as a simple name among all
		// found searches.
		Class<?> c = forName(name);
		if (c == null) {
			c = forName(SearchUtils.class.getPackageName() + "." + name);
		}
		if (c == null) {
			for (Class<? extends Search> s : listAllSearches()) {
				if (s.getSimpleName().equals(name)) {
					c = s;
					break;
				}
			}
		}
		// Interfaces, abstract classes and non-Search classes are rejected rather than
		// instantiated.
		if (c == null || !Search.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())) {
			System.out.println("No search named " + name);
			return null;
		}
		try {
			// Needs a no-argument constructor. Any failure is printed and gives null.
			return (Search) c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Class<?> forName(final String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			return null;
		}
	}

	/**
	 * Names (simple for package search, else canonical) of the alpha-beta searches that can be
	 * debugged in the AB explorer.
	 */
	public static String[] listDebuggableABSearches() {
		final List<String> names = new ArrayList<>();
		for (Class<? extends Search> c : listAllSearches()) {
			if (DebuggableSearch.class.isAssignableFrom(c) && MinimaxBase.class.isAssignableFrom(c)) {
				// Searches in package search are listed by simple name, which namedSearch also
				// resolves.
				names.add(c.getPackageName().equals(SearchUtils.class.getPackageName()) ? c.getSimpleName()
						: c.getCanonicalName());
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Every concrete Search class of package search (and its subpackages) on the class path, sorted
	 * by name.
	 */
	public static List<Class<? extends Search>> listAllSearches() {
		final List<Class<? extends Search>> result = new ArrayList<>();
		for (String name : classNames(SearchUtils.class.getPackageName())) {
			try {
				// false loads the class without running its static initialisers just to test its
				// type.
				final Class<?> c = Class.forName(name, false, SearchUtils.class.getClassLoader());
				if (Search.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())
						&& Modifier.isPublic(c.getModifiers())) {
					result.add(c.asSubclass(Search.class));
				}
			} catch (ClassNotFoundException | LinkageError e) {
				System.out.println("Cannot load " + name + ": " + e);
			}
		}
		return result;
	}

	/**
	 * Names of the top-level classes under a package, from class folders and jars.
	 */
	private static Set<String> classNames(final String pkg) {
		final String path = pkg.replace('.', '/');
		// The TreeSet sorts the names and drops duplicates found under several class path roots.
		final Set<String> names = new TreeSet<>();
		try {
			final Enumeration<URL> urls = SearchUtils.class.getClassLoader().getResources(path);
			while (urls.hasMoreElements()) {
				final URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					final Path dir = Paths.get(url.toURI());
					Path top = dir;
					// Climbs one level per package segment to reach the class path root. For
					// "search", .../classes/search becomes .../classes, so names start with
					// "search/".
					for (int i = path.split("/").length; i > 0; i--) {
						top = top.getParent();
					}
					final Path root = top;
					try (Stream<Path> files = Files.walk(dir)) {
						files.forEach(f -> addClassName(names, root.relativize(f).toString().replace(File.separatorChar, '/')));
					}
				} else if ("jar".equals(url.getProtocol())) {
					final JarURLConnection connection = (JarURLConnection) url.openConnection();
					// Without caching, closing this JarFile cannot close a shared copy that others
					// still use.
					connection.setUseCaches(false);
					try (JarFile jar = connection.getJarFile()) {
						jar.stream().map(JarEntry::getName).filter(n -> n.startsWith(path + "/"))
								.forEach(n -> addClassName(names, n));
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			// On I/O failure, the names gathered so far are still returned.
			e.printStackTrace();
		}
		return names;
	}

	private static void addClassName(final Set<String> names, final String file) {
		// Names with '$' (nested and anonymous classes) are skipped. ".class" is 6 characters, so
		// "search/node/Node.class" becomes "search.node.Node".
		if (file.endsWith(".class") && !file.contains("$")) {
			names.add(file.substring(0, file.length() - 6).replace('/', '.'));
		}
	}
}
