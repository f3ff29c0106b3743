/*
 * Upload variant whose successBehaviour closes the dialog. It reports through MainWindow.showInfo
 * instead of the chat widget, hides the parent, removes it from MessageAndGamePoller's listeners,
 * notifies the poller, and finally disposes the dialog.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import gui.MainWindow;

import javax.swing.Icon;

import utility.MessageAndGamePoller;

//====================================================================================================
public class UploadCloseAction extends AbstractUploadAction {
	private static final long serialVersionUID = 2161410211416805308L;
	
	private static final Icon disabledIcon = GlyphImages.UPLOAD_CLOSE.toIcon(IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.UPLOAD_CLOSE.toIcon(IconDecorations.NONE);
	
	public UploadCloseAction(ViewOrEditGameDlg parent) 
	{
		super(parent, enabledIcon);
		putValue(SHORT_DESCRIPTION, "Upload and Close");
	}

	@Override
	protected Icon disabledIcon() {
		return disabledIcon;
	}

	@Override
	protected Icon enabledIcon() {
		return enabledIcon;
	}

	@Override
	protected void successBehaviour() 
	{
		// The text has the same format as UploadAction's, for example "Moves sent for #42
		// (Chess)".
		MainWindow.showInfo("Moves sent for #"+ parent.game_instance_id +" ("+parent.currentGame.domain().name() +")");
		parent.setVisible(false);
		// The dialog is removed from the listeners before notifyChange runs, so the notification
		// goes out after this dialog has left the listeners. dispose comes last, after hiding and
		// unregistering.
		MessageAndGamePoller.removeFromListeners(parent);
		MessageAndGamePoller.notifyChange();
		parent.dispose();
	}
} // end UploadCloseAction
