/*
 * Implements the Search interface around a uniformly random choice of legal move, while still
 * building a one-level tree and statistics. search copies the domain, hangs one child per action
 * under a fresh root, draws a random index, records fixed statistics and reports the choice to the
 * listener if there is one. init reads quietMode and drops the previous root, and ponder does
 * nothing.
 */
package search.test;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import search.Search;
import search.SearchTypes;
import search.WorkerListener;
import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.util.NodeHelper;

@ClassDescription( desc="Chooses a random move from those available.  Very Weak, but a useful benchmark for testing against." )
public class Random implements Search
{
    /**
     * Rebuilt on every search call and cleared by init; null until the first search.
     */
    protected Node rootNode;
    protected boolean quietMode = false;
    protected WorkerListener listener;    // For pushing feedback back to the GUI
    /**
     * Mutable map handed out by stats(); search overwrites its keys rather than clearing it.
     */
    protected final Map<String, Object> stats = new HashMap<>();

    //-------------------------------------------------------------------------

    @Override
    public Map<String, Object> defaults()
    {
        final Map<String, Object> defaults = new HashMap<>();
        defaults.put("quietMode", Boolean.FALSE);
        return defaults;
    }
    
    //-------------------------------------------------------------------------

    final java.util.Random rand = new java.util.Random();

    //-------------------------------------------------------------------------

    @Override
    public String search(final WorkerListener searchListener, final Domain newDomain, final Book endings)
    {
        final Domain domain = newDomain.deepCopy();

        this.listener = searchListener;

        int bestMoveIndex;

        final int n = domain.numActions();

        // Create the depth 0 node we use to start things off.
        this.rootNode = new SimpleNode(domain.getOwner(), null, 0, n);

        // Initialise the search tree with the actions from the current state
        for(int i=0; i<rootNode.numActions(); i++) {
            final Domain domState = domain.deepCopy();
            // Owner is read before the action is applied, so each child gets the owner of the
            // state the move is made from.
            final int childOwner = domState.getOwner(); 
            domState.applyNthAction(i);
            final Node leaf = new SimpleNode(childOwner, rootNode, i, domState.numActions());
            this.rootNode.addChild(leaf);
        }

        // nextInt needs n > 0, so a state with no actions throws IllegalArgumentException here.
        bestMoveIndex = rand.nextInt(n);
        
        stats.put("Iterations", 1);
        stats.put("Seconds", 0.0);
        // No time has elapsed, so the rate is pinned to the largest int rather than divided.
        stats.put("Its/sec", Integer.MAX_VALUE);
        // Unless the map already holds a SortedNodeList entry, moveValues lists the root's
        // children in action order.
        stats.put("NodeStats", NodeHelper.moveValues(domain, rootNode, stats));
        if (searchListener != null)
            searchListener.endWork("Selected " + domain.actionDescription(bestMoveIndex));

        return domain.actionDescription(bestMoveIndex);
    }

    @Override
    public void init(final Map<String, Object> params_)
    {
        final Map<String, Object> defaults = defaults();

        quietMode = JSONUtilities.findBoolean(params_, "quietMode", defaults);

        // Forget the previous tree so rootNode() returns null until the next search.
        rootNode = null;
    }

    @Override
    public Node rootNode()
    {
        return rootNode;
    }

    @Override
    public String toString()
    {
        return displayName();
    }

    @Override
    public Map<String, Object> stats()
    {
        return stats;
    }

    protected String displayName()
    {
        return "Random player; chooses a random move.";
    }

    //-------------------------------------------------------------------------

    @Override
    public EnumSet<SearchTypes> searchTypes()
    {
        return EnumSet.of(SearchTypes.ALGORITHMIC,SearchTypes.STUPID);
    }

    @Override
    public void ponder(final WorkerListener ponderListener, final Domain domain, final Book endings, final Node lastRoot, final String lastMove) 
    {
        // This is a stupid search - it never ponders.  Ignore requests
    }

    @Override
    public boolean isSearchValid()
    {
        return true;
    }

    @Override
    public boolean isCompatible(final Domain game)
    {
        return true;
    }
}
