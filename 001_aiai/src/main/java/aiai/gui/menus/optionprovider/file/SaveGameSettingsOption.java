/*
 * Menu option, shown only at the GAME_DEV access level, that saves the current game settings to a
 * file the user picks, through the domain wrapper's save with the flag false. A cancelled dialog
 * writes nothing, and ".mgl" is appended when the name does not already end in "mgl".
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.ExtraDialogs;

import java.awt.event.ActionEvent;

public class SaveGameSettingsOption extends CommonOptionProvider
{
    private static final String ACTION_NAME = "Save game settings (*.mgl)...";
    private static final long serialVersionUID = -3458870639437197045L;

    public SaveGameSettingsOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try 
        {
            String fileName = ExtraDialogs.selectFile(null, false, "Lorderix Games", 
                                                      "mgl");

            if (fileName != null)
            {
                if (!fileName.endsWith("mgl"))
                {
                    fileName += ".mgl";
                }
                // This is the same call as the position save but with false as the second
                // argument; both pass null as the third.
                Context.getDomainWrapper().save(fileName, false, null);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }  
    }
}
