/*
 * Menu option that opens a move chooser for the current position and applies the move picked. The
 * chooser's display mode is fixed at construction. The mode also picks the menu label, mnemonic,
 * accelerator and access level, through four static helpers called before the superclass
 * constructor. The action shows a warning instead of the chooser while the AI is busy or once the
 * game is over. A selected move is applied through the domain notifier, with or without letting
 * the AI respond.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.core.graphics.drawable.Drawer;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.MoveChooser;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.DomainNotifier;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

public class AvailableActionsOption extends CommonOptionProvider
{
    private static final long serialVersionUID = 6402152293071517271L;

    /**
     * Handed to a new MoveChooser each time the action runs.
     */
    final Drawer.ActionDisplayOption option;
    
    public AvailableActionsOption(Drawer.ActionDisplayOption option)
    {
        super(displayName(option), null, displayName(option), 
              mnemonic(option), accelerator(option), accessLevel(option));
        this.option = option;
    }
    
    /**
     * Any mode other than the three listed, including NONE, gets the plain label.
     */
    private static String displayName(Drawer.ActionDisplayOption option)
    {
        switch(option)
        {
        case HEURISTIC_DELTA:
            return "Move Heuristic Value Changes...";
            
        case HEURISTIC_ABSOLUTE:
            return "Move Heuristic Values...";
            
        case PRIORITY:
            return "Priority/Ordered Moves...";            
            
        default:
            return "Available Moves...";
        }
    }
    
    /**
     * Only the plain mode gets the move-list accelerator; the heuristic and priority views have
     * none.
     */
    private static Accelerators accelerator(Drawer.ActionDisplayOption option)
    {
        switch(option)
        {
        case HEURISTIC_DELTA:
            return null; 
            
        case HEURISTIC_ABSOLUTE:
            return null;
            
        case PRIORITY:
            return null;            
            
        default:
            return Accelerators.MOVE_LIST;
        }
    }
    
    /**
     * -1 means no mnemonic; only the plain mode uses M.
     */
    private static int mnemonic(Drawer.ActionDisplayOption option)
    {
        switch(option)
        {
        case HEURISTIC_DELTA:
            return -1;
        
        case HEURISTIC_ABSOLUTE:
            return -1;
            
        case PRIORITY:
            return -1;            
            
        default:
            return KeyEvent.VK_M;
        }
    }
    
    /**
     * Only NONE is offered at every level; each other mode needs the ANY_DEV level.
     */
    private static OptionAccessType accessLevel(Drawer.ActionDisplayOption option)
    {
        switch(option)
        {
        case NONE:
            return OptionAccessType.ALWAYS;
            
        default:
            return OptionAccessType.ANY_DEV;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try 
        {   
            // Checked first, so no chooser is built while the AI is thinking.
            if (ActorManager.isBusy())
            {
                JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy", JOptionPane.WARNING_MESSAGE);
                return;
            }
            
            if (Context.getDomainWrapper().isTerminal())
            {
                JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Game is over. No moves available.", "No moves", JOptionPane.WARNING_MESSAGE);
                return;
            }
            
            MoveChooser dialog = new MoveChooser(option);
              
            dialog.setVisible(true);
            
            // A null selection means the chooser closed without a pick, so nothing is applied.
            if (dialog.selectedMove != null)
            {
                // When shouldTriggerAI is set the two-argument call is used; otherwise the
                // three-argument call passes false.
                if (dialog.shouldTriggerAI)
                {
                    DomainNotifier.applyAction(dialog.selectedMove, null);
                }
                else
                {
                    DomainNotifier.applyAction(dialog.selectedMove, null, false);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }  
    }

}
