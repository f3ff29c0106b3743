package aiai.gui.menus;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.gui.PlayerPositionManager;
import aiai.gui.menus.optionprovider.ai.AiSelectionOption;
import aiai.gui.menus.optionprovider.ai.AiThinkingTimeOption;
import aiai.gui.menus.optionprovider.ai.PlayOnceOption;
import aiai.gui.menus.optionprovider.ai.StopThinkingOption;
import aiai.gui.menus.optionprovider.analysis.ABExplorerOption;
import aiai.gui.menus.optionprovider.analysis.GameAnalysisReport;
import aiai.gui.menus.optionprovider.analysis.GameTrajectory;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Provides methods for the options in the AI menu
 */
public class AIMenu extends BaseMenu
{
	/**
	 * Creates the AI menu
	 *
	 * @param parent The base menu bar
	 */
	public static void createMenu(JMenuBar parent)
	{
		// Creates the AI menu, stores it in Context under this class's canonical name and fills
		// it, so updateAIs can later find and rebuild it.
		JMenu menu = new JMenu("AI");
		menu.setMnemonic(KeyEvent.VK_A);
		menu.getAccessibleContext().setAccessibleDescription("AI menu; settings and display for the AIs.");
		parent.add(menu);
		// Must be stored before updateAIs runs, since updateAIs returns at once when no menu is
		// found.
		Context.put(AIMenu.class.getCanonicalName(), menu);
		AIMenu.updateAIs();
	}

	// Creates the menu items that follow the per-player AI selections
	private static void updateOtherControls()
	{
		// Returns quietly if createMenu has not run yet.
		JMenu menu = (JMenu)Context.get(AIMenu.class.getCanonicalName());
		if (menu==null) return;

		// Player selection
		PlayerPositionManager.addToMenu(menu);
		menu.addSeparator();

		new AiThinkingTimeOption().addToMenu(menu);
		new PlayOnceOption().addToMenu(menu);
		new StopThinkingOption().addToMenu(menu);
		menu.addSeparator();
		new ABExplorerOption().addToMenu(menu);
		new GameTrajectory().addToMenu(menu);
		new GameAnalysisReport().addToMenu(menu);
	}

	///
	/// External methods
	///

	/**
	 * Update menu when things change.
	 */
	public static void updateAIs()
	{
		JMenu menu = (JMenu)Context.get(AIMenu.class.getCanonicalName());
		if (menu==null) return;
		System.out.println("Updating AI menu)");
		// The menu is rebuilt from scratch on each call, so repeated updates never duplicate
		// items.
		menu.removeAll();
		boolean hasControls = false;
		// Used when no domain is loaded, so a selector still appears for players 1 and 2.
		int numAgents = 2;  // Sensible default

		// AIs by agent
		DomainWrapper dw = Context.getDomainWrapper();
		Domain d = dw==null ? null : dw.domain();
		if (d!=null) numAgents = d.numAgents();
		// Players are numbered from 1, so the loop runs 1..numAgents inclusive.
		for(int player=1; player<=numAgents; player++)
		{
			hasControls |= new AiSelectionOption(player).addToMenu(menu);
		}

		// Other AI controls
		if (hasControls) menu.addSeparator();
		updateOtherControls();
	}
}
