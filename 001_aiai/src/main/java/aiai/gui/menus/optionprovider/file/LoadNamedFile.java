/*
 * Menu entry bound at construction to one file path, with a display label that can differ from the
 * path.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class LoadNamedFile extends AbstractLoadOption
{
    private static final long serialVersionUID = 6181184011474090306L;
    private final String fileName;

    public LoadNamedFile(String displayName, String fileName)
    {
        super(displayName, null, displayName, -1, null, OptionAccessType.ALWAYS);
        this.fileName = fileName;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // doLoad already refreshes the view after a successful load, so this call repeats the
            // same message.
            doLoad(fileName);
            DisplayController.refreshView("Loaded " + Context.getDomainWrapper().domain().name());
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
        }
    }
}
