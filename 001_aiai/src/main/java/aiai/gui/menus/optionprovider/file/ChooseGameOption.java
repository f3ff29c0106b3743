/*
 * Opens a game browser over the mgl files and, if the user picks one, loads it as the current
 * game, redraws the view and reports its name.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;
import aiai.gui.DomainView;
import aiai.gui.dialogue.GameLister;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class ChooseGameOption extends CommonOptionProvider
{
    private static final long serialVersionUID = 7362749625970994880L;

    private static final String ACTION_NAME = "Choose Game (*.mgl)...";

    public ChooseGameOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            GameLister lister = new GameLister(GameLister.AnimationMode.RANDOM_GAME, "mgl", "mgl");
            lister.setVisible(true);
            String selection = lister.selectedFile;
            // A null selection leaves the current game untouched.
            if (selection != null)
            {
                DisplayController.setDomainWrapper(selection, -1);
                DomainView dv = (DomainView) Context.get("domainView");
                dv.forceRedraw();

                DisplayController.refreshView("Loaded " + Context.getDomainWrapper().domain().name());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
