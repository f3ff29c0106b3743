/*
 * Reads a domain's numeric heuristic settings as genes and finds the files stored for evolution
 * runs. getGenome and getGenes filter the "heuristics" map of the domain config in the same way: a
 * key is kept when it is not in EMBARGOED and its value is a Number. One returns only the names
 * and the other returns name-to-text pairs.
 */
package aiai.analysis.genetic;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utils {

    /**
     * Keys listed here are left out of both gene views; the set starts empty and is mutable.
     */
    public static final Set<String> EMBARGOED = new HashSet<>();

    public static List<String> getGenome(DomainWrapper dw) {
        // A value that is not a map throws ClassCastException here; a missing key leaves options
        // null, and the loop then throws NullPointerException.
        Map<String, Object> options = (Map<String, Object>) dw.domConfig().get("heuristics");
        List<String> genes = new ArrayList<>();
        for (Map.Entry<String, Object> ent : options.entrySet()) {
            // Booleans, strings and nested maps are skipped, so only numeric settings become
            // genes.
            if (!EMBARGOED.contains(ent.getKey()) && ent.getValue() instanceof Number) {
                genes.add(ent.getKey());
            }
        }
        return genes;
    }

    public static Map<String, String> getGenes(DomainWrapper dw) {
        Map<String, Object> options = (Map<String, Object>) dw.domConfig().get("heuristics");
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, Object> ent : options.entrySet()) {
            if (!EMBARGOED.contains(ent.getKey()) && ent.getValue() instanceof Number) {
                result.put(ent.getKey(), ent.getValue().toString());
            }
        }
        return result;
    }

    public static String[] getFileList() {
        String baseFolder = FileUtils.getAppLocation();
        File base = new File(baseFolder);
        File folder = new File(base, "analysis/evolve");

        // Returns null rather than an empty array when analysis/evolve is absent under the app
        // location, so callers must check for null.
        if (!folder.exists())
            return null;
        return folder.list();
    }

    public static RawData loadRawData(String filename) throws IOException {
        return new RawData(filename);
    }


}
