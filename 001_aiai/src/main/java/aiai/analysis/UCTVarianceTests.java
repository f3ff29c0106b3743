/*
 * Runs one search from a stored game position with UCT and then with each given search class, all
 * under the same overrides. For each search it writes a CSV row of how many visits each root child
 * received, beside a PNG image of the position, in a new timestamped folder that is then opened on
 * the desktop. playOut creates each search, merges the overrides into its defaults, runs it on a
 * deep copy of the position and returns the root node.
 */
package aiai.analysis;

import aiai.analysis.utility.TestUtilities;
import aiai.core.domain.DomainWrapper;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import search.BanditCaching;
import search.Search;
import search.UCT;
import search.node.DisplayNode;

public class UCTVarianceTests {
    private static DisplayNode playOut(DomainWrapper dw, Class<? extends Search> s, Map<String, Object> overrides) throws Exception {
        // Overrides are put on top of the search's own defaults, so only the keys they name
        // change.
        Search srch = s.getConstructor().newInstance();
        Map<String, Object> mgl = srch.defaults();
        mgl.putAll(overrides);
        srch.init(mgl);
        // The search runs on a copy, so the wrapper's position is the same for every search.
        srch.search(null, dw.domain().deepCopy(), null);
        return srch.rootNode();
    }

    @SafeVarargs
    public static void testAgainst(DomainWrapper dw, Map<String, Object> overrides, Class<? extends Search> ... searches) throws Exception {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is precise to the second, so two runs within the same second write into the
        // same folder.
        String folderName = "./reports/testAgainstUct/" + dateFormat.format(date);
        new File(folderName).mkdirs();
        final File imagefile = new File(folderName + "/" + filenameFromDW(dw) + ".png");
        ImageIO.write(TestUtilities.domainStateImage(dw, 1000, 1000), "png", imagefile);
        final File csvFile = new File(folderName + "/" + filenameFromDW(dw) + ".csv");
        try(BufferedWriter br = new BufferedWriter(new FileWriter(csvFile))) {
            writeCsvHeaders(br, dw);
            // UCT is always the first data row, ahead of the requested searches.
            DisplayNode n = playOut(dw, UCT.class, overrides);
            writeCsvEntry(br, UCT.class, n);
            for(Class<? extends Search> srch : searches) {
                DisplayNode r = playOut(dw, srch, overrides);
                writeCsvEntry(br, srch, r);
            }
        }
        Desktop.getDesktop().open(new File(folderName));
    }

    private static String filenameFromDW(DomainWrapper dw) {
        File f = new File(dw.getFileName());
        String name = f.getName();
        // Lowercases the file name, replaces ".mgl" with "_" and appends the history count, so
        // "Game.mgl" with 12 moves played becomes "game_12".
        return name.toLowerCase().replace(".mgl","_") + dw.domain().historyCount();
    }

    public static void uctVsBanditCaching(DomainWrapper dw) throws Exception {
        // Shared by both searches so that only the search class differs between them.
        Map<String, Object> mgl = new HashMap<>();
        mgl.put("maxSearchSecs", -1.0);
        mgl.put("quietMode", Boolean.FALSE);
        mgl.put("shortcutMode", Boolean.TRUE);
        mgl.put("maxIterations", 1000000);
        testAgainst(dw, mgl, BanditCaching.class);
    }

    /**
     * Writes one column per entry of children(), in order, matching the header columns by
     * position. A null child, presumably never visited, is written as 0.
     */
    private static void writeCsvEntry(final BufferedWriter br, final Class<? extends Search> s, final DisplayNode n) throws Exception {
        br.write(s.getSimpleName());
        for(DisplayNode child : n.children()) {
            br.write(",");
            if(child == null) {
                br.write("0");
            } else {
                br.write(Integer.toString(child.visits()));
            }
        }
        br.newLine();
    }

    private static void writeCsvHeaders(final BufferedWriter br, DomainWrapper dw) throws Exception {
        br.write("Nodes");
        // Writes one column per action index, from 0 to numActions-1, after the "Nodes" label.
        for(int i=0;i<dw.domain().numActions();i++) {
            br.write(",");
            br.write(dw.domain().actionDescription(i));
        }
        br.newLine();
    }
}
