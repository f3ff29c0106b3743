/*
 * Builds UCT or GUCT searches from their default settings plus caller overrides, and reads logged
 * domain statistics to rate a search's speed and suggest an iteration budget. Each factory fills
 * the defaults map with a time limit, an iteration limit and the quiet and shortcut flags, then
 * hands it to init. The two statistics helpers catch any failure, print its trace and return 0.
 */
package aiai.analysis;

import aiai.core.domain.Domain;
import aiai.core.logging.StatsLogger;
import aiai.core.utility.json.JSONUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import search.GUCT;
import search.Search;
import search.UCT;
import search.hash.HashTable;

public final class SearchUtils
{
	private SearchUtils()
	{
	
	}

	public final static Search getVanillaInstance(double secs) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException
	{
		return getInstance(UCT.class, -1, secs, null);
	}
 	
	public final static Search getBestInstance(double secs)
	{
		// Passing true selects GUCT rather than UCT.
		return getInstance(true, -1, secs, null);
	}
	
	public final static Search getInstance(boolean isTranspositional, int its, double secs,
			Map<String, Object> overrides)
	{
		Search s = isTranspositional ? new GUCT() : new UCT(); 
	
		Map<String, Object> mgl = s.defaults();
		
		mgl.put("maxSearchSecs", secs);
		mgl.put("quietMode", Boolean.TRUE);
		mgl.put("shortcutMode", Boolean.TRUE);
		mgl.put("maxIterations", its);
		// Overrides go in after the fixed keys, so any override replaces them.
		if (overrides != null)
			mgl.putAll(overrides);
		
		s.init(mgl);
		return s;
	}
	
	public final static Search getInstance(Class<? extends Search> clazz, int its, double secs,
			Map<String, Object> overrides) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException
	{
		Search s = clazz.getConstructor().newInstance();
	
		Map<String, Object> mgl = s.defaults();
		// Overrides go in first, and each fixed key is written only where the overrides lack it,
		// so overrides still win.
		if (overrides != null)
			mgl.putAll(overrides);
		if (overrides == null || !JSONUtilities.containsKey(overrides, "maxSearchSecs"))
			mgl.put("maxSearchSecs", secs);
		if (overrides == null || !JSONUtilities.containsKey(overrides, "quietMode"))
			mgl.put("quietMode", Boolean.TRUE);
		if (overrides == null || !JSONUtilities.containsKey(overrides, "shortcutMode"))
			mgl.put("shortcutMode", Boolean.TRUE);
		if (overrides == null || !JSONUtilities.containsKey(overrides, "maxIterations"))
			mgl.put("maxIterations", its);
		
		s.init(mgl);
		return s;
	}
	
	public final static Search getInstance(String searchName, int its, double secs,
			Map<String, Object> overrides) throws InstantiationException, IllegalAccessException, 
			ClassNotFoundException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException
	{
		// Class.forName needs the fully qualified class name.
		return getInstance((Class<? extends Search>)Class.forName(searchName), its, secs, overrides);
	}
	
	public static double checkStrength(Search s, Domain domain)
	{
		try
		{
			Map<String, Object> stats = StatsLogger.readStats(domain);
			
			double sspace = StatsLogger.getMean(stats, "stateSpaceEstimate");

			// Per-search timings are stored under the search's canonical class name.
			Object sstats = stats.get(s.getClass().getCanonicalName());
			
			double secs = StatsLogger.getMean(sstats, "secs");
			double its = StatsLogger.getMean(sstats, "its");
			double ratio = its / secs;
			
			// Decades of iterations per second, relative to the state space estimate
			return (Math.log10(ratio) * 100) / sspace;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	public static int recommendIts(Search s, Domain domain)
	{
		try
		{
			Map<String, Object> stats = StatsLogger.readStats(domain);
			
			double acts = StatsLogger.getMean(stats, "actionCount");
			
			// Cubes the mean action count: 10 actions gives 1000 iterations; the cast truncates
			// fractions and caps at Integer.MAX_VALUE.
			return (int)Math.pow(acts, 3);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public static HashTable getTable(Search s)
	{
		// Only GUCT exposes a table; every other search gets null.
		if (s instanceof GUCT)
			return ((GUCT)s).table;
		
		return null;
	}
}
