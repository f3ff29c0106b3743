/*
 * Menu option, bound to the S mnemonic and the save-game accelerator, that asks for a file name
 * and saves the current game position through the context's domain wrapper. Cancelling the dialog
 * does nothing, and ".mgs" is appended when the name does not already end in "mgs". Errors are
 * only printed.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.ExtraDialogs;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class SaveGamePositionOption extends CommonOptionProvider
{
    private static final long   serialVersionUID = 9064225194118451789L;

    private static final String ACTION_NAME      = "Save position (*.mgs)...";

    public SaveGamePositionOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_S, Accelerators.SAVE_GAME, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try 
        {
            String fileName = ExtraDialogs.selectFile(null, false, "Lorderix Saved Game", 
                                                      "mgs");

            if (fileName != null)
            {
                if (!fileName.endsWith("mgs"))
                {
                    fileName += ".mgs";
                }
                // The true flag is what separates this save from the settings save, which makes
                // the same call with false.
                Context.getDomainWrapper().save(fileName, true, null);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }  
    }
}
