package aiai;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.Environment;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.menus.optionprovider.ToggleOption;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import search.book.endings.EndGameTable;
import search.book.openings.OpeningTable;

/**
 * The settings store, widget registry and current game of the game player. Settings come from a
 * .mgc file (JSON) and are written back to one; widgets register themselves by name so that the
 * static controllers can find them, and skip them when absent.
 */
public final class Context
{
  /** Set when startup fails for a known reason, so the main window can explain it */
  public static StartupErrors startupErrors;

  /**
   * ConcurrentHashMap takes no null keys or values. That is why put turns a null value into a
   * removal and get answers a null key with null.
   */
  private static final Map<String, Object> store = new ConcurrentHashMap<>();

  private static final String KEY_DOMAIN_WRAPPER = "domainWrapper";
  private static final String KEY_RECENT_FILES = "recentFileNames";

  private static OpeningTable openings;
  private static EndGameTable endings;
  private static String openingsKey, endingsKey;

  /**
   * The recent-files list is always present and mutable, so callers can add to it without first
   * checking for null.
   */
  static
  {
    store.put(KEY_RECENT_FILES, new ArrayList<String>());
  }

//------------------------------------------------------------------------------

  private Context()
  {
    throw new UnsupportedOperationException("This class contains static methods only. Do not instantiate");
  }

//------------------------------------------------------------------------------

  /** The value stored under key, or null */
  @SuppressWarnings("unchecked")
  public static <T> T get(String key)
  {
    // The null check is needed because ConcurrentHashMap.get throws on a null key.
    return key == null ? null : (T) store.get(key);
  }

  public static boolean get(String key, boolean dflt)
  {
    // A String counts as true only if it is "true" in any case. Any other string gives false, not
    // dflt; only a non-Boolean, non-String value gives dflt.
    Object o = get(key);
    if (o instanceof Boolean) return (Boolean) o;
    if (o instanceof String) return Boolean.parseBoolean((String) o);
    return dflt;
  }

  public static int get(String key, int dflt)
  {
    // A stored double is truncated (2.9 gives 2), and a numeric String such as "5" gives dflt.
    Object o = get(key);
    return o instanceof Number ? ((Number) o).intValue() : dflt;
  }

  public static double get(String key, double dflt)
  {
    Object o = get(key);
    return o instanceof Number ? ((Number) o).doubleValue() : dflt;
  }

  /** The values of the given keys; toggles that are not set give their default */
  public static Map<String, Object> get(String[] keys)
  {
    Map<String, Object> map = new LinkedHashMap<>();
    for (String key : keys)
    {
      Object o = get(key);
      // An unset key falls back to the default of the toggle with that key name. A key with
      // neither a value nor a toggle is left out, so the map can hold fewer entries than keys.
      if (o == null)
        for (ToggleOption t : ToggleOption.values())
          if (t.keyName().equals(key)) o = t.defaultValue();
      if (o != null) map.put(key, o);
    }
    return map;
  }

  /** Stores a value; a null value removes the key */
  public static void put(String key, Object value)
  {
    // A null key throws here, since the store takes none.
    if (value == null) store.remove(key);
    else if (KEY_RECENT_FILES.equals(key) && value instanceof List<?>)
      store.put(key, new ArrayList<Object>((List<?>) value));	// keep it mutable
    else if ("thinkTime".equals(key) && value instanceof Number)
      store.put(key, ((Number) value).doubleValue());	// read back as Double
    else store.put(key, value);
  }

  public static DomainWrapper getDomainWrapper()
  {
    return get(KEY_DOMAIN_WRAPPER);
  }

//------------------------------------------------------------------------------

  /** Width available for views: the board view if it exists, else most of the screen */
  public static int viewWidth()
  {
    Component c = get("domainView");
    // The fallback is used until the board view has been laid out with a nonzero size. For
    // example, a scaled width of 1920 gives 1344.
    return c != null && c.getWidth() > 0 ? c.getWidth() : (int) (Environment.getScaledScreenResolution().getWidth() * 0.7);
  }

  public static int viewHeight()
  {
    Component c = get("domainView");
    return c != null && c.getHeight() > 0 ? c.getHeight() : (int) (Environment.getScaledScreenResolution().getHeight() * 0.7);
  }

//------------------------------------------------------------------------------

  /** A game definition may set any toggle, either at its top level or in its "display" item */
  @SuppressWarnings("unchecked")
  public static void setTogglesFromMgl(Map<String, Object> domConfig)
  {
    // A top-level value beats one in "display". Only Boolean values are taken, so a string "true"
    // is ignored.
    if (domConfig == null) return;
    Object display = domConfig.get("display");
    for (ToggleOption t : ToggleOption.values())
    {
      Object o = domConfig.get(t.keyName());
      if (o == null && display instanceof Map<?, ?>)
        o = ((Map<String, Object>) display).get(t.keyName());
      if (o instanceof Boolean)
        put(t.keyName(), o);
    }
  }

//------------------------------------------------------------------------------

  /** Reads every setting of a .mgc file, and the players' searches when it lists them */
  @SuppressWarnings("unchecked")
  public static void loadConfig(String fileName) throws Exception
  {
    Map<String, Object> cfg = JSONUtilities.stringToMap(FileUtils.loadResFile(fileName));
    for (Map.Entry<String, Object> e : cfg.entrySet())
    {
      // A .mgc written by saveConfig also holds a game, so game keys are kept out of the settings.
      if (isPositionKey(e.getKey())) continue;
      put(e.getKey(), e.getValue());
    }
    // "searches" has already been stored by the loop above. It is removed and handed to the actors
    // only when it is a list; any other value stays in the store.
    Object searches = cfg.get("searches");
    if (searches instanceof List<?>)
    {
      store.remove("searches");
      ActorManager.setAisFromConfig((List<Object>) searches);
    }
  }

  /** Keys of the game position that a .mgc may carry; they belong to the game, not to the settings */
  private static boolean isPositionKey(String key)
  {
    return "file".equals(key) || "randomSeed".equals(key) || "size".equals(key) || "actions".equals(key)
        || "annotations".equals(key) || "gameResult".equals(key) || "mgl".equals(key);
  }

  /**
   * Writes the settings as JSON, together with the current game, so that the file can also be
   * loaded as a position.
   * @param withHistory true to include the moves played so far (on exit), false for the game at its start.
   */
  public static void saveConfig(String fileName, boolean withHistory) throws IOException
  {
    Map<String, Object> out = new LinkedHashMap<>();
    DomainWrapper dw = getDomainWrapper();
    if (dw != null)
    {
      // The position goes in first, so a stored setting with the same key overwrites it.
      out.putAll(dw.positionDescription(withHistory));
    }
    for (Map.Entry<String, Object> e : store.entrySet())
    {
      // Only JSON-ready values are written. Widgets and other objects in the store are skipped.
      if (KEY_DOMAIN_WRAPPER.equals(e.getKey()) || !isPlain(e.getValue())) continue;
      out.put(e.getKey(), e.getValue());
    }
    // Non-persisted toggles are dropped after the merge, so they are never written whatever their
    // source.
    for (ToggleOption t : ToggleOption.values())
      if (!t.isPersist()) out.remove(t.keyName());

    List<Object> searches = new ArrayList<>();
    List<ActorInterface> actors = ActorManager.getActors();
    // Actor 0 is not written. Every later actor gets one entry, null for humans and actors without
    // a search, so list position i-1 stays matched to actor i.
    for (int i = 1; i < actors.size(); i++)
    {
      ActorInterface ai = actors.get(i);
      if (ai == null || ai.isHuman() || ai.getSearch() == null)
        searches.add(null);
      else
      {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("class", ai.getSearch().getClass().getName());
        s.put("config", ai.getSearchConfig());
        searches.add(s);
      }
    }
    // With at most one actor there is no "searches" key at all.
    if (!searches.isEmpty()) out.put("searches", searches);

    File f = new File(fileName);
    // This creates a missing folder, so the first save into a new location works.
    if (f.getParentFile() != null) f.getParentFile().mkdirs();
    try (Writer w = new FileWriter(f))
    {
      w.write(DomainWrapper.jsonText(out));
    }
  }

  private static boolean isPlain(Object o)
  {
    // A null counts as plain. Lists and maps are checked all the way down, and map keys must be
    // Strings.
    if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean) return true;
    if (o instanceof List<?>)
    {
      for (Object x : (List<?>) o) if (!isPlain(x)) return false;
      return true;
    }
    if (o instanceof Map<?, ?>)
    {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
        if (!(e.getKey() instanceof String) || !isPlain(e.getValue())) return false;
      return true;
    }
    return false;
  }

//------------------------------------------------------------------------------

  /**
   * Loads the user's configuration (else default.mgc), then the game: the user's saved game if
   * there is one, else the game that the configuration names.
   */
  public static void setDomain() throws Exception
  {
    String app = FileUtils.getAppLocation();
    String user = System.getProperty("user.name");
    String config = app + user + ".mgc";
    // The user's own .mgc wins over default.mgc. If neither loads, NO_CONFIG is recorded and the
    // exception is rethrown.
    if (!new File(config).exists())
      config = app + "default.mgc";
    try
    {
      loadConfig(config);
    }
    catch (Exception e)
    {
      startupErrors = StartupErrors.NO_CONFIG;
      throw e;
    }

    String position = app + user + ".mgs";
    if (new File(position).exists())
    {
      try
      {
        DisplayController.setDomainWrapperFromPos(position);
        return;
      }
      catch (Exception e)
      {
        // a saved game that no longer loads falls back to the configured game
        e.printStackTrace();
      }
    }
    // A .mgc carries a game position (see saveConfig), so the configuration file doubles as the
    // start position.
    DisplayController.setDomainWrapperFromPos(config);
  }

//------------------------------------------------------------------------------

  /** Key that tells one game setup from another, for caching the books */
  private static String bookKey(DomainWrapper dw)
  {
    // A change of game, start description or board size gives a new key, which makes both books be
    // rebuilt.
    return dw.domain().name() + "|" + dw.domain().getInitialStateDescription() + "|" + dw.boardSize();
  }

  private static boolean usesBooks(DomainWrapper dw)
  {
    try
    {
      // Hashing is on unless the game definition turns it off. Any failure in the check means no
      // books.
      return JSONUtilities.findBoolean(dw.domConfig(), "useGuctHashing", true) && DomainUtils.isHashSafe(dw.initialState());
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /** The opening book of the current game, or null when the game cannot use one */
  public static synchronized OpeningTable getOpenings()
  {
    DomainWrapper dw = getDomainWrapper();
    if (dw == null || !usesBooks(dw)) return null;
    String key = bookKey(dw);
    // Synchronized, so two threads never build the table at once. The cached table is reused while
    // the key is unchanged.
    if (openings == null || !key.equals(openingsKey))
    {
      openings = new OpeningTable(null, dw);
      openingsKey = key;
    }
    return openings;
  }

  /** The end game table of the current game, or null when the game cannot use one */
  public static synchronized EndGameTable getEndings()
  {
    DomainWrapper dw = getDomainWrapper();
    if (dw == null || !usesBooks(dw)) return null;
    String key = bookKey(dw);
    if (endings == null || !key.equals(endingsKey))
    {
      try
      {
        endings = new EndGameTable(dw);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        endings = null;
      }
      // The key is recorded even when the build failed, so a failing table is not retried until
      // the game setup changes. Until then this returns null.
      endingsKey = key;
    }
    return endings;
  }
}
