/*
 * Runs a background comparison of two GUCT searches that differ in root selection, one set to UCB
 * and one to score, and returns the comparator's report text. Both searches start from default
 * parameters with shortcut and quiet modes on and a 0.3-second search limit, then go with their
 * labels to SearchComparator.test.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.analysis.SearchComparator;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

import search.GUCT;
import search.Search;

/**
 * Compare GUCT root selection strategies (UCB versus score).
 */
public class CompareSelection extends BackgroundReportTask
{
  private static final String ACTION_NAME = "Sort/Score vs Sort/UCB";
  private static final long serialVersionUID = 5528647583438523429L;

  public CompareSelection()
  {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.AI_DEV);
  }

  @Override
  public String doTheWork(SwingWorkerListener listener)
  {
    Search guct1 = new GUCT();
    Map<String, Object> uctParams = guct1.defaults();
    // Each search gets the same three settings, so the rootSelection value is what separates the
    // two players.
    uctParams.put("shortcutMode", Boolean.TRUE);
    uctParams.put("quietMode", Boolean.TRUE);
    uctParams.put("maxSearchSecs", 0.3);
    uctParams.put("rootSelection", "UCB");
    guct1.init(uctParams);

    Search guct2 = new GUCT();
    Map<String, Object> uctParams1 = guct1.defaults();
    uctParams1.put("shortcutMode", Boolean.TRUE);
    uctParams1.put("quietMode", Boolean.TRUE);
    uctParams1.put("maxSearchSecs", 0.3);
    uctParams1.put("rootSelection", "score");
    guct2.init(uctParams1);


    try
    {
      return SearchComparator.test("UCBvScoreSort", listener, guct1, guct2, "UCB",
	"Score");
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Any failure is printed and an empty report is returned instead of the exception
      // propagating.
      return "";
    }
  }
}
