/*
 * Picks a move by iterative-deepening alpha-beta search over a MinimaxGame. continueSearch copies
 * the game, and startAlphaBeta searches it again at each greater depth. alphabeta recurses through
 * checkPosition for chosen moves, through weightedAverage for random turns, and ends in heuristic
 * or terminalState at the leaves. The fields iterations, searchDepth, pv, stopT, positionTable and
 * moveTable are shared by all of these. resetSearch builds the tables and root node that
 * continueSearch reads, so it must run first. searchDepth is only zeroed there, so a later
 * continueSearch resumes at the next depth.
 */
package search;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;

import search.ab.Range;
import search.ab.TimeoutException;
import search.book.Book;
import search.hash.ABMoveHashEntry;
import search.hash.ABPosHashEntry;
import search.hash.HashTable;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.util.Formatting;
import search.util.NodeHelper;
import search.util.NodeSorters;

@ClassDescription(desc = "αβ")
public final class AlphaBeta extends MinimaxBase {

    /** Time of the last progress report to the listener, in ms */
    private long reportT = -1;
    /**
     * Deepest ply seen in a progress report so far, shown as the "/max" part of the ply display.
     */
    private int greatestDepth;
    /**
     * startT is when the current continueSearch began; stopT is the absolute deadline in ms that
     * checkForTimeouts and the iteration loop compare against.
     */
    private long startT, stopT;

    /**
     * Depth limit of the iteration in progress; alphabeta treats any node at this distance from
     * the root as a leaf.
     */
    private int searchDepth;

    // Flags for different parts of the search algorithm
    private boolean useGameOrder = true;              // Use move order from game implementation
    private boolean useButterflies = true;           // Use move history
    private boolean useBestMoves = true;
    private boolean useKillers = true;                // Try alpha-beta killer moves early
    private boolean useQuiescence = true;             // Use quiescence search, used in heuristic calcs
    private boolean useShortcuts = true;              // Enable instant choice when only one move is legal
    private boolean recommendedMovesOnly = false;   // Only use game recommended move order, discounting all else
    private boolean nullMove;

    /**
     * Keyed by move hashes; holds the butterfly and history counters bumped on cutoffs and read by
     * getOrder.
     */
    public HashTable moveTable;
    /**
     * Keyed by position hash; each entry keeps a best move, a killer and a cached heuristic value
     * that persist across iterations.
     */
    public HashTable positionTable;

    private int tableSize = 20;

    private final static int MOVE_TABLE_SIZE = 16;

    /**
     * A principal variation: moves holds action indices from the root down, and mvHashes holds the
     * matching move hashes that getOrder uses to find the same move in later iterations.
     */
    static class Line {
        int moves[] = new int[0];
        long mvHashes[] = new long[0];

        /**
         * Rebuilds this line as mv followed by the child's line; for example, a child line [4, 7]
         * merged with mv 2 gives [2, 4, 7], with relHash prepended to the hashes in the same way.
         */
        void merge(int mv, long relHash, Line childLine) {
            moves = new int[childLine.moves.length + 1];
            System.arraycopy(childLine.moves, 0, moves, 1, childLine.moves.length);
            moves[0] = mv;
            mvHashes = new long[childLine.mvHashes.length + 1];
            System.arraycopy(childLine.mvHashes, 0, mvHashes, 1, childLine.mvHashes.length);
            mvHashes[0] = relHash;
        }
    }

    private Line pv;
    private int completedDepth = 0;             // Always back-up deepest completed move set

    @Override
    protected void resetSearch(MinimaxGame domain) {
        // Game config overrides flags from init; keys missing from it keep their current values.
        setSearchFlags(domain.config());

        int n = domain.numActions();
        rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, n);
        activePlayer = domain.getOwner();

        iterations = 0;
        moveTable = new HashTable(ABMoveHashEntry.class, MOVE_TABLE_SIZE);
        positionTable = new HashTable(ABPosHashEntry.class, tableSize);
        searchDepth = 0;
        pv = null;
        isSearchValid = false;
        greatestDepth = 0;

        domain.prepareForSearch();
    }

    @Override
    protected String continueSearch(WorkerListener searchListener, MinimaxGame newDomain, Book endings) throws Exception {
        // The search works on a deep copy, and every move below is applied to further copies, so
        // the caller's game is not advanced.
        MinimaxGame domain = newDomain.deepCopy();
        int n = domain.numActions();

        listener = searchListener;
        isSearchValid = false;
        activePlayer = domain.getOwner();
        startT = System.currentTimeMillis();
        // searchMaxSeconds of 2.5 gives a deadline 2500 ms after startT; a value of 0 or less
        // disables the time limit everywhere it is checked.
        stopT = startT + (long)(searchMaxSeconds * 1000);
        stats.clear();

        if (useShortcuts) {
            // With a single legal move, no search is run and no PV or score is produced.
            if (n == 1) return singleActionChoice(domain);
        }

        if (listener != null) listener.startWork(1000);

        startAlphaBeta(domain, (AlphaBetaNode)rootNode, 0);

        Node bestNode = null;
        if (pv != null) {
            // The best root move is the first move of the last fully completed PV, not of an
            // interrupted iteration.
            if (pv.moves.length > 0) bestNode = rootNode.nthChild(pv.moves[0]);
        }

        if (bestNode != null) {
            Node options[] = NodeSorters.abSort(rootNode, bestNode, domain.getOwner());
            String bestMoveLabel = domain.actionDescription(bestNode.n());

            if (listener != null) listener.endWork("Selected move " + bestMoveLabel +
                    ", depth=" + pv.moves.length +
                    ", " + Definitions.nodp.format(iterations / ((System.currentTimeMillis() - startT) / 1000.0)) + "its/s");

            NodeHelper.fillStats(domain, rootNode, stats, iterations, (System.currentTimeMillis() - startT) / 1000.0);
            stats.put("Depth", completedDepth);
            stats.put("PV", pv.moves);
            stats.put("SortedNodeList", options);
            stats.put("searchScore", ((AlphaBetaNode) bestNode).value);

            isSearchValid = true;
            return bestMoveLabel;
        }

        Formatting.debugDomain(domain);
        // Reached only when no PV move exists; the game state is dumped and a random legal move is
        // returned, with isSearchValid left false.
        return domain.actionDescription(rand.nextInt(domain.numActions()));
    }

    private void startAlphaBeta(MinimaxGame domain, AlphaBetaNode rawRoot, int depthOffset) throws Exception {
        iterations = 0;
        completedDepth = 0;
        Line passV = null;
        int score = 0;

        // A maxDepth of 0 or less means depth is bounded only by time, a stop request or the early
        // exits below.
        while (maxDepth <= 0 || searchDepth <= maxDepth) {
            try {
                // Each iteration starts from a fresh copy with the full window; at depth 0
                // alphabeta returns the root's heuristic directly.
                MinimaxGame domState = domain.deepCopy();
                Range range = new Range(-1073741823, 1073741823);
                Line line = new Line();
                long start = System.currentTimeMillis();
                long lastSearchT = 0;
                score = alphabeta(rawRoot, domState, 0, range.minValue, range.maxValue, line);

                passV = line;
                // At any depth above 0, a completed search must produce at least one move; an
                // empty line ends deepening and the previous PV is kept.
                if (searchDepth > 0 && passV.moves.length == 0) {
                    System.out.println("Bad search! This may be because the game is returning an empty recommendedMoveOrder. PV at depth " + searchDepth + ": " + Arrays.toString(pv.moves));
                    break;
                }

                // Rough estimate of time needed to search at next depth
                lastSearchT = System.currentTimeMillis() - start;

                // Root value, visit count and PV are updated only after an iteration finishes, so
                // a timeout leaves the last completed depth's results in place.
                rawRoot.setValue(score, searchDepth + depthOffset, range.minValue, range.maxValue);
                rawRoot.setVisits(iterations);
                rawRoot.setPV(passV.moves, searchDepth + depthOffset);

                pv = passV;
                completedDepth = searchDepth;

                if (!quietMode) System.out.println("PV at depth " + searchDepth + ": " + Arrays.toString(pv.moves));

                // Stop early if win detected
                if (searchDepth > 0) {
                    // 1063741823 is the terminal base 1073741823 less 10,000,000, so for mcScore 1
                    // a win at depth 99 (1063841823) passes and ends deepening, while depth 100
                    // gives exactly the threshold and does not.
                    if (score < -1063741823 ||
                            score > 1063741823) {
                        break;
                    }

                    // If we hit the end time, don't start another iteration
                    if (searchMaxSeconds > 0 && (System.currentTimeMillis() + lastSearchT) > stopT) break;

                    // This means the search has gone off the rails, possibly due to hash collisions or a bad heuristic.
                    if (pv.moves.length < completedDepth) break;
                }
            } catch (TimeoutException t) {
                // A timeout or stop request abandons the partial iteration; pv and completedDepth
                // still hold the previous depth.
                break;
            }

            searchDepth += 1;
        }
    }

    private final int alphabeta(AlphaBetaNode parent, MinimaxGame domState, int depthFromRoot, int minV, int maxV, Line line) throws Exception {
        // The searching player maximises and every other owner minimises.
        boolean isFriend = activePlayer == domState.getOwner();

        checkForTimeouts();

        // The entry is created when missing, so every visited position gets one, and all returns
        // below record their result through it.
        ABPosHashEntry entry = (ABPosHashEntry)positionTable.getOrCreate(domState.hash());

        if (domState.isTerminal()) {
            return entry.setHistory(searchDepth, depthFromRoot, terminalState(domState, depthFromRoot), minV, maxV);
        }
        if (depthFromRoot >= searchDepth) {
            return entry.setHistory(searchDepth, depthFromRoot, heuristic(domState, entry, depthFromRoot), minV, maxV);
        }
        if (domState.getTurnType() == TurnType.RANDOM) {
            return entry.setHistory(searchDepth, depthFromRoot, weightedAverage(parent, domState, depthFromRoot, minV, maxV, line), minV, maxV);
        }

        Range range = new Range(minV, maxV);
        // v starts at the worst value for the side to move, so the first searched move always
        // replaces it.
        int v = (isFriend) ? -1073741823 : 1073741823;

        int bestResponse = entry.bestMove;
        if (bestResponse >= 0 && bestResponse < domState.numActions()) {
            // The stored best move from an earlier iteration is tried before the ordered list;
            // getOrder later marks it as already used.
            v = checkPosition(parent, domState, entry, depthFromRoot, isFriend, v, bestResponse, range, line);
            // A window with maxValue at or below minValue means a cutoff, and the remaining moves
            // are skipped.
            if (range.maxValue <= range.minValue) return entry.setHistory(searchDepth, depthFromRoot, v, minV, maxV);
        }

        int depthModifier = 0;
        if (nullMove) {
            checkPosition(parent, domState, entry, depthFromRoot, isFriend, v, -1, range, line);
            if (range.maxValue <= range.minValue) return entry.setHistory(searchDepth, depthFromRoot, v, minV, maxV);
        }

        int[] order = getOrder(parent, domState, entry, depthFromRoot);
        // checkPosition narrows the shared range after each move, so later moves are searched with
        // a tighter window.
        for (int moveIndex : order) {
            v = checkPosition(parent, domState, entry, depthFromRoot + depthModifier, isFriend, v, moveIndex, range, line);
            if (range.maxValue <= range.minValue) {
                if (useButterflies) {
                    // Every move tried before the cutting move gets its butterfly count raised,
                    // and the cutting move gets its history count raised; getOrder promotes moves
                    // whose history count exceeds their butterfly count.
                    for (int mv : order) {
                        if (mv == moveIndex) break;
                        long hash = domState.relativeActionHash(mv);
                        ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(hash);
                        mvEntry.butterflyValue += 1;
                    }

                    long hash = domState.relativeActionHash(moveIndex);
                    ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(hash);
                    mvEntry.histValue += 1;
                }

                // The cutting move becomes this position's killer, which getOrder places early in
                // the order next time.
                entry.lastKiller = moveIndex;
                return entry.setHistory(searchDepth, depthFromRoot, v, minV, maxV);
            }
        }

        report(range.minValue, range.maxValue, depthFromRoot);

        return entry.setHistory(searchDepth, depthFromRoot, v, minV, maxV);
    }

    int lastCheckIts = -1;
    /**
     * Throws on deadline or stop request; the exception unwinds the whole recursion to
     * startAlphaBeta's catch.
     */
    private final void checkForTimeouts() throws TimeoutException {
        if (searchMaxSeconds > 0 && System.currentTimeMillis() > stopT) throw new TimeoutException();
        if (listener != null && listener.isStopRequested()) throw new TimeoutException();
    }

    /**
     * Scores a random turn as the weight-sum of its outcomes, each searched with the full window:
     * weights 0.5 and 0.5 with scores 100 and -50 give 25.
     */
    private final int weightedAverage(AlphaBetaNode parent, MinimaxGame domState, int depth, int minV, int maxV, Line parentLine) throws Exception {
        double combined = 0;
        Range range = new Range(minV, maxV);
        Line savedLine = new Line();
        double[] weights = domState.randomActionWeights();
        int [] order = domState.recommendedMoveOrder(activePlayer, searchDepth, depth, -1);

        for (int mv : order) {
            // Outcomes with zero or negative weight are not searched and add nothing to the sum.
            if (weights[mv] <= 0.0d) continue;

            MinimaxGame nextState = domState.deepCopy();
            ActionInstance ai = (ActionInstance)domState.generateActions().get(mv);
            nextState.applyActionOrIndex(mv, ai);

            int its = iterations;
            AlphaBetaNode child = null;
            if (debug && parent != null) {
                child = (AlphaBetaNode)parent.nthChild(mv);
                if (child == null) {
                    child = new AlphaBetaNode(domState.getOwner(), parent, mv, nextState.numActions());
                    parent.addChild(child);
                }
            }

            int score = alphabeta(child, nextState, depth + 1, -1073741823, 1073741823, savedLine);
            if (parent != null) updateChild(parent, domState.getOwner(), nextState, mv, iterations - its, score, searchDepth, range);
            combined += weights[mv] * score;
        }

        int v = maxV;
        int score = (int)Math.round(combined);
        if (parent != null) parent.meanRandomScore = score;
        boolean newLine = score < v;
        if (newLine) v = score;
        if (v < range.maxValue) range.maxValue = v;

        // The random step is stored as -1 in both the moves and the hashes, ahead of the line held
        // in savedLine, which every outcome's search shares.
        parentLine.merge(-1, -1, savedLine);
        return score;
    }

    /**
     * Builds the move order: a move matching the PV's hash at this depth, then the killer, then
     * moves whose history beats their butterfly count, then the rest in game order, leaving out
     * the stored best move.
     */
    private final int[] getOrder(AlphaBetaNode parent, MinimaxGame domState, ABPosHashEntry entry, int depth) {
        int actionCount = domState.numActions();
        int pos = 0;
        int order [] = (useGameOrder) ? domState.recommendedMoveOrder(activePlayer, searchDepth, depth, -1) : FastMaths.randomPermutation(rand, actionCount);
        // Lists of fewer than three moves are returned as the game gave them, without reordering
        // or removing the best move.
        if (order.length < 3) return order;

        boolean[] isInList = new boolean[actionCount];
        int[] results = new int[actionCount];

        // Num actions check ensures that we aren't incorrectly rejecting the last node
        if (recommendedMovesOnly && order.length != actionCount) {
            Arrays.fill(isInList, true);
            for (int mv : order) isInList[mv] = false;
        }

        // Previous best move has already been tried, so leave it out
        int bestResponse = entry.bestMove;
        if (bestResponse >= 0 && bestResponse < domState.numActions()) isInList[bestResponse] = true;

        // By using Zobrist hashing and the action hash function, we can detect this move in the current position
        long currentHash = domState.hash();

        if (pv != null && depth < pv.moves.length) {
            for (int mv = 0; mv < actionCount; mv++) {
                if (!isInList[mv]) {
                    long mvHash = domState.relativeActionHash(mv);
                    // PV moves are matched by move hash rather than index, so the same move is
                    // found even if its index differs in this position.
                    if (pv.mvHashes[depth] == mvHash) {
                        results[pos++] = mv;
                        isInList[mv] = true;
                    }
                }
            }
        }

        if (useKillers) {
            int k = entry.lastKiller;
            if (k >= 0 && k < isInList.length) {
                if (!isInList[k]) {
                    results[pos++] = k;
                    isInList[k] = true;
                }
            }
        }

        if (useButterflies) {
            for (int mv : order) {
                if (!isInList[mv]) {
                    long mvHash = domState.relativeActionHash(mv);
                    // The lookup key is the move's relative hash XORed with the current position
                    // hash.
                    ABMoveHashEntry mvEntry = (ABMoveHashEntry)moveTable.getOrCreate(mvHash ^ currentHash);
                    if (mvEntry.butterflyValue < mvEntry.histValue) {
                        results[pos++] = mv;
                        isInList[mv] = true;
                    }
                }
            }
        }

        // This is expensive but should be no big deal unless branching factor is crazy
        for (int i = 0; i < order.length && pos < actionCount; ++i) {
            int mv = order[i];
            if (!isInList[mv]) {
                results[pos++] = mv;
                isInList[mv] = true;
            }
        }

        // Trims unused slots when moves were excluded, for example 2 of 5 actions placed gives a
        // 2-element array.
        if (pos != results.length) return Arrays.copyOf(results, pos);
        return results;
    }

    private final void report(int vMin, int vMax, int depth) {

        // Progress reports go out at most once every 100 ms.
        if (listener != null && (reportT == -1 || (System.currentTimeMillis() - reportT) >= 100)) {
            reportT = System.currentTimeMillis();

            greatestDepth = Math.max(greatestDepth, depth);
            listener.reportProgress("its=" + Formatting.itsDescription(iterations) +
                    ", score=[" + Formatting.abValueDescription(vMin) +
                    "<=v<=" + Formatting.abValueDescription(vMax) + "]" +
                    ", ply=" + depth + "/" + greatestDepth,
                    Arrays.copyOf(pv.moves, pv.moves.length), depth);

            if (searchMaxSeconds > 0) {
                listener.reportProgress((int) ((System.currentTimeMillis() - startT) / searchMaxSeconds));
            }
        }
    }

    /**
     * Searches one move, or a null move when moveIndex is below 0, with the current window and
     * returns the possibly improved v. For a friend, a better score raises minValue; for an
     * opponent, a lower score lowers maxValue. The best move is recorded on improvement.
     */
    private final int checkPosition(AlphaBetaNode parent, MinimaxGame domState, ABPosHashEntry entry, int depth, boolean isFriend, int parentV, int moveIndex, Range range, Line parentLine) throws Exception {
        int v = parentV;
        MinimaxGame nextState = domState.deepCopy();
        AlphaBetaNode child = null;
        if (moveIndex >= 0) {
            ActionInstance ai = (ActionInstance)domState.generateActions().get(moveIndex);
            nextState.applyActionOrIndex(moveIndex, ai);
            if (debug && parent != null) {
                child = (AlphaBetaNode)parent.nthChild(moveIndex);
                if (child == null) {
                    child = new AlphaBetaNode(domState.getOwner(), parent, moveIndex, nextState.numActions());
                    parent.addChild(child);
                }
            }
        } else {
            nextState.nullMove();
        }

        int its = iterations;
        // The XOR of the two position hashes is stored in the line as this move's hash.
        long deltaHash = (nextState.hash() ^ domState.hash());
        Line line = new Line();
        int score = alphabeta(child, nextState, depth + 1, range.minValue, range.maxValue, line);
        // Don't record or propagate null move line
        if (moveIndex < 0) return v;
        if (parent != null) updateChild(parent, domState.getOwner(), nextState, moveIndex, iterations - its, score, searchDepth, range);

        boolean newLine = (isFriend && score > v);
        newLine |= (!isFriend && score < v);

        if (newLine) {
            v = score; entry.bestMove = moveIndex;
        }

        if (isFriend && v > range.minValue)
            range.minValue = v;

        if (!isFriend && v < range.maxValue)
            range.maxValue = v;

        if (range.maxValue <= range.minValue) return v;

        // The line is extended only when the move improved v without causing a cutoff.
        if (newLine) parentLine.merge(moveIndex, deltaHash, line);
        return v;
    }

    /**
     * Creates the child node when missing, stores the score with the window it was found in, and
     * adds this search's iterations to its visits.
     */
    private static final void updateChild(AlphaBetaNode parent, int owner, MinimaxGame state, int idx, int its, int score, int searchDepth, Range range) {
        AlphaBetaNode child = (AlphaBetaNode) parent.nthChild(idx);

        if (child == null) {
            child = new AlphaBetaNode(owner, parent, idx, state.numActions());
            parent.addChild(child);
        }

        child.setValue(score, searchDepth, range.minValue, range.maxValue);
        child.setVisits(child.visits() + its);
    }

    @Override
    public void init(Map<String, Object> params) {
        // defaults() is called to publish the current flag values before the base class reads
        // params.
        defaults();
        super.init(params);

        setSearchFlags(params);
        tableSize = JSONUtilities.findInt(params, "hashTableSize", defaults());
    }

    private void setSearchFlags(Object params) {
        // Each flag keeps its current value when params lacks the key; some keys differ from field
        // names, such as "useHistory" for butterflies and "shortcutMode" for shortcuts.
        useGameOrder = JSONUtilities.findBoolean(params, "useGameOrder", useGameOrder);
        useBestMoves = JSONUtilities.findBoolean(params, "useCountermoves", useBestMoves);
        useQuiescence = JSONUtilities.findBoolean(params, "useQuiescence", useQuiescence);
        useKillers = JSONUtilities.findBoolean(params, "useKillers", useKillers);
        useButterflies = JSONUtilities.findBoolean(params, "useHistory", useButterflies);
        useShortcuts = JSONUtilities.findBoolean(params, "shortcutMode", useShortcuts);
        recommendedMovesOnly = JSONUtilities.findBoolean(params, "recommendedMovesOnly", recommendedMovesOnly);
        nullMove = JSONUtilities.findBoolean(params, "nullMove", nullMove);
    }

    @Override
    public Map<String, Object> defaults() {
        Map<String, Object> defaults = super.defaults();

        defaults.put("useGameOrder", useGameOrder);
        defaults.put("useCountermoves", useBestMoves);
        defaults.put("useQuiescence", useQuiescence);
        defaults.put("useKillers", useKillers);
        defaults.put("useHistory", useButterflies);
        defaults.put("nullMove", nullMove);
        defaults.put("hashTableSize", tableSize);
        defaults.put("shortcutMode", useShortcuts);
        defaults.put("recommendedMovesOnly", recommendedMovesOnly);

        return defaults;
    }

    private String getFlags() {
        // One letter per enabled flag, in fixed order; the initial settings give "ocqBKs".
        StringBuilder sb = new StringBuilder();
        if (useGameOrder) sb.append("o");
        if (useBestMoves) sb.append("c");
        if (useQuiescence) sb.append("q");
        if (useButterflies) sb.append("B");
        if (useKillers) sb.append("K");
        if (useShortcuts) sb.append("s");
        if (recommendedMovesOnly) sb.append("r");
        if (nullMove) sb.append("-");

        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // With the initial flags and maxDepth 6 this produces "Rαβ + ocqBKs (depth=6", then the
        // time part when a time limit is set.
        sb.append("Rαβ + ");
        sb.append(getFlags());
        sb.append(" (");
        if (maxDepth > 0) sb.append("depth=").append(maxDepth);
        if (searchMaxSeconds > 0) {
            if (maxDepth > 0) sb.append(", ");
            sb.append("t=").append(Definitions.twodp.format(searchMaxSeconds)).append("s");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Leaf evaluation; each call counts as one iteration, including those answered from the
     * entry's cached value.
     */
    private final int heuristic(MinimaxGame domState, ABPosHashEntry entry, int depth) {
        iterations += 1;
        // A stored nonzero value is reused; a zero is recomputed.
        if (entry.heuristicValue != 0) return entry.heuristicValue;

        if (useQuiescence && !domState.isStable()) {
            MinimaxGame d = domState.deepCopy();
            int dpth = depth;

            // Quiescence plays the game's first recommended move until the position is stable, no
            // move is offered, or the game ends; a terminal reached this way is scored at its
            // deeper ply.
            while (!d.isStable()) {
                dpth += 1;
                int[] order = d.recommendedMoveOrder(activePlayer, searchDepth, dpth, -1);

                if (order == null || order.length == 0) break;
                d.applyNthAction(order[0]);
                if (d.isTerminal()) {
                    return terminalState(d, dpth);
                }
            }

            int[] scores = d.calcHeuristics();
            // Slot 0 is unused: the active player's score counts double and every score from
            // index 1 on is subtracted, which gives own minus others.
            int score = scores[activePlayer] << 1;
            for (int p = 1; p < scores.length; p++) {
                score -= scores[p];
            }
            entry.heuristicValue = score;
            return score;
        }

        // For two players with scores {0, 30, 10} and player 1 searching: 60 - 30 - 10 = 20.
        int[] scores = domState.calcHeuristics();
        int score = scores[activePlayer] << 1;
        for (int p = 1; p < scores.length; p++) {
            score -= scores[p];
        }
        entry.heuristicValue = score;
        return score;
    }

    @Override
    protected final int terminalState(MinimaxGame domState, int depth) {
        iterations += 1;
        // Faster results score further from zero: with mcScore 1, a win at depth 3 gives
        // 1073441823 and at depth 5 gives 1073241823, so the nearer win is preferred and the
        // farther loss is less bad.
        return domState.mcScore(activePlayer) * (1073741823 - (depth * 100000));
    }

    /**
     * Builds a one-child root for index 0 so stats and the sorted list still have content, though
     * no search is run.
     */
    private final String singleActionChoice(MinimaxGame domain) {
        if (!quietMode) System.out.println("Move " + domain.historyCount() + ": returning only legal move, " + domain.actionDescription(0));
        rootNode.addChild(new AlphaBetaNode(activePlayer, rootNode, 0, 1));

        NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
        stats.put("SortedNodeList", rootNode.children());

        return domain.actionDescription(0);
    }

    @Override
    public Node rootNode() {
        return rootNode;
    }

    @Override
    public Map<String, Object> stats() {
        return stats;
    }

    @Override
    public EnumSet<SearchTypes> searchTypes() {
        // Declares that this search uses heuristics, builds a tree and handles random turns.
        return EnumSet.of(SearchTypes.HEURISTIC, SearchTypes.TREE, SearchTypes.BASIC, SearchTypes.RANDOM_AWARE);
    }
}
