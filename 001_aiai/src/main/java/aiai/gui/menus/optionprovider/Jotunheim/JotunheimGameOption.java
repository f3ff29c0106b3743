/*
 * Menu option that asks the user to choose powers for a new Jotunheim game and builds a game
 * definition from the chosen names. It then installs that definition as the displayed domain and
 * redraws. The player count and experimental flag given at construction are passed on to the
 * selection dialog.
 */
package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.Context;
import aiai.DisplayController;
import aiai.analysis.game.jotunheim.JotunheimHelper;
import aiai.core.domain.DomainWrapper;
import aiai.gui.DomainView;
import aiai.gui.dialogue.JotunheimPowerSelection;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.util.Map;

public class JotunheimGameOption extends CommonOptionProvider {

  private static final long serialVersionUID = 8549282847906987316L;

  private static final String ACTION_NAME = "Start Jotunheim Game...";

  public JotunheimGameOption(int numPlayers, boolean showExperimental) {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
    this.numPlayers = numPlayers;
    this.showExperimental = showExperimental;
  }

  final int numPlayers;
  final boolean showExperimental;

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // The choice is read as soon as setVisible returns, so the dialog must block until the user
      // closes it.
      JotunheimPowerSelection dlg = new JotunheimPowerSelection(numPlayers, showExperimental);
      dlg.setVisible(true);
      if (dlg.userCancelled)
        return;
      Map<String, Object> def = JotunheimHelper.powerGameDef(dlg.powerNames);
      DomainWrapper dw = new DomainWrapper(def, false);
      DisplayController.changeDomainWrapper(dw);
      DomainView dv = (DomainView) Context.get("domainView");
      dv.forceRedraw();
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    // Runs after a successful setup or a caught failure, but not after a cancel, which returns
    // before reaching this line.
    DisplayController.refreshViewAndDomain(null);
  }
}
