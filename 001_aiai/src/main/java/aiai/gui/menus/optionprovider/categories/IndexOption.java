/*
 * Builds JSON index files over every game file found under the "mgl" location. For each file it
 * loads the domain config, sorts the file into category, author and search-keyword buckets, and
 * collects a name/link/description summary. Progress is reported to the SwingWorkerListener once
 * per file, and a file whose loading or reading throws is filed under the broken category instead
 * of stopping the run. After the loop, the three maps and the summary list are written as
 * tab-indented JSON into configuration/indexes under the app location.
 */
package aiai.gui.menus.optionprovider.categories;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.menus.optionprovider.Accelerators;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IndexOption extends BackgroundReportTask
{
    private static final long serialVersionUID = -5319599449209981308L;
    private static final String ACTION_NAME = "Index mgl files";

    public static final String BAD_HASHES = "BadHashes";

    /**
     * Counted in days and turned into hours when the cut-off date is computed.
     */
    private static final int RECENT_PERIOD = 7;       // Days
    public static final String RECENT = "Recent Changes";
    public static final String BROKEN = "broken";
    public static final String UNCATEGORISED = "uncategorised";
    public static final String NO_AUTHOR = "No author!";
    public static final String NO_INSTRUCTIONS = "No instructions";
    public static final String UNOPTIMISED = "unoptimised";

    /**
     * A flag set true in the config, or a parent directory name ending in the flag, keeps a file
     * out of the author, category and search buckets. The file is still listed under that flag's
     * own category.
     */
    private static final String [] NON_INDEXED =
            {
                "variant",
                "experimental",
                "bugged",
                "embargoed",
                "abstract",
                "placeholder",
                UNOPTIMISED,
            };

    /**
     * Config keys whose comma-separated string values become search keywords.
     */
    private static final String [] SEARCH_LIST =
            {
                "author",
                "artist",
                "publisher",
                "name",
                "play",
                "components",
                "family",
                "mechanism",
                "history"
            };


    /**
     * Normalised keywords that are never added to the search index, even when they appear among
     * the values.
     */
    private static final Set<String> SEARCH_EXCLUDED;
    static
    {
        SEARCH_EXCLUDED = new HashSet<>();
        SEARCH_EXCLUDED.add("board");
        SEARCH_EXCLUDED.add("combinatorial");
    }

    public IndexOption()
    {
        super(ACTION_NAME, null, ACTION_NAME, -1, Accelerators.INDEX_MGL, OptionAccessType.NEVER);
    }

    /**
     * Returns the status text for the background task. Failures inside one file's processing are
     * caught per file, while failures writing the index files propagate to the caller.
     */
    @Override
    public String doTheWork(SwingWorkerListener listener) throws Exception
    {
        List<String> matchingFiles = FileUtils.findMatchingFiles("mgl", "mgl");

        // Each map goes from a bucket name to file names in visit order. A file can sit in many
        // buckets, and it can appear twice in one list when a value repeats.
        Map<String, List<String>> categories = new ConcurrentHashMap<>();
        Map<String, List<String>> authors = new ConcurrentHashMap<>();
        Map<String, List<String>> search = new ConcurrentHashMap<>();
        List<String> summaries = new ArrayList<>();

        listener.startWork(matchingFiles.size());
        // Counts files already started, so the bar reaches size minus one before endWork is
        // called.
        int progress = 0;

        for (String fullFilename : matchingFiles)
        {
            String filename = FileUtils.relativeFilename(fullFilename);
            listener.reportProgress(filename);      // Text of file
            listener.reportProgress(progress++);    // Progress bar

            try
            {
                // The "detail" map holds the descriptive fields read below. If it is absent, the
                // later get calls throw and the file is sent to broken.
                Map<String, Object> allConfig = DomainWrapper.defaultForTesting(fullFilename).domConfig();
                Map<String, Object> config = (Map<String, Object>) allConfig.get("detail");

                File file = FileUtils.fixFileName(filename);
                Date fileDate = new Date(file.lastModified());
                Date currentDate = new Date();

                Calendar cal = Calendar.getInstance();
                cal.setTime(currentDate);
                // Example: run at noon on the 10th, the cut-off is noon on the 3rd, and any file
                // modified after that goes into Recent Changes. This check runs before exclusion,
                // so excluded files can still be listed as recent.
                cal.add(Calendar.HOUR, -RECENT_PERIOD * 24);
                Date alertDate = cal.getTime();

                if(alertDate.before(fileDate))
                {
                    categories.computeIfAbsent(RECENT, f -> new ArrayList<>()).add(filename);
                }

                boolean excluded = false;

                // Every flag is checked rather than stopping at the first match, so a file marked
                // both variant and experimental appears in both categories.
                for (String s : NON_INDEXED)
                {
                    // Check for exclusion criteria as ids in the root or parent dir being non-indexed.
                    if (JSONUtilities.findBoolean(allConfig, s, false) ||
                            new File(filename).getParent().toLowerCase().endsWith(s.toLowerCase()))
                    {
                        categories.computeIfAbsent(s, f -> new ArrayList<>()).add(filename);
                        excluded = true;
                    }
                }

                if (!excluded)
                {
                    // Authors
                    String author = (String) config.get("author");
                    // Example: "A, B" splits into "A" and " B", and each piece is trimmed when
                    // stored. An empty piece, as from an empty author string, files the game under
                    // NO_AUTHOR. A missing author field throws, and the file ends up in broken.
                    String[] auths = author.split(",");
                    for (String a : auths)
                    {
                        if (!a.isEmpty())
                        {
                            authors.computeIfAbsent(a.trim(), f -> new ArrayList<>()).add(filename);
                        }
                        else
                        {
                            categories.computeIfAbsent(NO_AUTHOR, f -> new ArrayList<>()).add(filename);
                        }
                    }

                    // General categories
                    Map<String, Object> cat = (Map<String, Object>) config.get("categories");
                    if (cat != null)
                    {
                        for (Map.Entry<String, Object> c : cat.entrySet())
                        {
                            // Only the values count, not the entry keys. The string form of each
                            // value is split on commas, so a value "board, race" adds the file to
                            // "board" and to "race".
                            String[] names = c.getValue().toString().split(",");
                            for (String catName : names)
                            {
                                categories.computeIfAbsent(catName.trim(), f -> new ArrayList<>()).add(filename);
                            }
                        }

                    } else
                        {
                            categories.computeIfAbsent(UNCATEGORISED, f -> new ArrayList<>()).add(filename);
                        }

                    // Aspects
                    if (JSONUtilities.containsKey(allConfig, "parameters"))
                    {
                        categories.computeIfAbsent("parameters", f -> new ArrayList<>()).add(filename);
                    }

                    if (JSONUtilities.containsKey(allConfig, "heuristics"))
                    {
                        categories.computeIfAbsent("heuristics", f -> new ArrayList<>()).add(filename);
                    }

                    if (JSONUtilities.containsKey(allConfig, "external"))
                    {
                        categories.computeIfAbsent("external", f -> new ArrayList<>()).add(filename);
                    }

                    if (JSONUtilities.containsKey(allConfig, "lorderix"))
                    {
                        categories.computeIfAbsent("lorderix", f -> new ArrayList<>()).add(filename);
                    }

                    // The default is true, so only an explicit false lands the file in BadHashes.
                    if (!JSONUtilities.findBoolean(allConfig, "useGuctHashing", true))
                    {
                        categories.computeIfAbsent(BAD_HASHES, f -> new ArrayList<>()).add(filename);
                    }

                    // Board types
                    String boardType = (String) JSONUtilities.objectFromPath(allConfig, "world.board.topology.class");
                    if (boardType != null && !boardType.isEmpty())
                    {
                        // Only the last dotted segment of the class name becomes the category,
                        // e.g. "x.y.SquareTopology" gives "SquareTopology".
                        String[] bt = boardType.split("\\.");
                        categories.computeIfAbsent(bt[bt.length - 1], f -> new ArrayList<>()).add(filename);
                    }

                    // Search header
                    String name = removeDiacriticalMarks(new File(filename).getName()).toLowerCase();
                    search.computeIfAbsent(name, f ->
                            new ArrayList<>()).add(filename);

                    for (String s : SEARCH_LIST)
                    {
                        String val = JSONUtilities.findString(allConfig, s, "");
                        if (!val.isEmpty())
                        {
                            // Pieces are not trimmed, so text that follows ", " keeps its leading
                            // space in the key. The exclusion check compares the normalised form.
                            String[] keys = val.split(",");
                            for (String k : keys)
                            {
                                if (!k.isEmpty())
                                {
                                    String normed = removeDiacriticalMarks(k).toLowerCase();
                                    if (!SEARCH_EXCLUDED.contains(normed))
                                    {
                                        search.computeIfAbsent(normed, f -> new ArrayList<>()).add(filename);
                                    }
                                }
                            }
                        }
                    }
                }

                // Instructions.
                String instructions = (String) config.get("instructions");
                if (instructions == null || instructions.isEmpty())
                {
                    categories.computeIfAbsent(NO_INSTRUCTIONS, f -> new ArrayList<>()).add(filename);
                }

                // Summary
                String name = JSONUtilities.findString(config, "name", "");
                String bgg_url = JSONUtilities.findString(config, "bgg_url", "");
                String description = JSONUtilities.findString(config, "description", "");
                // Each summary is one three-line string. Missing fields leave empty lines, which
                // keeps the line positions fixed.
                summaries.add(name + "\n" + bgg_url + "\n" + description);
            }
            catch (Throwable e)
            {
                System.err.println(filename);
                e.printStackTrace();
                categories.computeIfAbsent(BROKEN, f -> new ArrayList<>()).add(filename);
            }
        }

        listener.endWork("Search complete");

        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);
        File folder = new File(base, "configuration/indexes");

        if(!folder.exists())
        {
            // mkdirs also creates any missing parent folders.
            folder.mkdirs();
        }

        File authorIndex = new File(folder, "authors.mgi");
        File categoryIndex = new File(folder, "categories.mgi");
        File searchIndex = new File(folder, "search.mgi");
        File summaryIndex = new File(folder, "summaries.mgi");

        // The file names are fixed, so each run replaces the previous indexes.
        Files.write(authorIndex.toPath(), JSONUtilities.objectToString("\t", authors).getBytes(StandardCharsets.UTF_8));
        Files.write(categoryIndex.toPath(), JSONUtilities.objectToString("\t", categories).getBytes(StandardCharsets.UTF_8));
        Files.write(searchIndex.toPath(), JSONUtilities.objectToString("\t", search).getBytes(StandardCharsets.UTF_8));
        Files.write(summaryIndex.toPath(), JSONUtilities.objectToString("\t", summaries).getBytes(StandardCharsets.UTF_8));

        return "Lists complete - see file system for details";
    }

    /**
     * NFD splits an accented letter into its base letter plus combining marks, and the regex then
     * deletes the marks, e.g. "é" becomes "e".
     */
    private static String removeDiacriticalMarks(String string)
    {
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
