package aiai.core.logging;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Simple hand-written logging format for played games.
 * The first line holds the version, the second the field headers,
 * and each further line one game, with fields split by the record
 * separator and moves split by the unit separator.
 */
public class GameLogger {
    //-------------------------------------------------------------------------
    
    // Logging state
	private static final String VERSION_NUMBER = "1.0";
	/**
	 * Control characters 30 and 31 separate fields and moves, so plain numbers never collide with
	 * a separator.
	 */
	private static final String Record_Separator = Character.toString((char)30); //RS
	private static final String Unit_Separator = Character.toString((char)31); //US
	/**
	 * One shared lock serialises header creation and appends across every addToLog overload and
	 * clearLog.
	 */
	private static final Object LOCK = new Object();
	private final static boolean debug = false;

    //-------------------------------------------------------------------------
    
	private static File getLogFile(DomainWrapper dw) {
		String baseFolder = FileUtils.getAppLocation();
		
		File base = new File(baseFolder);
    	File folder = new File(base, "analysis/plays");		
    	
    	if (!folder.exists())
    	{
    		folder.mkdirs();
    	}
    	StringBuilder name = new StringBuilder();
        // One file per domain and board size, for example "Go_size_9.dat" before sanitising.
        name.append(dw.domain().name()).append("_size_").append(dw.boardSize()).append(".dat");

        return new File(folder, FileUtils.sanitiseFileName(name.toString()));	
	}
	   public static File getLogFile(Domain dom) {
		   String baseFolder = FileUtils.getAppLocation();
		
		   File base = new File(baseFolder);
	       File folder = new File(base, "analysis/plays");		
		
	        if (!folder.exists())
	        {
	    		folder.mkdirs();
	        }
	        StringBuilder name = new StringBuilder();
	        // This is the file that readDefaultLog and clearLog use, which is separate from the
	        // board-size files written through a DomainWrapper.
	        name.append(dom.name()).append("_size_default.dat");

	        return new File(folder, FileUtils.sanitiseFileName(name.toString()));	
	   }
	
	/**
	 * Adds a game with the given moves to the logfile for this domain wrapper.
	 * @param dw
	 * @param moves
	 * @throws IOException
	 */
	public static void addToLog(DomainWrapper dw, int[] moves) throws IOException
	{
		synchronized (LOCK)
		{
			File out = getLogFile(dw);
	
			// The header is written only when the file is new; every later call appends one line
			// per game.
			if (!out.exists())
			{
				createHeader(out);
			}
			
			writeGameLog(out, dw.domain(), moves);
		}
	}

	/**
	 * Games that is already played with all stats available.
	 * @param dw
	 * @throws IOException
	 */
	public static void addToLog(DomainWrapper dw) throws IOException
	{
		synchronized (LOCK)
		{
			File out = getLogFile(dw);
	
			if (!out.exists())
			{
				createHeader(out);
			}
			
			writeGameLog(out, dw.domain(), dw.actionHistory());
		}
	}
	
	/**
	 * Games without stats on players.
	 * @param dom
	 * @param moves
	 * @throws IOException
	 */
	public static void addToLog(Domain dom, int[] moves) throws IOException
	{
		synchronized (LOCK)
		{
			File out = getLogFile(dom);
	
			if (!out.exists())
			{
				createHeader(out);
			}
			
			writeGameLog(out, dom, moves);
		}
	}	

	public static void clearLog(Domain dom)
	{
		synchronized (LOCK)
		{
			File out = getLogFile(dom);
			if (out.exists())
			{
				// The delete result is not checked, so the message prints even if the file
				// remains.
				out.delete();
				System.out.println("Removing file " + out.toString());
			}
		}
	}
	
	private static void createHeader(File out) throws IOException
	{
		List<String> lines = new ArrayList<>();
		// The first line is the version, which readDefaultLog checks before parsing anything else.
		lines.add(VERSION_NUMBER);
		StringBuilder header = new StringBuilder();
		// This field order sets the column order of every game line, and the reader matches
		// columns by position against these names.
		header.append(Fields.Seed.name());
		header.append(Record_Separator);
		header.append(Fields.Result.name());
		header.append(Record_Separator);
		header.append(Fields.PlayerCount.name());
		header.append(Record_Separator);
		header.append(Fields.Moves.name());
		lines.add(header.toString());
		Files.write(out.toPath(), lines);
	}
	
	private static void writeGameLog(File out, Domain dom, int[] moves) throws IOException
	{
		List<String> lines = new ArrayList<>();
		StringBuilder body = new StringBuilder();
		body.append(dom.getSeed());
		body.append(Record_Separator);
		int r = dom.numAgents();
		int result = 0;
		// Packs each agent's score plus one into two bits, with agent 1 in the highest bits. For
		// example, two agents scoring 1 and -1 give (2 << 2) | 0 = 8. Each packed value must be
		// between 0 and 3, and about 15 agents fill an int.
		for (int i = 1; i <= r; ++i) {
			result = result << 2; // multiply by 4
			result = result | (1 + dom.mcScore(i));
		}
		body.append(result);
		body.append(Record_Separator);
		body.append(r);
		body.append(Record_Separator);
		for (int i = 0; i < moves.length; i++)
		{
			if (i > 0) {
				body.append(Unit_Separator);
			}
			body.append(moves[i]);
		}
        lines.add(body.toString());
		// APPEND requires the file to exist already, which addToLog ensures by writing the header
		// first.
		Files.write(out.toPath(), lines, StandardOpenOption.APPEND);
}
	
    /**
     * Reads the whole default log from a file into a list of per-game maps.
     * @return Returns the log as a list of field maps
     * @throws Exception
     */
    public static List<Map<Fields, Object>> readDefaultLog(DomainWrapper dw) throws Exception
    {
    	List<Map<Fields, Object>> results = new ArrayList<>();
    	File in = getLogFile(dw.domain());
    	int i = 0;
        try (FileReader fr = new FileReader(in); BufferedReader br = new BufferedReader(fr))
        {
        	String version = br.readLine();
        	// An empty file makes version null, so this line throws a NullPointerException rather
        	// than the version error.
        	if (!version.equals(VERSION_NUMBER)) {
        		throw new UnsupportedOperationException("Only know how to parse version " + VERSION_NUMBER + " files.");
        	}
        	String line;
        	String headerLine = br.readLine();
        	String[] headers = headerLine.split(Record_Separator);
        	while ((line = br.readLine()) != null)
        	{
        		String[] fields = line.split(Record_Separator);
        		Map<Fields, Object> gstats = new EnumMap<>(Fields.class);
        		results.add(gstats);
        		// PlayerCount is read first so Result is unpacked for the right number of players,
        		// defaulting to 2. Index 0 of scores stays unused.
        		int numPlayers = 2;
        		for (i = 0; i < fields.length; ++i) {
        			if (Fields.valueOf(headers[i]) == Fields.PlayerCount) {
        				numPlayers = Integer.parseInt(fields[i]);
        			}
        		}
        		// Fields pair with headers by index, so a line with more fields than headers
        		// throws an index error.
        		for (i = 0; i < fields.length; ++i) {
        			Fields key = Fields.valueOf(headers[i]);
        			String value = fields[i];
        			switch(key) {
        			case Seed: {
        				long seed = Long.parseLong(value);
        				gstats.put(key, seed);
        				break;
        			}
        			case PlayerCount: {
        				numPlayers = Integer.parseInt(value);
        				gstats.put(key, numPlayers);
        				break;
        			}
        			case Result: {
        				int result2 = Integer.parseInt(value);
        				int[] scores = new int[numPlayers + 1];
        				for (int j = numPlayers; j > 0; j--) {
        					// Reads the two-bit groups from the lowest bits up, filling the last
        					// player first, which undoes the packing in writeGameLog.
        					scores[j] = (result2 & 0x0003) - 1;
        					result2 = result2 >>> 2;
        				}
        				gstats.put(key, scores);
        				break;
        			}

        			case Moves: {
        				// An empty moves field splits to a single empty string, and parseInt then
        				// throws on it.
        				int[] moves = decode(value.split(Unit_Separator));
        				gstats.put(key, moves);
        				break;
        			}
        			default:
        				break;
        			}
        		}
        	}
        }
    	return results;
    }

	private static int[] decode(String[] split) throws Exception {
		int[] results = new int[split.length];
		int count = 0;
		for (String im : split) {
			results[count++] = Integer.parseInt(im);
		}
		return results;
	}
}
