/*
 * Icon-only Swing action that opens the game's rules. When triggered, it takes the HTML from
 * metadataAsHtml(600, true), called on the parent dialog's dw() result, and shows it in a new
 * RulesDlg. updateState, from Changeable, keeps the action enabled with the normal icon.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import gui.RulesDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// ====================================================================================================
public class RulesAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = -3539081899122675909L;

	private static final Icon disabledIcon = GlyphImages.RULES.toIcon(IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.RULES.toIcon(IconDecorations.NONE);
	
	private final ViewOrEditGameDlg parent;
	
	public RulesAction(ViewOrEditGameDlg parent) 
	{	
		// The empty name leaves only the icon on components built from this action, and the
		// tooltip comes from SHORT_DESCRIPTION.
		super("", enabledIcon);		
		this.parent = parent;
		putValue(SHORT_DESCRIPTION, "Show Rules");
	}

	public void actionPerformed(ActionEvent e) 
	{
		try {
			String thisShouldWrap = this.parent.dw().metadataAsHtml(600, true);
			RulesDlg dlg = new RulesDlg(thisShouldWrap);
			dlg.setVisible(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void updateState() {
		// Rules are available in every game state, so each update forces enabled to true and
		// restores the normal icon.
		final boolean isEnabled = true;
		setEnabled(isEnabled);
		putValue(SMALL_ICON, enabledIcon);
	}
} // end RulesAction
