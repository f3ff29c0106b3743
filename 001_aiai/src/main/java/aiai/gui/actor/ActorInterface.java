package aiai.gui.actor;

import aiai.gui.utility.SwingWorkerListener;

import java.util.Map;

import javax.swing.SwingWorker;

import search.Search;

/**
 * Packages up an AI and its configuration definition.
 */
public interface ActorInterface
{
  /**
   * Players are numbered from 1, so neither value is a real player id.
   */
  int NO_AI = -1;
  int ALL_AI = 0;

  boolean isThinking();

  void startThinking(SwingWorkerListener currentListener);

  void stopThinking();

  Search getSearch();

  /**
   * Returns the search's result string. Human always throws here.
   */
  String oneMove(SwingWorker<String, String> currentWorker) throws Exception;

  String summary(boolean concise);

  boolean isHuman();

  /**
   * @return JSON definition of the search config
   */
  Map<String, Object> getSearchConfig();

  String getActorName();

  Class<? extends Search> getSearchClass();
}
