package aiai.analysis.game.jotunheim;

import aiai.core.domain.game.Game;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONResolver;
import aiai.core.utility.json.JSONUtilities;

import game.Jotunheim.JotunheimConstants;
import game.Jotunheim.JotunheimGame;
import game.Jotunheim.JotunheimGraphicsUtils;
import game.Jotunheim.JotunheimPowerSelection;
import game.Jotunheim.JotunheimPowers;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class JotunheimHelper
{
	/**
	 * Resource path of the base game definition that all power games are built from.
	 */
	private static final String BASE_MGL = "mgl/Combinatorial2018/Jotunheim.mgl";
	
	// Hide constructor
	private JotunheimHelper()
	{}

	/**
	 * Load the base definition and set the named gods to the given powers,
	 * one player per power.
	 * @param powers
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> powerGameDef(String... powers) throws Exception
	{
		// Loaded fresh on each call, so editing gods does not affect later definitions.
		String mglDefinitionString = FileUtils.loadResFile(BASE_MGL);
		Map<String, Object> gameDef = JSONUtilities.stringToMap(mglDefinitionString);
		
		// Ensure dependencies have been resolved
		gameDef = JSONResolver.resolveDependencies(gameDef);
		
		// One player per given power.
		JSONUtilities.setParameter(gameDef, "numPlayers", powers.length);
		
		// Changing this list changes gameDef directly.
		List<String> gods = JSONUtilities.findList(gameDef, "namedGods", null);
		
		// Replace the default gods with the given powers
		gods.clear();
		
		for (String p : powers)
		{
			gods.add(p);
		}
		
		return gameDef;
	}
	
	/**
	 * Two-player game with the given powers.
	 * @param power1
	 * @param power2
	 * @return
	 */
	public static Game powerGame(String power1, String power2) throws Exception
	{
		JotunheimGame dom = new JotunheimGame();
		// Powers are not validated here.
		dom.init(null, powerGameDef(power1, power2));
		return dom;
	}

	/**
	 * Game with a random valid combination of powers.
	 * @param numPlayers
	 * @return
	 * @throws Exception
	 */
	public static Game randomPowerGame(int numPlayers) throws Exception
	{
		JotunheimGame dom = new JotunheimGame();
		// Powers suited to this player count, without experimental ones.
		String[] powers = JotunheimHelper.powerList(numPlayers, false, "");
		String[] randomPowers = new String[numPlayers];
		boolean valid = false;
		// Redraws until the combination validates; never ends if none is valid.
		while(!valid)
		{
			for (int p = 0; p < numPlayers; ++p)
			{
				// Never pick the first entry of the list
				randomPowers[p] = powers[ThreadLocalRandom.current().nextInt(powers.length - 1) + 1];
			}
			valid = validateCombination(randomPowers).isEmpty();
		}
		
		dom.init(null, powerGameDef(randomPowers));
		return dom;
	}
	
	/**
     * Get the list of Jotunheim powers, and provide an entry for each of them,
     * set to false.
     * @return
     */
    public static Map<String, Object> powerSelectionMap()
    {
        Map<String, Object> powers = new HashMap<>();
        // Uses the two-player list with experimental powers included.
        for (String power : JotunheimHelper.powerList(2, true, ""))
        {
            powers.put(power, Boolean.FALSE);
        }
        return powers;
    }
    
	public static String[] powerList(int numPlayers, boolean showExperimental, String filter)
	{
	    // Builds the selection query, e.g. 3 players without experimental: "3P -Experimental
	    // PLAYABLE (filter)".
	    return JotunheimPowerSelection.powerList((numPlayers > 2 ? numPlayers + "P " : "") + (showExperimental ? "" : "-Experimental ") + "PLAYABLE (" + filter + ")");
	}
	
    public static String[] chooseFromStats(boolean doNotFilterExperimental, String filter)
    {
        String[] powers = JotunheimPowerSelection.chooseFromStats((doNotFilterExperimental ? "" : "-Experimental ") + "PLAYABLE (" + filter + ")", 0.0, 0.15, ThreadLocalRandom.current().nextLong());
        // Only a three-entry result is used; anything else returns the fixed pair below.
        if (powers.length == 3)
        {
        	// Keep only the first two powers
        	return Arrays.copyOf(powers, 2);
        }
		return new String[]	{"Man", "Man"};
    }
    
    public static String validateCombination(String... powerNames)
    {
        return JotunheimPowerSelection.validateCombination(powerNames);
    }
    
    public static BufferedImage powerImage(String string, int index)
    {
    	JotunheimPowers power = JotunheimPowers.toPower(string);
	    // Draws a 192 by 334 card, with colours picked by index from the constant tables.
	    BufferedImage img = JotunheimGraphicsUtils.powerToImage(null, power, power, 
	    		-1, 192, 334, 
	    		JotunheimConstants.CARD_BG_COLOURS[index], 
	            JotunheimConstants.CARD_TITLE_COLOURS[index], 
	            JotunheimConstants.CARD_TEXT_COLOURS[index]);
	    return img;
    }
}
