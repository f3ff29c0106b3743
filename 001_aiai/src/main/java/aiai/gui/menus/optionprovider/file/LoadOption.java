/*
 * Asks for an mgl, mgc or mgs file through a chooser that remembers its state under "loadOption",
 * then hands the file to doLoad. Any failure is reported to the user in a dialog.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.swing.StandardDialogs;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class LoadOption extends AbstractLoadOption
{
    private static final String ACTION_NAME = "Load Game/Position/Config (*.mgl,*.mgs, *.mgc)...";
    private static final long serialVersionUID = -4587754653527536009L;

    public LoadOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_L, Accelerators.LOAD_GAME, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String fileName = StandardDialogs.persistentSelectFile("loadOption", true, "Open game/position", "mgl", "mgc", "mgs");
        // A null name means the chooser was cancelled.
        if (fileName == null)
        {
            return;
        }

        try
        {
            doLoad(fileName);
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
            Throwable ex = e1;
            StringBuilder messages = new StringBuilder();

            // Walks the cause chain and writes one message per line. For example, a wrapper around
            // one cause gives two lines, and a null message shows as "null".
            do
            {
                messages.append(ex.getMessage()).append("\n");
                ex = ex.getCause();
            } while(ex != null);

            JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                    "Error loading file " + fileName + "\n\n" + messages.toString(), "Game load error", JOptionPane.PLAIN_MESSAGE);
        }
        // Runs after a failed load too, so it names whatever domain Context still holds.
        DisplayController.refreshView("Loaded " + Context.getDomainWrapper().domain().name());
    }
}
