/*
 * Toolbar action that redoes one move in the parent's game wrapper and then has the parent refresh
 * its display. updateState enables it, and swaps in the normal icon, only while a redo is
 * available.
 */
package gui.game;

import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Replay to next move.
 */
public class NextAction extends AbstractAction implements Changeable
{
  private static final long serialVersionUID = 2015813627835905490L;
  private final ViewOrEditGameDlg parent;
  private static final Icon disabledIcon = GlyphImages.RIGHT.toIcon(IconDecorations.LOWLIGHT);
  private static final Icon enabledIcon = GlyphImages.RIGHT.toIcon(IconDecorations.NONE);

  public NextAction(final ViewOrEditGameDlg parent)
  {
    super("", enabledIcon);
    this.parent = parent;
    putValue(SHORT_DESCRIPTION, "Redo/forward one move");
  }

  @Override
  public void actionPerformed(final ActionEvent e)
{
    try
    {
      parent.dw().redoMove();
      // The refresh runs only after redoMove returns; if redoMove throws, the exception is printed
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
    final boolean isEnabled = parent.dw().canRedo();
    setEnabled(isEnabled);
    putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
  }
}
