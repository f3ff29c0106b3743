/*
 * Fast-forwards the parent dialog's game by calling redoMove on its dw() result until canRedo is
 * false, then refreshes the dialog once. updateState ties enablement and icon to that same canRedo
 * check.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// ====================================================================================================
public class ToEndAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = 2015813627835905490L;

	private static final Icon disabledIcon = GlyphImages.TO_END.toIcon(IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.TO_END.toIcon(IconDecorations.NONE);
	
	private final ViewOrEditGameDlg parent;
	
	public ToEndAction(ViewOrEditGameDlg parent) 
	{	
		super("", enabledIcon);		
		this.parent = parent;
		putValue(SHORT_DESCRIPTION, "Forward to end of game");
	}

	public void actionPerformed(ActionEvent e) 
	{
		try {
			// canRedo is checked again after each redoMove, so three undone moves give three
			// passes before the loop stops. The loop ends only because each redoMove leaves fewer
			// moves to redo.
			while(parent.dw().canRedo())
			{
				parent.dw().redoMove();
			}
			// There is one refresh after the whole loop rather than one per move. If a redo
			// throws, the refresh is skipped and the error is printed.
			parent.refreshGameState();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void updateState() {

		// The action is enabled exactly when at least one redo is possible, and the low-lit icon
		// is shown otherwise.
		final boolean isEnabled = 
				parent.dw().canRedo();
		setEnabled(isEnabled);
		putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
	}
} // end ToEndAction
