package aiai.gui.dialogue;

import aiai.core.utility.Environment;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class RulesDlg extends JDialog
{
	private static final long serialVersionUID = 3191680854133303266L;

	public RulesDlg(String rules)
	{
		RulesPane rulesPane = new RulesPane(rules);

		// Width is capped at 60% and height at 80% of the scaled screen, otherwise the pane's
		// preferred size plus a small margin for the scroll bar and border.
		final Dimension dm = Environment.getScaledScreenResolution();

		// Example: on a 1920x1080 screen with a pane preferring 800x2000, the size is min(1152,
		// 850) by min(864, 2020), so 850x864.
		final Dimension scaled = new Dimension(Math.min(dm.width* 6 / 10, rulesPane.getPreferredSize().width + 50),
				Math.min((dm.height * 8) / 10, rulesPane.getPreferredSize().height + 20));

		setSize(scaled);
		setPreferredSize(scaled);

		JScrollPane scrollPane = new JScrollPane(rulesPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, BorderLayout.CENTER);

		// pack() runs after setPreferredSize, so the dialog keeps the capped size and does not
		// grow to the full pane.
		pack();
		setLocationRelativeTo(null);
	}

	class RulesPane extends JEditorPane implements HyperlinkListener
	{
		private static final long serialVersionUID = 1L;

		public RulesPane(String text)
		{
			super();
			setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
			setEditable(false);
			addHyperlinkListener(this);
			setText(text);
			// The caret goes back to the start so the scroll pane opens at the top of the rules,
			// not at the end of the inserted text.
			setCaretPosition(0);
			setOpaque(false);
			return;
		}

		@Override
		public boolean getScrollableTracksViewportWidth()
		{
			// Tracking the viewport width makes the HTML wrap to the dialog width, so only
			// vertical scrolling is normally needed.
			return true;
		}

		@Override
		public void hyperlinkUpdate(HyperlinkEvent e)
		{
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			{
				// open the link in the system browser, where supported
				if (Desktop.isDesktopSupported())
				{
					try
					{
						Desktop.getDesktop().browse(e.getURL().toURI());
					} catch (IOException | URISyntaxException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}
	}
}
