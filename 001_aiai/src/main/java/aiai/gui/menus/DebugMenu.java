/*
 * Builds the developer-only Debug menu, and adds nothing to the menu bar unless ANY_DEV reports
 * itself accessible. Option providers are added in groups; each group resets hasOptions and
 * combines every addToMenu result with the non-short-circuit |=, so every provider is still
 * offered to the menu. A separator follows a group only when at least one of its calls returned
 * true, and the last group gets none.
 */
package aiai.gui.menus;

import aiai.core.graphics.drawable.Drawer;
import aiai.gui.menus.optionprovider.ABPostmortem;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.Santorini.SantoriniExceptionsTest;
import aiai.gui.menus.optionprovider.Santorini.SantoriniExceptionsTest2;
import aiai.gui.menus.optionprovider.Santorini.SantoriniHashDetection;
import aiai.gui.menus.optionprovider.analysis.DifferenceEngine;
import aiai.gui.menus.optionprovider.analysis.HashVisualiser;
import aiai.gui.menus.optionprovider.game.ApplyHistoryOption;
import aiai.gui.menus.optionprovider.game.AvailableActionsOption;
import aiai.gui.menus.optionprovider.game.GameIntegrityTestOption;
import aiai.gui.menus.optionprovider.game.GlobalIntegrityTestOption;
import aiai.gui.menus.optionprovider.game.GlobalMglCleanupTestOption;
import aiai.gui.menus.optionprovider.game.GlobalReflectionTestOption;
import aiai.gui.menus.optionprovider.game.HashTestOption;
import aiai.gui.menus.optionprovider.info.DebugInfoOption;
import aiai.gui.menus.optionprovider.info.GameInternalsByReflection;
import aiai.gui.menus.optionprovider.info.GameMgl;
import aiai.gui.menus.optionprovider.info.SystemInfoOption;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Provides methods for the options in the Debug menu
 *
 */
public class DebugMenu extends BaseMenu
{
	public static void createMenu(JMenuBar parent)
	{
		// Returns before creating the menu, so no empty Debug entry appears on the bar.
		if (!OptionAccessType.ANY_DEV.isAccessible()) return;
		JMenu menu = new JMenu("Debug");
		menu.setMnemonic(KeyEvent.VK_D);
		menu.getAccessibleContext().setAccessibleDescription("Debug menu; game/AI debugging tools.");
		parent.add(menu);
		boolean hasOptions = false;
		hasOptions |= new GameInternalsByReflection().addToMenu(menu);
		hasOptions |= new GameMgl().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		// Reset for each group, so an earlier group's results can't add a separator after a later
		// group whose calls all returned false.
		hasOptions = false;
		hasOptions |= new GlobalIntegrityTestOption().addToMenu(menu);
		hasOptions |= new HashTestOption().addToMenu(menu);
		hasOptions |= new GlobalMglCleanupTestOption().addToMenu(menu);
		hasOptions |= new GlobalReflectionTestOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions = false;
		hasOptions |= new GameIntegrityTestOption().addToMenu(menu);
		hasOptions |= new HashVisualiser(true).addToMenu(menu);
		hasOptions |= new HashVisualiser(false).addToMenu(menu);
		hasOptions |= new DifferenceEngine().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions = false;
		hasOptions |= new SystemInfoOption().addToMenu(menu);
		hasOptions |= new DebugInfoOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions = false;
		hasOptions |= new SantoriniHashDetection().addToMenu(menu);
		hasOptions |= new SantoriniExceptionsTest().addToMenu(menu);
		hasOptions |= new SantoriniExceptionsTest2().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions = false;
		hasOptions |= new ApplyHistoryOption(false).addToMenu(menu);
		hasOptions |= new ApplyHistoryOption(true).addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions = false;
		// One AvailableActionsOption per listed Drawer.ActionDisplayOption value, sharing one
		// group and one separator.
		hasOptions |= new AvailableActionsOption(Drawer.ActionDisplayOption.HEURISTIC_ABSOLUTE).addToMenu(menu);
		hasOptions |= new AvailableActionsOption(Drawer.ActionDisplayOption.HEURISTIC_DELTA).addToMenu(menu);
		hasOptions |= new AvailableActionsOption(Drawer.ActionDisplayOption.PRIORITY).addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		hasOptions = false; // So we can easily add new ones
		// Last group: no separator is added after it, so the menu doesn't end with one.
		hasOptions |= new ABPostmortem().addToMenu(menu);
}
}
