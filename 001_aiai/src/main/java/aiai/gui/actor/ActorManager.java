/*
 * Keeps one actor list in Context under "aiList", where slot 0 is a placeholder and slot p holds
 * player p's actor. actorFromConfig builds actors from JSON-style config maps, applying think-time
 * and memory overrides and falling back to a Human when no search can be made. setAIsForDomain and
 * ensureEnoughAIsForDomain fit the list to a domain; the player queries index it directly, so they
 * rely on that sizing having run.
 */
package aiai.gui.actor;

import aiai.Context;
import aiai.DisplayController;
import aiai.analysis.SearchUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.Environment;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.OptionAccessType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import search.AlphaBeta;
import search.GUCT;
import search.Hybrid;
import search.Search;
import search.SearchTypes;

/**
 * Stores the specific searches requested/created by the user
 * Provides methods for setting search times and the like
 */
public class ActorManager
{
  /**
   * Skips slot 0, nulls and humans; returns false at the first computer search lacking any
   * requirement, and true when there are no computer players.
   */
  private static boolean allMatch(EnumSet<SearchTypes> requirements)
  {
    List<ActorInterface> ais = getActors();
    for (int i = 1; i < ais.size(); i++)
    {
      ActorInterface ai = ais.get(i);
      if (ai != null && !ai.isHuman())
      {
        Search search1 = ai.getSearch();
        if (!search1.searchTypes().containsAll(requirements))
        {
          System.out.println(
                  "Mismatch: " + requirements.toString() + " vs " + search1.searchTypes().toString() + " in " +
                          search1.toString() + "(#" + i + ")");
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Sets the AIs from a list of JSON search definitions; a null entry becomes a human player
   */
  public static void setAisFromConfig(List<Object> searches)
  {
    List<ActorInterface> ais = getActors();
    // Cleared in place because every caller shares this instance; the null fills slot 0, so [cfgA,
    // null] yields [null, AI, Human].
    ais.clear();
    ais.add(null);
    int count = 0;
    for (Object s : searches)
    {
      System.out.println("Setting search #" + (++count) + " to : " + JSONUtilities.objectToString(s));
      Map<String, Object> json = (Map<String, Object>) s;
      ActorInterface ai = json == null ? new Human() : actorFromConfig(json, null, true);
      ais.add(ai);
    }
  }

  /**
   * Sets the same thinking time for every non-human player
   */
  public static void setAllThinkingTimes(double duration)
  {
    List<ActorInterface> ais = getActors();

    for (int i = 1; i < ais.size(); i++)
    {
      ActorInterface ai = ais.get(i);
      if (!ai.isHuman())
      {
        Map<String, Object> cfg = ai.getSearchConfig();
        // The config map is changed in place and the actor rebuilt with overrides off, so a stored
        // thinkTime can't replace the new duration.
        cfg.put("maxSearchSecs", duration);
        cfg.put("searchDepth", -1);
        cfg.put("maxIterations", -1);
        setActor(i, actorFromConfig(cfg, ai.getSearch().getClass().getName(), false));
      }
    }
  }


  /**
   * Finds out if the current game will need to display or request a human move
   */
  public static boolean hasHumanPlayers()
  {
    // Reads player ids 1..numAgents, so the list must already hold numAgents + 1 entries, as
    // ensureEnoughAIsForDomain provides.
    for (int p = 1; p <= Context.getDomainWrapper().domain().numAgents(); p++)
      if (aiForPlayer(p).isHuman()) return true;
    return false;
  }

  public static boolean hasAiPlayers()
  {
    for (int p = 1; p <= Context.getDomainWrapper().domain().numAgents(); p++)
      if (!aiForPlayer(p).isHuman()) return true;
    return false;
  }

  // Players are indexed from 1; slot 0 of the actor list is unused
  public static ActorInterface aiForPlayer(int playerId)
  {
    if (playerId <= 0)
      throw new UnsupportedOperationException("players are indexed from 1 upwards; in the iternal cell ownership data, 0 represents an empty space");
    List<ActorInterface> ais = getActors();
    return ais.get(playerId);
  }

  /**
   * @return true while any search is thinking
   */
  public static boolean isBusy()
  {
    List<ActorInterface> ais = getActors();
    // Slot 0 and unfilled slots are null, hence the check.
    for (ActorInterface ai : ais)
      if (ai != null && ai.isThinking())
        return true;
    return false;
  }

  /**
   * Retrieve an array of interfaces indexed by the logical player ids
   */
  public static List<ActorInterface> getActors()
  {
    // Created on first use and stored in Context, so later calls return the same mutable list.
    List<ActorInterface> actorList = (List<ActorInterface>) Context.get("aiList");
    if (actorList == null)
    {
      actorList = new ArrayList<>();
      Context.put("aiList", actorList);
    }
    return actorList;
  }

  public static void setActor(int index, ActorInterface actor)
  {
    List<ActorInterface> actorList = getActors();
    // List.set only replaces; the index must already exist, or IndexOutOfBoundsException is
    // thrown.
    actorList.set(index, actor);
  }

  /**
   * Interrupt every search that might be managed by ActorManager
   */
  public static void interrupt()
  {
    List<ActorInterface> ais = getActors();
    for (ActorInterface ai : ais)
      if (ai != null)
        ai.stopThinking();
  }

  /**
   * Ensures searches meet the needs of the Domain:
   * uses the search recommended by the domain, if any
   */
  public static void setAIsForDomain(DomainWrapper dw)
  {
    List<ActorInterface> actors = getActors();

    boolean heuristics = dw.hasHeuristics();
    String recommendedSearch = dw.recommendSearch();
    Map<String,Object> conf = configAfterOverrides(dw);
    // A domain's recommendation replaces every null or computer slot while human slots are kept; a
    // failed compatibility check only prints a warning.
    if (recommendedSearch != null && !"".equals(recommendedSearch))
    {
      if (!verifyAiCompatibility(conf, recommendedSearch))
        System.out.println("Warning! Recommended AI may be incompatible with game, but will trust game to know what it's doing.");
      try
      {
        for (int i = 1; i < actors.size(); i++)
        {
          // Built inside the loop so each player gets its own Search instance.
          ActorInterface newAI = actorFromConfig(conf, recommendedSearch, true);
          ActorInterface oldAI = actors.get(i);
          if (oldAI == null || !oldAI.isHuman())
            setActor(i, newAI);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      // Without a recommendation, HEURISTIC is required for domains with heuristics and
      // MONTE_CARLO otherwise; only if some computer actor lacks it are null and mismatched
      // computer slots given the default actor.
      EnumSet<SearchTypes> reqs = EnumSet.of(heuristics ? SearchTypes.HEURISTIC : SearchTypes.MONTE_CARLO);
      if (!allMatch(reqs))
        for (int i = 1; i < actors.size(); i++)
        {
          ActorInterface oldAI = actors.get(i);
          if (oldAI == null || !oldAI.isHuman())
          {
            if (oldAI == null || !oldAI.getSearch().searchTypes().containsAll(reqs))
              setActor(i, defaultActor());
          }
        }
    }
    // The loops above only replace existing slots, so missing players are appended here.
    ensureEnoughAIsForDomain(dw);
  }

  private static Map<String, Object> configAfterOverrides(DomainWrapper dw)
  {
    Map<String, Object> conf = (Map<String, Object>) dw.searchConfig();
    return configAfterOverrides(conf);
  }

  /**
   * Changes the given map in place and returns it, or null for null; lowMemory and useGuctHashing
   * are written in both memory modes.
   */
  public static Map<String, Object> configAfterOverrides(Map<String,Object> conf)
  {
    if (conf == null) return conf;
    Double duration = (Double) Context.get("thinkTime");
    if (duration != null)
    {
      conf.put("maxSearchSecs", duration);
      conf.put("searchDepth", -1);
      conf.put("maxIterations", -1);
    }
    if (Environment.isLowMemory())
    {
      // fiddle this a bit to minimise memory use
      conf.put("useGuctHashing",Boolean.FALSE);
      conf.put("lowMemory",Boolean.TRUE);
      System.out.println("==== Minimising memory footprint ====");
    }
    else
    {
      System.out.println("==== Normal memory mode engaged ====");
      conf.put("lowMemory",Boolean.FALSE);
      conf.put("useGuctHashing",Boolean.TRUE);
    }
    return conf;
  }


  /**
   * Re-check all AIs to ensure they support the recommended searches - return false if not
   */
  private static boolean verifyAiCompatibility(Map<String, Object> searchDefinition, String searchClassName)
  {
    try
    {
      // Instantiated only to read its search types; any failure to load or build the class counts
      // as incompatible.
      Search s = (Search) Class.forName(searchClassName).getConstructor().newInstance();
      EnumSet<SearchTypes> test = s.searchTypes();
      return allMatch(test);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * A convenient place to rescue UI operations from ActorInterface
   */
  public static void updateThinkButton()
  {
    DisplayController.setThinking(ActorManager.isBusy());
  }

  public static ActorInterface actorFromConfig(Map<String, Object> searchDefinition, String searchClassName, boolean addOverrides)
  {
    try
    {
      // may have been found from default search for domain
      String className = searchClassName;
      // An explicit class name wins over the "class" key; a missing key gives the text "null",
      // which, like null and any case of "Human", yields a Human.
      if (className == null) className = JSONUtilities.findString(searchDefinition, "class", "null");
      if (className == null || "null".equals(className) || "Human".equalsIgnoreCase(className))
        return new Human();
      // A nested "config" map is used when present; otherwise the whole definition is passed to
      // the search.
      Map<String,Object> config = (Map<String,Object>)JSONUtilities.objectFromPath(searchDefinition,"config");
      if (config == null)
        config = searchDefinition;
      if (addOverrides) config = configAfterOverrides(config);

      Search search = SearchUtils.getInstance(className, -1, 1.0, config);
      String searchName = search.getClass().getCanonicalName();
      System.out.println("setSearch; requested " + className + " got " + searchName);
      return new AI(search, config);
    }
    catch (Throwable e)
    {
      // Any failure is printed and turned into a Human rather than thrown.
      System.out.println("setSearch; failed to create search, probably a human. " + e.getMessage());
      return new Human();
    }
  }

  private static Class<? extends Search> getDefaultSearchClass()
  {
    // Hybrid, the non-advanced default, is accepted by AI.compatible for any domain.
    if (OptionAccessType.ADVANCED.isAccessible())
    {
      if (Context.getDomainWrapper().domain().isHeuristic())
        return AlphaBeta.class;
      else
        return GUCT.class;
    }
    return Hybrid.class;
  }

  public static ActorInterface defaultActor()
  {
    DomainWrapper dw = Context.getDomainWrapper();

    String sname = dw.recommendSearch();
    if (sname == null || "".equals(sname))
    {
      Class<? extends Search> sClass = getDefaultSearchClass();
      try
      {
        // The default class's own defaults() supplies the config; if it can't be instantiated,
        // Hybrid's defaults are used.
        return actorFromConfig(((Search) sClass.getConstructor().newInstance()).defaults(), sClass.getCanonicalName(), true);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return actorFromConfig(new Hybrid().defaults(), Hybrid.class.getCanonicalName(), true);
      }
    }
    else
    {
      Map<String,Object> conf = configAfterOverrides(dw);
      // Overrides were just applied, so actorFromConfig must not apply them again.
      return actorFromConfig(conf, sname, false);
    }
  }

  /**
   * Adds default AIs until every player of the domain has an actor
   */
  public static void ensureEnoughAIsForDomain(DomainWrapper dw)
  {
    List<ActorInterface> actors = getActors();
    // Uses <= because of slot 0: for two players, [null] grows to three entries, players 1 and 2
    // getting default actors.
    while (actors.size() <= dw.domain().numAgents())
    {
      ActorInterface ai = defaultActor();
      actors.add(ai);
    }
  }
}
