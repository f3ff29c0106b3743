package utility;

/**
 * The online client's name for {@link aiai.gui.utility.Managed}: a component told when the login changes.
 */
public interface Managed extends aiai.gui.utility.Managed
{
}
