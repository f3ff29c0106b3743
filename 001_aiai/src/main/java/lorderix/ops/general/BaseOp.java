package lorderix.ops.general;

import aiai.core.domain.GenericFactory;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorderix.domain.FactorySettings;
import lorderix.domain.GenericTask;
import lorderix.ops.OpException;

/**
 * A MGL Op is a basic building block for the language.
 */
public abstract class BaseOp implements GenericTask {
	
	/** data is a place to store built-in and user-defined values, currently the definition sent to init */
	protected Map<String, Object> data = new HashMap<>();
	
	/** this holds the parameters specified by the program writer, translated into op-land */
	protected List<Object> mglParams;
	
	/**
	 * Subclasses must override act; the base op has no behaviour.
	 */
	@Override
	public Object act(Object ... args) { throw new OpException("No operation has been defined"); }
	
	@Override
	public Object data() { return data; }
	
	@Override
	public String name() {
		return this.getClass().getName();
	}

	@Override
	public void init(Object resolver, Object mgl) throws FactoryException, OpException {
		// The "arg" entry becomes mglParams; the whole definition is kept under "init".
		Object params = JSONUtilities.searchValueForKey(mgl, "arg");
		mglParams = FactorySettings.addParams(resolver, params);
		data.put("init", mgl);
	}
	
	@Override
	public Map<String, Object> mglDefaults() {
		return new HashMap<>();
	}
	
	/**
	 * Returns null for a null definition, so optional branches may be absent; a definition lacking
	 * "class" is an error.
	 */
	protected static final GenericTask toClass(Object resolver, Object classMgl) throws OpException, FactoryException {
		if (classMgl == null)
			return null;
		String className = JSONUtilities.findString(classMgl, "class", "");
		if (className == null || className.isEmpty())
			throw new OpException("Don't know what to do with " + classMgl.toString());
		return GenericFactory.<GenericTask> instance(resolver, classMgl, className);
	}
}
