/*
 * Reuses the Santorini power selection dialogue as it stands and overrides only its four hooks:
 * the power list, the choice from statistics, the check of a combination and the power image. Each
 * hook passes its arguments unchanged to the matching JotunheimHelper method and returns that
 * method's result as it is.
 */
package aiai.gui.dialogue;

import aiai.analysis.game.jotunheim.JotunheimHelper;

import java.awt.image.BufferedImage;

/**
 * The Santorini power selection dialog offering the Jotunheim powers.
 */
public class JotunheimPowerSelection extends SantoriniPowerSelection
{
	private static final long serialVersionUID = -2383514095633412206L;

	public JotunheimPowerSelection(int numPlayers, boolean showExperimental)
	{
		super(numPlayers, showExperimental);
	}

	@Override
	protected String[] powerList(int numPlayers, boolean showExperimental, String filter)
	{
		return JotunheimHelper.powerList(numPlayers, showExperimental, filter);
	}

	@Override
	protected String[] chooseFromStats(boolean showExperimental, String filter)
	{
		return JotunheimHelper.chooseFromStats(showExperimental, filter);
	}

	@Override
	protected String validateCombination(String... powerNames)
	{
		return JotunheimHelper.validateCombination(powerNames);
	}

	@Override
	protected BufferedImage powerImage(String power, int index)
	{
		return JotunheimHelper.powerImage(power, index);
	}
}
