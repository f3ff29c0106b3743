/*
 * Menu option, always accessible, that opens the resignation settings dialog and stores its win
 * and draw horizon values in the shared Context.
 */
package aiai.gui.menus.optionprovider.ai;

import aiai.Context;
import aiai.gui.dialogue.ResignationOptionSelection;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;

public class AiResignOption extends CommonOptionProvider {
    private static final long serialVersionUID = 8823502851442887901L;

    public AiResignOption() {
        super("Win/Draw Horizon settings...", null, "AI Resign settings", -1, null, OptionAccessType.ALWAYS);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            ResignationOptionSelection dlg = new ResignationOptionSelection();
            dlg.setVisible(true);
            // On cancel the Context keeps its previous horizons.
            if (dlg.userCancelled) {
                return;
            }
            // Both horizons are written together, under the Context keys "resignationHorizon" and
            // "drawHorizon".
            Context.put("resignationHorizon", dlg.winHorizonValue);
            Context.put("drawHorizon", dlg.drawHorizonValue);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
