/*
 * Menu action that undoes the last game step through Listeners.doUndo, with mnemonic U, the shared
 * undo accelerator and ALWAYS access.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.actor.ActorManager;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Listeners;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class UndoGameOption extends CommonOptionProvider {

  private static final long  serialVersionUID = -637603188671338512L;
  private static final String ACTION_NAME = "Undo";

  public UndoGameOption() {
    super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_U, Accelerators.UNDO, OptionAccessType.ALWAYS);
  }


  @Override
  public void actionPerformed(ActionEvent e) {
  	Listeners.doUndo();
  }

  @Override
  public void identityChange() {
  	DomainWrapper dw = Context.getDomainWrapper();
  	// Enabled only when the access level allows it, no actor is busy and the history count is
  	// above zero; with an empty history the item is disabled.
  	boolean canUndo = dw.historyCount() > 0;
  	this.setEnabled(accessLevel.isAccessible() && !ActorManager.isBusy() && canUndo);
  }

}
