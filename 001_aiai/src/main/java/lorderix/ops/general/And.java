package lorderix.ops.general;

import lorderix.domain.GenericTask;
import lorderix.ops.OpException;

/**
 * And accepts multiple boolean values and returns true only if all are true. If
 * any are false, the evaluation stops and false is returned.
 * 
 * As false-y, 0-values are accepted as well as null values. Any other non-Bool
 * value is an exception.
 */
public class And extends BooleanOp {

	@Override
	public Object act(Object ... args) {
		for (Object o : mglParams) {
			Object test = o;
			// Nested tasks are run until a plain value results.
			while (test != null && test instanceof GenericTask) {
				test = ((GenericTask) test).act(args);
			}
			// Null counts as false and stops evaluation at once.
			if (test == null)
				return Boolean.FALSE;
			if (test instanceof Boolean) {
				if (!((Boolean) test))
					return Boolean.FALSE;
			} else if (test instanceof Number) {
				// Any numeric zero, integral or floating, is false.
				if (((Number) test).doubleValue() == 0.0)
					return Boolean.FALSE;
			} else {
				throw new OpException("op.And doesn't know how to convert " 
						+ o.getClass().getName() + " to a boolean value.");
			}
		}
		return Boolean.TRUE;
	}

}
