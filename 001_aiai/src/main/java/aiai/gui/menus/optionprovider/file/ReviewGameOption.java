/*
 * Asks for a saved mgs position file and opens it in a separate review window built from its own
 * DomainWrapper.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.ReviewGame;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.ExtraDialogs;

import java.awt.event.ActionEvent;

public class ReviewGameOption extends CommonOptionProvider
{
    private static final String ACTION_NAME = "Review position (*.mgs)...";
    private static final long serialVersionUID = 3876127550516576372L;

    public ReviewGameOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.ADVANCED);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            String fileName = ExtraDialogs.selectFile(null, true, "Lorderix Saved Game", "mgs");

            // A null name means the chooser was cancelled, and nothing opens.
            if(fileName != null)
            {
                DomainWrapper dw = DomainWrapper.defaultForTesting(fileName);
                ReviewGame viewer = new ReviewGame(dw);
                viewer.setVisible(true);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }
}
