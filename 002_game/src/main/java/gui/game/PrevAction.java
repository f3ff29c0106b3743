/*
 * Toolbar action that undoes one move in the parent's game wrapper and then has the parent refresh
 * its display. updateState enables it only while the domain's history holds at least one move.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Step back one move.
 */
public class PrevAction extends AbstractAction implements Changeable
{
  private static final long serialVersionUID = -510922573818888300L;
  private final ViewOrEditGameDlg parent;
  private static final Icon disabledIcon = GlyphImages.LEFT.toIcon(IconDecorations.LOWLIGHT);
  private static final Icon enabledIcon = GlyphImages.LEFT.toIcon(IconDecorations.NONE);

  public PrevAction(final ViewOrEditGameDlg parent)
  {
    super("", enabledIcon);
    this.parent = parent;
    putValue(SHORT_DESCRIPTION, "Undo/back one move");
  }

  @Override
  public void actionPerformed(final ActionEvent e)
{
    try
    {
      parent.dw().undoMove();
      // The refresh runs only after undoMove returns; if undoMove throws, the exception is printed
      // and nothing is refreshed.
      parent.refreshGameState();
    }
    catch (final Exception ex)
    {
      ex.printStackTrace();
    }
  }

  @Override
  public void updateState()
  {
    // A history count of zero means the game is at its start, so there is nothing to undo.
    final boolean isEnabled = parent.dw().domain().historyCount() > 0;
    setEnabled(isEnabled);
    putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
  }
}
