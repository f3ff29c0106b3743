/*
 * Toolbar action that closes the parent game dialog without uploading anything. When moves past
 * the last commit would be lost, it asks for confirmation first. It is always enabled and shows
 * the normal icon.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class CloseAction extends AbstractAction implements Changeable
  {
  private static final long serialVersionUID = -510922573818888300L;
  private final ViewOrEditGameDlg parent;
	private static final Icon disabledIcon = GlyphImages.CLOSE.toIcon(IconDecorations.LOWLIGHT);
  private static final Icon enabledIcon = GlyphImages.CLOSE.toIcon(IconDecorations.NONE);

	public CloseAction(ViewOrEditGameDlg parent)
	  { 
	  super("", enabledIcon);
	  this.parent = parent;
	  putValue(SHORT_DESCRIPTION, "Close window (no submt)");
	  }

	@Override
	public void actionPerformed(ActionEvent e)
  	{
		try
			{
			// The prompt appears whenever there are moves past the last commit, whether or not
			// the view is at the latest position.
			if (parent.lastComittedMoveIndex < parent.dw().domain().historyCount())
				{
				if (JOptionPane.showConfirmDialog(parent, "This will discard your outstanding moves.  Are you sure?\nYou may want to upload them instead!",  "Moves pending", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
				}
			// Reached at once when nothing is pending, or after the user answers Yes.
			parent.setVisible(false);
			parent.dispose();
			}
		catch (Exception e1)
		  {
		  e1.printStackTrace();
		  }
  	}
	
	@Override
	public void updateState()
  	{
		// Fixed value: closing is always allowed.
		boolean isEnabled = true;
		setEnabled(true);
		putValue(SMALL_ICON, enabledIcon);
  	}
	
  }
