package lorderix.domain;

import aiai.core.domain.GenericFactory;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorderix.ops.OpException;

/**
 * Establish any system-wide settings.
 *
 */
public class FactorySettings {

    /**
     * Add parameters to MGL list
     * @param params MGL or list of MGL
     * @throws OpException It didn't work
     */
    public static final List<Object> addParams(final Object resolver, final Object params) throws OpException, FactoryException {
        // Flattens nested lists into one flat list. Maps are built into objects, and any other
        // value is added as it is. Null input gives an empty list.
        final List<Object> mglParams = new ArrayList();
        if (params != null) {
            if (params instanceof Map) {
                addClass(resolver, params, mglParams);
            } else if (params instanceof List) {
                final List l = (List) params;
                for (final Object o : l) {
                    // Recursive, so lists of any depth end up as a single level.
                    mglParams.addAll(addParams(resolver, o));
                }
            } else {
                mglParams.add(params);
            }
        }
        return mglParams;
    }

    /**
     * Resolve an object and add it
     * @param classMgl MGL for an object to resolve
     * @param mglParams List to add it to
     * @throws OpException Couldn't resolve the object
     */
    private static final void addClass(final Object resolver, final Object classMgl, final List<Object> mglParams)
            throws OpException, FactoryException {
        // A map without a non-empty "class" entry cannot be built and raises OpException.
        final String className = JSONUtilities.findString(classMgl, "class", "");
        if (className == null || className.isEmpty()) {
            throw new OpException("Don't know what to do with " + classMgl.toString());
        }
        // The built object, not the map itself, is what goes into the list.
        mglParams.add(GenericFactory.instance(resolver, classMgl, className));
    }

    /**
     * Find an MGL parameter. If it is a generic task then execute it.
     * @param args Game state
     * @param n Parameter number
     * @param mglParams Parameter list
     * @return The resolved parameter
     */
    public static final Object resolveMglParam(final Object[] args, final int n, final List<Object> mglParams) {
        // n must be a valid index into mglParams.
        Object test = mglParams.get(n);
        // Keeps running tasks until the result is not a task, so a task that returns a task is
        // also run. This ends only when a non-task or null comes back.
        while (test != null && test instanceof GenericTask) {
            test = ((GenericTask) test).act(args);
        }
        return test;
    }
}
