/*
 * Turns a running tree search's root statistics into progress reports for a WorkerListener.
 * notifyStart opens a progress scale of 1000; heartbeat may be called often but reports at most
 * once a second, sending a progress value on that scale and a text summary of the root's children;
 * notifyEnd reports the chosen move with iteration count and rate. notifyStart, heartbeat and
 * notifyEnd each do nothing when the listener is null. The root and domain are kept by reference,
 * so each summary reflects the tree as it stands when sent.
 */
package search.util;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

import search.WorkerListener;
import search.node.Node;

public class Feedback
{
    /**
     * Time in milliseconds before which heartbeat stays silent; -1 until the first report, so the
     * first call always reports.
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
    public Feedback(final WorkerListener listener, final Domain domain, final Node rootNode, final int searchMaxIterations, final double searchMaxSeconds, final String searchName)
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
            // Throttles reports to at most one per second after this one.
            update_at = timestamp + 1000;

            // Both measures use the 0 to 1000 scale opened by notifyStart: 300 of 1000 iterations
            // gives 300, and 2000 ms of a 4 s limit gives 500, so 500 is reported; a limit of zero
            // or less drops that measure.
            final double deltaI = (searchMaxIterations > 0) ? (1000.0 * iterations / searchMaxIterations) : 0;
            final double deltaT = (searchMaxSeconds > 0) ? ((timestamp - start_at) / searchMaxSeconds) : 0;

            // Work out a progress indicator
            listener.reportProgress( (int)(deltaI > deltaT ? deltaI : deltaT) );
            
            Node mostVisitedNode = null, bestScoreNode = null;
            int totalVisits = 0;
            
            double sum = 0.0, sumsq = 0.0;
            int values = 0;
            
            // Calculate some stats for each node
            for (int i = 0; i<rootNode.numActions(); i++)
            {
                final Node ptr = rootNode.nthChild(i);

                if (ptr != null)
                {
                    // Strict comparisons keep the earliest child on ties, for both most visited
                    // and best mean value.
                    if (mostVisitedNode == null || ptr.visits() > mostVisitedNode.visits())
                        mostVisitedNode = ptr;

                    if (bestScoreNode == null || ptr.meanValue() > bestScoreNode.meanValue())
                        bestScoreNode = ptr;

                    totalVisits += ptr.visits();
                    
                    // Sum and sum of squares of the children's mean values give their standard
                    // deviation below.
                    sum += ptr.meanValue();
                    sumsq += ptr.meanValue() * ptr.meanValue();
                    values++;
                }
            }

            // Construct a nice text description of the best action(s)
            final StringBuilder sb = new StringBuilder();

            sb.append(domain.getOwnerName()).append("/").append(searchName).append(" is thinking: ");

            if (bestScoreNode != null)
            {
                // The label shows whether the top-scoring child is also the most visited one.
                sb.append((mostVisitedNode == bestScoreNode) ? "Best: " : "Best score ");
                sb.append(bestScoreNode.n());
                sb.append(". ");
                sb.append(domain.actionDescription(bestScoreNode.n()));
                sb.append(' ');
                sb.append(Definitions.twodp.format(100.0f * bestScoreNode.visits() / totalVisits));
                sb.append("% visits, ");
                sb.append(bestScoreNode.valueDescription());
            }
            else if (mostVisitedNode != null)
            {
                sb.append("Most popular ");
                sb.append(mostVisitedNode.n());
                sb.append(". ");
                sb.append(domain.actionDescription(mostVisitedNode.n()));
                sb.append(' ');
                sb.append(Definitions.twodp.format(100.0f * mostVisitedNode.visits() / totalVisits));
                sb.append("% visits, ");
                sb.append(mostVisitedNode.valueDescription());
            }

            // Calculate some statistics for the value of each move
            if (values > 0)
            {
                // Population variance is sumsq/values minus mean squared; values 0.2 and 0.6 give
                // mean 0.4, variance 0.2 - 0.16 = 0.04, sd 0.2.
                final double mean = sum / values;
                sb.append(", score sd ");
                // Rounding can make the variance slightly negative
                sb.append(Definitions.twodp.format((sumsq / values) - mean * mean < 0 ? 0 : Math.sqrt((sumsq / values) - mean * mean)));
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

        final double seconds = ((System.currentTimeMillis() - start_at) / 1000.0);
        
        final StringBuilder feelGood = new StringBuilder();
        
        feelGood.append(domain.getOwnerName());
        feelGood.append(" selected move ");
        // bestMove must be non-null here, since its action index is read directly.
        feelGood.append(domain.actionDescription(bestMove.n()));
        // Whole seconds and its/s are truncated by int casts; with zero elapsed time the rate
        // divides by 0.0, giving infinity, which the cast turns into Integer.MAX_VALUE.
        feelGood.append(", "+iterations+" iterations in "+(int)seconds+"s ("+(int)((iterations + 1) / seconds)+" its/s) ");
        
        listener.endWork(feelGood.toString());        
    }
    
}
