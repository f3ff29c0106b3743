/*
 * Finds concrete classes assignable to a given type, first among loose .class files and then
 * inside jars. Loose files go through the nested Loader, which caches each loaded class by its
 * file name in a static map shared by every Loader instance. Jar entries are loaded by name
 * through one URLClassLoader per jar. implementingClasses scans the .class files returned by
 * FileUtils.listFiles and, only when that finds nothing, scans every jar on java.class.path;
 * findClassesInFile walks one file or directory tree instead. Load failures are printed and
 * skipped, so callers get a possibly partial list rather than an exception.
 */
package aiai.core.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

@SuppressWarnings("unchecked")
public class MglDescriberLister {

    /**
     * Subclasses ClassLoader so that the protected defineClass and resolveClass can turn raw
     * class-file bytes into a Class; each instance is a separate loader, while the cache below is
     * static.
     */
    private static class Loader extends ClassLoader {

        /**
         * Keyed by the exact filename string passed to load, so one file reached through two
         * different path spellings is loaded twice.
         */
        private static final ConcurrentHashMap<String, Class<?>> map = new ConcurrentHashMap<>();

        @SuppressWarnings("resource")
        public <T> Class<T> load(String filename) throws Exception {
            // A cache hit returns the earlier Class and skips both loading paths; the cast to
            // Class<T> is unchecked.
            Class<?> c = map.get(filename);
            if (c != null) {
                return (Class<T>) c;
            }
            // First try treats the filename as a URL and asks a URLClassLoader for a class named
            // after the file's last path segment. A plain path with no URL scheme makes new URL
            // throw, which lands in the catch and falls through to reading the bytes.
            try (URLClassLoader cl = new URLClassLoader(new URL[] { new URL(filename) })) {
                File f = new File(filename);
                c = Class.forName(f.getName(), true, cl);
                map.put(filename, c);
                return (Class<T>) c;
            } catch (Exception e) {
                System.out.println("Delegation failed for " + filename);
            }
            System.out.println("Loading " + filename);
            File file = new File(filename);
            long length = file.length();
            // The file length is narrowed to int to size the buffer.
            byte[] bytes = new byte[(int) length];
            try (FileInputStream in = new FileInputStream(file)) {
                in.read(bytes);
            }
            // A null name lets defineClass take the class name from the bytes themselves;
            // resolveClass then links the class before it is cached and returned.
            c = defineClass(null, bytes, 0, bytes.length);
            resolveClass(c);
            map.put(filename, c);
            return (Class<T>) c;
        }

    }

    private static List<String> list() throws IOException, URISyntaxException {
        List<String> files = new ArrayList<>();

        files.addAll(FileUtils.listFiles(".class"));

        return files;
    }

    private static <T> List<Class<T>> filterByClass(List<String> files, Class<?> c) {
        List<Class<T>> results = new ArrayList<>();
        for (String file : files) {
            try {
                // A new Loader is made per file, but the static cache means a file loaded before
                // comes back as the same Class.
                Loader l = new Loader();
                Class<T> newClass = l.load(file);
                // Keeps the type itself and its subtypes unless abstract; interfaces carry the
                // abstract modifier, so they are dropped too.
                if (c.isAssignableFrom(newClass) && !Modifier.isAbstract(newClass.getModifiers())) {
                    results.add(newClass);
                }
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    @Deprecated
    public static <T> List<Class<T>> implementingClasses(Class<?> c) throws IOException, URISyntaxException {

        List<Class<T>> list = filterByClass(list(), c);

        // The classpath jar scan runs only when the loose-file scan finds no match.
        if (list == null || list.isEmpty()) {
            return findClassesInJar(c);
        }

        return list;
    }

    /**
     * Opens each entry as a jar. A classpath directory is not a jar, so it is skipped and the
     * search goes on.
     */
    private static <T> List<Class<T>> findClassesInJar(File f, Class<?> requiredClass)
            throws FileNotFoundException, IOException {

        List<Class<T>> matchingClasses = new ArrayList<>();

        if (f.isDirectory()) {
            return matchingClasses;
        }

        // The stream supplies entry names, while the separate jar: URL lets the URLClassLoader
        // load those classes, with this class's loader as parent so classes it already sees come
        // from there.
        try (JarInputStream jarFile = new JarInputStream(new FileInputStream(f))) {
            ClassLoader classLoader = MglDescriberLister.class.getClassLoader();
            URL url = new URL("jar:file:" + f.getAbsolutePath() + "!/");

            System.out.println("Trying to find files in " + f.getAbsolutePath());

            try (URLClassLoader ucl = new URLClassLoader(new URL[] { url }, classLoader)) {

                while (true) {
                    JarEntry jarEntry = jarFile.getNextJarEntry();
                    if (jarEntry == null) {
                        break;
                    }
                    if (jarEntry.getName().endsWith(".class")) {
                        // Turns an entry path into a binary name, e.g. "a/b/C.class" becomes
                        // "a.b.C.class" and then, after dropping the six characters of ".class",
                        // "a.b.C".
                        String classname = jarEntry.getName().replaceAll("/", "\\.");
                        classname = classname.substring(0, classname.length() - 6);

                        if (classname.contains("$")) {
                            // Inner class.. ignore these
                            continue;
                        }

                        try {
                            // Passing true runs each class's static initializers as it loads.
                            Class<T> myLoadedClass = (Class<T>) Class.forName(classname, true, ucl);
                            // As in the loose-file path, abstract classes and interfaces are
                            // filtered out here.
                            if (requiredClass.isAssignableFrom(myLoadedClass)
                                    && !Modifier.isAbstract(myLoadedClass.getModifiers())) {
                                matchingClasses.add(myLoadedClass);
                            }
                        } catch (ClassNotFoundException | LinkageError e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return matchingClasses;

    }

    /**
     * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz" and "Main.class" gives
     * "class"; a name with no dot gives an empty string.
     */
    private static String getFileExtension(File file) {
        String name = file.getName();
        int index = name.lastIndexOf(".");
        if (index < 0) {
            return "";
        }
        return name.substring(index + 1);
    }

    @Deprecated
    public static <T> List<Class<T>> findClassesInFile(File f, Class<?> requiredClass) throws Exception {
        List<Class<T>> matchingClasses = new ArrayList<>();

        String ext = getFileExtension(f);

        if (ext.equalsIgnoreCase("jar")) {
            matchingClasses.addAll(MglDescriberLister.findClassesInJar(f, requiredClass));
        } else {

            // Directories recurse into each child, so jars and class files at any depth of the
            // tree are handled by the branches here.
            if (f.isDirectory()) {
                for (File child : f.listFiles()) {
                    if (child != null) {
                        matchingClasses.addAll(findClassesInFile(child, requiredClass));
                    }
                }
                return matchingClasses;
            }

            if (getFileExtension(f).equalsIgnoreCase("class")) {
                // Class files go through the same cached Loader as the loose-file scan, keyed by
                // absolute path; files with any other extension add nothing.
                Loader l = new Loader();
                Class<T> newClass = l.load(f.getAbsolutePath());
                if (requiredClass.isAssignableFrom(newClass) && !Modifier.isAbstract(newClass.getModifiers())) {
                    matchingClasses.add(newClass);
                }

            }
        }

        return matchingClasses;
    }

    private static <T> List<Class<T>> findClassesInJar(Class<?> requiredClass) throws FileNotFoundException, IOException {

        List<Class<T>> matchingClasses = new ArrayList<>();

        String classpath = System.getProperty("java.class.path");
        // Splits java.class.path on the platform path separator; each entry goes to the per-file
        // jar scan, which returns an empty list for directories.
        String[] classpathEntries = classpath.split(System.getProperty("path.separator"));

        for (String classpathEntry : classpathEntries) {
            File f = new File(classpathEntry);

            matchingClasses.addAll(findClassesInJar(f, requiredClass));
        }

        return matchingClasses;
    }

}
