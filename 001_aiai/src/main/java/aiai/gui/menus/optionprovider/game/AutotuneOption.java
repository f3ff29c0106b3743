/*
 * Menu option that lets a game developer edit the autotuner's parameters, checks them, and then
 * runs the tuner on a background worker. The dialog edits the map returned by Autotuner.params()
 * in place. That same map is then passed to both the validation and the tuning run. Cancelling the
 * editor, or declining the warnings prompt, stops before any work starts.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.genetic.Autotuner;
import aiai.core.domain.DomainWrapper;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JOptionPane;

public class AutotuneOption extends CommonOptionProvider
{
    private static final String ACTION_NAME = "Autotune (heuristcs)...";
    private static final long serialVersionUID = -8471383078647481609L;

    public AutotuneOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            final DomainWrapper dw = Context.getDomainWrapper();
            final Map<String, Object> vals = Autotuner.params();

            GenericMglEditorDialog settings = new GenericMglEditorDialog("Autotune Parameters", vals);
            settings.setVisible(true);
            // Returning here leaves the tuner unstarted, and the map edited by the dialog is
            // simply dropped.
            if (settings.isCancelled) return;
            
            String warnings = Autotuner.validate(vals);
            
            // An empty warnings string lets the run go ahead; otherwise the user must confirm.
            // JOptionPane returns 0 (YES_OPTION) only for Yes, so No, Cancel or closing the dialog
            // all abort.
            if (!warnings.isEmpty())
            {
                int result = JOptionPane.showConfirmDialog(null, warnings);
                if (result != 0) return;
            }

            final Workers.BackgroundWorker worker = Workers.getWorker("Tuning");

            worker.setBackgroundAction(new Workers.BackgroundAction()
            {
                @Override
                public String doAction(PropertyChangeListener listener)
                {
                    String result = "";
                    try
                    {
                        // Progress goes to the worker through the SwingWorkerListener, any failure
                        // is printed, and the action reports an empty string as its result.
                        Autotuner.test(new SwingWorkerListener(worker), dw, vals);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return "";
                }
            });
            worker.execute();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
