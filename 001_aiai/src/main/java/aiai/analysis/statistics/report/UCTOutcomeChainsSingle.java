package aiai.analysis.statistics.report;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONParserException;

import java.io.IOException;

/**
 * The outcome chain where each level plays the level before it, run on its own from the menu.
 */
public final class UCTOutcomeChainsSingle extends UCTOutcomeChains
{
	public UCTOutcomeChainsSingle(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		// Fixed to false: each level plays the level before, and the first plays Random.
		super(dw, parent, false);
	}
}
