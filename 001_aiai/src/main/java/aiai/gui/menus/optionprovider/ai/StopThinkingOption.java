/*
 * Menu option that stops AI thinking through Listeners.doStopThinking. It is enabled only while an
 * actor is busy.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.gui.actor.ActorManager;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Listeners;

import java.awt.event.ActionEvent;

public class StopThinkingOption extends CommonOptionProvider {
    private static final long serialVersionUID = -6994150294859065763L;

    public StopThinkingOption() {
        super("Stop Thinking", null, "Stop Thinking", -1,  Accelerators.STOP_THINKING,  OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Listeners.doStopThinking();
    }

    /**
     * Recomputes enablement whenever identityChange is called. The option is enabled only if the
     * access level allows it and ActorManager reports it is busy.
     */
    @Override
    public void identityChange() {
        setEnabled(accessLevel.isAccessible() && ActorManager.isBusy());
    }
}
