/*
 * Saves the current configuration to a chosen mgc file through Context.saveConfig.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.ExtraDialogs;

import java.awt.event.ActionEvent;

public class SaveConfigOption extends CommonOptionProvider
{
    private static final String ACTION_NAME = "Save Configuration (*.mgc) ...";
    private static final long serialVersionUID = -4478313069990724498L;

    public SaveConfigOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            String fileName = ExtraDialogs.selectFile(null, false, "Lorderix Configuration", "mgc");

            if(fileName != null)
            {
                // Example: "setup" becomes "setup.mgc", while "setup.mgc" is kept as it is.
                if (!fileName.endsWith("mgc"))
                {
                    fileName += ".mgc";
                }

                Context.saveConfig(fileName, false);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }
}
