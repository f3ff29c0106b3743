package aiai.analysis.game.santorini;

import aiai.core.domain.game.Game;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONResolver;
import aiai.core.utility.json.JSONUtilities;

import game.Santorini.SantoriniConstants;
import game.Santorini.SantoriniGame;
import game.Santorini.SantoriniGraphicsUtils;
import game.Santorini.SantoriniPowerSelection;
import game.Santorini.SantoriniPowers;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Provides helper methods for generating games using the Santorini MGL
 */
public class SantoriniHelper {
    private static final String BASE_MGL = "mgl/Santorini/SantoriniNamedGods.mgl";
    private SantoriniHelper() {}

    /**
     * Create a game definition with the specified powers
     * @param powers The number and selection of gods you wish in the game
     * @return Game definition
     * @throws Exception If there is a problem interpreting the MGL
     */
    public static Map<String, Object> powerGameDef(String... powers) throws Exception {
        String mglDefinitionString = FileUtils.loadResFile(BASE_MGL);
        Map<String, Object> gameDef = JSONUtilities.stringToMap(mglDefinitionString);
        // Resolve anchors and aliases
        gameDef = JSONResolver.resolveDependencies(gameDef);

        // The player count always follows the number of powers given, so an empty argument list
        // sets zero players.
        JSONUtilities.setParameter(gameDef, "numPlayers", powers.length);
        List<String> gods =  JSONUtilities.findList(gameDef, "namedGods", null);
        // The "namedGods" list inside the definition is cleared and refilled in place instead of
        // being replaced.
        gods.clear();
        for (String p : powers) gods.add(p);

        return gameDef;
    }

    /**
     * Create a game with the specified powers
     * @param power1 for P1
     * @param power2 for P2
     * @return The game
     * @throws Exception If there is a problem interpreting the MGL
     */
    public static Game powerGame(String power1, String power2) throws Exception {
        SantoriniGame dom = new SantoriniGame();
        dom.init(null, powerGameDef(power1,power2));
        return dom;
    }

    /**
     * Create a game with the specified powers, and arbitrary overrides
     * @param overrides Any game description changes
     * @param power1 for P1
     * @param power2 for P2
     * @return The game
     * @throws Exception is an unexpected error occurs
     */
    public static Game powerGame(Map<String, Object> overrides, String power1, String power2) throws Exception {
        SantoriniGame dom = new SantoriniGame();
        Map<String, Object> gameDef = powerGameDef(power1,power2);
        // The merged result is passed to init, so what merge returns is what the game uses.
        dom.init(null, JSONUtilities.merge(gameDef, overrides));
        return dom;
    }

    /**
     * Create a fully randomly selected game
     * @param numPlayers number of player
     * @return The randomly selected game
     * @throws Exception is an unexpected error occurs
     */
    public static Game randomPowerGame(int numPlayers) throws Exception {
        SantoriniGame dom = new SantoriniGame();
        String [] powers = powerList(numPlayers, false, "");
        String [] randomPowers = new String[numPlayers];

        boolean valid = false;
        // Draws again until validation returns an empty message. If no valid combination exists
        // this loop never ends. Powers may repeat within one draw.
        while (!valid) {
            for (int p = 0; p < numPlayers; p++)
                randomPowers[p] = powers[ThreadLocalRandom.current().nextInt(powers.length - 1) + 1];

            valid  = validateCombination(randomPowers).isEmpty();
        }

        dom.init(null, powerGameDef(randomPowers));
        return dom;
    }

    /**
     * Create a fully randomly selected game
     * @param numPlayers number of player
     * @param filter string for filtering
     * @param overrides Any game description changes
     * @return The randomly selected game
     * @throws Exception is an unexpected error occurs
     */
    public static Game randomPowerGame(int numPlayers, String filter, Map<String, Object> overrides) throws Exception {
        SantoriniGame dom = new SantoriniGame();
        String [] powers = powerList(numPlayers, false, filter);
        String [] randomPowers = new String[numPlayers];

        boolean valid = false;
        while (!valid) {
            for (int p = 0; p < numPlayers; p++)
                randomPowers[p] = powers[ThreadLocalRandom.current().nextInt(powers.length - 1) + 1];

            valid  = validateCombination(randomPowers).isEmpty();
        }

        Map<String, Object> gameDef = powerGameDef(randomPowers);
        // The overrides are merged into the definition's own map, which is then passed to init; a
        // null overrides map is skipped.
        if (overrides != null) JSONUtilities.merge(gameDef, overrides);
        dom.init(null, gameDef);
        return dom;
    }

    /**
     * Provide a map from power name to whether or not it is selected
     * @return The Power name map
     */
    public static Map<String, Object> powerSelectionMap() {
        Map<String, Object> powers = new HashMap<>();
        // Always lists the two-player set including experimental powers, each starting as
        // unselected.
        for (String power : powerList(2, true, "")) {
            powers.put(power, false);
        }
        return powers;
    }

    /**
     * Provide a list of the power for selection, filtered depending on certain criteria
     * @param numPlayers number of player
     * @param showExperimental include the experimental powers
     * @param filter string for filtering
     * @return The power list
     */
    public static String[] powerList(int numPlayers, boolean showExperimental, String filter) {
        // Builds a selection query. For 3 players and filter "x" without experimental powers it
        // reads "3P -Experimental PLAYABLE (x)"; for two players no count prefix is added.
        return SantoriniPowerSelection.powerList((numPlayers > 2 ? numPlayers + "P " : "") +
                (showExperimental ? "" : "-Experimental ") + "PLAYABLE (" + filter + ")");
    }

    /**
     * Randomly select powers from a distribution created using stats
     * @param showExperimental include the experimental powers
     * @param filter string for filtering
     * @return The power list
     */
    public static String [] chooseFromStats(boolean showExperimental, String filter) {
        String [] powers = SantoriniPowerSelection.chooseFromStats((showExperimental ? "" : "-Experimental ") + "PLAYABLE (" + filter + ")",
                0.00, 0.15, ThreadLocalRandom.current().nextLong());

        // Only a three-element result is taken to be a successful pick, and its first two entries
        // become the pair; any other length falls back to two plain "Man" powers.
        if (powers.length == 3) {
            return Arrays.copyOf(powers, 2);
        }

        return new String []{"Man", "Man"};
    }

    /**
     * Check that a given combination of powers is valid
     * @param powerNames The names of the powers
     * @return Any error message if it is not valid
     */
    public static String validateCombination(String... powerNames) {
        return SantoriniPowerSelection.validateCombination(powerNames);
    }

    /**
     * Represent the summary for a specified power
     * @param power name
     * @param index of power
     * @return Image for the piece
     */
    public static BufferedImage powerImage(String power, int index) {
        SantoriniPowers godPower = SantoriniPowers.toPower(power);
        // The index picks the card colours from the three CARD_*_COLOURS arrays, so it must be
        // valid for each of them. Cards are drawn at 192 by 334.
        BufferedImage img = SantoriniGraphicsUtils.powerToImage(null, godPower, godPower,
                -1, 192, 334, SantoriniConstants.CARD_BG_COLOURS[index], SantoriniConstants.CARD_TITLE_COLOURS[index],
                SantoriniConstants.CARD_TEXT_COLOURS[index]);
        return img;
    }

}
