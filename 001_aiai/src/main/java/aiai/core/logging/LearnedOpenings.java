package aiai.core.logging;

import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for logging learned values for openings, which might
 * be available for reuse.
 */
public class LearnedOpenings
{
	/**
	 * Node for the logged moves.
	 */
	public static class PlayedGameHistoryNode
	{
		public int score;
		public int count;
		
		public PlayedGameHistoryNode(int score, int count)
		{
			this.score = score;
			this.count = count;
		}
	}

	private final static String VERSION_NUMBER = "1.0";
	String version = VERSION_NUMBER;
	/**
	 * Keys are position hashes; each node holds a running score total and a visit count.
	 */
	public final Map<Long, PlayedGameHistoryNode> moveScores = new HashMap<>();
	
	/**
	 * Read in the file when it is created and load the initial stats.
	 */
	@SuppressWarnings("resource")
	public LearnedOpenings(DomainWrapper dw)
	{
		try {
			{
				File file = getLogFile(dw);
				
				if (file.exists())
				{
					try (BufferedReader br = new BufferedReader(new FileReader(file)))
				    {
						// The stored version is kept and written back unchanged by persist.
						version = br.readLine();
						
						String line;
						while ((line = br.readLine()) != null)
						{
							String[] vals  = line.split(",");
							
							// Each line must be "hash,score,count". A malformed line ends loading
							// at that point and keeps the entries read before it.
							moveScores.put(Long.valueOf(vals[0]), new PlayedGameHistoryNode(Integer.parseInt(vals[1]), Integer.parseInt(vals[2])));
						}
				    }
				}
			}
		}
		catch(Exception ex)
		{
			// Missing or unreadable files leave the record empty.
		}
	}
	
	/**
	 * Marks a move in the opening record and returns the count number in the history so far.
	 * @param hash
	 * @param score
	 * @return
	 */
	public int markMove(long hash, int score)
	{
		PlayedGameHistoryNode node = moveScores.get(hash);
		if (node == null)
		{
			node = new PlayedGameHistoryNode(0, 0);
			moveScores.put(hash, node);
		}
		// The returned count includes this call, so the first mark of a hash returns 1.
		node.count++;
		node.score += score;
		
		return node.count;
	}
	
	/**
	 * Persists the node to disk
	 */
	public void persist(DomainWrapper dw)
	{
		try 
		{
			{
				File file = getLogFile(dw);
				// Overwrites the whole file with the current map, so entries that were not loaded
				// or marked are lost.
				try (BufferedWriter br = new BufferedWriter(new FileWriter(file, false)))
			    {
					br.write(version);
					for (Map.Entry<Long, PlayedGameHistoryNode> entries : moveScores.entrySet())
					{
							br.newLine();
							br.write(entries.getKey().toString());
							br.write(",");
							br.write(Integer.toString(entries.getValue().score));
							br.write(",");
							br.write(Integer.toString(entries.getValue().count));
					}
			    }
			}
		}
		catch (Exception ex) 				
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the logfile for this domain.
	 * @param dw
	 * @return
	 */
	public static File getLogFile(DomainWrapper dw)
	{
		String baseFolder = FileUtils.getAppLocation();
		
		File base = new File(baseFolder);
    	File folder = new File(base, "analysis/LearnedOpenings");		
    	
    	if (!folder.exists())
    	{
    		folder.mkdirs();
    	}

    	StringBuilder name = new StringBuilder();
        // The initial state description is part of the name, so different starting positions of
        // the same domain keep separate records.
        name.append(dw.domain().name()).append(dw.domain().getInitialStateDescription()).append("_size_").append(dw.boardSize()).append(".txt");
        
        return new File(folder, FileUtils.sanitiseFileName(name.toString()));	
	}
}
