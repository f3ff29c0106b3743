/*
 * Developer menu option that applies a comma-separated sequence of actions to the current game.
 * Each entry is read either as an integer index or as move text, depending on the flag fixed at
 * construction. Entries are trimmed and passed one at a time, in order, to the domain wrapper.
 * Once the loop finishes, or fails part way, the view is refreshed and the controls are re-enabled
 * or disabled.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.swing.StandardDialogs;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class ApplyHistoryOption extends CommonOptionProvider
{
    private static final long serialVersionUID = 4073612576377268634L;

    public static final boolean BY_MOVE  = true;
    public static final boolean BY_INDEX = false;

    /**
     * Set once in the constructor: true parses each entry as an integer, false passes it on as
     * text.
     */
    final boolean useMoveIndices;
    
    public ApplyHistoryOption(boolean useMoveIndices)
    {
        super(displayName(useMoveIndices), null, displayName(useMoveIndices), 
              -1, null, OptionAccessType.ANY_DEV);
        this.useMoveIndices = useMoveIndices;
    }
 
    private static String displayName(boolean useMoveIndices)
    {
        return "Apply history" + (useMoveIndices ? " from indices" : " from moves"); 
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            String list = StandardDialogs.promptForString(null, "Enter comma separated list of " + (useMoveIndices ? "indices" : "moves"), "");
            
            // A null reply from a cancelled prompt, or an empty reply, ends the action before the
            // refresh.
            if (list == null || list.isEmpty())
            {
                return;
            }
            
            String[] moves = list.split(",");
            
            if (useMoveIndices)
            {
                for(String moveText : moves)
                {
                    // A non-numeric entry throws here, which skips the remaining entries while the
                    // earlier ones stay applied; for input " 3, 7" the indices 3 and then 7 are
                    // applied.
                    int moveIdx = Integer.parseInt(moveText.trim());
                    Context.getDomainWrapper().applyAction(moveIdx);
                }
            }
            else
            {
                for (String mv : moves)
                {
                    Context.getDomainWrapper().applyAction(mv.trim());
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }  
        
        // Placed outside the try so the display shows whatever moves were applied, even after an
        // exception.
        DisplayController.refreshView(null);
        DisplayController.enableDisableControls();
    }
}
