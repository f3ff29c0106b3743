package aiai.gui.dialogue;

import aiai.core.utility.Environment;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import springutils.GuiGlobals;

/**
 * Modeless dialogue showing a long text (HTML when it holds a closing tag, as the HTML fragments its
 * callers send do), scrolling as needed. It may be built off the Swing thread, which then does the work.
 */
public class ScrollingTextDialogue extends JDialog
{
	private static final long serialVersionUID = -3049120744823466741L;

	public ScrollingTextDialogue(String title, String text)
	{
		super(GuiGlobals.getDefaultDialogParent(), title, ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Swing components are built on the Swing thread. invokeAndWait blocks, so the dialogue is
		// complete when the constructor returns.
		if (SwingUtilities.isEventDispatchThread())
			build(text);
		else
			try
			{
				SwingUtilities.invokeAndWait(() -> build(text));
			}
			catch (InterruptedException | InvocationTargetException e)
			{
				// A constructor cannot throw these checked exceptions, so they are wrapped.
				throw new IllegalStateException(e);
			}
	}

	private void build(String text)
	{
		final JEditorPane pane = new JEditorPane();
		// Null text is shown as plain text.
		final boolean html = text != null && text.contains("</");
		pane.setContentType(html ? "text/html" : "text/plain");
		pane.setEditable(false);
		pane.setText(text);
		// After setText the caret sits at the end, so it is moved back to show the top.
		pane.setCaretPosition(0);

		final JScrollPane scrollPane = new JScrollPane(pane);
		add(scrollPane, BorderLayout.CENTER);

		// At most 70% of the screen in each direction, less when the text is small
		final Dimension dm = Environment.getScaledScreenResolution();
		// plain text wraps, so its preferred width says nothing: the widest line sets it
		int width = pane.getPreferredSize().width;
		if (!html && text != null)
			for (String line : text.split("\n"))
				width = Math.max(width, pane.getFontMetrics(pane.getFont()).stringWidth(line.replace("\t", "        ")));
		// 50 px of margin, capped at 70% of the screen: on a 1920 px wide screen the width is at
		// most 1344.
		width = Math.min(dm.width * 7 / 10, width + 50);
		// Fixing the width first lets the preferred height follow the lines wrapped at that width.
		pane.setSize(width - 50, Short.MAX_VALUE);
		// 60 px of margin for the frame, and the height is capped at 70% of the screen.
		setPreferredSize(new Dimension(width, Math.min(dm.height * 7 / 10, pane.getPreferredSize().height + 60)));
		pack();
		setLocationRelativeTo(getOwner());
	}
}
