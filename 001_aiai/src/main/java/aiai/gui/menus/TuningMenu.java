/*
 * Builds the developer-only Tuning menu of heuristic tuning, exploration-constant tuning, arena
 * and implementation-comparison options. It groups them the same way as the Settings menu: each
 * group ORs the results of addToMenu and gets a trailing separator only when one of its options
 * was actually added.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.arena.AiVsAiOption;
import aiai.gui.menus.optionprovider.arena.ArenaCompareImplementations2;
import aiai.gui.menus.optionprovider.arena.Externals;
import aiai.gui.menus.optionprovider.arena.ProvideABDepthSpeed;
import aiai.gui.menus.optionprovider.game.AutotuneOption;
import aiai.gui.menus.optionprovider.game.CompareImplementationsOption;
import aiai.gui.menus.optionprovider.game.EvolveHeuristicsOption;
import aiai.gui.menus.optionprovider.game.EvolveTrackerOption;
import aiai.gui.menus.optionprovider.game.TuneHeuristicOption;
import aiai.gui.menus.optionprovider.game.TuneHeuristicVsReferenceOption;
import aiai.gui.menus.optionprovider.tuning.TuneExplorationConstantOption;
import aiai.gui.menus.optionprovider.tuning.TuneExplorationConstantVsReferenceOption;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * For dev/utils related to determining AI strength, and tuning systems.
 * This functionality is only intended for Dev users.
 */
@SuppressWarnings("unused")
public class TuningMenu extends BaseMenu {
    public static void createMenu(JMenuBar parent) {
        // Only roles whose access set contains ANY_DEV (game designer, AI developer, superuser)
        // get past this check; for any other role no Tuning menu is added to the bar at all.
        if (!OptionAccessType.ANY_DEV.isAccessible()) return;

        JMenu menu = new JMenu("Tuning");
        menu.setMnemonic(KeyEvent.VK_T);
        menu.getAccessibleContext()
            .setAccessibleDescription("Tuning menu; functions to improve game and AI strength.");
        parent.add(menu);

        // The first group seeds hasOptions from its first option instead of starting at false; the
        // result is the same.
        boolean hasOptions = new EvolveHeuristicsOption().addToMenu(menu);
        hasOptions |= new EvolveTrackerOption().addToMenu(menu);
        hasOptions |= new TuneHeuristicOption().addToMenu(menu);
        hasOptions |= new TuneHeuristicVsReferenceOption().addToMenu(menu);
        hasOptions |= new AutotuneOption().addToMenu(menu);
        if (hasOptions) menu.addSeparator();

        hasOptions = false;
        hasOptions |= new TuneExplorationConstantOption().addToMenu(menu);
        hasOptions |= new TuneExplorationConstantVsReferenceOption().addToMenu(menu);
        if (hasOptions) menu.addSeparator();

        hasOptions = false;
        hasOptions |= new AiVsAiOption().addToMenu(menu);
        hasOptions |= new ArenaCompareImplementations2().addToMenu(menu);
        hasOptions |= new ProvideABDepthSpeed().addToMenu(menu);
        if (hasOptions) menu.addSeparator();

        hasOptions = false;
        // Two instances of the same option type, told apart only by the constructor flag, each
        // become a separate menu item.
        hasOptions |= new CompareImplementationsOption(false).addToMenu(menu);
        hasOptions |= new CompareImplementationsOption(true).addToMenu(menu);
        if (hasOptions) menu.addSeparator();

        hasOptions = false;
        hasOptions |= new Externals().addToMenu(menu);
    }
}
