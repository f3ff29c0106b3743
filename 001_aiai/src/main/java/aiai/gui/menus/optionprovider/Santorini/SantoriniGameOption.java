/*
 * Menu option, available with every access type, that starts a new Santorini game. It asks the
 * user to pick powers for the given number of players, builds a game definition from the chosen
 * names, installs it as the current domain wrapper and redraws the view.
 */
package aiai.gui.menus.optionprovider.Santorini;

import aiai.Context;
import aiai.DisplayController;
import aiai.analysis.game.santorini.SantoriniHelper;
import aiai.core.domain.DomainWrapper;
import aiai.gui.DomainView;
import aiai.gui.dialogue.SantoriniPowerSelection;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.util.Map;

/**
 * Setup game option
 *
 */
public class SantoriniGameOption extends CommonOptionProvider
{
	private static final long serialVersionUID = -880859657315411704L;

	/**
	 * Passed to the power selection dialog and shown in the menu label.
	 */
	private final int numPlayers;
	private final boolean showExperimental;

	public SantoriniGameOption(int numPlayers, boolean showExperimental)
	{
		super("Start Santorini game (" + numPlayers + " player)...", null, "Start Santorini game (" + numPlayers + " player)...", -1, null, OptionAccessType.ALWAYS);

		this.numPlayers = numPlayers;
		this.showExperimental = showExperimental;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			SantoriniPowerSelection dlg = new SantoriniPowerSelection(numPlayers,showExperimental);
			dlg.setVisible(true);

			if (dlg.userCancelled) return;

			Map<String,Object> def = SantoriniHelper.powerGameDef(dlg.powerNames);

			DomainWrapper dw = new DomainWrapper(def, false);
			DisplayController.changeDomainWrapper(dw);

			DomainView dv = (DomainView) Context.get("domainView");
			dv.forceRedraw();

			DisplayController.refreshView(null);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// Runs after both a successful setup and a caught failure, but not after a cancel, which
		// returns earlier.
		DisplayController.refreshViewAndDomain(null);
	}
}
