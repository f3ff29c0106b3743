package aiai.gui.menus.optionprovider.analysis;

import aiai.Context;
import aiai.analysis.utility.DomainUtils;
import aiai.core.domain.Domain;
import aiai.gui.menus.optionprovider.BackgroundReportTask;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.SwingWorkerListener;

import java.awt.Desktop;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** 
 * Checks whether hash collisions exist in a specific game
 */
public class HashVisualiser extends BackgroundReportTask
{	
    private static final long serialVersionUID = 8865505087441795569L;
    private static final long TEST_TIME_MS = 10000L;		// Time to test for
    private static final int MAX_REPORT_CT = 10;			// Maximum number of reports to generate
    
	/**
	 * True compares legal move lists of colliding positions; false compares recommendation lists
	 * instead.
	 */
	final boolean moveVerification;
	
	public HashVisualiser(boolean moveVerification) 
	{
		super(genName(moveVerification), null, genName(moveVerification), -1, null, OptionAccessType.GAME_DEV);
		this.moveVerification = moveVerification;
	}

	private static String genName(boolean moveVerification)
	{
		return "Hash Collision Visualiser" + (moveVerification ? " (moves)" : " (recommendations)");
	}

	/**
	 * Do the actual work in a background thread
	 */
	@Override
	public String doTheWork(final SwingWorkerListener listener)
	{
		try
    	{
            Domain start = Context.getDomainWrapper().domain().deepCopy();
            final Domain initialState = Context.getDomainWrapper().initialState();
            Map<Long, Domain> hashedGames = new HashMap<Long, Domain>();
            int depth = 0;
            
            // Run tests until time is up, or we break
	    	final long startTime = System.currentTimeMillis();
            int reportCt = 0;
	    	// Stops after about ten seconds or ten reports. The depth limit is only checked
	    	// between passes, so one deep pass can run well past the time limit.
	    	while (TEST_TIME_MS > System.currentTimeMillis() - startTime && reportCt < MAX_REPORT_CT)
	    	{
	    		if (reportCt >= MAX_REPORT_CT)
	    			break;
	    		
	    		// Each pass walks every position exactly depth moves from the current one, so
	    		// shallower positions are rehashed again on later passes.
	    		reportCt += addAndReport(hashedGames, initialState, start, depth, reportCt);
            	depth++;
	    	}
    	}
    	catch (Exception e1)
    	{
    		e1.printStackTrace();
    	}
		
		return "";
	}
	
	/**
	 * Recursively add a new game to the hashed set, and report if the game
	 * is different and generates the same hash.
	 * @param hashedGames
	 * @param initialState
	 * @param dom
	 * @param depth 
	 * @param reportCt Number of divergent hash reports so far
	 * @return Number of new divergent hash reports
	 * @throws Exception 
	 */
	private int addAndReport(Map<Long, Domain> hashedGames, Domain initialState, Domain dom, int depth, int reportCt) throws Exception
	{
        // Positions at depth 0 are hashed; deeper calls expand every action on a fresh copy so
        // siblings do not share state.
        int count = 0;
	    	
        // Positions at the target depth are the ones that get hashed
		if (depth == 0)
		{
		    Long h = dom.hash();
		    // A repeated hash counts as a collision only when the two positions differ in the
		    // compared list; equal positions with equal hashes are ignored.
		    if (hashedGames.containsKey(h))
		    {
		        final Domain dom2 = hashedGames.get(h);
		        if (
		        		(moveVerification && !DomainUtils.domainsHaveEqualMoveLists(dom, dom2))
		        		||
		        		(!moveVerification && !DomainUtils.domainsHaveEqualRecommendationLists(dom, dom2))
		        	)
		        {	// These two games have the same hash but are different!
		        	count++;
		            String fileName = DomainUtils.reportDifferences(initialState, dom, dom2);
		            // Report number is the running total before this call plus those found in it,
		            // e.g. 3 earlier plus 1 prints "4.".
		            System.out.println(reportCt+count + ". " + fileName);
					Desktop.getDesktop().browse(new File(fileName).toURI());
		        } // Differing games with same hashes
		    }
		    else
		    {	// New game, add to our list
		    	// Stores a copy so later changes to the caller's position cannot alter the stored
		    	// entry.
		    	hashedGames.put(dom.hash(), dom.deepCopy());
		    }
		}
		else
		{	// Internal node
			
	        for (int m = 0; m < dom.numActions(); m++)
	        {
	        	Domain child = dom.deepCopy();
	        	child.applyNthAction(m);
	        	// Passes the running total so nested reports keep numbering in order.
	        	count += addAndReport(hashedGames, initialState, child, depth -1, reportCt + count);
	        }
	        
		}

        return count;
	}
}
