package aiai.gui.dialogue;

import aiai.core.utility.Environment;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import springutils.GuiGlobals;

/**
 * Modeless dialogue showing a long text (HTML when it starts with &lt;html), scrolling as needed.
 */
public class ScrollingTextDialogue extends JDialog
{
	private static final long serialVersionUID = -3049120744823466741L;

	public ScrollingTextDialogue(String title, String text)
	{
		super(GuiGlobals.getDefaultDialogParent(), title, ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		final JEditorPane pane = new JEditorPane();
		final boolean html = text != null && text.trim().toLowerCase().startsWith("<html");
		pane.setContentType(html ? "text/html" : "text/plain");
		pane.setEditable(false);
		pane.setText(text);
		pane.setCaretPosition(0);

		final JScrollPane scrollPane = new JScrollPane(pane);
		add(scrollPane, BorderLayout.CENTER);

		// At most 70% of the screen in each direction, less when the text is small
		final Dimension dm = Environment.getScaledScreenResolution();
		final Dimension pref = pane.getPreferredSize();
		setPreferredSize(new Dimension(Math.min(dm.width * 7 / 10, pref.width + 50),
				Math.min(dm.height * 7 / 10, pref.height + 60)));
		pack();
		setLocationRelativeTo(getOwner());
	}
}
