/*
 * Opens a PalimpsestDialogue for the game currently held in the context. Any exception during
 * construction or display is printed rather than thrown.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.PalimpsestDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

/**
 * Generate a palimpsest for the current game.
 */
public class GamePalimpsestOption extends CommonOptionProvider
{
  private static final String ACTION_NAME = "Generate Palimpsest...";

  private static final long serialVersionUID = 3326048492788111265L;

  public GamePalimpsestOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // The wrapper is read at click time, so the dialogue is built for whichever game is current
      // at that moment.
      DomainWrapper dw = Context.getDomainWrapper();
      PalimpsestDialogue viewer = new PalimpsestDialogue(dw);
      viewer.setVisible(true);
    }
    catch(Exception e1)
    {
      e1.printStackTrace();
    }
  }

}
