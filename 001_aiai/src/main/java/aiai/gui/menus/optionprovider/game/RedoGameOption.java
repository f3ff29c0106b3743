/*
 * A menu action on the redo accelerator that passes the work to the shared redo handler. Its
 * enabled state is recomputed whenever the game identity changes.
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

public class RedoGameOption extends CommonOptionProvider {
	private static final String ACTION_NAME = "Redo";
	private static final long serialVersionUID = -637603188671338512L;
	public RedoGameOption() {
		super(ACTION_NAME, null, ACTION_NAME, -1, Accelerators.REDO, OptionAccessType.ALWAYS);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		Listeners.doRedo();
	}
	@Override
	public void identityChange() {
		DomainWrapper dw = Context.getDomainWrapper();
		// All three conditions must hold: the access level allows the option, no actor is busy,
		// and the current wrapper reports that it can redo.
		setEnabled( accessLevel.isAccessible() && !ActorManager.isBusy() && dw.canRedo() );
	}
}
