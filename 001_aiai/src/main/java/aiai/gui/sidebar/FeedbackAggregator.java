package aiai.gui.sidebar;

import aiai.Context;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Keeps the feedback panes of the running background tasks in the side bar's "Tasks" tab.
 */
public final class FeedbackAggregator
{
	private FeedbackAggregator()
	{
		throw new UnsupportedOperationException("This class contains static methods only. Do not instantiate");
	}

	/** A new pane for a task, shown in the tasks panel when there is one */
	public static FeedbackPane getFeedbackPane(String label)
	{
		FeedbackPane pane = new FeedbackPane(label);
		// Without a registered "backgroundProcesses" panel the pane is still returned and receives
		// updates, but nothing shows it.
		JPanel tasks = Context.get("backgroundProcesses");
		if (tasks != null)
		{
			// The layout is switched to a vertical BoxLayout only once, so panes stack in the
			// order they were added.
			if (!(tasks.getLayout() instanceof BoxLayout))
				tasks.setLayout(new BoxLayout(tasks, BoxLayout.PAGE_AXIS));
			tasks.add(pane);
			tasks.revalidate();
			tasks.repaint();
		}
		return pane;
	}

	public static void removeFeedbackPane(FeedbackPane pane)
	{
		JPanel tasks = Context.get("backgroundProcesses");
		if (tasks != null)
		{
			tasks.remove(pane);
			tasks.revalidate();
			tasks.repaint();
		}
	}
}
