package aiai.gui;

import aiai.Context;
import aiai.core.domain.DomainWrapper;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Read-only HTML view of a game's rules; links open in the system browser.
 */
public class RulesPane extends JEditorPane implements HyperlinkListener
{
	private static final long serialVersionUID = 1L;

	/** Width of the rules text in the side bar */
	private static final int RULES_WIDTH = 250;

	/** The rules of the current game */
	public RulesPane()
	{
		this("");
		// Starts from empty text; if no game is in Context, refreshRules leaves it empty.
		refreshRules();
	}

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

	/** Shows the rules of the game now in Context */
	public void refreshRules()
	{
		DomainWrapper dw = Context.getDomainWrapper();
		// With no game loaded, the current text stays.
		if (dw == null) return;
		setText(dw.metadataAsHtml(RULES_WIDTH, true));
		// Back to the top, as in the constructor, so each new game opens at the start of its
		// rules.
		setCaretPosition(0);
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
		// Only clicks open links; the ENTERED and EXITED hover events are ignored.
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
					// A failure to open the browser is only printed; the pane stays as it is.
					e1.printStackTrace();
				}
			}
		}
	}
}
