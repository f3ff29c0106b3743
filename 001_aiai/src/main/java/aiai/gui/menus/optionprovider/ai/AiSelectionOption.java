/*
 * Menu option for one player slot that opens AiSelectionDialog on that slot's current AI and then
 * notifies the player position manager, the game info sidebar and the display. Its label is built
 * once, at construction, from the slot's actor.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.DisplayController;
import aiai.gui.PlayerPositionManager;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.AiSelectionDialog;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.sidebar.GameInfo;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

public class AiSelectionOption extends CommonOptionProvider {
    private static final long serialVersionUID = 3303794988897330023L;

    /**
     * Player slot this option edits. It selects both the actor lookup and the accelerator.
     */
    private final int index;

    public AiSelectionOption(int index) {
        super(toName(index), null, toName(index), -1, Accelerators.aiPositionAccelerator(index), OptionAccessType.ANY_DEV);
        this.index = index;
    }

    /**
     * Gives "Player 2: <summary>..." when slot 2 has an AI, or "Human" when ActorManager returns
     * null for the slot.
     */
    private static String toName(int index) {
        String title;
        ActorInterface ai = ActorManager.aiForPlayer(index);
        title = (ai!=null)?("Player "+index+": "+ai.summary(false)+"..."):"Human";
        return title;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            ActorInterface ai = ActorManager.aiForPlayer(index);
            JDialog dlg = new AiSelectionDialog(index, ai, true);
            dlg.setVisible(true);
            // Runs after setVisible returns, so that seat positions and the sidebar pick up
            // whatever the dialog changed.
            PlayerPositionManager.aiChange();
            GameInfo.playersChanged();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Outside the try, so the view is refreshed even when the dialog or the notifications
        // throw.
        DisplayController.refreshView(null);
    }

}
