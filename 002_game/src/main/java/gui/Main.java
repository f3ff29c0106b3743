package gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import utility.Managed;
import utility.MessageAndGamePoller;

/**
 * Start of the online-play client: opens its window and starts polling the service.
 */
public final class Main
{
	public static MainWindow mainWindow;

	/**
	 * Changed and read by the calls below with no locking.
	 */
	private static final List<Managed> managedComponents = new ArrayList<>();

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> {
			mainWindow = new MainWindow();
			mainWindow.setVisible(true);
			MessageAndGamePoller.start();
		});
	}

	/** Registers a component for login changes and sets its state for the current login. */
	public static void addToManagedComponents(Managed m)
	{
		managedComponents.add(m);
		// Called at once so that a component added after a login starts in the right state.
		m.identityChange();
	}

	public static void notifyIdentityChanged()
	{
		for (Managed m : managedComponents)
			m.identityChange();
	}
}
