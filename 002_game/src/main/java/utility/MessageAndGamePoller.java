package utility;

import gui.Main;
import gui.game.ViewOrEditGameDlg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Asks the service every minute, or at once after a change, for the user's messages and games, and
 * brings the main window and the open game windows up to date.
 */
public final class MessageAndGamePoller
{
	private static final long POLL_SECONDS = 60;

	private static final List<ViewOrEditGameDlg> listeners = new CopyOnWriteArrayList<>();

	/**
	 * One thread, so polls never overlap; a daemon, so it does not keep the program running.
	 */
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "Message and game poller");
		t.setDaemon(true);
		return t;
	});

	public static void start()
	{
		// The first poll runs at once; each later one starts a minute after the previous one ends.
		timer.scheduleWithFixedDelay(MessageAndGamePoller::poll, 0, POLL_SECONDS, TimeUnit.SECONDS);
	}

	public static void notifyChange()
	{
		// Queued on the same thread, so it waits for any poll already running.
		timer.execute(MessageAndGamePoller::poll);
	}

	public static void addToListeners(ViewOrEditGameDlg dlg)
	{
		listeners.add(dlg);
	}

	public static void removeFromListeners(ViewOrEditGameDlg dlg)
	{
		listeners.remove(dlg);
	}

	private static void poll()
	{
		// Any exception would stop the schedule, so all are caught.
		try
		{
			if (Main.mainWindow != null)
				Main.mainWindow.refresh();
			for (ViewOrEditGameDlg dlg : listeners)
				dlg.refreshFromServer();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
