/*
 * Lets the user set how many recent files are kept, stored in Context under
 * "recentFileNamesMaxSize".
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.core.swing.StandardDialogs;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class FileListCountOption extends CommonOptionProvider
{
    private static final String ACTION_NAME = "Number of Recent Files to Display...";
    private static final long serialVersionUID = -4060448001763355910L;

    public FileListCountOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ADVANCED);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Falls back to 6 when no value has been stored yet.
        int t = Context.get("recentFileNamesMaxSize", 6);
        int maxSize = StandardDialogs.getInt(null, t, ACTION_NAME, ""+t);
        // A negative result leaves the stored value unchanged, while zero is accepted and saved.
        if(maxSize < 0)
        {
            return;
        }
        Context.put("recentFileNamesMaxSize", maxSize);
    }
}
