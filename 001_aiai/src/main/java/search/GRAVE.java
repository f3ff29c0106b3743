/*
 * Runs a Monte Carlo tree search that blends each move's own mean score with all-moves-as-first
 * (AMAF) statistics read from a reference entry higher in the tree. search repeatedly clones and
 * reifies a private copy of the domain and calls grave, which descends by the blended value, plays
 * one random rollout from the first unvisited position, and backs the result up into GraveEntry
 * records in a hash-keyed transposition table. Move history for the current iteration lives in
 * shared arrays that search resets and applyAction fills, so every move in an iteration must go
 * through applyAction.
 */
package search;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.book.Book;
import search.hash.GraveEntry;
import search.hash.HashTable;
import search.node.Node;
import search.node.SimpleNode;
import search.util.Feedback;
import search.util.NodeHelper;

@ClassDescription(desc="GRAVE")
public final class GRAVE implements Search {

    /**
     * Keys read from the params map by init and written by defaults; both methods must use the
     * same strings.
     */
    private static final String REF_THRESHHOLD = "refThreshhold";
    private static final String BIAS_FACTOR = "biasFactor(10^-n)";
    private static final int MAX_TREE_DEPTH = 1000;
    private static final double DEFAULT_EXPLORATION_CONSTANT = 0.0;
    private static final int DEFAULT_BIAS_FACTOR = 10;
    private static final int DEFAULT_REF_THRESHHOLD = 100;
    /**
     * Rebuilt at the start of every search call, so no statistics carry over between searches;
     * grave, the final move choice and the display nodes all read it.
     */
    private HashTable transpositions;

    /**
     * Display node; the six-argument constructor turns a playout sum kept on a [0,1] scale into
     * the node's [-1,1] value total.
     */
    static class RNode extends SimpleNode {

        public RNode(final int owner, final Node parent, final int n, final int expectedChildren) {
            super(owner, parent, n, expectedChildren);
        }

        public RNode(final int owner, final Node parent, final int n, final int expectedChildren, final int visits, final double sum) {
            super(owner, parent, n, expectedChildren);

            this.visits = visits;
            // For example, sum 3.0 over 4 visits gives value (int)(6 - 4) = 2 and meanValue 0.5;
            // the int cast drops fractions, so sum 2.75 over 4 visits gives 1.
            this.value  = (int)(sum*2 - visits);
            if (visits > 0)
                meanValue = (float) this.value / visits;
        }
    }

    /**
     * Per-iteration history indexed by move number: owners[i] is the player to move before move i,
     * relHashHistory[i] is that move's hash delta and hashHistory[i] the hash after it; depthCount
     * counts filled slots and may not pass MAX_TREE_DEPTH.
     */
    private final long[] hashHistory                = new long[MAX_TREE_DEPTH];
    private final long[] relHashHistory             = new long[MAX_TREE_DEPTH];
    private final int[] owners                      = new int[MAX_TREE_DEPTH];
    private int depthCount                          = 0;
    private int searchMaxIterations;
    private double searchMaxSeconds;
    private final Map<String, Object> stats         = new HashMap<>();
    private SimpleNode rootNode;
    private Feedback feedback;
    private WorkerListener listener;
    private int biasFactor                          = DEFAULT_BIAS_FACTOR;
    /**
     * Kept equal to 10^-biasFactor (1e-10 by default) and recomputed in init; it only enters the
     * beta weighting in grave.
     */
    private double bias                             = Math.pow(10, -biasFactor);
    /**
     * A node becomes the AMAF reference for its subtree once its playouts exceed this count.
     */
    private int ref                                 = DEFAULT_REF_THRESHHOLD;
    private double exploreConstant                  = DEFAULT_EXPLORATION_CONSTANT;

    @Override
    public String search(WorkerListener searchListener, Domain     newDomain, Book endings)
    {
        // All searching happens on this copy and on per-iteration clones of it, so the caller's
        // domain is not advanced.
        final Domain game       = newDomain.deepCopy();
        final int numActions    = game.numActions();
        transpositions          = new HashTable(GraveEntry.class, 24);
        rootNode                = new RNode(game.getOwner(),null, 0, numActions);
        game.prepareForSearch();
        feedback                = new Feedback(searchListener, game, rootNode, searchMaxIterations, searchMaxSeconds, getClass().getSimpleName());
        listener                = searchListener;
        feedback.notifyStart();
        final long startTime    = System.currentTimeMillis();
        // A negative searchMaxSeconds disables the time limit and a negative searchMaxIterations
        // the iteration limit; with the defaults (-1 iterations, 1.0 seconds) the loop runs for
        // about one second, and with both negative only a stop request ends it.
        final long endTime      = startTime + (long)(searchMaxSeconds * 1000);

        stats.clear();
        int iterations  = 0;

        // The root's own entry is the first AMAF reference; grave moves the reference down once a
        // deeper entry has more than ref playouts.
        GraveEntry refNode = getOrCreateNode(game.hash(), game.getOwner());
        while (
                (searchMaxIterations < 0 || iterations < searchMaxIterations) &&
                        (searchMaxSeconds < 0 || System.currentTimeMillis() <= endTime) ) {

            // Clone the root state for this iteration
            final Searchable state = game.deepCopy();

            // Force the clone to select a new world
            state.reify();
            // Record the root as history slot 0 before descending, so applyAction appends the
            // first move at slot 1.
            depthCount = 0;
            owners[depthCount] = state.getOwner();
            hashHistory[depthCount++] = state.hash();
            grave(state, refNode, state.getOwner());

            // Ok, we're finished with that iteration; update anything we need to and move on ...

            feedback.heartbeat(iterations, startTime);

            // Breaking here skips the increment, so the reported iteration count excludes the
            // iteration just finished.
            if(listener != null && listener.isStopRequested())
                break;

            iterations++;
        }

        int bestMove = -1;
        double bestVal = Double.NEGATIVE_INFINITY;

        for (int mv = 0; mv < numActions; mv++) {

            // Each root move's child entry is looked up by XOR-ing the move's relative hash into
            // the root hash.
            final long hashKey = game.hash() ^ game.relativeActionHash(mv);
            GraveEntry node = (GraveEntry) transpositions.getOrCreate(hashKey);

            if (node != null) {
                // The move is ranked by the lower end of a 95% interval on its mean score, which
                // favours well-sampled moves over lucky ones.
                BayesianStats bs = new BayesianStats(node.sum / node.playouts, node.playouts);
                double value = bs.lowerBound(ConfidenceIntervals.Z95);
                // Only a move with more than one playout can take a strictly better value; an
                // equal value instead replaces the current choice with probability 1/numActions.
                if (node.playouts > 1 && value > bestVal) {
                    bestVal = value;
                    bestMove = mv;
                }
                else if (value == bestVal) {
                    if (ThreadLocalRandom.current().nextInt(numActions) == 0)
                        bestMove = mv;
                }
            }
        }

        // If no root move was sampled more than once, fall back to a random move.
        if (bestMove == -1 && numActions > 0)
            bestMove = ThreadLocalRandom.current().nextInt(numActions);

        // Depth 1 builds just the root's children from table statistics, so fillStats and
        // notifyEnd can report visits and values for each root move.
        recurseAddDisplayNodes(rootNode, game, 1);
        NodeHelper.fillStats(game, rootNode, stats, iterations, (System.currentTimeMillis()-startTime)/1000.0 );

        // notify end of search
        feedback.notifyEnd(rootNode.nthChild(bestMove), iterations,  startTime);
        return game.actionDescription(bestMove);
    }

    /**
     * Adds one RNode per action, filled from the entry of the position that action reaches, and
     * recurses until depth hits 0; every child is built on its own deep copy, so game itself is
     * left unchanged.
     */
    private void recurseAddDisplayNodes(SimpleNode parent, Domain game,int depth) {

        if (depth == 0)
            return;

        for (int mv = 0; mv < game.numActions(); mv++) {

            final Domain copy = game.deepCopy();
            copy.applyNthAction(mv);
            GraveEntry tnode = (GraveEntry) transpositions.getOrCreate(copy.hash());
            if (tnode != null) {
                SimpleNode child = new RNode(game.getOwner(), parent, mv, copy.numActions(), tnode.playouts, tnode.sum);
                parent.addChild(child);
                recurseAddDisplayNodes(child,copy, depth-1);
            }
        }
    }

    /**
     * Runs one iteration from board's current position and returns only after every level has been
     * updated; owner becomes the entry's owner on a first visit and is passed to
     * recommendedMoveOrder.
     */
    private void grave(final Searchable board, GraveEntry oldRef, final int owner)
    {
        GraveEntry current   = getOrCreateNode(board.hash(), owner);

        // Terminal positions and positions at the history cap are scored directly, with no
        // rollout, from the entry owner's point of view.
        if (board.isTerminal() || depthCount >= owners.length) {
            current.sum += normalise(board.mcScore(current.owner));
            current.playouts++;
            return;
        }
        else if(current.playouts == 0)
        {
            runSimulation(board);
            current.sum += normalise(board.mcScore(current.owner));
            current.playouts++;
            return;
        }

        // Example: with ref 100, an entry with 101 playouts becomes the reference for itself and
        // everything below it, while one with 100 keeps using oldRef.
        GraveEntry tref = current.playouts > ref ? current : oldRef;

        double bestValue = Double.NEGATIVE_INFINITY;
        int bestMove= -1;
        final int[] moves = board.recommendedMoveOrder(owner, -1, -1, current.playouts);
        for (int midx = 0; midx < moves.length; midx++) {
            final int mv = moves[midx];

            GraveEntry.ANode child = current.getOrCreateChild(board.relativeActionHash(mv));
            double w = child.sum;
            int p = child.playouts;
            GraveEntry.ANode an = tref.getOrCreateAMAMF(board.relativeActionHash(mv));
            int pa = an.playouts;

            // An unvisited child counts as 0 on its own, so with no AMAF data either it can only
            // win if every move also scores 0.
            double value = p == 0 ? 0 : w/p;

            if (pa > 0)
            {
                double wa               = an.sum;
                // Beta leans on AMAF while the child is young: pa=10, p=5 and bias 1e-10 give beta
                // about 0.667, so value is one third child mean plus two thirds AMAF mean; with
                // p=0, beta is 1 and AMAF alone decides.
                double beta             = pa /(pa + p + bias * pa * p);
                double AMAF             = wa/pa;
                value                   = (1 - beta) * value + beta * AMAF;
            }

            // A strict comparison keeps the earliest of equally valued moves in
            // recommendedMoveOrder's order.
            if (value > bestValue) {
                bestValue = value;
                bestMove = mv;
            }
        }

        // Read before the move is applied, so this is the player making bestMove; the move's child
        // statistics and the recursive call are both scored for that player.
        int childOwner          = board.getOwner();
        applyAction(board, bestMove);
        // Backup writes child statistics under lastHashDelta, while selection reads them by
        // relativeActionHash(mv), so both must give the same key for a move.
        long moveHash       = board.lastHashDelta();
        grave(board, tref, childOwner);

        GraveEntry.ANode a   = current.getOrCreateChild(moveHash);
        // Scores are read after the recursion returns, when board sits at the rollout's end, so
        // every level credits the same final outcome from its own perspective.
        a.sum               += normalise(board.mcScore(childOwner));
        a.playouts++;
        current.sum               += normalise(board.mcScore(current.owner));
        current.playouts++;

        for (int hidx = 0; hidx < depthCount; hidx++) {

            // Update the AMAF statistics for each move recorded in this iteration
            final GraveEntry.ANode an = current.getOrCreateAMAMF(relHashHistory[hidx]);
            an.playouts++;
            // Each move is scored for owners[hidx], the player who made it, because applyAction
            // records the owner before applying the move.
            an.sum += normalise(board.mcScore(owners[hidx]));
        }
    }

    /**
     * Maps an mcScore of -1, 0 or 1 to 0, 0.5 or 1.
     */
    private static double normalise(int mcScore) {
        return (mcScore + 1) / 2.0;
    }

    /**
     * The owner is set only while the entry has no playouts, so the first visit fixes the
     * perspective its sum is kept in.
     */
    private final GraveEntry getOrCreateNode(final long hash, final int owner) {
        final GraveEntry node = (GraveEntry) transpositions.getOrCreate(hash);
        if (node.playouts == 0)
            node.owner = owner;
        return node;
    }

    /**
     * Saves the mover before applying the move and saves the delta and new hash after it, then
     * advances depthCount by one.
     */
    private void applyAction(final Searchable state, final int next) {
        owners[depthCount] = state.getOwner();
        state.applyNthAction(next);
        relHashHistory[depthCount] = state.lastHashDelta();
        hashHistory[depthCount++] = state.hash();
    }

    /**
     * Plays uniformly random moves until a terminal position or until the history holds
     * MAX_TREE_DEPTH entries; in the second case the caller scores a position that is not
     * terminal.
     */
    private final void runSimulation(final Searchable state) {
        final ThreadLocalRandom r = ThreadLocalRandom.current();

        while (!state.isTerminal() && depthCount < owners.length) {
            applyAction(state, r.nextInt(state.numActions()));
        }
    }


    @Override
    public SimpleNode rootNode() {
        return rootNode;
    }

    @Override
    public EnumSet<SearchTypes> searchTypes() {
        return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.EXPERIMENTAL);
    }

    @Override
    public boolean isSearchValid() {
        return true;
    }

    @Override
    public Map<String, Object> stats() {
        // Returns the live map, which is cleared at the start of each search and refilled by
        // fillStats at its end.
        return stats;
    }

    @Override
    public void ponder(final WorkerListener searchListener, final Domain domain, final Book endings, final Node lastRoot, final String lastMove) {
        // noop
    }

    @Override
    public boolean isCompatible(final Domain game) {
        // Zobrist hashing is required because positions and moves are keyed only by hash and hash
        // delta.
        return game.supportsZobristHashing();
    }

    @Override
    public void init(final Map<String, Object> params)         {
        // A key missing from params falls back to its value in defaults().
        final Map<String, Object> defaults   = defaults();
        exploreConstant             = JSONUtilities.findDouble(params, "explore", defaults);
        searchMaxIterations         = JSONUtilities.findInt(params, "maxIterations", defaults);
        searchMaxSeconds            = JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
        biasFactor                  = JSONUtilities.findInt(params, BIAS_FACTOR, defaults);
        bias                        = Math.pow(10, -biasFactor);
        ref                         = JSONUtilities.findInt(params, REF_THRESHHOLD, defaults);
    }

    @Override
    public Map<String, Object> defaults()
    {
        final Map<String, Object> defaults    = new HashMap<>();
        defaults.put("explore", DEFAULT_EXPLORATION_CONSTANT);
        defaults.put("maxSearchSecs", 1.0);
        defaults.put("maxIterations", -1);
        defaults.put(BIAS_FACTOR, DEFAULT_BIAS_FACTOR);
        defaults.put(REF_THRESHHOLD, DEFAULT_REF_THRESHHOLD);
        return defaults;
    }

    @Override
    public String toString()
    {
        // Lists only settings that differ from their defaults, joined by commas; for example 500
        // iterations, a negative time limit and ref 50 give "GRAVE2 (its=500, ref=50)".
        StringBuilder params = new StringBuilder();
        if (exploreConstant != DEFAULT_EXPLORATION_CONSTANT) {
            if (params.length() > 0) params.append(", ");
            params.append("exp=").append(Definitions.twodp.format(exploreConstant));
        }
        if (searchMaxIterations > 0) {
            if (params.length() > 0) params.append(", ");
            params.append("its=").append(searchMaxIterations);
        }
        if (searchMaxSeconds > 0) {
            if (params.length() > 0) params.append(", ");
            params.append("secs=").append(Definitions.twodp.format(searchMaxSeconds));
        }
        if (ref != DEFAULT_REF_THRESHHOLD) {
            if (params.length() > 0) params.append(", ");
            params.append("ref=").append(ref);
        }
        if (biasFactor != DEFAULT_BIAS_FACTOR) {
            if (params.length() > 0) params.append(", ");
            params.append("bias=").append("10^").append(biasFactor);
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("GRAVE2");
        if (params.length() > 0) {
            sb.append(" (");
            sb.append(params);
            sb.append(")");
        }

        return sb.toString();
    }
}
