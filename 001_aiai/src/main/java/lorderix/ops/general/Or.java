package lorderix.ops.general;

import lorderix.domain.GenericTask;
import lorderix.ops.OpException;

/**
 * Or accepts multiple boolean values and returns true at the first true value.
 * If all are false, then false is returned.
 * 
 * As false-y, 0-values are accepted as well as null values. Any other non-Bool
 * value is an exception.
 */
public class Or extends BooleanOp {

	@Override
	public Object act(Object ... args) {
		for (Object o : mglParams) {
			Object test = o;
			while (test != null && test instanceof GenericTask) {
				test = ((GenericTask) test).act(args);
			}
			// Null counts as false, so evaluation continues with the next value.
			if (test == null)
				continue;
			if (test instanceof Boolean) {
				if (((Boolean) test))
					return Boolean.TRUE;
			} else if (test instanceof Number) {
				if (((Number) test).doubleValue() != 0.0)
					return Boolean.TRUE;
			} else {
				throw new OpException("op.Or doesn't know how to convert " 
						+ o.getClass().getName() + " to a boolean value.");
			}
		}
		return Boolean.FALSE;
	}
	
}
