/*
 * Opens a find dialog owned by the main window and loads the chosen entry as the current game,
 * then redraws the view and reports the game's name.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.swing.FindFileDialogue;
import aiai.gui.DomainView;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class FindFileOption extends CommonOptionProvider
{
    private static final long serialVersionUID = 3225406990940970103L;

    private static final String ACTION_NAME = "Find game...";

    public FindFileOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, KeyEvent.VK_F, Accelerators.FIND_GAME, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            FindFileDialogue lister = new FindFileDialogue((Frame)Context.get("mainWindow"));
            lister.setVisible(true);
            String selection = lister.selection;
            // A null or empty selection is treated as a dismissed dialog.
            if (selection == null || selection.isEmpty())
            {
                return;
            }

            // Loads directly, without doLoad's validation or extension check, so the selection is
            // always handled as a game file.
            DisplayController.setDomainWrapper(selection, -1);
            DomainView dv = (DomainView) Context.get("domainView");
            dv.forceRedraw();

            DisplayController.refreshView("Loaded " + Context.getDomainWrapper().domain().name());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
