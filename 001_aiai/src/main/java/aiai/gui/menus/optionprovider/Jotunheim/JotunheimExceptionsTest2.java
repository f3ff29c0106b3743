/*
 * Background report that sets up the same fixed Jotunheim opening as the first exceptions test, by
 * applying a scripted move sequence to a new game. It then hands the resulting position and the
 * progress listener to JotunheimErrors.test and returns that method's report unchanged.
 */
package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.analysis.game.jotunheim.JotunheimErrors;
import aiai.analysis.game.jotunheim.JotunheimHelper;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

public class JotunheimExceptionsTest2 extends BackgroundReportTask {

  private static final long serialVersionUID = -760199951756474857L;
  
  private static final String ACTION_NAME = "Jotunheim Errors #2";

  public JotunheimExceptionsTest2() {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public String doTheWork(SwingWorkerListener listener) throws Exception {
    // The moves must stay in this order. Each action is applied to the position left by the ones
    // before it: the two Pass actions come first, then the six worker placements, then the paired
    // moves and tile actions.
    Domain dom = JotunheimHelper.powerGame("Hypnus", "Zeus");
    DomainUtils.applyAction(dom, "Pass");
    DomainUtils.applyAction(dom, "Pass");
    DomainUtils.applyAction(dom, "Worker-b2");
    DomainUtils.applyAction(dom, "Worker-c3");
    DomainUtils.applyAction(dom, "Worker-b4");
    DomainUtils.applyAction(dom, "Worker-d3");
    DomainUtils.applyAction(dom, "Worker-e4");
    DomainUtils.applyAction(dom, "Worker-d2");
    DomainUtils.applyAction(dom, "Pass");
    DomainUtils.applyAction(dom, "Pass");
    DomainUtils.applyAction(dom, "P b2->c2");
    DomainUtils.applyAction(dom, "c3->d4");
    DomainUtils.applyAction(dom, "Tile-e5 using d4");
    DomainUtils.applyAction(dom, "P d3->e3");
    DomainUtils.applyAction(dom, "e4->e5");
    DomainUtils.applyAction(dom, "Tile-e4 using e5");
    DomainUtils.applyAction(dom, "P c2->c1");
    DomainUtils.applyAction(dom, "b4->b3");
    DomainUtils.applyAction(dom, "Tile-a4 using b3");
    // The third argument evaluates to 600. Progress reporting is left to the called method, which
    // receives the listener.
    return JotunheimErrors.test(listener, dom, 6 * 100);
  }

}
