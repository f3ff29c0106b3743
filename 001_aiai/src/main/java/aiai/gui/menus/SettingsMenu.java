/*
 * Builds the Settings menu and attaches it to the given menu bar, then fills it with grouped
 * toggle and option providers. Each group ORs together the booleans returned by addToMenu, which
 * report whether an option was actually added (an option provider returns false when the current
 * role cannot access it). A separator follows a group only if at least one of its options
 * appeared, so groups hidden by the role leave no stray dividers.
 */
package aiai.gui.menus;

import static aiai.gui.menus.optionprovider.ToggleOption.*;

import aiai.gui.menus.optionprovider.SelectRoleOption;
import aiai.gui.menus.optionprovider.VisualiserSettingsOption;
import aiai.gui.menus.optionprovider.ai.AiResignOption;
import aiai.gui.menus.optionprovider.ai.AiThinkingTimeOption;
import aiai.gui.menus.optionprovider.animation.AnimationOption;
import aiai.gui.menus.optionprovider.animation.AnimationTimeOption;
import aiai.gui.menus.optionprovider.file.FileListCountOption;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * A menu for per-user settings.
 */
@SuppressWarnings("unused")
public class SettingsMenu extends BaseMenu {
    /**
     * The menu is added to the bar before it is filled, so it appears even if the user's role
     * blocks every option.
     */
    public static void createMenu(JMenuBar parent) {
        JMenu menu = new JMenu("Settings");
        menu.setMnemonic(KeyEvent.VK_S);
        menu.getAccessibleContext()
            .setAccessibleDescription("Settings menu; options to modify display of board, GUI, and other methods.");
        parent.add(menu);

        // The non-short-circuit |= makes every addToMenu call run even after an earlier one
        // returned true; writing hasOptions = hasOptions || ... instead would skip the remaining
        // options in the group once one had been added.
        boolean hasOptions = false;
        hasOptions |= ShowInnerBoardLabels.addToMenu(menu);
        hasOptions |= ShowBoardLabels.addToMenu(menu);
        hasOptions |= ShowAdjacencies.addToMenu(menu);
        hasOptions |= ShowPlayerSides.addToMenu(menu);
        hasOptions |= ShowHandicaps.addToMenu(menu);
        hasOptions |= ShowBoard.addToMenu(menu);
        hasOptions |= ShowGrid.addToMenu(menu);
        hasOptions |= FlipView.addToMenu(menu);
        if (hasOptions) menu.addSeparator();

        hasOptions = false;
        hasOptions |= ShowHoverText.addToMenu(menu);
        hasOptions |= ShowOrder.addToMenu(menu);
        hasOptions |= ShowLast.addToMenu(menu);
        hasOptions |= ShowAvailableFromPos.addToMenu(menu);
        hasOptions |= ShowAvailable.addToMenu(menu);
        hasOptions |= DragAndDrop.addToMenu(menu);
        if (hasOptions) menu.addSeparator();

        hasOptions = false;
        hasOptions |= ShowRules.addToMenu(menu);
        hasOptions |= ShowHistory.addToMenu(menu);
        hasOptions |= ShowSearchTable.addToMenu(menu);
        hasOptions |= ShowSearchTree.addToMenu(menu);
        hasOptions |= ShowABFeedback.addToMenu(menu);
        if (hasOptions) menu.addSeparator();

        hasOptions = false;
        hasOptions |= new AiThinkingTimeOption().addToMenu(menu);
        hasOptions |= new AiResignOption().addToMenu(menu);
        hasOptions |= AutoAiMove.addToMenu(menu);
        hasOptions |= AutoForcedMove.addToMenu(menu);
        hasOptions |= AutoForcedPass.addToMenu(menu);
        hasOptions |= AutoRandom.addToMenu(menu);
        hasOptions |= UseOpenings.addToMenu(menu);
        if (hasOptions) menu.addSeparator();

        hasOptions = false;
        hasOptions |= new AnimationOption().addToMenu(menu);
        hasOptions |= new AnimationTimeOption().addToMenu(menu);
        if (hasOptions) menu.addSeparator();

        // The last group has no trailing separator because nothing follows it in the menu.
        hasOptions = false;
        hasOptions |= SaveConfigOnExit.addToMenu(menu);
        hasOptions |= new SelectRoleOption().addToMenu(menu);
        hasOptions |= new FileListCountOption().addToMenu(menu);
        hasOptions |= new VisualiserSettingsOption().addToMenu(menu);
    }
}
