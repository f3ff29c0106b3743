/*
 * Turns a running tree search's root statistics into progress reports for a WorkerListener.
 * notifyStart opens a progress scale of 1000; heartbeat may be called often but reports at most
 * once every 100 milliseconds, sending a progress value on that scale plus a summary of the root's
 * children; notifyEnd reports the chosen move, a solved result when the root is a known
 * SolvingNode, or a failure when no move is given. notifyStart, heartbeat and notifyEnd each do
 * nothing when the listener is null. The root and domain are kept by reference, so each summary
 * reflects the tree as it stands when sent.
 */
package search.util;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

import search.WorkerListener;
import search.node.Node;
import search.node.SolvingNode;

public class NodeFeedback
{
    /**
     * Time in milliseconds before which heartbeat stays silent; -1 until the first report.
     */
    private long update_at = -1;
    private final WorkerListener listener;
    private final int searchMaxIterations;
    private final double searchMaxSeconds;
    private final Node rootNode;
    private final Domain domain;
    private final String searchName;

    // -------------------------------------------------------------------------

    /** Create a feedback object for a search, which handles the boring bits of
     *  sending updates to the GUI. 
     */
    public NodeFeedback(final WorkerListener listener, final Domain domain, final Node rootNode, final int searchMaxIterations, final double searchMaxSeconds, final String searchName)
    {
        this.listener = listener;
        this.searchMaxIterations = searchMaxIterations;
        this.searchMaxSeconds = searchMaxSeconds;
        this.rootNode = rootNode;
        this.domain = domain;
        this.searchName = searchName;
    }

    /** Handy code to send regular updates out of the tree search */
    public void heartbeat(final int iterations, final long start_at)
    {
        if (listener == null) return;
        final long timestamp = System.currentTimeMillis();
        
        if (update_at == -1 || timestamp > update_at)
        {
            // Throttles reports to at most one every 100 milliseconds after this one.
            update_at = timestamp + 100;

            // Both measures use the 0 to 1000 scale opened by notifyStart: 250 of 500 iterations
            // gives 500 and 3000 ms of a 10 s limit gives 300, so 500 is reported; a limit of zero
            // or less drops that measure.
            final double deltaI = searchMaxIterations > 0 ? (1000.0*iterations /searchMaxIterations) : 0;
            final double deltaT = searchMaxSeconds > 0 ? ((timestamp-start_at)/searchMaxSeconds) : 0;
            
            // Work out a progress indicator
            listener.reportProgress((int)(deltaI>deltaT ?  deltaI : deltaT));
            
            // Find current best nodes
            Node mostVisitedHashNode = null, bestScoreHashNode = null;
            int totalVisits = 0;
            
            double sum = 0.0, sumsq = 0.0;
            int values = 0;
            
            // Calculate some stats
            for (int i=0; i<rootNode.numActions(); i++)
            {
                final Node ptr = rootNode.nthChild(i);
                
                if (ptr != null)
                {
                    // Strict comparisons keep the earliest child on ties.
                    if (mostVisitedHashNode == null || ptr.visits() > mostVisitedHashNode.visits())
                        mostVisitedHashNode = ptr;
                    
                    if (bestScoreHashNode == null || (ptr.meanValue() > bestScoreHashNode.meanValue()))
                        bestScoreHashNode = ptr;
                    
                    totalVisits += ptr.visits();
                    
                    // Sum and sum of squares of the children's mean values feed the standard
                    // deviation below.
                    sum += (double)ptr.meanValue();
                    sumsq += (double)(ptr.meanValue()*ptr.meanValue());
                    values++;
                }
            }
                  
            // Construct a nice text description of the best action(s)
            final StringBuilder sb = new StringBuilder();
            
            sb.append(domain.getOwnerName()).append("/").append(searchName).append(" is thinking: ");

            if (bestScoreHashNode != null)
            {
                // The label tells whether the top-scoring child is also the most visited.
                sb.append((mostVisitedHashNode == bestScoreHashNode) ? "Best " : "Best score ");
                sb.append(bestScoreHashNode.n());
                sb.append(". ");
                sb.append(domain.actionDescription(bestScoreHashNode.n()));
                sb.append(' ');
                sb.append(Definitions.twodp.format(100.0f * bestScoreHashNode.visits() / totalVisits));
                sb.append("% visits, ");
                sb.append(bestScoreHashNode.valueDescription());
            }
            else if (mostVisitedHashNode != null)
            {
                sb.append("Most popular ");
                sb.append(mostVisitedHashNode.n());
                sb.append(". ");
                sb.append(domain.actionDescription(mostVisitedHashNode.n()));
                sb.append(' ');
                sb.append(Definitions.twodp.format(100.0f * mostVisitedHashNode.visits() / totalVisits));
                sb.append("% visits, ");
                sb.append(mostVisitedHashNode.valueDescription());
            }
            
            if (values > 0)
            {
                // Population variance is sumsq/values minus mean squared, clamped at 0 because
                // rounding can make it slightly negative; means 0.1, 0.5 and 0.9 give mean 0.5,
                // variance 0.3567 - 0.25 = 0.1067, sd about 0.33.
                final double mean = sum / values;
                sb.append(", score sd ");
                sb.append(Definitions.twodp.format((sumsq / values) - mean*mean < 0 ? 0 : Math.sqrt((sumsq / values) - mean*mean)));                
            }
            
            listener.reportProgress(sb.toString());
        }
        else
            return;
    }

    public void notifyStart()
    {
        // Opens the progress scale at 1000, the same scale heartbeat reports against.
        if (listener != null)
            listener.startWork( 1000 );
    }

    /** Handy code to signal the end of the search to the GUI */    
    public void notifyEnd(final Node bestMove, final int iterations, final long start_at)
    {
        if (listener == null) return;

        // Elapsed seconds as a double; if it is 0, the its/s rate below divides to infinity and
        // the int cast yields Integer.MAX_VALUE.
        final double seconds = ((System.currentTimeMillis() - start_at) / 1000.0);
        
        final StringBuilder feelGood = new StringBuilder();
        
        feelGood.append(domain.getOwnerName());
        
        // A null bestMove is reported as a failure instead of being dereferenced.
        if (bestMove != null) 
        {
            feelGood.append(" selected move ");
            feelGood.append(domain.actionDescription(bestMove.n()));
            
            // Solved wording is used only when the root is a SolvingNode whose result is known;
            // bestMove is then cast too, so it must also be a SolvingNode.
            if (rootNode instanceof SolvingNode && ((SolvingNode)rootNode).isKnown())
            {
                SolvingNode best = (SolvingNode)bestMove;
                // Outcome is win, then loss, otherwise draw, checked in that order and named for
                // bestMove's score owner.
                feelGood.append(". Solved in "+iterations+" ("+(int)seconds+"s)- "+ 
                                (best.ownerWins() ? "win" : (best.ownerLoses() ? "loss" : "draw") )+" for player "+bestMove.scoreOwner());
            }
            else
                feelGood.append(", "+iterations+" iterations in "+(int)seconds+"s ("+(int)((iterations + 1) / seconds)+" its/s) ");
        }
        else
        {
            feelGood.append(" failed to find a good move.");
        }
        
        listener.endWork(feelGood.toString());        
    }
    
}
