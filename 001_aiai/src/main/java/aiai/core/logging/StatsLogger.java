package aiai.core.logging;

import aiai.core.domain.Domain;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs stats about the game that has just been played.
 */
public class StatsLogger
{
    //-------------------------------------------------------------------------
    
    // Logging state
	private static final Object LOCK = new Object();

    /// Property for the search time in seconds
    public static final String SECS = "secs";
    
    /// Property for the number of iterations
    public static final String ITS = "its";

    /// Property for the playout time
    public static final String PLAYOUT_TIME = "playoutTime";
    
    /// Property for an estimate of the state space complexity
    public static final String STATE_SPACE_ESTIMATE = "stateSpaceEstimate";
    
    /// Property for the branching factor 
    public static final String ACTION_COUNT = "actionCount";
    
    /// Property for the game length
    public static final String GAME_LENGTH = "gameLength";
	
    /// Hash miss rate 
    public static final String HASH_MISSES = "hashMisses";
    
    /// Hash efficiency 
    public static final String HASH_EFFICIENCY = "hashEfficiency";
    
	/**
	 * Stats collected from a played game.
	 */
	public static class Stats
	{
		public int gameLength = 0;
		public int actionCount = 0;
		public double gameTreeComplexityEstimate = 0;
		public long playoutTime; 
		
		public String[] aiNames;
		public long[] sumIts;
		public double[] sumSecs;
		
		/// Capacity of the transposition table
		public int[] tableSize;
		
		/// Number of times we missed a record in the transposition table
		/// Divide by requests to get miss rate
		public long[] misses;
		
		/// Requests the AI has made against its transposition table
		public long[] requests;
		
		/// Accepted results the AI has written into its transposition table
		public long[] records;
		
		/// Number of samples in the transposition table stats.
		/// If 0, hash stats won't be written to the stats file. 
		public int[] samples;
	}
	
	//-------------------------------------------------------------------------
	
	private static File getLogFile(Domain dom) {
		String baseFolder = FileUtils.getAppLocation();
		
		File base = new File(baseFolder);
    	File folder = new File(base, "analysis/stats");		
    	
        if (!folder.exists())
        {
    		folder.mkdirs();
        }
        StringBuilder name = new StringBuilder();
        // One stats file per domain, named "<domain>_size_default.dat".
        name.append(dom.name()).append("_size_").append("default.dat");

        return new File(folder, FileUtils.sanitiseFileName(name.toString()));	
	}
	
	public static void addToStats(Domain dom, Stats stats) throws IOException
	{
		synchronized (LOCK)
		{
			File log = getLogFile(dom);
			
	        Map<String, Object> jsonStats = null;
	        
	        // A missing or unparsable file gives an empty map, and the next write replaces the old
	        // file.
	        try {
	        	jsonStats = readStats(dom);
	        }
	        catch (Exception e)
	        {
	        	System.out.println("Writing stats to new file; " + e.getMessage());
	        }
	        
	        if (jsonStats == null)
	        {
	        	// No file exists yet.
	        	jsonStats = new HashMap<>();
	        }
	        
	        // Append average total game length
	        addOrUpdate(jsonStats, GAME_LENGTH, stats.gameLength);
	        
	        // Append average action count
	        addOrUpdate(jsonStats, ACTION_COUNT, stats.actionCount);
	        
	        // Append state space complexity estimate
	        addOrUpdate(jsonStats, STATE_SPACE_ESTIMATE, stats.gameTreeComplexityEstimate);

	        // Append player average stats
	        for (int i = 0; i < stats.aiNames.length; i++)
	        {
	        	if (stats.aiNames[i] == null)
	        	{
					continue;
				}
				
				Map<String, Object> ai;
				if (jsonStats.containsKey(stats.aiNames[i]))
				{
					ai = (Map<String, Object>) jsonStats.get(stats.aiNames[i]);
				}
				else
				{
					ai = new HashMap<String, Object>();
				}
				addOrUpdate(ai, ITS, stats.sumIts[i]);
				addOrUpdate(ai, SECS, stats.sumSecs[i]);
				// The rates are computed only when samples were taken. A zero request count then
				// gives NaN or infinity.
				if (stats.samples[i] > 0) {
					long usedRecords = stats.records[i];
					long hits = stats.requests[i] - usedRecords;
					long misses = stats.misses[i];
					addOrUpdate(ai, HASH_MISSES, ((double) misses) / stats.requests[i]);
					addOrUpdate(ai, HASH_EFFICIENCY, ((double) hits) / stats.requests[i]);
				}
				// And add AI back into stats
				jsonStats.put(stats.aiNames[i], ai);
	         }
	
			 // The value is divided by 1e9 and stored as seconds, assuming playoutTime is in
			 // nanoseconds.
			 addOrUpdate(jsonStats, PLAYOUT_TIME,  ((double)stats.playoutTime) / 1000000000.0);
		
			String result = JSONUtilities.objectToString(jsonStats);	
			// PrintWriter truncates the file, so the whole merged map is rewritten each time.
			try (PrintWriter out = new PrintWriter(log)) 
	    	{    		
			    out.print(result);
			    out.flush();
	    	}
		}
	}
	
	private static void addOrUpdate(Map<String, Object> json, String key, long value)
	{
		// For key "its" this builds "totalIts" and "#Its"; every call increments the count, adds
		// to the total, and stores the latest value under the plain key.
		String totKey = "total" + key.substring(0, 1).toUpperCase() + key.substring(1);
		String countKey = "#" + key.substring(0,1).toUpperCase() + key.substring(1);
		
		long count = JSONUtilities.findLong(json, countKey, 0);
		count++;
		json.put(countKey, count);
		
		long total = JSONUtilities.findLong(json, totKey, 0);
		total = total + value;
		json.put(totKey, total);
		json.put(key, value);
	}

	private static void addOrUpdate(Map<String, Object> json, String key, double value)
	{
		String totKey = "total" + key.substring(0, 1).toUpperCase() + key.substring(1);
		String countKey = "#" + key.substring(0,1).toUpperCase() + key.substring(1);
		
		// The count is read as an int but stored as a long so both overloads share the same "#"
		// key type.
		int count = JSONUtilities.findInt(json, countKey, 0);
		count++;
		json.put(countKey, (long) count);
		
		double total = JSONUtilities.findDouble(json, totKey, 0);
		total = total + value;
		json.put(totKey, total);
		json.put(key, value);
	}
    /**
     * Reads the stats file for this domain into a JSON map.
     * @return Returns the stats as json
     * @throws Exception
     */
    public static Map<String, Object> readStats(Domain dom) throws Exception
    {
        File log = getLogFile(dom);
        
        String mglDefinitionString = FileUtils.loadResFile(log.toString());
        
        if (mglDefinitionString == null || mglDefinitionString.isEmpty())
        {
        	return new HashMap<String, Object>();
        }
        
        Map<String, Object> json = JSONUtilities.stringToMap(mglDefinitionString);
        
		return json;
    }
    
    /**
     * Gets the mean of the given value.
     * @param stats Stats from load file.
     * @param key Key for summary stat.
     * @return The mean
     */
    public static double getMean(Object stats, String key)
    {
		String totKey = "total" + key.substring(0, 1).toUpperCase() + key.substring(1);
		String countKey = "#" + key.substring(0,1).toUpperCase() + key.substring(1);
		
    	switch(key)
    	{
    		case SECS:
    		case STATE_SPACE_ESTIMATE:
    		case PLAYOUT_TIME:
    		case HASH_MISSES:
    		case HASH_EFFICIENCY:
    		{
		    	// If the count is missing it defaults to 1, so the mean falls back to the total
		    	// itself, or 0 when that is also missing.
		    	long count = JSONUtilities.findLong(stats, countKey, 1);
		    	double total = JSONUtilities.findDouble(stats, totKey, 0);
		    	return count == 0 ? 0 : total / count;
    		}
    		
    		default:
    		{
    			long count = JSONUtilities.findLong(stats, countKey, 1);
    			long total = JSONUtilities.findLong(stats, totKey, 0);
    			// Integer totals are converted before dividing so the mean keeps its fraction.
    			return count == 0 ? 0 : total / (double) count;
    		}
    	}
    }
}
