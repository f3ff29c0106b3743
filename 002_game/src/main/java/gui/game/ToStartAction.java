/*
 * Rewinds the parent dialog's game by calling undoMove while the domain's historyCount is above
 * zero, then refreshes the dialog once. updateState uses the same count, so the action is enabled
 * only when there is at least one move to undo.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// ====================================================================================================
public class ToStartAction extends AbstractAction implements Changeable {
	private static final long serialVersionUID = 673413353457823584L;

	private static final Icon disabledIcon = GlyphImages.TO_START.toIcon(IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.TO_START.toIcon(IconDecorations.NONE);
	
	private final ViewOrEditGameDlg parent;
	
	public ToStartAction(ViewOrEditGameDlg parent) 
	{	
		super("", enabledIcon);		
		this.parent = parent;
		putValue(SHORT_DESCRIPTION, "Rewind to beginning of game");
	}

	public void actionPerformed(ActionEvent e) 
	{
		try {
			// The count is read again on each pass, so a history of 5 leads to five undoMove calls
			// and stops at 0. Each undoMove must lower the count for the loop to end.
			while(parent.dw().domain().historyCount()>0)
			{
				parent.dw().undoMove();
			}
			// There is a single refresh after rewinding, and it is skipped if an undo throws.
			parent.refreshGameState();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void updateState() {

		final boolean isEnabled = 
				parent.dw().domain().historyCount()>0;
		setEnabled(isEnabled);
		putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
	}
} // end ToStartAction
