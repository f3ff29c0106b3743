/*
 * Entry point with two modes. With any argument, a command-line mode replays a move list on a game
 * file, prints either an AI's chosen move or the state or move list as tagged lines, and exits
 * with 0 or 1. With no arguments, it installs an exception printer and a shutdown hook that saves
 * the window position, game and config per user when saveConfigOnExit is set. It then checks
 * memory and the Java version and hands control to MainWindow on the Swing thread. Both
 * command-line modes share the same replay loop and error reporting.
 */
package aiai;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.Environment;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FileUtils;
import aiai.gui.MainWindow;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.swing.SwingUtilities;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.SearchUtils;
import search.node.DisplayNode;
import search.util.NodeSorters;

/**
Main class performs the bare minimum directly.
<p>
Installs basic UncaughtExceptionHandler and ShutdownHook
</p>
<p>
Creates an instance of MainWindow that does most of the work
</p>
*/

public class Main
{
  private static final boolean DEBUG_SWING = false;

//------------------------------------------------------------------------------

  public static void main(String[] args) 
  {
    // Dump the classpath. This helps in debugging when dependencies cannot be found at runtime. 
    System.out.println(System.getProperty("java.class.path"));
    
    // Any argument selects CLI mode. The process then exits with status 0 after a successful
    // run, 1 after an error, and the GUI is never started.
    if (args.length > 0)
    {
      System.exit(doCliMode(args) ? 0 : 1);
    }

    // Set up basic exception handler
    Thread.setDefaultUncaughtExceptionHandler((Thread t, Throwable e) ->
    {
      System.out.println("Thread death: " + t.getName());
      e.printStackTrace();
    });

    // Set up basic shutdown hook, if required
    Runtime.getRuntime().addShutdownHook(new Thread(() ->
    {
      // The hook does nothing unless Context holds saveConfigOnExit as true, with false supplied
      // as the fallback.
      boolean doSave = Context.get("saveConfigOnExit", false);
      if (!doSave) return;

      String userName = System.getProperty("user.name");

      try
      {
        String baseFolder = FileUtils.getAppLocation();

        // Save the window position
        MainWindow.savePosition();

        // Save the game to the user directory
        String savegamefile = baseFolder + userName + ".mgs";
        // Files are named after the OS login, so user "player" gets player.mgs for the game and
        // player.mgc for the config, both in the app folder.
        Context.getDomainWrapper().save(savegamefile, true, null);

        // Save Mgl options that might have changes
        String filename = baseFolder + userName + ".mgc";
        Context.saveConfig(filename, true);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }, "Shutdown-thread"));

    // Low memory only produces a warning, and startup continues.
    if (Environment.isLowMemory())   StartupErrors.LOW_MEMORY.displayMessage();

    // Bail if version is incompatible
    int version = Utility.getJavaVersion();
    // An unparsable version (-1) gives a warning and startup goes on. Only a recognised version
    // below 21 stops here: for example, 17 shows WRONG_VERSION and returns.
    if (version <= 0)
      StartupErrors.UNKNOWN_VERSION.displayMessage(System.getProperty("java.version"));
    else if (version < 21)
    { 
      StartupErrors.WRONG_VERSION.displayMessage();
      return;
    }

    // MainWindow is run as a Runnable on the event dispatch thread.
    SwingUtilities.invokeLater(new MainWindow());
  }

//------------------------------------------------------------------------------

  private static boolean doCliMode(String[] args)
  {
    System.out.println("Ai Ai CLI invoked with " + Arrays.toString(args));

    try
    {
      // The mode word is case-insensitive, so "ai" and "Query" are both accepted.
      switch (args[0].toUpperCase())
      {
        case "AI":
          doAiCliMode(args);
          return true;

        case "QUERY":
          doQueryCliMode(args);
          return true;

        default:
          throw new UnsupportedOperationException("Mode " + args[0] + " not supported!");
      }
    }
    catch (Exception e)
    {
      // Any failure reaches here, including missing arguments (ArrayIndexOutOfBoundsException) and
      // bad numbers (NumberFormatException). It prints the usage and the message and returns
      // false, which gives exit status 1.
      System.err.println("Error! Expected usage:");
      System.err.println(
        "  java -jar \"ai ai.jar\" AI [game file] [seed] [thinking time] [move list]");
      System.err.println(
        "  java -jar \"ai ai.jar\" QUERY STATE [game file] [seed] [move list]");
      System.err.println(
        "  java -jar \"ai ai.jar\" QUERY MOVELIST [game file] [seed] [move list]");
      System.err.println(e.getMessage());
      return false;
    }
  }

  //------------------------------------------------------------------------------

  private static void doAiCliMode(String[] args) throws FactoryException, IOException, Exception
  {
    // Layout: args[1] is the game file, args[2] the seed, args[3] the thinking seconds, and
    // args[4] onward the moves to replay.
    String filename = args[1];
    long seed = Long.parseLong(args[2]);
    double thinkingTime = Double.parseDouble(args[3]);

    // The notifier is null, so no GUI is involved.
    DomainWrapper dw = new DomainWrapper(filename, -1, seed, null, false);

    for (int mv = 4; mv < args.length; ++mv)
    {
      if (dw.isTerminal())
        throw new UnsupportedOperationException("Tried to make move " + args[mv] + " after end of game!");

      // The legal moves are captured before applying, so the error lists the moves that were
      // available in the state where the move failed.
      String moveList = DomainUtils.actionNames(dw.domain());

      try
      {
        dw.applyAction(args[mv]);
      }
      catch (Exception e)
      {
        throw new UnsupportedOperationException("Failed make move: " + args[mv] + ". Available moves were: " + moveList, e);
      }
    }

    Domain dom = dw.domain();
    // The domain's recommended search is used if it names one. Otherwise AlphaBeta is chosen for
    // heuristic domains and GUCT for the rest.
    String sName = dw.recommendSearch();
    if (sName == null || sName.isEmpty())
      sName = dom.isHeuristic() ? AlphaBeta.class.getCanonicalName() : GUCT.class.getCanonicalName();

    System.out.println("Creating instance of " + sName);
    Search search = SearchUtils.namedSearch(sName);
    // Overrides are layered in order: search defaults, then the domain's searchConfig, then the
    // fixed command-line settings below, which win over both.
    Map<String, Object> conf = search.defaults();
    // Add the overrides from the domain, if they exist
    @SuppressWarnings("unchecked")
    Map<String, Object> searchConfig = (Map<String, Object>) dw.searchConfig();
    if (searchConfig != null)
      conf.putAll(searchConfig);
    conf.put("maxSearchSecs", thinkingTime);
    conf.put("searchDepth", -1);
    conf.put("shortcutMode", Boolean.TRUE);
    conf.put("quietMode", Boolean.TRUE);
    search.init(conf);

    // The search runs on a deep copy, so the wrapper's domain stays unchanged until the chosen
    // move is applied to it below.
    String recommendedMove = search.search(null, dw.domain().deepCopy(), null);
    System.out.println("<move>" + recommendedMove + "</move>");

    DisplayNode[] displayNodes = (DisplayNode[]) search.stats().get("SortedNodeList");
    if (displayNodes == null)
      displayNodes = NodeSorters.sort(search.rootNode(), dw.domain(), "score");
    if (displayNodes != null && displayNodes.length > 0 && displayNodes[0] != null)
      System.out.println("<winPct>" + (int) (50.0f * (displayNodes[0].meanValue() + 1.0f) + 0.5) + "</winPct>");

    dw.applyAction(recommendedMove);

    // The printed owner and terminal flag describe the state after the recommended move.
    System.out.println("<toMove>" + dw.domain().getOwner() + "</toMove>");
    System.out.println("<terminal>" + dw.domain().isTerminal() + "</terminal>");
  }

  //------------------------------------------------------------------------------

  private static void doQueryCliMode(String[] args) throws FactoryException, IOException, Exception
  {
    // Layout: args[1] is STATE or MOVELIST, args[2] the game file, args[3] the seed, and args[4]
    // onward the moves. The mode is checked only after the replay.
    String mode = args[1];
    String filename = args[2];
    long seed = Long.parseLong(args[3]);

    DomainWrapper dw = new DomainWrapper(filename, -1, seed, null, false);

    for (int mv = 4; mv < args.length; ++mv)
    {
      if (dw.isTerminal())
        throw new UnsupportedOperationException("Tried to make move " + args[mv] + " after end of game!");

      String moveList = DomainUtils.actionNames(dw.domain());

      try
      {
        dw.applyAction(args[mv]);
      }
      catch (Exception e)
      {
        throw new UnsupportedOperationException("Failed make move: " + args[mv] + ". Available moves were: " + moveList, e);
      }
    }

    switch (mode.toUpperCase())
    {
      case "STATE":
        System.out.println("<toMove>" + dw.domain().getOwner() + "</toMove>");
        System.out.println("<terminal>" + dw.domain().isTerminal() + "</terminal>");
        return;
      case "MOVELIST":
        System.out.print("<movelist>");
        // Descriptions are quoted and comma-separated, for example <movelist>"a","b"</movelist>.
        // With no actions the result is <movelist></movelist>.
        for (int i = 0; i < dw.domain().numActions(); ++i)
        {
          if (i > 0)
            System.out.print(",");
          System.out.print("\"" + dw.domain().actionDescription(i) + "\"");
        }
        System.out.println("</movelist>");
        return;
      default:
        throw new UnsupportedOperationException("Unrecognised QUERY +" + mode);
    }
  }

//------------------------------------------------------------------------------
  
}

//------------------------------------------------------------------------------
