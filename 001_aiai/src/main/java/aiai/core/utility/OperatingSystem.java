/*
 * Maps the os.name system property to a coarse operating-system constant.
 */
package aiai.core.utility;

public enum OperatingSystem {

    WINDOWS, UNIX, LINUX, MAC, ANDROID, IOS, UNKNOWN, SOLARIS;

    public static OperatingSystem getOS() {
        String name = System.getProperty("os.name").toLowerCase();
        // Checks run in this order on the lower-cased name and the first substring hit wins, e.g.
        // "linux" contains "nux" and gives LINUX; getOS never returns ANDROID or IOS.
        if (name.indexOf("win") >= 0) {
            return WINDOWS;
        }
        if (name.indexOf("mac") >= 0) {
            return MAC;
        }
        if (name.indexOf("nix") >= 0) {
            return UNIX;
        }
        if (name.indexOf("nux") >= 0) {
            return LINUX;
        }
        if (name.indexOf("sunos") >= 0) {
            return SOLARIS;
        }
        return UNKNOWN;
    }

}
