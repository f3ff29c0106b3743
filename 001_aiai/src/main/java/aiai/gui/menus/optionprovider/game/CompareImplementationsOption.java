/*
 * Menu option that asks for two game files in turn and compares them on a background worker, using
 * either UCT or alpha-beta search as fixed at construction. Cancelling either file dialog stops
 * before any work starts. The worker's title is built from the two file names without their
 * folders. The comparison text returned by Compare.test is shown in a scrolling dialog.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.Compare;
import aiai.gui.dialogue.ScrollingTextDialogue;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.ExtraDialogs;
import aiai.gui.utility.SwingWorkerListener;
import aiai.gui.utility.Workers;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JDialog;

public class CompareImplementationsOption extends CommonOptionProvider
{
    private static final long serialVersionUID = -8348835680413654562L;

    public static final boolean UCT = true;
    public static final boolean AB  = false;

    final boolean useUCT;

    public CompareImplementationsOption(boolean useUCT)
    {
        super(actionName(useUCT), null, actionName(useUCT), (useUCT ? KeyEvent.VK_I : -1), null, OptionAccessType.ANY_DEV);
        this.useUCT = useUCT;
    }

    private static String actionName(boolean useUCT)
    {
        // The labels come out as "Compare Implementations( UCT)..." and "Compare Implementations
        // (αβ)...", the escapes being the Greek letters alpha and beta.
        return "Compare Implementations" + (useUCT ? "( UCT)" : " (\u03b1\u03b2)") + "...";
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        final String fileName1 = ExtraDialogs.selectFile(null, true, "Lorderix Games", "mgl");

        if (fileName1 == null) return;

        final String fileName2 = ExtraDialogs.selectFile(null, true, "Lorderix Games", "mgl");

        if (fileName2 == null) return;

        // Only the file names, not their paths, go into the worker title, e.g. "a.mgl vs b.mgl".
        String f1 = new File(fileName1).getName();
        String f2 = new File(fileName2).getName();

        Workers.BackgroundWorker worker = Workers.getWorker(f1 + " vs " + f2);

        worker.setBackgroundAction(new Workers.BackgroundAction()
        {
            @Override
            public String doAction(PropertyChangeListener listener)
            {
                String result = "";
                try
                {
                    // The flag is read through the enclosing instance from inside the anonymous
                    // action, and the result dialog is opened from within the worker's action.
                    result = Compare.test(new SwingWorkerListener(worker), CompareImplementationsOption.this.useUCT, fileName1, fileName2);
                    JDialog d = new ScrollingTextDialogue("Comparison results", result);
                    d.setVisible(true);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // The text shown in the dialog is also returned as the worker's result; it is
                // empty if Compare.test threw.
                return result;
            }
        });
        worker.execute();
    }
}
