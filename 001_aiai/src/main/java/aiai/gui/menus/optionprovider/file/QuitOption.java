/*
 * Exit item on the file menu.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class QuitOption extends CommonOptionProvider
{
    private static final String ACTION_NAME = "Exit";
    private static final long serialVersionUID = 6481947398656627357L;

    public QuitOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_X, Accelerators.CLOSE_APP, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Ends the JVM with status 0 at once, without any prompt or saving step.
        System.exit(0);
    }
}
