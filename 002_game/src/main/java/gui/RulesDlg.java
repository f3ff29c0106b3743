package gui;

/**
 * The rules of an online game, shown by the main program's rules dialogue.
 */
public class RulesDlg extends aiai.gui.dialogue.RulesDlg
{
	private static final long serialVersionUID = -2838745093326183741L;

	public RulesDlg(String rules)
	{
		// All the work is the parent's; the text is handed on unchanged.
		super(rules);
	}
}
