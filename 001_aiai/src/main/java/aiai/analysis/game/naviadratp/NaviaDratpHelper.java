package aiai.analysis.game.naviadratp;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONResolver;
import aiai.core.utility.json.JSONUtilities;

import game.NaviaDratp2.NaviaDratpPieceSkin;
import game.NaviaDratp2.PieceDefinitions;
import game.NaviaDratp2.PieceType;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Utility class for creating game definitions for NaviaDratp, and producing game specific piece images
 */
public class NaviaDratpHelper {
    private static final String BASE_MGL = "mgl/NaviaDratp/NaviaDratpBaseSets.mgl";
    private static final String RANDOM_MGL = "mgl/NaviaDratp/NaviaDratpRandom.mgl";

    private NaviaDratpHelper() {};

    /**
     * Create a game definition with the specified Navia and armies
     * @param n1 Navia 1
     * @param n2 Navia 2
     * @param army1 Army 1
     * @param army2 Army 2
     * @return Game definition
     * @throws Exception If there is a problem interpreting the MGL
     */
    public static Map<String, Object> getGameConf(String n1, String n2,
                                                    List<String> army1, List<String> army2) throws Exception {
        String mglDefinitionString = FileUtils.loadResFile(BASE_MGL);
        Map<String, Object> gameDef = JSONUtilities.stringToMap(mglDefinitionString);
        // Resolve anchors and aliases
        gameDef = JSONResolver.resolveDependencies(gameDef);

        ((Map)gameDef.get("detail")).put("name","Navia Dratp (Custom game)");
        Map<String, Object> start = (Map<String, Object>) gameDef.get("start");

        // Set navia and pieces
        Map<String, Object> m1 = (Map<String, Object>) start.get("p1");
        // The start map is edited in place, so its existing "maseitai" list is cleared and
        // refilled rather than replaced; any list the resolver shared between p1 and p2 would
        // receive both armies.
        m1.put("navia",n1);
        List<String> p1 = (List<String>)m1.get("maseitai");
        // Clearing first means the MGL's default pieces never mix with the caller's army; an empty
        // army list leaves the side with no Maseitai.
        p1.clear();
        p1.addAll(army1);

        Map<String, Object> m2 = (Map<String, Object>) start.get("p2");
        m2.put("navia", n2);
        List<String> p2 = (List<String>)m2.get("maseitai");
        p2.clear();
        p2.addAll(army2);

        return gameDef;
    }

    /**
     * Get a list of the names of all the Maseitai
     * @return List of all the Maseitai
     */
    public static List<String> maseitaiNames() {
        List<String> results = new ArrayList<>();
        for (PieceDefinitions p : PieceDefinitions.values()) {
            if (p.type == PieceType.Maseitai) results.add(p.name());
        }
        return results;
    }

    /**
     * Get a list of the names of all the Navia
     * @return List of all the Navia
     */
    public static List<String> naviaNames() {
        List<String> results = new ArrayList<>();
        for (PieceDefinitions p : PieceDefinitions.values()) {
            if (p.type == PieceType.Navia) results.add(p.name());
        }
        return results;
    }

    /**
     * Represent the summary for a specified power
     * @param name of the power
     * @param width of the image
     * @param height of the image
     * @param fontSize the size of the font to draw with
     * @return Image for the piece
     */
    public static BufferedImage powerImage(String name, int width, int height, int fontSize) {
        // valueOf throws IllegalArgumentException for a name that is not an exact PieceDefinitions
        // constant.
        PieceDefinitions power = PieceDefinitions.valueOf(name);
        BufferedImage img = NaviaDratpPieceSkin.makeSummary(width, height, power, 1, fontSize);
        return img;
    }

    /**
     * Get the default font size for images of the specified dimensions
     * @param width the width of the image
     * @param height the height of the image
     * @return the best font size
     */
    public static int getBestFont(int width, int height) {
        return NaviaDratpPieceSkin.bestFontSize(width, height);
    }

    /**
     * Each row holds seven 1-based ordinals into PieceDefinitions.values(), not enum names, so
     * reordering or inserting enum constants silently changes every army. For example 1 maps to
     * values()[0].
     */
    private static final int[][] PREDEFINED_ARMIES = {
            {1,2,3,4,5,6,7},
            {1,2,3,4,6,17,38},
            {1,2,3,8,14,20,38},
            {1,2,3,14,16,19,44},
            {1,2,4,11,12,7,35},

            {1,2,5,6,9,12,42},
            {1,2,5,7,9,12,13},
            {1,2,5,11,33,40,42},
            {1,2,6,10,19,20,40},
            {1,2,9,39,42,40,44},

            {1,2,10,12,18,36,38},
            {1,2,10,12,18,37,41},
            {1,2,10,12,29,34,37},
            {1,3,5,7,15,30,43},
            {1,3,6,8,10,11,17},

            {1,3,9,10,11,16,44},
            {1,3,10,15,20,21,29},
            {1,4,5,8,9,13,20},
            {1,4,7,10,14,15,35},
            {1,4,13,19,26,39,40},

            {1,6,8,11,12,17,27},
            {1,6,10,18,26,27,30},
            {1,9,10,12,14,29,28},
            {1,10,17,21,23,24,33},
            {1,12,19,29,34,35,41},

            {1,12,26,27,36,39,43},
            {2,3,4,9,34,35,36},
            {2,3,5,14,15,16,26},
            {2,3,7,9,10,22,23},
            {2,3,4,8,10,11,12},

            {2,4,9,12,20,28,29},
            {2,4,9,12,21,28,29},
            {2,5,7,9,11,12,16},
            {2,5,7,10,11,12,13},
            {2,6,10,19,35,20,40},

            {2,7,20,25,26,28,29},
            {2,10,21,24,26,42,44},
            {2,17,23,24,34,35,43},
            {2,28,39,40,41,42,44},
            {3,5,6,7,8,13,18},

            {3,6,8,9,12,19,26},
            {3,6,8,11,12,15,20},
            {3,11,21,27,31,33,34},
            {3,12,17,21,26,30,34},
            {4,5,8,9,10,12,14},

            {4,5,10,12,14,26,28},
            {4,8,9,10,17,21,33},
            {4,8,9,10,17,21,36},
            {4,8,10,14,27,33,40},
            {5,6,7,12,14,20,25},

            {5,6,7,12,20,25,26},
            {5,7,12,20,25,26,41},
            {5,7,20,25,26,29,41},
            {5,9,17,30,37,39,44},
            {5,17,20,26,31,33,40},

            {6,8,19,15,22,27,41},
            {6,10,14,17,19,23,29},
            {7,11,22,24,31,33,42},
            {7,15,22,28,29,38,43},
            {7,17,25,26,29,38,43},

            {8,9,10,11,12,13,14},
            {8,9,10,14,21,24,33},
            {8,9,10,14,24,33,44},
            {8,12,14,21,24,26,27},
            {8,13,17,18,30,34,41},

            {9,10,11,12,14,24,25},
            {9,10,12,25,42,43,41},
            {9,12,19,29,33,39,42},
            {9,16,30,35,11,42,44},
            {10,18,24,33,36,37,43},

            {10,19,26,30,32,41,44},
            {11,14,17,26,33,36,39},
            {13,10,11,33,40,42,44},
            {21,22,24,27,31,33,41},
            {22,24,27,31,33,41,42},
            {24,28,35,37,40,41,42}
    };

    /**
     * Utility method to return a randomly selected army,
     * selected from a list of "known good" army combinations
     * @return a randomly selected army
     */
    public static String[] getRandomArmy() {
        // Every predefined army is equally likely; the rows are not weighted.
        int idx = ThreadLocalRandom.current().nextInt(PREDEFINED_ARMIES.length);
        PieceDefinitions[] pds = PieceDefinitions.values();
        String[] results = new String[PREDEFINED_ARMIES[idx].length];
        for (int i = 0; i < results.length; i++) {
            // Subtract one because the table is 1-based; an entry of 0, or one larger than the
            // enum count, throws ArrayIndexOutOfBoundsException.
            results[i] = pds[PREDEFINED_ARMIES[idx][i]-1].name();
        }
        return results;
    }

    private static final String [] UNIQUE_SELECTIONS = {"global", "army", "off"};
    /**
     * Utility method to get the different types of uniqueness in random generation
     * @return the uniqueness selections
     */
    public static String[] getUniquenessSelections() {
        // Returns the shared array itself, so a caller that writes into it changes the choices for
        // everyone.
        return UNIQUE_SELECTIONS;
    }

    /**
     * Create a random game definition with a specified uniqueness and army size limits
     * @param uniqueness The type of uniqueness used in random generation
     * @param ll The lower limit of the number of Maseitai in an army
     * @param ul The upper limit of the number of Maseitai in an army
     * @return Game definition
     * @throws Exception If there is a problem interpreting the MGL
     */
    public static Map<String, Object> getRandomGameConf(String uniqueness, int ll, int ul) throws Exception {
        String mglDefinitionString = FileUtils.loadResFile(RANDOM_MGL);
        Map<String, Object> gameDef = JSONUtilities.stringToMap(mglDefinitionString);
        // Resolve anchors and aliases
        gameDef = JSONResolver.resolveDependencies(gameDef);

        Map<String, Object> start = (Map<String, Object>) gameDef.get("start");

        // The values are stored unchecked; nothing here requires ll <= ul or that uniqueness is
        // one of UNIQUE_SELECTIONS.
        start.put("uniqueness", uniqueness);
        start.put("minVal", ll);
        start.put("maxVal", ul);

        return gameDef;
    }

}
