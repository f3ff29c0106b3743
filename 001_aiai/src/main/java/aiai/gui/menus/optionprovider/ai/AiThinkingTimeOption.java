/*
 * Menu option, always accessible, that asks for a thinking time through a slider dialog. It saves
 * the time in the Context, applies it to every actor and then updates the AI menu.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.Context;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.ThinkTimeSliderDialogue;
import aiai.gui.menus.AIMenu;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class AiThinkingTimeOption extends CommonOptionProvider {
    private static final long serialVersionUID = -60668161981686093L;

    public AiThinkingTimeOption() {
        super("Set Thinking Time (s)...", null, "Set Thinking Time (s)...", 82,  Accelerators.THINK_TIME,  OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            double time = ThinkTimeSliderDialogue.getValue();
            // Zero or a negative value is treated as no choice, and nothing is changed.
            if (time <= 0) {
                return;
            }
            // The order is kept: the Context value, then every actor's time, then the menu
            // refresh, so the menu reads the new times.
            Context.put("thinkTime", time);
            ActorManager.setAllThinkingTimes(time);
            AIMenu.updateAIs();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
