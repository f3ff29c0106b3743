/*
 * Keeps the login username and password as strings in the current user's Preferences node for this
 * package, so they last between runs; getters return null when a key is absent, and logging out
 * removes both keys.
 */
package remote;

import java.util.prefs.Preferences;

/** Convenience wrapper class for storing a copy of our login details. */
public class Identity
{
    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";

    public static String getUsername()
    { return Preferences.userNodeForPackage(Identity.class).get(USERNAME_KEY, null); }

    public static String getPassword()
    { return Preferences.userNodeForPackage(Identity.class).get(PASSWORD_KEY, null); }

    public static void setUsername( String uname )
    { Preferences.userNodeForPackage(Identity.class).put(USERNAME_KEY, uname); }

    public static void setPassword( String password )
    { Preferences.userNodeForPackage(Identity.class).put(PASSWORD_KEY, password); }

    /**
     * Only the username is checked, so a stored password alone does not count as logged in.
     */
    public static final boolean isLoggedIn()
    { return ( getUsername() != null ); }

    public static final void logOut()
    {
        Preferences.userNodeForPackage(Identity.class).remove( USERNAME_KEY );
        Preferences.userNodeForPackage(Identity.class).remove( PASSWORD_KEY );
    }

}
