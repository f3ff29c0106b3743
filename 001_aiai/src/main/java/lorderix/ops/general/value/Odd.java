/*
 * Tests whether one numeric argument, resolved through FactorySettings, is odd, returning a
 * Boolean and throwing on extra arguments or non-numeric input.
 */
package lorderix.ops.general.value;

import lorderix.domain.FactorySettings;

public class Odd extends BaseValueOp {

	@Override
	public Object act(Object... params) {
		
		Object candidateV = FactorySettings.resolveMglParam(params,0,mglParams);
		
		if (params.length>1)
		{
			throw new UnsupportedOperationException("Expected exactly one parameter");
		}
		
		if (candidateV instanceof Number)
		{
			int candidate = ((Number)candidateV).intValue();
			// After truncation by intValue(), 2.5 tests as 2, so its low bit is 0 and the result
			// is FALSE.
			if ((candidate & 1) == 0)
			{
				return Boolean.FALSE;
			}
			else
			{
				return Boolean.TRUE;
			}
		}
		else
		{
			throw new UnsupportedOperationException("Expected numeric value");
		}

	}

}
