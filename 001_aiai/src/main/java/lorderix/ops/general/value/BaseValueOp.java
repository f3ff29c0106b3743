/*
 * Describes value-returning operations as JSON, reporting the concrete class name, a "value"
 * return kind and the mglDefaults() map as init parameters.
 */
package lorderix.ops.general.value;

import aiai.core.utility.json.JSONUtilities;

import lorderix.ops.general.BaseOp;

/**
 * Base class for operations which return a value
 */
public abstract class BaseValueOp extends BaseOp {
	
	@Override
	public String describeMe()
	{
		// getClass() resolves to the runtime subclass, so each op reports its own name.
		return JSONUtilities.stringObject(
				JSONUtilities.stringKV("type","value op"),
				JSONUtilities.stringKV("name",getClass().getCanonicalName()),
				JSONUtilities.stringKV("return","value"),
				JSONUtilities.stringKV("initParams",JSONUtilities.objectDetail(mglDefaults()))
				);
	}

}
