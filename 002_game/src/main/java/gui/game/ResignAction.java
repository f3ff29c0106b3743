/*
 * Toolbar action that lets the player resign the current game. After a yes/no confirmation it ends
 * the game locally as resigned by the player to move, then reports the resignation and the final
 * game description to the server. The parent dialog is hidden and disposed after any server
 * answer, but an IOException only shows the error and leaves the dialog open. updateState enables
 * the action only for games in the current list.
 */
package gui.game;

import aiai.core.domain.Result;
import aiai.core.graphics.IconDecorations;
import aiai.core.icons.main.GlyphImages;
import aiai.core.web.WebResponse;

import gui.MainWindow;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;

/**
 * Resign from the current game. The resignation is recorded on the server.
 */
public class ResignAction extends AbstractAction implements Changeable
{
  private static final long serialVersionUID = -3539081899122675909L;
  private final ViewOrEditGameDlg parent;
  private static final Icon disabledIcon = GlyphImages.RESIGN.toIcon(IconDecorations.LOWLIGHT);
  private static final Icon enabledIcon = GlyphImages.RESIGN.toIcon(IconDecorations.NONE);

  public ResignAction(final ViewOrEditGameDlg parent)
  {
    super("", enabledIcon);
    this.parent = parent;
    putValue(SHORT_DESCRIPTION, "Resign");
  }

  @Override
  @SuppressWarnings("boxing")
  public void actionPerformed(final ActionEvent e)
{
    try
    {
      // Any answer other than yes (0), including closing the confirmation, cancels before anything
      // changes.
      if (JOptionPane.showConfirmDialog(parent,
          "This will end the game. Are you sure?", "Resign", JOptionPane.YES_NO_OPTION) != 0)
      {
        return;
      }

      // The local game is ended before the server call, so it stays ended even if the upload
      // fails.
      parent.dw().endGame(Result.RESIGNED, parent.to_move, Identity.getUsername() + " resigned");

      try
      {
        // record to internet
        final WebResponse response;

        // Sends the credentials, the game id, the full game description and the state text.
        response = RemoteCalls.resign(Identity.getUsername(), Identity.getPassword(), parent.game_instance_id,
            parent.dw().fullMglDescription(true), parent.dw().stateDescription());

        if (response.isSuccess())
        {
          MainWindow.showInfo("You have successfully resigned from game #" + parent.game_instance_id + " ("
              + parent.currentGame.domain().name() + ")");
        }
        else
        {
          RemoteCalls.showError("Resign ", response);
        }
        // Runs after a successful response and after an error response alike.
        parent.setVisible(false);
        parent.dispose();
      }
      catch (final IOException ioEx)
      {
        ioEx.printStackTrace();
        RemoteCalls.showException("Resign", ioEx);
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
    final boolean isEnabled = parent.listType == ListType.CURRENT;
    setEnabled(isEnabled);
    putValue(SMALL_ICON, isEnabled ? enabledIcon : disabledIcon);
}
}
