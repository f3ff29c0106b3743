/*
 * Holds the load step shared by the file-menu options. It validates the file, picks a load path by
 * extension, then redraws the domain view and refreshes the display.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.utility.FileUtils;
import aiai.gui.DomainView;
import aiai.gui.menus.AIMenu;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public abstract class AbstractLoadOption extends CommonOptionProvider
{
    private static final long serialVersionUID = -1833136203463241614L;

    public AbstractLoadOption(String text, ImageIcon icon, String desc, int mnemonic, Accelerators accelerator, OptionAccessType accessLevel)
    {
        super(text, icon, desc, mnemonic, accelerator, accessLevel);
    }

    public void doLoad(String fileName) throws Exception
    {
        // A null result means the file may be loaded. A non-null result stops the load, and a
        // dialog is shown only when the message is non-empty, so an empty string aborts silently.
        String errorMessage = FileUtils.validateLoadFile(fileName);
        if(errorMessage!=null)
        {
            if(!errorMessage.isEmpty())
            {
                JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                        errorMessage, "File load error", JOptionPane.ERROR_MESSAGE);
            }

            return;
        }

        // Extensions are compared case-insensitively. mgs restores a saved position. mgc also
        // restores the position, then loads the configuration and rebuilds the AI menu in that
        // order. A name matching none of these skips every branch and only redraws the current
        // domain.
        if(fileName.toLowerCase().endsWith("mgl"))
        {
            DisplayController.setDomainWrapper(fileName, -1);
        }
        else if(fileName.toLowerCase().endsWith("mgs"))
        {
            DisplayController.setDomainWrapperFromPos(fileName);
        }
        else if(fileName.toLowerCase().endsWith("mgc"))
        {
            DisplayController.setDomainWrapperFromPos(fileName);
            Context.loadConfig(fileName);
            AIMenu.updateAIs();
        }

        // Relies on a DomainView having been stored in Context under "domainView".
        DomainView dv = (DomainView)Context.get("domainView");
        dv.forceRedraw();

        DisplayController.refreshView("Loaded " + Context.getDomainWrapper().domain().name());
    }

}
