/*
 * Background report task for AI developers that pits two GUCT searches against each other on the
 * current game. One selects nodes with UCB and the other with UCB1-Tuned. Both get the same
 * shortcut and quiet flags and the same 0.3-second limit on top of guct1's defaults. The selection
 * method is therefore the only setting that differs between them. The comparison report from
 * SearchComparator.test is returned as the task's text.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.SearchComparator;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

import search.GUCT;
import search.Search;

public class CompareSearchOptions extends BackgroundReportTask
{
    private static final String ACTION_NAME = "UCT vs UCT1-Tuned (this)";
    private static final long serialVersionUID = 2729960533758979566L;

    public CompareSearchOptions()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.AI_DEV);
    }

    @Override
    public String doTheWork(SwingWorkerListener listener)
    {
        Search guct1 = new GUCT();
        Map<String, Object> uctParams = guct1.defaults();
        uctParams.put("shortcutMode", Boolean.TRUE); 
        uctParams.put("quietMode", Boolean.TRUE); 
        uctParams.put("maxSearchSecs", Double.valueOf(0.3)); 
        // The enum constant is stored by its name string, not as the enum value.
        uctParams.put("nodeSelectionMethod", GUCT.NodeSelectionMethod.UCB.toString()); 
        guct1.init(uctParams);
        
        Search guct2 = new GUCT();
        Map<String, Object> uctParams1 = guct1.defaults();
        uctParams1.put("shortcutMode", Boolean.TRUE); 
        uctParams1.put("quietMode", Boolean.TRUE); 
        uctParams1.put("maxSearchSecs", Double.valueOf(0.3)); 
        uctParams1.put("nodeSelectionMethod", GUCT.NodeSelectionMethod.UCB1Tuned.toString()); 
        guct2.init(uctParams1);

        // The labels follow the order of the searches, so "UCT" names guct1 and "UCT1-Tuned" names
        // guct2 in the report.
        return SearchComparator.test(listener, Context.getDomainWrapper(), guct1, guct2, "UCT", "UCT1-Tuned");
    }
}
