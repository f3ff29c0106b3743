/*
 * Wraps a Search and its config map as a computer player. oneMove checks the search against the
 * current domain, marks the actor as thinking, runs the search on a deep copy of the domain and
 * returns its result string. startThinking and stopThinking keep the shared think button in step
 * through ActorManager, and stopThinking also stops the listener tied to the running worker.
 */
package aiai.gui.actor;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import search.Heuristic;
import search.Hybrid;
import search.Search;
import search.SearchTypes;

import springutils.GuiGlobals;

public class AI implements ActorInterface
{
  private final Search search;
  public final Map<String, Object> config;

  /**
   * Set by startThinking and cleared by stopThinking or when oneMove ends, whether it returns or
   * throws; ActorManager.isBusy reads it to drive the think button.
   */
  private boolean isThinking = false;
  /**
   * Held from startThinking until stopThinking so a stop request can reach the running worker;
   * stopThinking drops it after stopping it.
   */
  private SwingWorkerListener listener;

  public AI(Search search, Map<String, Object> config)
  {
    this.search = search;
    this.config = config;
  }

  @Override
  public boolean isThinking()
  {
    return isThinking;
  }

  @Override
  public void startThinking(SwingWorkerListener currentListener)
  {
    isThinking = true;
    listener = currentListener;
    ActorManager.updateThinkButton();
  }

  @Override
  public void stopThinking()
  {
    isThinking = false;
    ActorManager.updateThinkButton();
    if (listener != null)
    {
      listener.stop();
      listener = null;
    }
  }

  @Override
  public Search getSearch()
  {
    return search;
  }

  @Override
  public String oneMove(SwingWorker<String, String> currentWorker)throws Exception
  {
    try
    {
      if (search == null) throw new UnsupportedOperationException("No search available!");
      DomainWrapper dw = Context.getDomainWrapper();

      // An incompatible search is reported in a dialog and then thrown, so nothing is searched and
      // the finally block still resets the thinking state.
      if (!compatible(dw.domain()))
      {
        JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
                "Search " + search.getClass().getSimpleName()+ " is not compatible with game " + dw.domain().name(),
                "Search not compatible",
                JOptionPane.ERROR_MESSAGE);
        throw new UnsupportedOperationException("Incompatible search!");
      }

      SwingWorkerListener swl = new SwingWorkerListener(currentWorker);
      startThinking(swl);

      // Searching a deep copy keeps any moves the search tries off the domain held in Context.
      String result = search.search(swl, dw.domain().deepCopy(), Context.getEndings());
      return result;
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      throw t;
    }
    finally
    {
      // Runs on success and on failure, so the button never stays in the thinking state after this
      // call; the listener is left for stopThinking to clear.
      isThinking = false;
      ActorManager.updateThinkButton();
    }
  }

  /**
   * Example: a search whose types include HEURISTIC returns false for a domain that is not a
   * Heuristic, but true on a Heuristic domain; a Hybrid returns true for either.
   */
  private boolean compatible(Domain domain)
  {
    // Hybrids are compatible with anything...
    if (search instanceof Hybrid) return true;
    // ...as are all searches with domains that are Heuristic:
    if (domain instanceof Heuristic) return true;
    // If the search is heuristic then it is incompatible with non-Heuristic domains:
    if (search.searchTypes().contains(SearchTypes.HEURISTIC)) return false;
    // if the search is not crafted to be heuristic, though, then it's OK - we'll just ignore the heuristic part
    return true;
  }

  @Override
  public String summary(boolean concise)
  {
    if (search == null) return "Human";
    if (!concise) return search.toString();
    return search.getClass().getSimpleName();
  }

  @Override
  public boolean isHuman()
  {
    return false;
  }

  @Override
  public Map<String, Object> getSearchConfig()
  {
    return config;
  }

  @Override
  public String getActorName()
  {
    return search.toString();
  }

  @Override
  public Class<? extends Search> getSearchClass()
  {
    return (Class<? extends Search>) search.getClass();
  }
}
