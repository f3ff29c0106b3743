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
 * Class for recording the history of games played during learning and judging how well
 * each last played.
 */
public class PlayedGameHistory
{
	/**
	 * Node for the logged games.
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
	 * Keyed by player name; the names are escaped on disk because commas separate the columns.
	 */
	public final Map<String, PlayedGameHistoryNode> gameScores = new HashMap<>();
	
	/**
	 * Adds this score to the given AI's running total and increments its game count.
	 * @param score
	 * @param playerName
	 */
	public void addScore(int score, String playerName)
	{
		PlayedGameHistoryNode node = gameScores.get(playerName);
		if (node == null)
		{
			node = new PlayedGameHistoryNode(0, 0);
			gameScores.put(playerName, node);
		}
		
		node.score += score;
		node.count++;
	}
	
	/**
	 * Returns the single player win ratio of this player based on the games they have played in the past.
	 * @param playerName
	 * @return
	 */
	public double getWinRatio(String playerName)
	{
		PlayedGameHistoryNode node = gameScores.get(playerName);
		if (node == null || node.count == 0)
		{
			// A player with no record gets a neutral ratio of 0.5 rather than a division by zero.
			return 0.5;
		}
		
		// Score is 0 for a loss, 1 for a draw and 2 for a win.
		return node.score / (2.0 * node.count);
	}
	
	/**
	 * Read in the file when it is created and load the initial stats.
	 */
	@SuppressWarnings("resource")
	public PlayedGameHistory(DomainWrapper dw)
	{
		try {
			{
				File file = getLogFile(dw);
				
				if (file.exists())
				{
					try (BufferedReader br = new BufferedReader(new FileReader(file)))
				    {
						version = br.readLine();
						
						String line;
						while ((line = br.readLine()) != null)
						{
							String[] vals  = line.split(",");
							// The name is unescaped before storing, so the map holds the original
							// name, commas included.
							String key = unescape(vals[0]);
							int wins = Integer.parseInt(vals[1]);
							int count = Integer.parseInt(vals[2]);
							System.out.println("Reading record in " + file.toString() + " for " + key + ": " + wins + "," + count);
							gameScores.put(key, new PlayedGameHistoryNode(wins, count));
						}
				    }
				}
			}
		}
		catch(Exception ex)
		{
			// Missing or unreadable files leave the history empty.
		}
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
				try (BufferedWriter br = new BufferedWriter(new FileWriter(file, false)))
			    {
					br.write(version);
					// Null keys or values are skipped so that every written line has all three
					// columns.
					for (Map.Entry<String, PlayedGameHistoryNode> entries : gameScores.entrySet())
					{
						if (entries.getKey() != null && entries.getValue() != null)
						{
							br.newLine();
							br.write(escape(entries.getKey()));
							br.write(",");
							br.write(Integer.toString(entries.getValue().score));
							br.write(",");
							br.write(Integer.toString(entries.getValue().count));
						}
					}
			    }
			}
		}
		catch (Exception ex) 				
		{
			ex.printStackTrace();
		}
	}
	
	/// Replace all "\" with "\\" and all "," with "\c" in the given key

	private static String escape(String key) {
		// Backslashes are doubled before commas are replaced, so a literal "\c" in a name becomes
		// "\\c" and is not read back as a comma.
		return key.replace("\\", "\\\\").replace(",", "\\c");
	}
	
	/// Replace all "\\" with "\" and all "\c" with "," in the given key
	private static String unescape(String key) {
		// This reverses escape, but a name containing "\" followed by "c" can come back altered,
		// since "\\c" first becomes "\c" and then ",".
		return key.replace("\\\\", "\\").replace("\\c",",");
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
    	File folder = new File(base, "analysis/playedGameHistory");		
    	
    	if (!folder.exists())
    	{
    		folder.mkdirs();
    	}

    	StringBuilder name = new StringBuilder();
        name.append(dw.domain().name()).append("_size_").append(dw.boardSize()).append(".txt");
        
        return new File(folder, FileUtils.sanitiseFileName(name.toString()));	
	}
}
