package game.ae.acnos;

import aiai.core.utility.json.JSONUtilities;

/**
 * Weights of the Acnos evaluation, read from the definition's "heuristics" section.
 */
public class AcnosHeuristics {
	private final int pieceWt, prongWt, levelWt, rankWt, colWt, neighbourBonus;
	/** Adds a large bonus for arrows aimed at the enemy treasure */
	public final boolean isTest;
	/** [owner][row]: how far the row is towards the enemy */
	public final int[][] rankBonus = new int[3][AcnosConstants.SIZE];

	AcnosHeuristics(Object json) {
		// Each weight takes the default shown when the definition doesn't give it.
		Object h = JSONUtilities.objectFromPath(json, "heuristics", null);
		pieceWt = JSONUtilities.findInt(h, "pieceWt", 100);
		prongWt = JSONUtilities.findInt(h, "prongWt", 5);
		levelWt = JSONUtilities.findInt(h, "levelWt", 30);
		rankWt = JSONUtilities.findInt(h, "rankWt", 4);
		colWt = JSONUtilities.findInt(h, "colWt", 2);
		neighbourBonus = JSONUtilities.findInt(h, "neighbourBonus", 1);
		isTest = JSONUtilities.findBoolean(h, "isTest", false);
		for (int row = 0; row < AcnosConstants.SIZE; ++row) {
			// Rows are counted forward from each side's own back row: row 6 scores 6 for player 1,
			// and row 1 scores 6 for player 2.
			rankBonus[1][row] = row;
			rankBonus[2][row] = AcnosConstants.SIZE - 1 - row;
		}
	}

	/**
	 * The game argument is ignored; each getter returns the fixed weight.
	 */
	public int pieceWt(AcnosGame game) {
		return pieceWt;
	}

	public int prongWt(AcnosGame game) {
		return prongWt;
	}

	public int levelWt(AcnosGame game) {
		return levelWt;
	}

	public int rankWt(AcnosGame game) {
		return rankWt;
	}

	public int colWt(AcnosGame game) {
		return colWt;
	}

	public int neighbourBonus(AcnosGame game) {
		return neighbourBonus;
	}
}
