/*
 * Loads game definitions from mgl files, runs checks on them and builds HTML pass/fail reports,
 * while reporting progress to a WorkerListener. Each public report method calls listener.startWork
 * with a total, then reportProgress with a step index and a label, then endWork, and returns the
 * HTML text. A random playout produces the move list that the integrity tests in the shared test
 * array receive, together with a deep copy of the initial state and the wrapper's action history.
 * Each check catches its own Throwable and writes a coloured cell, so one failing check does not
 * stop the later ones. Reflection checks inspect the public constructors and methods of Game
 * implementations.
 */
package aiai.analysis;

import aiai.analysis.integrity.ActionChains;
import aiai.analysis.integrity.DuplicateMoves;
import aiai.analysis.integrity.HashCodes;
import aiai.analysis.integrity.HashDuplicates;
import aiai.analysis.integrity.HashOrSimple;
import aiai.analysis.integrity.HashOrdering;
import aiai.analysis.integrity.IntegrityTest;
import aiai.analysis.integrity.Invariance;
import aiai.analysis.integrity.Metrics;
import aiai.analysis.integrity.NoKo;
import aiai.analysis.integrity.ReplayFromDescriptions;
import aiai.analysis.integrity.ReplayFromIndices;
import aiai.analysis.integrity.SuspiciouslyShortGame;
import aiai.analysis.integrity.TableEfficiency;
import aiai.analysis.integrity.UnknownActions;
import aiai.analysis.utility.TestUtilities;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.utility.FileUtils;
import aiai.core.utility.MglDescriberLister;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.WorkerListener;

public class Tests
{
    /**
     * Plays uniformly random moves on the wrapper's current domain until it is terminal, then
     * returns dw.movesSoFar(). It advances dw itself, which is why later checks start from
     * dw.initialState().deepCopy() rather than dw.domain(). Unlike playOut there is no move cap
     * here.
     */
    private static String [] randomPlayout(DomainWrapper dw)
    {
        int na = dw.domain().numActions();

        while (!dw.domain().isTerminal())
        {
            // With na actions the index is drawn from 0 to na-1, so na=3 gives 0, 1 or 2; when the
            // domain reports zero actions, -1 is passed to applyAction instead.
            int moveIndex = na == 0 ? -1 : ThreadLocalRandom.current().nextInt(na);

            dw.applyAction(moveIndex);

            // Checking for a terminal state before the next numActions call means the action count
            // is only read on non-terminal states.
            if (dw.domain().isTerminal())
                break;

            na = dw.domain().numActions();
        }

        return dw.movesSoFar();
    }

    /**
     * Drives the given domain to a terminal state by asking a vanilla search, created with
     * parameter 0.1, for a move description and applying it through DomainUtils. Callers pass
     * dw.initialState().deepCopy() rather than the wrapper's state. A failure here shows up as
     * FAIL in the UCT-Compatible cell.
     */
    private static void playOut(Domain dom) throws Exception
    {
        Search s = SearchUtils.getVanillaInstance(0.1);
        int count = 0;

        do
        {
            if (dom.isTerminal())
                return;

            String move = s.search(null, dom, null);

            DomainUtils.applyAction(dom, move);

            // The count is incremented after each applied move and checked before the terminal
            // test, so the 1001st move raises count to 1001 and throws, even if that move ended
            // the game.
            if (++count > 1000)
                throw new UnsupportedOperationException("1000 move limit exceeded - game may be in infinite loop");

        } while (true);
    }

    /**
     * Order here sets the column order of the allTests header and of each file's cells, and the
     * order of progress steps in domTests; both loops walk this same array, so headers and cells
     * line up. The instances are shared across every file and every call, and level() and
     * message() are read from them after a failure.
     */
    static final IntegrityTest [] test =
            {
                    new Invariance(),
                    new ReplayFromDescriptions(),
                    new ReplayFromIndices(),
                    new DuplicateMoves(),
                    new SuspiciouslyShortGame(),
                    new UnknownActions(),
                    new ActionChains(),
                    new HashCodes(),
                    new HashOrdering(),
                    new HashDuplicates(),
                    new HashOrSimple(),
                    new NoKo(),
                    new TableEfficiency(),
                    new Metrics()
            };
    /**
     * Runs every check on one wrapper and returns a two-column table with one row per check. The
     * total passed to startWork is test.length + 2: the random playout, the UCT check and one step
     * per integrity test.
     */
    public static String domTests(WorkerListener listener, DomainWrapper original) throws Exception
    {
        // Works on a clean copy so that the random playout below does not advance the caller's
        // wrapper.
        DomainWrapper dw = DomainWrapper.cleanCopy(original);

        StringBuilder sb = new StringBuilder(1000);

        listener.startWork(test.length + 2);

        Map<String, String> gameNames = new HashMap<>();
        Map<String, String> gameBodies = new HashMap<>();

        int progress = 0;

        sb.append("<html><body>");
        sb.append("<h1>MGL File Tests</h1>");

        sb.append("<table>");

            try
            {
                sb.append("<tr><th>Random Playout</th>");
                // The step index is reported first and the human-readable label second, for each
                // check in turn.
                listener.reportProgress(progress++);
                listener.reportProgress("Random Playout");

                String[] moves = null;

                try
                {
                    // If the playout throws, moves stays null and the integrity tests below
                    // receive null as their move list.
                    moves = Tests.randomPlayout(dw);
                    sb.append("<td>PASS</td>");
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                }
                sb.append("</tr>");

                sb.append("<tr><th>UCT-Compatible</th>");
                listener.reportProgress(progress++);
                listener.reportProgress("UCT-Compatible");

                try
                {
                    // This runs whether or not the random playout passed, since it starts from a
                    // copy of the initial state rather than from the played-out domain.
                    Tests.playOut(dw.initialState().deepCopy());
                    sb.append("<td>PASS</td>");
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                }

                sb.append("</tr>");

                for (IntegrityTest it : Tests.test)
                {
                    listener.reportProgress(progress++);
                    listener.reportProgress(it.description());

                    sb.append("<tr>");
                    sb.append("<th>").append(it.description()).append("</th>");

                    try
                    {
                        // Each test gets its own deep copy of the initial state, the wrapper's
                        // action history after the random playout, and the random move
                        // descriptions.
                        it.runTest(dw.initialState().deepCopy(), dw.actionHistory(), moves);
                        sb.append("<td>PASS</td>");
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                        // On failure the cell colour comes from it.level() and the text from
                        // it.message(), so each test sets its own severity and wording.
                        sb.append("<td><span style=\"color:").append(it.level()).append("\">").append(it.message()).append("</span></td>");
                    }

                    sb.append("</tr>");
                }

                sb.append("</tr>");

            }
            catch (Throwable e)
            {
                e.printStackTrace();
                sb.append("<p><span style=\"color:red\">FAILED TO LOAD</span></p>");
            }

        sb.append("</table>");
        sb.append("</body></html>");

        listener.endWork("Search complete");

        return sb.toString();
    }

    /**
     * Scans every mgl resource and writes one row per file with a cell for each check, while
     * collecting duplicate names, duplicate contents and missing metadata into separate builders.
     * After the main table it appends the reflection table and then the uniqueness and
     * missing-field sections, each only when non-empty. The total passed to startWork is the
     * number of files, one step each.
     */
    public static String allTests(WorkerListener listener) throws Exception
    {
        StringBuilder sb = new StringBuilder(1000);

        List<String> matchingFiles = FileUtils.findMatchingFiles("mgl", "mgl");

        listener.startWork(matchingFiles.size());

        Map<String, String> gameNames = new HashMap<>();
        Map<String, String> gameBodies = new HashMap<>();

        int progress = 0;

        sb.append("<html><body>");
        sb.append("<h1>MGL File Tests</h1>");
        sb.append("<table>");
            sb.append("<tr>");
            sb.append("<th>File</th>");
            sb.append("<th>Random Playout</th>");
            sb.append("<th>UCT-Compatible</th>");
            // Header cells come from the same test array that fills each row further down, so a
            // column count of test.length + 3 holds per valid file.
            for (IntegrityTest it : test)
                sb.append("<th>").append(it.description()).append("</th>");
            sb.append("</tr>");

            StringBuilder duplicates = new StringBuilder();
            StringBuilder missing = new StringBuilder();

        for (String filename : matchingFiles)
        {
            listener.reportProgress(progress++);
            listener.reportProgress(filename);

            // The row header is written before the validity check; for an invalid file the
            // continue skips every later append for it, leaving only the name cell.
            sb.append("<tr><th>").append(FileUtils.relativeFilename(filename)).append("</th>");

            try
            {
                if (!TestUtilities.isValid(filename))
                    continue;

                DomainWrapper dw = DomainWrapper.defaultForTesting(filename);

                // The first file seen with a given game name is recorded, and later ones are
                // reported against it; if a.mgl and b.mgl both declare the name Chess, b.mgl is
                // listed as having the same name as a.mgl.
                if (gameNames.containsKey(dw.domain().name()))
                    duplicates.append("<TR><TD>").append(filename).append(" has the same name as ").append(gameNames.get(dw.domain().name())).append(": ").append(dw.domain().name()).append("</TD><TR>");
                else
                    gameNames.put(dw.domain().name(), filename);

                String fileBody = FileUtils.loadResFile(filename);
                // Keying the map by the full file text finds files with identical contents, at the
                // cost of holding every distinct file body in memory for the whole scan.
                if (gameBodies.containsKey(fileBody))
                    duplicates.append("<TR><TD>").append(filename).append(" has the same contents as ").append(gameBodies.get(fileBody)).append("</TD><TR>");
                else
                    gameBodies.put(fileBody, filename);

                // Metadata keys every file is expected to fill in. findString with a default of ""
                // makes an absent key and an empty value both count as missing; a file lacking
                // author and bgg_url gets the entry author<BR/>bgg_url.
                String [] keys = new String[]{"author", "name", "description", "instructions", "implementor", "bgg_url", "AiAi_version", "categories"};
                StringBuilder m = new StringBuilder();
                for (String key : keys)
                    if (JSONUtilities.findString(dw.domConfig(),  key, "").isEmpty())
                    {
                        if (m.length() > 0)
                            m.append("<BR/>");
                        m.append(key);
                    }

                if (m.length() > 0)
                    missing.append("<TR><TD>").append(filename).append("</TD><TD>").append(m).append("</TD></TR>");

                String[] moves = null;

                try
                {
                    moves = Tests.randomPlayout(dw);
                    sb.append("<td>PASS</td>");
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                }

                try
                {
                    // Runs independently of the random playout result, from a fresh copy of the
                    // initial state.
                    Tests.playOut(dw.initialState().deepCopy());
                    sb.append("<td>PASS</td>");
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                }

                for (IntegrityTest it : Tests.test)
                {
                    try
                    {
                        // Each integrity test gets a fresh copy of the initial state, the action
                        // history and the random moves, which are null if the playout failed.
                        it.runTest(dw.initialState().deepCopy(), dw.actionHistory(), moves);
                        sb.append("<td>PASS</td>");
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                        sb.append("<td><span style=\"color:").append(it.level()).append("\">").append(it.message()).append("</span></td>");
                    }
                }

                sb.append("</tr>");
            }
            catch (Throwable e)
            {
                // Only loading, metadata and duplicate lookups can reach this catch, since every
                // check cell catches its own failure.
                e.printStackTrace();
                sb.append("<p><span style=\"color:red\">FAILED TO LOAD</span></p>");
            }

            sb.append("</tr>");
         }

        sb.append("</table>");

        // The reflection table is placed after the file table and before the uniqueness and
        // missing-field sections.
        reflectionTests(sb);

        if (duplicates.length() > 0)
        {
            sb.append("<h1>Uniqueness tests</h1>");
            sb.append("<table>");
                sb.append(duplicates);
            sb.append("</table>");
        }

        if (missing.length() > 0)
        {
            sb.append("<h1>Missing fields</h1>");
            sb.append("<table>");
            sb.append("<TR><TH>File</TH><TH>Keys</TH>");
            sb.append(missing);
            sb.append("</table>");
        }

        sb.append("</body></html>");

        listener.endWork("Search complete");

        return sb.toString();
    }

    /**
     * A narrower report that runs only the random playout, HashCodes and HashDuplicates on each
     * valid file. The row header is written only after the file has loaded, and the outer catch
     * prints the stack trace without writing any HTML, so a file that fails to load or construct
     * adds no row.
     */
    public static String hashTests(WorkerListener listener) throws Exception
    {
        StringBuilder sb = new StringBuilder(1000);

        List<String> matchingFiles = FileUtils.findMatchingFiles("mgl", "mgl");

        listener.startWork(matchingFiles.size());

        int progress = 0;

        sb.append("<html><body>");
        sb.append("<h1>MGL Hash Tests</h1>");
        sb.append("<table>");
        sb.append("<tr>");
        sb.append("<th>File</th>");
        sb.append("<th>Random Playout</th>");
        sb.append("<th>HashTests</th>");
        sb.append("<th>HashDuplicates</th>");
        sb.append("</tr>");

        for (String filename : matchingFiles)
        {
            listener.reportProgress(progress++);
            listener.reportProgress(filename);

            try
            {
                if (!TestUtilities.isValid(filename))
                    continue;

                DomainWrapper dw = DomainWrapper.defaultForTesting(filename);

                sb.append("<tr><th>").append(FileUtils.relativeFilename(filename)).append("</th>");

                String[] moves = null;

                try
                {
                    moves = Tests.randomPlayout(dw);
                    sb.append("<td>PASS</td>");
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                }


                // A new HashCodes instance is made for each file rather than reusing the shared
                // entry in the test array.
                HashCodes it = new HashCodes();
                try
                {
                    it.runTest(dw.initialState().deepCopy(), dw.actionHistory(), moves);
                    sb.append("<td>PASS</td>");
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    sb.append("<td><span style=\"color:").append(it.level()).append("\">").append(it.message()).append("</span></td>");
                }


                HashDuplicates duplicatesTest = new HashDuplicates();
                try
                {
                    // Receives its own deep copy of the initial state, so it is not affected by
                    // whatever the HashCodes test did to its copy.
                    duplicatesTest.runTest(dw.initialState().deepCopy(), dw.actionHistory(), moves);
                    sb.append("<td>PASS</td>");
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    sb.append("<td><span style=\"color:").append(duplicatesTest.level()).append("\">").append(duplicatesTest.message()).append("</span></td>");
                }

                sb.append("</tr>");

            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

        }

        sb.append("</table>");

        sb.append("</body></html>");

        listener.endWork("Search complete");

        return sb.toString();
    }

    /**
     * Checks only metadata, without any playouts: duplicate names, duplicate contents, missing
     * keys, and files whose config contains an extends key, which are listed under Unmarked
     * variants. Per-file failures are caught inside the loop, so the declared exceptions can only
     * come from finding the files.
     */
    public static String mglCleanup(WorkerListener listener) throws URISyntaxException, IOException
    {
        StringBuilder sb = new StringBuilder(1000);

        List<String> matchingFiles = FileUtils.findMatchingFiles("mgl", "mgl");

        listener.startWork(matchingFiles.size());

        Map<String, String> gameNames = new HashMap<>();
        Map<String, String> gameBodies = new HashMap<>();

        int progress = 0;

        sb.append("<html><body>");
        sb.append("<h1>MGL File Tests</h1>");

        StringBuilder duplicates = new StringBuilder();
        StringBuilder missing = new StringBuilder();
        StringBuilder unmarkedVariants = new StringBuilder();

        for (String filename : matchingFiles)
        {
            listener.reportProgress(progress++);
            listener.reportProgress(filename);

            try
            {
                if (!TestUtilities.isValid(filename))
                    continue;

                DomainWrapper dw = DomainWrapper.defaultForTesting(filename);

                if (gameNames.containsKey(dw.domain().name()))
                    duplicates.append("<TR><TD>").append(filename).append(" has the same name as ").append(gameNames.get(dw.domain().name())).append(": ").append(dw.domain().name()).append("</TD><TR>");
                else
                    gameNames.put(dw.domain().name(), filename);

                String fileBody = FileUtils.loadResFile(filename);
                if (gameBodies.containsKey(fileBody))
                    duplicates.append("<TR><TD>").append(filename).append(" has the same contents as ").append(gameBodies.get(fileBody)).append("</TD><TR>");
                else
                    gameBodies.put(fileBody, filename);

                String [] keys = new String[]{"author", "name", "description", "instructions", "implementor", "bgg_url", "AiAi_version", "categories"};
                StringBuilder m = new StringBuilder();
                for (String key : keys)
                    if (JSONUtilities.findString(dw.domConfig(),  key, "").isEmpty())
                    {
                        if (m.length() > 0)
                            m.append("<BR/>");
                        m.append(key);
                    }

                if (m.length() > 0)
                    missing.append("<TR><TD>").append(filename).append("</TD><TD>").append(m).append("</TD></TR>");

                // Only the presence of the extends key is tested; its value is never read.
                if (JSONUtilities.containsKey(dw.domConfig(), "extends"))
                    unmarkedVariants.append("<TR><TD>").append(filename).append("</TD></TR>");
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                // The filename is appended directly before the FAILED TO LOAD text, with no
                // separator between them.
                sb.append("<p><span style=\"color:red\">").append(filename).append("FAILED TO LOAD</span></p>");
            }

            sb.append("</tr>");
        }

        sb.append("</table>");

        if (duplicates.length() > 0)
        {
            sb.append("<h1>Uniqueness tests</h1>");
            sb.append("<table>");
            sb.append(duplicates);
            sb.append("</table>");
        }

        if (missing.length() > 0)
        {
            sb.append("<h1>Missing fields</h1>");
            sb.append("<table>");
            sb.append("<TR><TH>File</TH><TH>Keys</TH></TR>");
            sb.append(missing);
            sb.append("</table>");
        }

        if (unmarkedVariants.length() > 0)
        {
            sb.append("<h1>Unmarked variants</h1>");
            sb.append("<table>");
            sb.append("<TR><TH>File</TH></TR>");
            sb.append(unmarkedVariants);
            sb.append("</table>");
        }

        sb.append("</body></html>");

        listener.endWork("Search complete");

        return sb.toString();
    }

    /**
     * Lists the classes that MglDescriberLister reports as implementing Game, skips abstract ones,
     * and adds one row per class with five checks. getConstructor and getMethod only see public
     * members, and getMethod also finds inherited public methods. Any failure while listing the
     * classes is printed and leaves whatever part of the table was already written.
     */
    private static void reflectionTests(StringBuilder sb) throws IOException, URISyntaxException
    {
        try
        {
            List<Class<Game>> gameClasses = MglDescriberLister.implementingClasses(Game.class);

            sb.append("<h1>Game implementations</h1>");

            sb.append("<table>");

            sb.append("<tr>");
            sb.append("<th>Class</th>");
            sb.append("<th>Empty Constructor</th>");
            sb.append("<th>Copy Constructor</th>");
            sb.append("<th>init function</th>");
            sb.append("<th>deepCopy function</th>");
            sb.append("<th>applyNthAction</th>");
            sb.append("</tr>");

            for (Class<Game> s : gameClasses)
            {
                try
                {
                    // Abstract classes are left out because they cannot be instantiated, so no row
                    // is written for them.
                    if (Modifier.isAbstract(s.getModifiers()))
                        continue;

                    sb.append("<tr><th>").append(s.getCanonicalName()).append("</th>");

                    try
                    {
                        // Only a public no-argument constructor is found; a protected or
                        // package-private one reports FAIL.
                        s.getConstructor();
                        sb.append("<td>PASS</td>");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                    }

                    try
                    {
                        // The copy constructor's parameter type must be exactly s; a constructor
                        // that takes a superclass or the Game type would not match and reports
                        // FAIL.
                        s.getConstructor(s);
                        sb.append("<td>PASS</td>");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                    }


                    try
                    {
                        // Looks for a public init(Object, Object); one inherited from a superclass
                        // also passes.
                        s.getMethod("init", Object.class, Object.class);
                        sb.append("<td>PASS</td>");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                    }


                    try
                    {
                        // Looks for a public no-argument deepCopy, declared in the class itself or
                        // inherited.
                        s.getMethod("deepCopy");
                        sb.append("<td>PASS</td>");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                    }

                    try
                    {
                        // PASS when applyNthAction(int) is inherited, and a yellow FAIL when the
                        // class declares it itself; for class X extends Base where only Base
                        // declares it, the declaring class is Base and the cell is PASS.
                        Method m = s.getMethod("applyNthAction", int.class);
                        if (m.getDeclaringClass().equals(s))
                            sb.append("<td><span style=\"color:yellow\">FAIL</span></td>");
                        else
                            sb.append("<td>PASS</td>");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        sb.append("<td><span style=\"color:red\">FAIL</span></td>");
                    }

                    sb.append("</tr>");
                }
                catch (Throwable t)
                {
                    // A failure outside the individual checks is only printed; that class's row is
                    // left unfinished and the loop goes on with the next class.
                    t.printStackTrace();
                }
            }

            sb.append("</table>");

        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Returns only the reflection table fragment, with no html or body wrapper, and makes no calls
     * on the listener.
     */
    public static String reflectionTests(WorkerListener listener) throws Exception
    {
        StringBuilder sb = new StringBuilder();

        reflectionTests(sb);

        return sb.toString();
    }

}
