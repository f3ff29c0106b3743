/*
 * Resource lookup helpers that try several candidate paths in turn and return the first hit, or
 * null.
 */
package aiai.core.utility;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public final class ResourceUtilities {

    private ResourceUtilities() {}

    public static URL locateResource(Class<?> claz, String relpath) {

        // Tries relpath relative to claz's package (or absolute if it starts with "/"), then the
        // package as an absolute path, then that path under "/src/"; e.g. for a class in a.b and
        // "x.png" the later tries are "/a/b/x.png" and "/src/a/b/x.png".
        URL url = claz.getResource(relpath);

        if (url == null) {
            url = claz.getResource("/" + claz.getPackageName().replace('.', '/') + "/" + relpath);
        }
        if (url == null) {
            url = claz.getResource("/src/" + claz.getPackageName().replace('.', '/') + "/" + relpath);
        }

        return url;
    }

    public static InputStream locateResourceAsStream(Class<?> claz, String relpath) {

        // Same three tries as locateResource, returning an open stream the caller must close.
        InputStream stream = claz.getResourceAsStream(relpath);

        if (stream == null) {
            stream = claz.getResourceAsStream("/" + claz.getPackageName().replace('.', '/') + "/" + relpath);
        }

        if (stream == null) {
            stream = claz.getResourceAsStream("/src/" + //
                    claz.getPackageName().replace('.', '/') + "/" + relpath);
        }

        return stream;
    }

    // tries the class path first, then falls back to a file under the app location
    public static URL locateResource(String relativePath, String fileName) {

        try {

            // The two parts are joined as given, with no separator added.
            String file = relativePath + fileName;

            // A leading "/res" is stripped for the first classpath try, e.g. "/res/img/a.png" is
            // looked up as "/img/a.png" before the full path is tried.
            if (file.startsWith("/res")) {
                URL imageURL = ResourceUtilities.class.getResource(file.substring(4));
                if (imageURL != null) {
                    return imageURL;
                }
            }

            URL imageURL = ResourceUtilities.class.getResource(file);
            if (imageURL != null) {
                return imageURL;
            }
            System.out.println("File not available to class.getResource - " + file);
            // Last resort is a file on disk at the string from FileUtils.getAppLocation() with the
            // joined path appended.
            String imageLocation = FileUtils.getAppLocation() + file;
            File f = new File(imageLocation);
            if (f.exists()) {
                try {
                    imageURL = f.toURI().toURL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("Can't find file " + imageLocation);
            }
            if (imageURL != null) {
                return imageURL;
            }
        } catch (Throwable t) {
            // Any Throwable, even an Error, ends the search with null after printing.
            t.printStackTrace();
            return null;
        }

        return null;

    }

}
