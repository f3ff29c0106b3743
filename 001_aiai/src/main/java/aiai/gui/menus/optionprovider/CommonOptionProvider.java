/*
 * Shared base for menu actions. The constructor turns the optional description, mnemonic and
 * accelerator into Action properties. addToMenu adds the action only if the current role allows
 * its access level and records it in a static registry, which notifyIdentityChange later walks to
 * re-evaluate each action's enabled state.
 */
package aiai.gui.menus.optionprovider;

import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.AiSelectionDialog;

import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

public abstract class CommonOptionProvider extends AbstractAction implements OptionProvider {
    private static final long serialVersionUID = 2719465505535316810L;
    /**
     * Shared by every provider; only actions that passed the access check in addToMenu end up
     * here, and re-adding the same instance has no effect.
     */
    private static Set<OptionProvider> actions = new HashSet<>();
    protected final OptionAccessType accessLevel;
    public static final int NO_MNEMONIC = -1;

    /**
     * Update all the abstract actions that care about the active player.
     */
    public static void notifyIdentityChange() {
        // Queued on the event dispatch thread because identityChange calls setEnabled on Swing
        // actions.
        SwingUtilities.invokeLater(() -> {
            for (OptionProvider action : actions) {
                action.identityChange();
            }
        });
    }

    public CommonOptionProvider(String text, ImageIcon icon, String desc, int mnemonic,
                                   Accelerators accelerator, OptionAccessType accessLevel) {
        super(text, icon);
        if (desc != null) {
            putValue(SHORT_DESCRIPTION, desc);
        }
        if (mnemonic != NO_MNEMONIC) {
            putValue(MNEMONIC_KEY, mnemonic);
        }
        if (accelerator != null) {
            putValue(ACCELERATOR_KEY, accelerator.stroke);
        }
        this.accessLevel = accessLevel;
    }

    @Override
    public boolean addToMenu(JMenu menu) {
        if (!accessLevel.isAccessible()) return false;
        actions.add(this);
        menu.add(this);
        return true;
    }

    protected static ActorInterface requestAI() {
        AiSelectionDialog aiDlg = new AiSelectionDialog(-1, ActorManager.defaultActor(), false);
        aiDlg.setVisible(true);
        return aiDlg.updatedActor;
    }

    @Override
    public void identityChange() {
        // Disabled when the role lacks access or the actor manager reports it is busy.
        setEnabled(accessLevel.isAccessible() && !ActorManager.isBusy());
    }
}
