package aiai.analysis.statistics.report;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONParserException;

import java.io.IOException;

/**
 * The UCT doubling comparison, run from the menu as "Doubling UCT Strength...".
 */
public final class DoublingUCTStrength extends UCTDoublingComparison
{
	/**
	 * This adds nothing to UCTDoublingComparison. Its own simple name gives it a separate JSON
	 * file and HTML anchor.
	 */
	public DoublingUCTStrength(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}
}
