/*
 * Background report that applies one fixed Jotunheim opening to a new game, then plays that
 * position to the end 1000 times with a Hybrid search and counts the runs that threw an exception.
 * doTheWork builds the position once and calls playGame for each run. playGame works on a deep
 * copy, so every run starts from the same state, and it appends a report for each failure to the
 * shared StringBuilder. Progress goes to the listener after each run, and the error rate is put at
 * the front of the report at the end.
 */
package aiai.gui.menus.optionprovider.Jotunheim;

import aiai.analysis.SearchUtils;
import aiai.analysis.game.jotunheim.JotunheimHelper;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.io.PrintWriter;
import java.io.StringWriter;

import search.Hybrid;
import search.Search;

public class JotunheimExceptionsTest extends BackgroundReportTask {

  private static final long serialVersionUID = 139683666599346630L;
  private static final String ACTION_NAME = "Jotunheim Errors";

  public JotunheimExceptionsTest() {
    super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
  }

  @Override
  public String doTheWork(SwingWorkerListener listener) throws Exception {
    StringBuilder sb = new StringBuilder();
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
    // THINK_TIME of 0.1 is passed to the search factory, and the one Hybrid instance it returns is
    // reused for all 1000 runs.
    double THINK_TIME = 0.1;
    Search hybrid = SearchUtils.getInstance(Hybrid.class.getCanonicalName(), -1, THINK_TIME, null);
    int errorCountHybrid = 0;
    int count = 0;
    listener.startWork(1000);
    for (int i = 0; i < 1000; i++) {
      errorCountHybrid += playGame("=== GUCTDebug ===", dom, hybrid, sb);
      count++;
      listener.reportProgress(count);
      listener.reportProgress(count + "/" + 1000 + ": " + dom.name() + ": (" + errorCountHybrid + ")");
    }
    listener.endWork("");
    // With exactly 1000 runs, integer division by 10 turns the count into a whole percent, so 37
    // failures gives 3%. The line is inserted at index 0 so it comes before the per-failure
    // details.
    sb.insert(0, "Hybrid error rate: " + errorCountHybrid / 10 + "%\n\n");
    return sb.toString();
  }

  /**
   * Returns 1 if a search or a move application threw, otherwise 0, so the caller can sum failures
   * across runs.
   */
  private static int playGame(String title, Domain dom, Search s, StringBuilder sb) {
    // Holds the last move that search returned. It stays empty if the very first search throws, so
    // the report shows which move was in play when the failure happened.
    String action = "";
    try {
      // Each run plays a copy, so the shared start position is never advanced and the next run
      // replays it.
      Domain domain = dom.deepCopy();
      while (!domain.isTerminal()) {
        action = s.search(null, domain, null);
        DomainUtils.applyAction(domain, action);
      }
    } catch (Exception e) {
      sb.append(title).append("\n");
      sb.append("Last move: ").append(action).append("\n");
      Throwable t = null;
      // Walks the cause chain and logs each non-null message. t ends on the innermost cause, and
      // that is the stack trace printed below.
      for (Throwable ei = e; ei != null; ei = ei.getCause()) {
        if (ei.getMessage() != null)
          sb.append(ei.getMessage()).append("\n");
        t = ei;
      }
      if (t != null) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        sb.append(sw.toString());
      }
      sb.append("\n");
      return 1;
    }
    return 0;
  }

}
