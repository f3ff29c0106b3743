package aiai.core.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import springutils.GuiGlobals;

/**
 * Static functions for handling files in a friendly way.
 */
public class FileUtils {

    // illegal characters for a filename under Windows, plus all control characters.
    private static final int[] ILLEGAL_CHARS = {34, 60, 62, 124, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
        10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
        27, 28, 29, 30, 31, 58, 42, 63, 92, 47};

    static {
        // sort the illegal character array for efficient searching later;
        Arrays.sort(ILLEGAL_CHARS);
    }

    private static boolean DEBUG = false;

    private static final String AI_AI_HOME = "AI_AI_HOME";
    private static final String APP_DIR;
    private static final Map<String, String> FILE_LOCATIONS;
    public static final String CURRENT_PATH = "CURRENT_PATH";

    static {
        /**
         * We attempt to locate the application directory. We look for the
         * following fallbacks: 1. Environment variable AI_AI_HOME. 2. Current
         * working directory. 3. Root of the application class. 4. Ask the user
         * to select the folder using a fileChooser. 5. Otherwise show an error
         * and default to the current working directory.
         */
        if (DEBUG) {
            System.out.println("---- Locating application directory --");
        }
        if (DEBUG) {
            System.out.println("1. Checking environment variable AI_AI_HOME");
        }
        String temp = System.getenv(AI_AI_HOME);
        if (temp == null || temp.isEmpty()) {
            if (DEBUG) {
                System.out.println("2. Checking current working directory");
            }
            // A blank AI_AI_HOME falls through to here; the working directory is kept only if it
            // holds an "mgl" folder, otherwise temp is nulled so the next fallback runs.
            temp = getCurrentWorkingDirectory();
            if (!testFile(new File(temp), "cwd")) {
                temp = null;
            }
        }
        if (temp == null || temp.isEmpty()) {
            try {
                if (DEBUG) {
                    System.out.println("3. Checking application root");
                }
                temp = getAppRoot();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (temp == null || temp.isEmpty()) {
            if (DEBUG) {
                System.out.println("4. Asking user to select folder");
            }
            // Ask user to select folder.
            JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setDialogTitle("Please select the /mgl/ folder");
            int returnVal = fc.showDialog(null, "Select");
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                // Picking the mgl folder itself is accepted too; its parent is what must hold
                // "mgl", so step up one level.
                if (f.getName().equals("mgl")) {
                    f = f.getParentFile();
                }
                temp = f.getAbsolutePath();
            }
        }
        if (temp == null || temp.isEmpty()) {
            if (DEBUG) {
                System.out.println("5. Giving up");
            }
            temp = System.getProperty("user.dir");
            // From here on APP_DIR is never null: this last fallback always yields the working
            // directory, even though it has not passed testFile.
            JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Failed to locate mgl file folder, defaulting to current working folder " + temp, "Games not Available", JOptionPane.ERROR_MESSAGE);
        }

        // Every caller builds paths by plain concatenation (getAppLocation() + filename), so the
        // trailing separator is required; without it "C:\\app" + "mgl/x" would become
        // "C:\\appmgl/x".
        if (!temp.endsWith(File.separator)) {
            temp = temp + File.separator;
        }

        // lock in the result
        APP_DIR = temp;

        System.out.println("-- " + APP_DIR + " will be used as the application directory --");

        // create locations map. We can switch between 2 in order to switch context
        FILE_LOCATIONS = new HashMap<>();
    }

    public static final String getAppLocation() {
        return APP_DIR;
    }

    /**
     * Return the application root as a String.
     *
     * @return path of the application's root directory as a String or null if
     * not found.
     */
    private static final String getAppRoot() throws Exception {
        File file = getAppFile();
        if (file == null) {
            return null;
        }
        // The canonical path may still carry percent escapes taken from a URL (e.g. "%20" for a
        // space), so it is decoded; the separator is appended for the same concatenation reason as
        // APP_DIR.
        return java.net.URLDecoder.decode(file.getCanonicalPath(), "UTF-8") + File.separator;
    }

    private static final File getAppFile() {
        // don't reorder these options unless you know what you are doing
        File f = getAppFileByResourceLocationMethod();
        if (testFile(f, "res")) {
            return f;
        }
        if (f != null) {
            f = f.getParentFile();
            if (testFile(f, "parent(res)")) {
                return f;
            }
        }
        f = urlToFile(getAppLocationByCodeSourceMethod());
        if (testFile(f, "code")) {
            return f;
        }
        if (f != null) {
            f = f.getParentFile();
            if (testFile(f, "parent(code)")) {
                return f;
            }
        }
        f = urlToFile(getAppLocationByClassFileMethod());
        if (testFile(f, "class")) {
            return f;
        }
        if (f != null) {
            f = f.getParentFile();
            if (testFile(f, "parent(class)")) {
                return f;
            }
        }
        // all 3 methods failed.
        return null;

    }

    private static final File getAppFileByResourceLocationMethod() {
        try {
            URL url = FileUtils.class.getClassLoader().getResource("");
            String applicationDir = url.getPath();
            // Drops the trailing "bin/" (4 characters), e.g. "/home/u/app/bin/" becomes
            // "/home/u/app/", on the chance that "mgl" sits beside bin.
            if (applicationDir.endsWith("bin/")) {
                applicationDir = applicationDir.substring(0, applicationDir.length() - 4);
                File file = new File(applicationDir);
                if (testFile(file, "bin folder")) {
                    return file;
                }
            }
            if (url.getProtocol().equals("jar")) {
                // For a jar the candidate is the directory that contains the jar file, not a
                // location inside it.
                applicationDir = new File(((JarURLConnection) url.openConnection()).getJarFileURL().getFile()).getParent();
                File file = new File(applicationDir);
                if (testFile(file, "jar")) {
                    return file;
                }
                // A jar URL cannot be turned into a File by url.toURI(), so stop here rather than
                // fall through to line 202.
                return null;
            }
            File file = new File(url.toURI());
            if (!testFile(file, "resource")) {
                return null;
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A directory counts as the application directory only if it holds an "mgl" subdirectory; null
     * is logged with its origin and rejected.
     */
    private static boolean testFile(File file, String origin) {
        if (file == null) {
            System.out.println(origin + ": null");
            return false;
        }
        // check for existence of "mgl" folder.
        File mgl = new File(file, "mgl");
        if (DEBUG) {
            System.out.println(origin + ": testing for presence of " + mgl + ". exists=" + mgl.exists() + ", dir=" + mgl.isDirectory());
        }
        boolean valid = (mgl.exists() && mgl.isDirectory());
        return valid;
    }

    private static URL getAppLocationByCodeSourceMethod() {
        try {
            final URL codeSourceLocation = FileUtils.class.getProtectionDomain().getCodeSource().getLocation();
            if (codeSourceLocation == null) {
                return null;
            }
            return codeSourceLocation;
        } catch (Exception e) {
            return null;
        }
    }

    private static URL getAppLocationByClassFileMethod() {
        final URL classResource = FileUtils.class.getResource(FileUtils.class.getSimpleName() + ".class");
        if (classResource == null) {
            return null;
        }

        final String url = classResource.toString();
        final String suffix = FileUtils.class.getCanonicalName().replace('.', '/') + ".class";
        if (!url.endsWith(suffix)) {
            return null;
        }

        // Stripping the package path and class name leaves the class root, e.g.
        // "file:/app/classes/aiai/core/utility/FileUtils.class" becomes "file:/app/classes/".
        final String base = url.substring(0, url.length() - suffix.length());
        String path = base;
        if (path.startsWith("jar:")) {
            // Drops the leading "jar:" and the trailing "!/", so "jar:file:/app/x.jar!/" becomes
            // "file:/app/x.jar".
            path = path.substring(4, path.length() - 2);
        }

        try {
            return new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File urlToFile(URL url) {
        return url == null ? null : urlToFile(url.toString());
    }

    /**
     * Converts a URL string into a file.
     *
     * @param url the url to use
     * @return the corresponding {@link java.io.File}
     * @throws IllegalArgumentException if the URL does not correspond to a file
     */
    private static File urlToFile(String url) {
        String path = url;

        if (path.startsWith("jar:")) {
            // Remove "jar:" at the beginning and everything from "!/" on
            int index = path.indexOf("!/");
            // Assumes a "jar:" URL always contains "!/"; if it does not, indexOf gives -1 and
            // substring throws.
            path = path.substring(4, index);
        }

        try {
            if (OperatingSystem.getOS() == OperatingSystem.WINDOWS
                    && path.matches("file:[A-Za-z]:.*")) {
                // A Windows URL written as "file:C:/x" lacks the slash that the URI form needs; it
                // is rewritten as "file:/C:/x".
                path = "file:/" + path.substring(5);
            }
            return new File(new URL(path).toURI());
        } catch (Exception e) {
            // Invalid format
            if (path.startsWith("file:")) {
                path = path.substring(5);
                return new File(path);
            } else {
                throw new IllegalArgumentException("Invalid URL: " + url);
            }
        }
    }

    /**
     * Get the path relative to the application directory.
     *
     * @param target the path to shorten
     * @return the relative path, using '/' as separator
     */
    public static final String relativeFilename(String target) {
        String appLocation = getAppLocation();
        
        Path baseDir = Paths.get(appLocation);        
        Path path = Paths.get(target);
        
        // Path.startsWith compares whole name elements, so "/app2/x" does not match base "/app".
        if(path.startsWith(baseDir)) {
            
            return baseDir.relativize(path).toString().replace('\\', '/');
        } else {
            // it might be as yet incomplete, so just remove anything before (and including) the "mgl directory"
            String shortened = path.toString().replace('\\', '/');
            int mglPos = shortened.toLowerCase().indexOf("/mgl/");
            if(mglPos >= 0) {
                // Keeps "mgl/..." without the leading slash, so the result looks like a
                // relativised path. The search ignores case, but the kept text keeps its original
                // case.
                shortened = shortened.substring(mglPos + 1);
            }
            
            return shortened;
        }
    }

    /**
     * Recursively collect the absolute paths of files ending with the given
     * extension.
     *
     * @param currentFolder folder we're currently looking at.
     */
    public static final void findMatchingFiles(List<String> matchingFiles, File currentFolder, String extension) throws URISyntaxException, IOException {
        // listFiles returns null for a non-directory or on an I/O error; both are treated as an
        // empty folder.
        File[] entries = currentFolder.listFiles();
        if (entries == null) {
            return;
        }
        for (File fileEntry : entries) {
            if (fileEntry != null) {
                if (fileEntry.isDirectory()) {
                    findMatchingFiles(matchingFiles, fileEntry, extension);
                } else {
                    String name = fileEntry.getName().toLowerCase();
                    // Only the name is lowercased, so extension must already be lowercase; the
                    // two-argument overload does that.
                    if (name.endsWith(extension)) {
                        matchingFiles.add(fileEntry.getAbsolutePath());
                    }
                }
            }
        }
    }

    public static final List<String> findMatchingFiles(String subpath, String extension) throws URISyntaxException, IOException {

        String baseFolder = getAppLocation();
        if (DEBUG) {
            System.out.println("looking in " + baseFolder + subpath);
        }
        File saveFolderFile = new File(baseFolder + subpath);

        List<String> matchingFiles = new ArrayList<>();
        findMatchingFiles(matchingFiles, saveFolderFile, extension.toLowerCase());
        return matchingFiles;
    }

    public static String validateLoadFile(String filename) {
        if (filename != null && !filename.isEmpty()) {
            String test = filename.toLowerCase();
            // Checks only the ending, without a dot, so a name such as "xmgl" also passes.
            boolean hasCorrectExtension = test.endsWith("mgc") || test.endsWith("mgl") || test.endsWith("mgs");

            if (!hasCorrectExtension) {

                return filename + " is of the wrong type. Only .mgc (config), .mgl (game defintion) and .mgs (save game) files are supported.";
            }

            File testFile = fixFileName(filename);
            return (testFile == null || !testFile.exists()) ? filename + " not found." : null;

        } else {
            // An empty string, not null, is returned for null or empty input, so callers can tell
            // a missing name apart from a valid file.
            return "";
        }
    }

    /**
     * Allow storage of folder names and the ability to switch back and forth
     * between them.
     *
     * @param fromKey how the current folder will be identified
     * @param toKey how the next folder will be identified.
     */
    public static void switchFolderContext(String fromKey, String toKey) {
        // The current absolute directory is saved under fromKey before switching, so a later call
        // with the keys reversed can return to it.
        String currentFolder = Paths.get(getCurrentWorkingDirectory()).toAbsolutePath().normalize().toString();
        FILE_LOCATIONS.put(fromKey, currentFolder);
        if (DEBUG) {
            System.out.println(fromKey + " --> " + currentFolder);
        }
        String nextFolder = FILE_LOCATIONS.get(toKey);

        if (DEBUG) {
            System.out.println(toKey + " <-- " + nextFolder);
        }
        if (nextFolder != null) {
            // Only the user.dir property changes, and only when toKey was stored earlier; an
            // unknown key leaves the context as it is.
            System.setProperty("user.dir", nextFolder);
        }
    }

    public static void storeFolderContext(String key, File location) {
        String currentFolder = location.getAbsolutePath();
        FILE_LOCATIONS.put(key, currentFolder);
    }

    public static final String sanitiseFileName(String badFileName) {

        String normalised = Normalizer.normalize(badFileName, Normalizer.Form.NFD);
        normalised.replaceAll("[^\\p{ASCII}]", "");

        StringBuilder cleanName = new StringBuilder();
        for (char c : normalised.toCharArray()) {
            // Skips the listed illegal characters and anything above 127; binarySearch relies on
            // ILLEGAL_CHARS having been sorted in the static block.
            if (Arrays.binarySearch(ILLEGAL_CHARS, c) < 0 && c <= 127) {
                cleanName.append(c);
            }
        }
        // Short names are padded on the left with "x" to at least 4 characters, e.g. "" becomes
        // "xxxx" and "ab" becomes "xxab".
        while (cleanName.length() < 4) {
            cleanName.insert(0, "x");
        }
        return cleanName.toString();
    }

    private static String getCurrentWorkingDirectory() {
        return System.getProperty("user.dir");
    }

    public static final File fixFileName(final String filename) {
        File file = new File(filename);
        // try the name as given first
        if (file.exists()) {
            return file;
        }

        if (DEBUG) {
            System.out.println("Can't find " + file + ". Searching...");
        }
        file = new File(getAppLocation() + filename); // try relative to the application directory
        if (file.exists()) {
            return file;
        }
        if (DEBUG) {
            System.out.println("Can't find " + file + ". Searching...");
        }

        // try ever longer trailing parts of the path below the application directory until we find a hit.
        String baseFolder = getAppLocation();

        Path filePath = file.toPath().normalize();
        Path basePath = new File(baseFolder).toPath().normalize();
        // Tries ever shorter tails, longest first; i stops at 1, so the full path is never
        // re-resolved. For "/a/b/mgl/g.mgl" it tries base+"b/mgl/g.mgl", then base+"mgl/g.mgl",
        // then base+"g.mgl".
        for (int i = filePath.getNameCount() - 1; i > 0; i--) {
            Path subpath = filePath.subpath(i, filePath.getNameCount());
            Path newPath = basePath.resolve(subpath);
            if (DEBUG) {
                System.out.println("Trying " + newPath);
            }
            File f = newPath.toFile();
            if (f.exists()) {
                if (DEBUG) {
                    System.out.println("Success!");
                }
                return f;
            }
        }
        // When nothing is found, the application-relative guess is returned even though it does
        // not exist; the caller must check exists().
        return file;
    }

    /**
     * Returns the "localised" version of a filename, using the language of the
     * default locale. The "mgl" folder in the path is replaced by
     * "mgl-&lt;lang&gt;", where lang is the language code, e.g. /mgl/mygame/hut.mgl
     * becomes /mgl-en/mygame/hut.mgl. The returned file may not exist.
     *
     * @param filename the file to localise
     * @return the localised file
     */
    private static final File fixFileNameWithLocale(String filename) {
        // create locale filename
        File file = new File(filename);
        if (!file.exists()) { // try relative to the application directory
            file = new File(getAppLocation() + filename);
        }
        String fixed = file.getPath();
        // Every occurrence of "mgl" followed by a separator is replaced, including one at the end
        // of a longer folder name.
        fixed = fixed.replace("mgl" + File.separator, "mgl-" + Locale.getDefault().getLanguage() + File.separator);
        file = new File(fixed);
        if (DEBUG) {
            System.out.println("Looking for localised file: " + fixed);
        }
        if (file.exists()) {
            return file;
        }
        if (DEBUG) {
            System.out.println("Localised version of " + file + "Not found. Searching...");
        }

        return file;
    }

    /**
     * Load a text file, preferring its localised version. Falls back to the
     * classloader if the file is not on disk, so a jar's resource is used
     * correctly.
     *
     * If hasComments is set, everything from "//" to the end of each line is
     * dropped. Lines are joined without line breaks.
     *
     * @param fileName the file to load
     * @param hasComments whether the file contains "//" comments
     * @return the file content
     */
    public static final String loadResFile(String fileName, boolean hasComments) throws IOException {

        StringBuilder sb = new StringBuilder();

        File file = fixFileNameWithLocale(fileName);
        // Falls back to the plain name when no localised copy exists.
        if (!file.exists()) {
            file = fixFileName(fileName);
        }

        // If the file is not on disk, inputStream tries the classloader with the same absolute
        // path string.
        try (InputStream inputStream = inputStream(file.getAbsolutePath());
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            String strLine;

            while ((strLine = bufferedReader.readLine()) != null) {
                if (hasComments) {
                    int cpos = strLine.indexOf("//");
                    switch (cpos) {
                        case -1:
                            sb.append(strLine);
                            break;
                        // A line that starts with "//" adds nothing; since lines are joined with
                        // no separator, text on either side of a removed comment runs together.
                        case 0:
                            break;
                        default:
                            sb.append(strLine.substring(0, cpos));
                            break;
                    }
                } else {
                    sb.append(strLine);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Load a text file, stripping "//" comments.
     *
     * @param fileName the file to load
     * @return the file content
     */
    public static final String loadResFile(String fileName) throws IOException {
        return loadResFile(fileName, true);
    }

    public static final InputStream inputStream(String fileName) throws IOException {

        InputStream inputStream;
        try {
            inputStream = new FileInputStream(fileName);
        } catch (FileNotFoundException fe) {
            // attempt to find in classpath instead
            inputStream = FileUtils.class.getClassLoader().getResourceAsStream(fileName);
            if (inputStream == null) {
                throw new FileNotFoundException("could not find file: " + fileName);
            }
        }
        return inputStream;
    }

    /**
     * Recursively get a list of files that match a particular file extension.
     *
     * @param path
     * @param extension
     * @return
     * @throws URISyntaxException
     */
    public static List<String> recurseGetResFiles(String path, String extension) throws URISyntaxException {

        List<String> results = new ArrayList<>();

        URL url = ClassLoader.getSystemResource(path);

        // Throws NullPointerException if the resource is missing, and fails for a jar URL, since
        // only file: URLs convert to a File.
        File dir = new File(url.toURI());

        File[] entries = dir.listFiles();
        if (entries == null) {
            return results;
        }
        for (File f : entries) {
            if (f != null) {
                if (f.isDirectory()) {
                    results.addAll(recurseGetResFiles(f, extension));
                } else if (f.getName().endsWith(extension)) {
                    results.add(f.getAbsolutePath());
                }
            }
        }
        return results;
    }

    public static List<String> recurseGetResFiles(File dir, String extension) {

        List<String> results = new ArrayList<>();
        
        File[] entries = dir.listFiles();
        
        if (entries == null) {
            return results;
        }
        
        for (File f : entries) {
            if (f != null) {
                if (f.isDirectory()) {
                    results.addAll(recurseGetResFiles(f, extension));
                } else if (f.getName().endsWith(extension)) {
                    results.add(f.getAbsolutePath());
                }
            }
        }

        return results;
    }

    /**
     * Return a list of all files of a particular type. Need to handle both jar
     * and IDE both.
     *
     * @param fileExtension
     * @return
     */
    public static final List<String> listFiles(String fileExtension) throws IOException, URISyntaxException {

        List<String> results = new ArrayList<>();

        URL dirURL = FileUtils.class.getClassLoader().getResource("");

        if (dirURL == null) {
            String me = FileUtils.class.getName().replace(".", "/") + ".class";
            dirURL = FileUtils.class.getClassLoader().getResource(me);
        }

        // Assumes dirURL is not null after the fallback; if the class resource cannot be found,
        // this line throws NullPointerException.
        if (dirURL.getProtocol().equals("jar")) {
            /* A JAR path */
            String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!")); //strip out only the JAR file
            try (JarFile jar = new JarFile(java.net.URLDecoder.decode(jarPath, "UTF-8"))) {
                Enumeration<JarEntry> entries = jar.entries(); //gives ALL entries in jar
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.endsWith(fileExtension)) {
                        String entry = name.substring(0, name.length() - fileExtension.length());
                        int checkSubdir = entry.indexOf("/");
                        if (checkSubdir >= 0) {
                            // if it is a subdirectory, we just return the directory
                            entry = entry.substring(0, checkSubdir);
                        }
                        results.add(entry);
                    }
                }
            }
        } else {
            results.addAll(recurseGetResFiles(new File(dirURL.toURI()), fileExtension));
        }

        // search classpath too
        for (String classpathEntry : System.getProperty("java.class.path")        
                .split(System.getProperty("path.separator"))) {
            // Classpath entries are scanned in addition to the above, so a file found both ways
            // appears twice in the result.
            results.addAll(recurseGetResFiles(new File(classpathEntry), fileExtension));
        }

        return results;
    }

}
