/*
 * Supplies AbstractUploadAction with the internet icons and a successBehaviour hook that keeps the
 * dialog open. The hook writes a local chat note naming the game instance and domain, then
 * notifies MessageAndGamePoller.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import javax.swing.Icon;

import utility.MessageAndGamePoller;

// ====================================================================================================
public class UploadAction extends AbstractUploadAction {
	private static final long serialVersionUID = 2161410211416805308L;
	
	private static final Icon disabledIcon = GlyphImages.INTERNET.toIcon(IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.INTERNET.toIcon(IconDecorations.NONE);
	
	public UploadAction(ViewOrEditGameDlg parent) 
	{
		super(parent, enabledIcon);
		putValue(SHORT_DESCRIPTION, "Upload (no Close)");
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
		// For example, instance 42 in a domain named "Chess" gives "Moves sent for #42 (Chess)".
		parent.chatWidget.localInfoMessage("Moves sent for #"+ parent.game_instance_id +" ("+parent.currentGame.domain().name() +")");
		// The poller is notified after the chat note, while the dialog stays visible and
		// registered.
		MessageAndGamePoller.notifyChange();
	}
} // end UploadAction
