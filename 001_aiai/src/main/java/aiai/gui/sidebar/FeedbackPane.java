/*
 * Listens for property-change events from one background task and mirrors them in a titled panel.
 * The bound and progress values drive the progress bar, and the message events set the label
 * beneath it. Property names it does not know are ignored.
 */
package aiai.gui.sidebar;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Progress of one background task: its name, a progress bar and the latest message.
 */
public class FeedbackPane extends JPanel implements PropertyChangeListener
{
	private static final long serialVersionUID = 5518317045941557707L;

	private final JProgressBar progressBar = new JProgressBar();
	/**
	 * Starts as a single space, so the label keeps one line's height before the first message
	 * arrives.
	 */
	private final JLabel message = new JLabel(" ");

	public FeedbackPane(String label)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(label));
		progressBar.setStringPainted(true);
		add(progressBar, BorderLayout.NORTH);
		add(message, BorderLayout.CENTER);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		Object value = evt.getNewValue();
		switch (evt.getPropertyName())
		{
			case "upperBound":
				// The new value must be a Number for these three properties; any other type throws
				// ClassCastException.
				progressBar.setMaximum(((Number) value).intValue());
				break;
			case "current":
			case "progress":
				progressBar.setValue(((Number) value).intValue());
				break;
			case "feelGoodUCT":
			case "feelGoodAB":
				message.setText(String.valueOf(value));
				break;
			case "finish":
				message.setText(String.valueOf(value));
				// A finish event fills the bar whatever value was last reported.
				progressBar.setValue(progressBar.getMaximum());
				break;
			default:
				break;
		}
	}
}
