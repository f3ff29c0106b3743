/*
 * Joins the actions from every parameter into one new list, in parameter order. Collections are
 * added whole, single actions are appended, null values are skipped and duplicates are kept.
 */
package lorderix.ops.general;

import java.util.ArrayList;
import java.util.Collection;

import lorderix.action.ActionInstanceImpl;
import lorderix.domain.FactorySettings;

/**
 * Union accepts either {@see ActionInstance}s or {@see Collection}s of 
 * ActionInstances and returns the union of the provided integrations.
 */
public class Union extends CollectionOp {

	@SuppressWarnings("unchecked")
	@Override
	public Object act(Object ... args) {
		Collection<ActionInstanceImpl> union = new ArrayList<>();
		for (int i=0; i<mglParams.size(); i++) {
			Object test = FactorySettings.resolveMglParam(args, i, mglParams);
			try {
				if (test instanceof Collection) {
					union.addAll((Collection<ActionInstanceImpl>) test);
				} else if (test != null) {
					// A single value that is not an ActionInstanceImpl fails this cast and is
					// reported below with its class name.
					union.add((ActionInstanceImpl) test);
				}
			} catch (Exception e) {
				throw new UnsupportedOperationException(
						"Couldn't convert " + (test == null ? "null" : test.getClass().getName()) + " into ActionInstance(s)", e);
			}
		}
		return union;
	}

}
