/*
 * Picks a random game file under the app's mgl folder by descending through random subdirectories,
 * then loads it through doLoad.
 */
package aiai.gui.menus.optionprovider.file;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.ThreadLocalRandom;

public class LoadRandomOption extends AbstractLoadOption
{
    private static final String ACTION_NAME = "Load Random Game";
    private static final long serialVersionUID = -1447620779509850573L;

    /**
     * Tries made in the current directory's search. It is shared by all levels of recursion and
     * reset on entry to each call.
     */
    private int count;

    public LoadRandomOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, Accelerators.RANDOM_GAME, OptionAccessType.ALWAYS);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // The app location and "mgl" are joined without adding a separator.
            File selection = recursiveRandomSelection(new File(FileUtils.getAppLocation() + "mgl"));
            if (selection != null)
            {
                System.out.println("Loading " + selection.toString());
                doLoad(selection.toString());
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        DisplayController.refreshView("Loaded " + Context.getDomainWrapper().domain().name());
    }

    /**
     * Returns a random file ending in "mgl" below start, or null when start is empty, unreadable
     * or yields nothing in time.
     */
    File recursiveRandomSelection(File start)
    {
        String[] files = start.list();

        if (files != null && files.length != 0)
        {
            // Pick random entries, descending into sub-directories,
            // until a game file is found or the number of tries runs out.
            count = 0;
            File test;

            do
            {
                // Picks happen on counts 1 to 999, and the 1000th increment returns null. For
                // example, a folder holding only text files gives up after 999 picks.
                if (++count >= 1000)
                {
                    return null;
                }

                int idx = ThreadLocalRandom.current().nextInt(files.length);
                test = new File(start, files[idx]);
                if (test.isDirectory())
                {
                    // A subdirectory that yields nothing returns null, and the loop then tries
                    // another entry.
                    test = recursiveRandomSelection(test);
                }
            }
            while (test == null || !test.toString().toLowerCase().endsWith("mgl"));

            return test;
        }

        return null;
    }
}
