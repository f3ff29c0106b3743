/*
 * Toolbar action that opens the move chooser for the parent's current domain and applies the
 * confirmed move through the parent. It is enabled, with the normal rather than the lowlighted
 * icon, only while the parent reports that the player can move.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Select and show a legal move.
 */
public class MovePickerAction extends AbstractAction implements Changeable
{
  private static final long serialVersionUID = -3539081899122675909L;
  private final ViewOrEditGameDlg parent;
  private static final Icon disabledIcon = GlyphImages.MOVE_SELECT.toIcon(IconDecorations.LOWLIGHT);
  private static final Icon enabledIcon = GlyphImages.MOVE_SELECT.toIcon(IconDecorations.NONE);

  public MovePickerAction(final ViewOrEditGameDlg parent)
  {
    super("", enabledIcon);
    this.parent = parent;
    putValue(SHORT_DESCRIPTION, "Show available moves");
  }

  @Override
  public void actionPerformed(final ActionEvent e)
  {
    try
    {
      final MoveChooser dlg = new MoveChooser(parent, parent.dw().domain());
      // The chooser is application modal, so this call blocks until the dialog is hidden;
      // selectedMove then holds the confirmed description or null.
      dlg.setVisible(true);
      if (dlg.selectedMove != null)
      {
        parent.applyAction(dlg.selectedMove);
      }
    }
    catch (final Exception ex)
    {
      ex.printStackTrace();
    }
  }

  @Override  
  public void updateState()
{
    final boolean isEnabled = parent.canMove();
    setEnabled(isEnabled);
    putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
}
}
