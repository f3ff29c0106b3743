package gui;

/**
 * The main program's scrolling text dialogue, under the name the online client uses.
 */
public class ScrollingTextDialogue extends aiai.gui.dialogue.ScrollingTextDialogue
{
	private static final long serialVersionUID = 6204479203713986634L;

	public ScrollingTextDialogue(String title, String text)
	{
		// All the work is the parent's; title and text pass unchanged.
		super(title, text);
	}
}
