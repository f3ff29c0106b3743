/*
 * Reports measurements instead of a pass or fail. It plays the domain with a GUCT search, then
 * asks for a recommended iteration count and a strength figure. The test always throws so that the
 * message appears at GREEN level.
 */
package aiai.analysis.integrity;

import aiai.analysis.Play;
import aiai.analysis.SearchUtils;
import aiai.core.Definitions;
import aiai.core.domain.Domain;

import java.lang.reflect.InvocationTargetException;

import search.GUCT;
import search.Search;

public class Metrics extends AbstractIntegrityTest {


    @Override
    public void runTest(Domain dom, int[] ns, String[] moves) throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
        // The search is created from a class name, which is why runTest declares the reflection
        // exceptions.
        Search s = SearchUtils.getInstance(GUCT.class.getName(), -1, 1d, null);
        // Play runs first, on the same search and domain that the two measurements then use.
        Play.play(s, 0, dom);
        int its = SearchUtils.recommendIts(s, dom);
        double strength = SearchUtils.checkStrength(s, dom);
        message = "Strength (GUCT): "+ Definitions.twodp.format(strength)+", recommended minimum its: "+its;
        throw new UnsupportedOperationException(message);
    }

    @Override
    public String description() {
        return "Metrics";
    }

    @Override
    public String level() {
       return GREEN;
    }
}
