/*
 * Menu entry for one recently used file, whose full path also serves as its label; it loads the
 * file and reports any failure in a dialog.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class LoadRecentFileOption extends AbstractLoadOption
{
    private static final long serialVersionUID = -8772226683327118088L;

    private final String filename;

    public LoadRecentFileOption(int index, String filename)
    {
        super(filename, null, filename, -1, null, OptionAccessType.ALWAYS);
        this.filename = filename;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            doLoad(filename);
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
            Throwable ex = e1;
            StringBuilder messages = new StringBuilder();

            // Walks the cause chain, one message per line; a null message shows as "null".
            do
            {
                messages.append(ex.getMessage()).append("\n");
                ex = ex.getCause();
            } while(ex != null);

            JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                    "Error loading file " + filename + "\n\n" + messages.toString(), "Game load error", JOptionPane.PLAIN_MESSAGE);
        }
        // Runs whether or not the load failed.
        DisplayController.refreshView("Loaded " + Context.getDomainWrapper().domain().name());
    }
}
