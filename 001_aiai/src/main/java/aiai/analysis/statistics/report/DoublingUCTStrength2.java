package aiai.analysis.statistics.report;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONParserException;

import java.io.IOException;

/**
 * UCT strength where level n has (initial branching factor) * 2^n playouts and plays level n-1.
 */
public final class DoublingUCTStrength2 extends UCTOutcomeChains
{
	public DoublingUCTStrength2(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent, false);
	}

	@Override
	protected long iterations(int level)
	{
		// Level n gets at least 2^n iterations, even with no actions at the start. The cast comes
		// before the shift, so the shift is done on a long. Example: 20 actions at level 3 gives
		// 160.
		return (long) Math.max(1, dw.initialState().numActions()) << level;
	}

	@Override
	protected String title()
	{
		return "UCT Strength: branching factor &times; 2<sup>n</sup>";
	}
}
