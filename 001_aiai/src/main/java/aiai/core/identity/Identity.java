package aiai.core.identity;

import java.util.prefs.Preferences;

/**
 * Logs into AIAI as a particular user.
 */
public class Identity
{
    //-------------------------------------------------------------------------

    /**
     * @return Canonical username. Initially this is set to the OS name,
     * but the user can reset it to something else.
     */
    public final static String getUsername()
    {
        Preferences prefs = Preferences.userNodeForPackage(Identity.class);
        // Falls back to the OS login name until setUsername stores a value under "alias/uid".
        String username = prefs.get("alias/uid", System.getProperty("user.name"));
        
        return username;
    }

    /**
     * Set the name of the current user
     * @param username
     */
    public static void setUsername(String username)
    {
        // Writes to the same per-user preferences node that getUsername reads, so the change lasts
        // across runs.
        Preferences prefs = Preferences.userNodeForPackage(Identity.class);
        prefs.put("alias/uid", username);
    }
    
    public static void setPassword(String username, String password)
    {
        Preferences prefs = Preferences.userNodeForPackage(Identity.class);
        // The key embeds the username, so each user keeps a separate entry; a username containing
        // "/" adds a deeper level to the key path.
        String safeKey = "alias/" + username + "/pwd";
        prefs.put(safeKey, password);
    }
    
    public static String getPassword(String username)
    {
        Preferences prefs = Preferences.userNodeForPackage(Identity.class);
        String safeKey = "alias/" + username + "/pwd";
        // With no stored entry, the value is null.
        String storedPassword = prefs.get(safeKey, null);
        return storedPassword;
    }
    
    //-------------------------------------------------------------------------
    
}
