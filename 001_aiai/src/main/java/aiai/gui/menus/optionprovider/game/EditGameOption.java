/*
 * Opens the position editor for the current game and then redraws the view and refreshes the
 * display and controls. The option refuses to open while the AI actor is busy or once the game is
 * over. identityChange enables it only when access allows, the actor is idle, the game has not
 * ended and the domain is editable.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.gui.DomainView;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.PositionEditorDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class EditGameOption extends CommonOptionProvider
{
  private static final long serialVersionUID = 2976728023855768324L;
  private static final String ACTION_NAME = "Edit Game...";

  public EditGameOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The busy and game-over checks are repeated at click time, so the editor is not opened in
    // either state whatever the option's enabled flag says.
    if(ActorManager.isBusy())
    {
      JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), 
        "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (Context.getDomainWrapper().isTerminal())
    {
      JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Game is over. No moves available.", "No moves", JOptionPane.WARNING_MESSAGE);
      return;
    }

    PositionEditorDialogue dialog = new PositionEditorDialogue();
    dialog.setVisible(true);
    // The view comes from the shared context under the key domainView; after the redraw, the
    // display is refreshed from a deep copy of the edited domain.
    DomainView dv = (DomainView) Context.get("domainView");
    dv.forceRedraw();
    DisplayController.refreshView(Context.getDomainWrapper().domain().deepCopy(), null, null);
    DisplayController.enableDisableControls();
  }

  @Override
  public void identityChange()
  {
    DomainWrapper dw = Context.getDomainWrapper();
    boolean canEdit = DomainUtils.isEditable(dw.domain());
    setEnabled(accessLevel.isAccessible() && !ActorManager.isBusy() && !Context
      .getDomainWrapper().isTerminal() && canEdit);
  }
}
