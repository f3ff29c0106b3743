/*
 * Tests whether one numeric argument, resolved through FactorySettings, is even, returning a
 * Boolean and throwing on extra arguments or non-numeric input.
 */
package lorderix.ops.general.value;

import lorderix.domain.FactorySettings;

public class Even extends BaseValueOp {
			
	@Override
	public Object act(Object... params) 
	{
		Object candidateV = FactorySettings.resolveMglParam(params,0,mglParams);
		
		if (params.length>1)
		{
			throw new UnsupportedOperationException("Expected exactly one parameter");
		}
		
		if (candidateV instanceof Number)
		{
			int candidate = ((Number)candidateV).intValue();
			// intValue() truncates first, so 7.9 tests as 7 and gives FALSE; -3 & 1 is 1, so
			// negatives work.
			if ((candidate & 1) == 1)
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
