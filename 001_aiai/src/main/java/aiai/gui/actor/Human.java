/*
 * Stands for a player who moves through the GUI: it never thinks, has no search, class or config,
 * and refuses to compute a move.
 */
package aiai.gui.actor;

import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

import javax.swing.SwingWorker;

import search.Search;

public class Human implements ActorInterface
{
  @Override
  public boolean isThinking()
  {
    return false;
  }

  @Override
  public void startThinking(SwingWorkerListener currentListener)
  {
    // Only refreshes the button, which still reflects any busy computer actor.
    ActorManager.updateThinkButton();
  }

  @Override
  public void stopThinking()
  {
    ActorManager.updateThinkButton();
  }

  @Override
  public Search getSearch()
  {
    return null;
  }

  @Override
  public String oneMove(SwingWorker<String, String> currentWorker)throws Exception
  {
    // Throws at once instead of returning a move; callers can avoid it by checking isHuman first.
    throw new UnsupportedOperationException("AI invoked for human player!");
  }

  @Override
  public String summary(boolean concise)
  {
    return "Human";
  }

  @Override
  public boolean isHuman()
  {
    return true;
  }

  @Override
  public Map<String, Object> getSearchConfig()
  {
    return null;
  }

  @Override
  public String getActorName()
  {
    return "Human";
  }

  @Override
  public Class<? extends Search> getSearchClass()
  {
    return null;
  }
}
