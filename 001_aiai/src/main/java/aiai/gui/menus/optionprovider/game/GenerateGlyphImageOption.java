/*
 * Opens a GlyphGenerator dialog from the menu. Any exception raised while building or showing it
 * is printed instead of thrown. The option is registered with the GAME_DEV access type.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.gui.dialogue.GlyphGenerator;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class GenerateGlyphImageOption extends CommonOptionProvider
{
  private static final String ACTION_NAME = "Generate Glyphs...";
  private static final long serialVersionUID = 908505043694560053L;

  public GenerateGlyphImageOption()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      (new GlyphGenerator()).setVisible(true);
    }
    catch(Exception e1)
    {
      e1.printStackTrace();
    }
  }

}
