/*
 * Builds the online client's MainWindow on the Swing event thread and records the enabled state of
 * every button that carries an Action, by button text. It checks the count and that logging in and
 * challenging are enabled opposite ways according to Identity.isLoggedIn().
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import remote.Identity;

/**
 * The online client's window offers every action, enabled as the login allows.
 */
class MainWindowTest
{
	@Test
	void actionsAreEnabledByLogin() throws Exception
	{
		// The window cannot be built without a display, so the test is skipped on a headless
		// machine.
		assumeFalse(GraphicsEnvironment.isHeadless());
		Map<String, Boolean> enabled = new HashMap<>();
		// invokeAndWait blocks until the map is filled, so the assertions run after the window has
		// been built and disposed.
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			buttons(window.getContentPane(), enabled);
			window.dispose();
		});
		// Fifteen buttons carry an Action.
		assertEquals(15, enabled.size());
		assertEquals(!Identity.isLoggedIn(), enabled.get("Log In"));
		assertEquals(Identity.isLoggedIn(), enabled.get("Challenge"));
		assertTrue(enabled.get("Instructions"));
	}

	/**
	 * Walks the component tree depth first. A button with an Action is recorded by its text and
	 * not searched further, while any other container is searched recursively.
	 */
	private static void buttons(Container c, Map<String, Boolean> enabled)
	{
		for (Component k : c.getComponents())
			if (k instanceof JButton b && b.getAction() != null) enabled.put(b.getText(), b.isEnabled());
			else if (k instanceof Container sub) buttons(sub, enabled);
	}
}
