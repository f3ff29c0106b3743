/*
 * Implements a two-player Camelot-style board game on bitboards for a minimax search. init reads
 * goal cells and starting pieces from JSON and builds positional tables. After that, every change
 * to the position goes through addPiece and removePiece, so the bitboards, the two XOR hashes and
 * the incremental positional scores stay in step. generateActions fills the inherited action list
 * and sets forcedMovesExist, which recommendedMoveOrder and isStable read afterwards. applyAction
 * moves pieces, updates the clock, castle-move counts and repetition table, and checks end
 * conditions; calcHeuristics blends a material score with a positional score according to how many
 * pieces remain.
 */
package game.parker;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Cell;

import game.BaseGame;

import java.awt.Color;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.chess.ChessImageSkin;

public final class CamelotGame extends BaseGame implements MinimaxGame {

    /**
     * Second index into board, and also part of the hash row index who * 2 + type.
     */
    private static final int MAN = 0, KNIGHT = 1;

    private Context2D context;
    /**
     * Row 0 tracks empty cells in [0][0]; [0][1] is created but never set. Players are 1 and 2, so
     * mover ^ 3 is always the opponent (1 gives 2, 2 gives 1).
     */
    private IBitBoard2D[][] board; // [colourID, 0 = man, 1 = knight]
    /**
     * Filled only in init and never changed afterwards, so copies share these boards.
     */
    private IBitBoard2D[] goal;
    /**
     * Plies since the last capture or the last move into the mover's own goal cells; reaching 100
     * ends the game as a draw.
     */
    private int clock;
    /**
     * Holds only piece keys and side-to-move keys, and serves as the repetition key; the inherited
     * hash also folds in clock, repetition-count and castle-count keys.
     */
    private long stateHash;
    /**
     * Per-player count of moves made wholly inside the player's own goal cells;
     * generateCastleMoves stops offering them once the count reaches 2.
     */
    private int[] castleMoves;
    private long[] rephashes, clockhashes, castlehashes;
    private String reason;

    /**
     * Number of times each stateHash has occurred in this game line.
     */
    private HashMap<Long, Integer> repetitions;

    private int startPieces; // for evaluation
    private int[] gravity; // for evaluation
    private int[] edgePhobia; // for evaluation
    /**
     * Per-player sum over that player's pieces of gravity squared plus edgePhobia, kept current by
     * addPiece and removePiece.
     */
    private int[] cumScores; // for pre-evaluation
    private ActionInstance lastCapture;
    /**
     * Only ever set to true by recurseJumps when it adds a capture; it keeps the value from the
     * most recent generateActions call.
     */
    private boolean forcedMovesExist;

    public CamelotGame() {
    }

    @Override
    public final CamelotGame deepCopy() {
        return new CamelotGame(this);
    }

    /**
     * Deep-copies the state that changes per position (boards, repetitions, castle counts, scores)
     * and shares the tables that are fixed after init.
     */
    public CamelotGame(CamelotGame that) {
        super(that);
        context = that.context;
        board = new IBitBoard2D[][]{
                {that.board[0][0].deepCopy(), that.board[0][1].deepCopy()},
                {that.board[1][0].deepCopy(), that.board[1][1].deepCopy()},
                {that.board[2][0].deepCopy(), that.board[2][1].deepCopy()},};
        repetitions = new HashMap<>(that.repetitions);
        castleMoves = that.castleMoves.clone();
        cumScores = that.cumScores.clone();
        lastCapture = that.lastCapture;
        clock = that.clock;
        goal = that.goal;
        stateHash = that.stateHash;
        reason = that.reason;
        startPieces = that.startPieces;
        rephashes = that.rephashes;
        clockhashes = that.clockhashes;
        castlehashes = that.castlehashes;
        gravity = that.gravity;
        edgePhobia = that.edgePhobia;
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);

        context = new Context2D(topology.dimensions());

        // Uses numPlayers + 1 rows so player ids index directly. Row 0 starts with every live cell
        // marked empty, and addPiece clears cells as pieces are placed.
        board = new IBitBoard2D[numPlayers + 1][2];
        for (int who = 0; who < board.length; who++) {
            board[who][0] = context.createBitBoard2D();
            board[who][1] = context.createBitBoard2D();
        }
        for (int cell : topology.liveCells()) {
            board[0][0].set(cell);
        }
        repetitions = new HashMap<>();
        castleMoves = new int[numPlayers + 1];
        cumScores = new int[numPlayers + 1];

        goal = new IBitBoard2D[numPlayers + 1];
        for (int who = 0; who < board.length; who++) {
            goal[who] = context.createBitBoard2D();
        }

        Object start = JSONUtilities.searchValueForKey(json, "start");
        List<Object> temp;
        if (start instanceof List<?>) {
            temp = (List<Object>) start;
        } else {
            throw new UnsupportedOperationException("'start' must be an array");
        }

        // Goals are read in this first pass because gravity is derived from goal[1], and addPiece
        // in the second pass needs gravity and edgePhobia to update cumScores.
        for (Object element : temp) {
            String[] where = JSONUtilities.findStringArray(element, "where");
            int who = JSONUtilities.findInt(element, "who", 1);
            String what = JSONUtilities.findString(element, "what", "");
            if (what.equalsIgnoreCase("goal")) {
                for (String cellName : where) {
                    Cell cellRef = topology().descriptionToCell(cellName);
                    if (cellRef == null) {
                        System.out.println("Cell not found: " + cellName);
                    }
                    int cell = cellRef.cellId;
                    goal[who].set(cell);
                }
            }
        }

        // distance-based weighting spreading out from player 1's goal
        gravity = new int[topology.cellCount()];
        // Breadth-first search outward from goal[1]: goal cells get dimensions()[1], and each
        // newly reached neighbour gets one less than the cell it was reached from, with 0 meaning
        // not yet reached. For example, if dimensions()[1] is 16, goal cells get 16, their
        // neighbours 15 and cells two steps away 14.
        int[] queue = new int[topology.cellCount()];
        int top = 0;
        for (int cell : goal[1]) {
            gravity[cell] = topology.dimensions()[1];
            queue[top++] = cell;
        }
        for (int pos = 0; pos < top; pos++) {
            int cell = queue[pos];
            int val = gravity[cell];
            for (int ncell : topology.neighbours()[cell]) {
                if (gravity[ncell] == 0) {
                    gravity[ncell] = val - 1;
                    queue[top++] = ncell;
                }
            }
        }

        // For each live cell, takes the shorter of the radial rays at indices 3 and 7.
        edgePhobia = new int[topology.cellCount()];
        for (int cell : topology.liveCells()) {
            int rays[][] = topology.radials()[cell];
            edgePhobia[cell] = Math.min(rays[3].length, rays[7].length);
        }

        for (Object element : temp) {
            String[] where = JSONUtilities.findStringArray(element, "where");
            int who = JSONUtilities.findInt(element, "who", 1);
            String what = JSONUtilities.findString(element, "what", "");

            // The switch is case-sensitive, unlike the equalsIgnoreCase test in the first pass;
            // any other value of what adds nothing.
            switch (what) {
                case "goal":
                    break;

                case "man":
                    for (String cellName : where) {
                        Cell cellRef = topology().descriptionToCell(cellName);
                        int cell = cellRef.cellId;
                        addPiece(MAN, cell, who);
                    }
                    break;

                case "knight":
                    for (String cellName : where) {
                        Cell cellRef = topology().descriptionToCell(cellName);
                        int cell = cellRef.cellId;
                        addPiece(KNIGHT, cell, who);
                    }
                    break;
            }
        }

        // Denominator of the midgame-to-endgame blend in calcHeuristics.
        startPieces = pieceCount(1) + pieceCount(2);

        // Records the start position, so getRepetitions finds an entry for every state reached
        // afterwards.
        incrementRepetitions();
        reason = "";
    }

    /**
     * Returns the count after incrementing, which applyAction uses to pick the repetition key and
     * to detect threefold repetition.
     */
    private final int incrementRepetitions() {
        Long key = stateHash;
        Integer count = repetitions.get(key);
        if (count == null) {
            repetitions.put(key, 1);
            return 1;
        } else {
            int oldVal = count;
            repetitions.put(key, oldVal + 1);
            return oldVal + 1;
        }
    }

    /**
     * Unboxes the stored count, so it relies on the current stateHash having already been recorded
     * by init or applyAction.
     */
    private final int getRepetitions() {
        Long key = stateHash;
        Integer count = repetitions.get(key);
        return count;
    }

    /**
     * The same XOR key adds the piece to both hashes. For player 1 on a cell with gravity 14 and
     * edgePhobia 3, cumScores[1] grows by 14 * 14 + 3 = 199. Player 2 reads gravity at the
     * mirrored index cellCount - 1 - cell.
     */
    private void addPiece(int type, int cell, int who) {
        board[0][0].clear(cell); // no longer empty
        board[who][type].set(cell); // add our new piece
        updateAllHashes(hashes[who * 2 + type][cell]);
        int v = gravity[who == 1 ? cell : topology.cellCount() - 1 - cell];
        cumScores[who] += v * v + edgePhobia[cell];
    }

    /**
     * Exact inverse of addPiece: XORing the same key again removes the piece from both hashes, and
     * the identical score term is subtracted.
     */
    private void removePiece(int type, int cell, int who) {
        board[0][0].set(cell); // now empty
        board[who][type].clear(cell); // remove from its owner
        updateAllHashes(hashes[who * 2 + type][cell]);
        int v = gravity[who == 1 ? cell : topology.cellCount() - 1 - cell];
        cumScores[who] -= v * v + edgePhobia[cell];
    }

    /**
     * Returns the cached list if it is already filled for this position. Only pieces outside the
     * mover's own goal may jump, step or canter. Direct jumps are searched first because finding
     * one limits what else is generated.
     */
    @Override
    public final List<ActionInstance> generateActions() {
        if (!actions.isEmpty()) {
            return actions;
        }

        IBitBoard2D activePieces = board[mover][MAN].deepCopy();
        activePieces.or(board[mover][KNIGHT]); // everyone on the board
        IBitBoard2D activeKnights = board[mover][KNIGHT].deepCopy();
        activePieces.andNot(goal[mover]); // just those not in our castle
        activeKnights.andNot(goal[mover]); // just those knights who aren't in
        // our castle

        boolean castleOccupied = goal[mover ^ 3].intersects(activePieces);
        // If any of those pieces stands on the opponent's goal, only those pieces may act.
        if (castleOccupied) {
            activePieces.and(goal[mover ^ 3]); // just our people in their
            // castle...
            activeKnights.and(goal[mover ^ 3]); // just our knights in their
            // castle...
        }

        // Reset here because recurseJumps can only set the flag to true.
        forcedMovesExist = false;
        generateJumps(activePieces); // will set 'forcedMovesExist'
        // When a direct jump exists, only jumps and knight charges are offered; steps, canters and
        // castle moves are added only when no direct jump was found.
        if (forcedMovesExist) {
            generateCharges(activeKnights);
        } else {
            generateCharges(activeKnights);
            generateMoves(activePieces);
            generateCanters(activePieces);
            generateCastleMoves();
        }

        // A pass is generated only when nothing else is legal; applyAction counts it as a loss if
        // the opponent has at least 2 pieces.
        if (actions.isEmpty()) {
            actions.add(new ForcedPass());
        }

        return actions;
    }

    /**
     * Lets pieces inside the mover's own goal step to an adjacent empty goal cell, at most twice
     * per player per game, as counted by castleMoves.
     */
    private void generateCastleMoves() {
        if (castleMoves[mover] < 2) {
            IBitBoard2D activePieces = board[mover][MAN].deepCopy();
            activePieces.or(board[mover][KNIGHT]); // everyone on the board
            activePieces.and(goal[mover]);
            for (int from = activePieces.nextSetBit(0); from >= 0; from = activePieces.nextSetBit(from + 1)) {
                for (int to : topology.neighbours()[from]) {
                    if (goal[mover].get(to) && isEmpty(to)) {
                        actions.add(new Move(from, to));
                    }
                }
            }
        }
    }

    /**
     * Adds one Canter per distinct reachable destination, even when several paths lead to the same
     * cell.
     */
    private void generateCanters(IBitBoard2D pieces) {
        for (int cell = pieces.nextSetBit(0); cell >= 0; cell = pieces.nextSetBit(cell + 1)) {
            IBitBoard2D visited = context.createBitBoard2D();
            recurseCanters(cell, visited);
            for (int to = visited.nextSetBit(0); to >= 0; to = visited.nextSetBit(to + 1)) {
                if (cell != to) {
                    actions.add(new Canter(cell, to));
                }
            }
        }
    }

    /**
     * For each canter destination of a knight, searches capture chains starting from that
     * destination. recurseJumps records them as Charge because start differs from jumpStart, and
     * it adds nothing unless the chain captures something.
     */
    private void generateCharges(IBitBoard2D pieces) {
        for (int cell = pieces.nextSetBit(0); cell >= 0; cell = pieces.nextSetBit(cell + 1)) {
            IBitBoard2D visited = context.createBitBoard2D();
            recurseCanters(cell, visited);
            for (int to = visited.nextSetBit(0); to >= 0; to = visited.nextSetBit(to + 1)) {
                if (cell != to) {
                    IBitBoard2D newCaps = context.createBitBoard2D();
                    recurseJumps(cell, to, to, newCaps, new int[0], 0);
                }
            }
        }
    }

    /**
     * Marks the current cell, then follows each ray whose first cell holds a friendly piece and
     * whose second cell is empty. visited both stops cycles and collects the result. Enemy goal
     * cells are never entered or marked; the start cell is marked, so callers skip it.
     */
    private void recurseCanters(int current, IBitBoard2D visited) {
        if (visited.get(current) || isEnemyGoal(current)) {
            return;
        }
        visited.set(current); // it counts
        for (int[] ray : topology.radials()[current]) {
            if (ray.length > 1 && isFriend(ray[0]) && isEmpty(ray[1])) {
                recurseCanters(ray[1], visited);
            }
        }
    }

    private boolean isEnemyGoal(int cell) {
        return goal[mover ^ 3].get(cell);
    }

    private void generateJumps(IBitBoard2D pieces) {
        for (int cell = pieces.nextSetBit(0); cell >= 0; cell = pieces.nextSetBit(cell + 1)) {
            IBitBoard2D captures = context.createBitBoard2D();
            recurseJumps(cell, cell, cell, captures, new int[0], 0);
        }
    }

    /**
     * Depth-first search over capture chains. Each branch gets its own copies of hops and
     * captures, so sibling branches do not share them, and a piece already in captures cannot be
     * jumped again. Captured pieces stay on the board during the search, so they still block
     * landing cells. An action is added only where no further jump is possible, so every chain is
     * extended as far as it goes. value adds 1 per man and 4 per knight: a man then a knight gives
     * 5.
     */
    private void recurseJumps(int start, int jumpStart, int current, IBitBoard2D captures, int[] hops, int value) {
        boolean canJump = false;
        for (int[] ray : topology.radials()[current]) {
            if (ray.length > 1 && !captures.get(ray[0]) && isEnemy(ray[0]) && isEmpty(ray[1])) {
                int[] newHops = Arrays.copyOf(hops, hops.length + 1);
                newHops[hops.length] = ray[1];
                IBitBoard2D newCaps = captures.deepCopy();
                newCaps.set(ray[0]);
                canJump = true;
                int newVal = value + (board[mover ^ 3][MAN].get(ray[0]) ? 1 : 4);
                recurseJumps(start, jumpStart, ray[1], newCaps, newHops, newVal);
            }
        }
        if (!canJump && !captures.isEmpty()) {
            // start equals jumpStart only for chains begun by generateJumps.
            actions.add(start == jumpStart ? new JumpCapture(start, hops, captures, value) : new Charge(start, jumpStart, hops, captures, value));
            forcedMovesExist = true;
        }
    }

    private boolean isEnemy(int cell) {
        return board[mover ^ 3][MAN].get(cell) || board[mover ^ 3][KNIGHT].get(cell);
    }

    private boolean isFriend(int cell) {
        return board[mover][MAN].get(cell) || board[mover][KNIGHT].get(cell);
    }

    private void generateMoves(IBitBoard2D pieces) {
        for (int cell = pieces.nextSetBit(0); cell >= 0; cell = pieces.nextSetBit(cell + 1)) {
            for (int to : topology.neighbours()[cell]) {
                if (isEmpty(to) && !isEnemyGoal(to)) {
                    actions.add(new Move(cell, to));
                }
            }
        }
    }

    private final boolean isEmpty(int cell) {
        return board[0][0].get(cell);
    }

    /**
     * Keys that depend on the state being left (repetition count, clock) are XORed out before the
     * change, and the new ones are XORed in afterwards, so hash always matches the current
     * counters.
     */
    @Override
    public final void applyAction(ActionInstance ai) {
        lastCapture = null; // only used for drawing

        int reps = getRepetitions(); // the number of repetitions for the state
        // we are about to leave...
        updateFullHash(rephashes[reps]); // ...so we clear it
        updateFullHash(clockhashes[clock]);
        clock++; // no move can be made without incrementing this counter.

        // A pass changes no pieces, but the clock still advances.
        if (ai.isPass()) {
            if (pieceCount(mover ^ 3) >= 2) {
                setWinner(mover ^ 3, "Stalemate");
            }
        } else if (ai instanceof JumpCapture) {
            int from = ai.fromCell(this);
            int to = ai.toCell(this);
            // Whichever piece type stands on from is moved; all three branches do this the same
            // way.
            if (board[mover][MAN].get(from)) {
                removePiece(MAN, from, mover);
                addPiece(MAN, to, mover);
            } else {
                removePiece(KNIGHT, from, mover);
                addPiece(KNIGHT, to, mover);
            }
            JumpCapture jc = (JumpCapture) ai;
            // Each captured cell's type is looked up before the piece is removed, so the matching
            // hash key and score term are undone.
            for (int ccell = jc.captures.nextSetBit(0); ccell >= 0; ccell = jc.captures.nextSetBit(ccell + 1)) {
                removePiece(board[mover ^ 3][MAN].get(ccell) ? MAN : KNIGHT, ccell, mover ^ 3);
            }
            clock = 0;
            lastCapture = jc;
        } else if (ai instanceof Charge) {
            int from = ai.fromCell(this);
            int to = ai.toCell(this);

            if (board[mover][MAN].get(from)) {
                removePiece(MAN, from, mover);
                addPiece(MAN, to, mover);
            } else {
                removePiece(KNIGHT, from, mover);
                addPiece(KNIGHT, to, mover);
            }
            Charge jc = (Charge) ai;
            for (int ccell = jc.captures.nextSetBit(0); ccell >= 0; ccell = jc.captures.nextSetBit(ccell + 1)) {
                removePiece(board[mover ^ 3][MAN].get(ccell) ? MAN : KNIGHT, ccell, mover ^ 3);
            }
            clock = 0;
            lastCapture = jc;
        } else {
            int from = ai.fromCell(this);
            int to = ai.toCell(this);
            if (board[mover][MAN].get(from)) {
                removePiece(MAN, from, mover);
                addPiece(MAN, to, mover);
            } else {
                removePiece(KNIGHT, from, mover);
                addPiece(KNIGHT, to, mover);
            }
            // Both ends in the mover's own goal count as a castle move. The key for the old count
            // is swapped for the key for the new one, for example castlehashes[0] for
            // castlehashes[1] when the count goes from 0 to 1.
            if (goal[mover].get(from) && goal[mover].get(to)) {
                // castle move
                updateFullHash(castlehashes[castleMoves[mover]]);
                castleMoves[mover]++;
                updateFullHash(castlehashes[castleMoves[mover]]);
            }
            // Entering the mover's own goal resets the clock, as a capture does.
            if (goal[mover].get(to)) {
                clock = 0;
            }
        }

        // Runs for the mover before the turn passes. setWinner keeps the first result, so a win
        // found here is not overwritten by the clock or repetition draws below.
        checkWincons();
        if (clock >= 100) {
            setWinner(-1, "50 move rule");
        }
        updateFullHash(clockhashes[clock]); // the next state's clock hash is
        // now...
        updateAllHashes(phashes[mover]); // move over
        advancePlayer();
        updateAllHashes(phashes[mover]); // now the next mover

        // Counted after the side-to-move keys are toggled, so the same placement with the other
        // side to move is a different key.
        int newReps = incrementRepetitions();
        updateFullHash(rephashes[newReps]);
        if (newReps >= 3) {
            setWinner(-1, "Threefold repetition");
        }
    }

    /**
     * goal[1]'s size is the material threshold for both players. If goal[1] has 2 cells, 1 piece
     * against 1 is a draw for insufficient material, while 2 pieces against 0 is a capture win.
     * The castle win is tested first, so it takes precedence.
     */
    private void checkWincons() {
        IBitBoard2D all = board[mover][MAN].deepCopy();
        all.or(board[mover][KNIGHT]);
        if (all.contains(goal[mover])) {
            setWinner(mover, "Castle win");
        }
        int goalSize = goal[1].cardinality();
        int myCount = pieceCount(mover);
        int theirCount = pieceCount(mover ^ 3);
        if (myCount >= goalSize && theirCount == 0) {
            setWinner(mover, "Capture win");
        }
        if (myCount < goalSize && theirCount < goalSize) {
            setWinner(-1, "Insufficient material");
        }
    }

    private int pieceCount(int who) {
        return board[who][MAN].cardinality() + board[who][KNIGHT].cardinality();
    }

    /**
     * Only the first result is kept; later calls are ignored once winner is nonzero.
     */
    private void setWinner(int result, String resultReason) {
        if (winner == 0) {
            winner = result;
            reason = resultReason;
        }
    }

    /**
     * For changes to pieces and side to move, which belong in both hashes.
     */
    private void updateAllHashes(long delta) {
        hash ^= delta;
        stateHash ^= delta;
    }

    /**
     * For clock, repetition and castle-count keys, which stay out of the repetition key.
     */
    private void updateFullHash(long delta) {
        hash ^= delta;
    }

    /**
     * Caches the XOR difference between the current hash and the hash after action index, computed
     * by playing the action on a deep copy. The array is reallocated, dropping earlier entries,
     * when it is missing or too short; an entry of 0 is treated as not yet computed.
     */
    @Override
    public long relativeActionHash(int index) {
        if (actionHashes == null || index >= actionHashes.length) {
            actionHashes = new long[numActions()];
        }
        if (actionHashes[index] == 0) {
            CamelotGame g = deepCopy();
            g.applyNthAction(index);
            actionHashes[index] = hash() ^ g.hash();
        }
        return actionHashes[index];
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new ChessImageSkin());
        return skins;
    }

    @Override
    public String stateDescription(ViewerType viewerType, int who) {
        return super.stateDescription() + "\n Clock: " + clock + "\n Repetitions: " + getRepetitions() + "\n" + reason;
    }

    /**
     * Adds one piece image per man and knight, then marks each cell captured by the most recent
     * JumpCapture or Charge with a red x.
     */
    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        for (int type : new int[]{MAN, KNIGHT}) {
            for (int who = 1; who <= numPlayers; who++) {
                for (int cell = board[who][type].nextSetBit(0); cell >= 0; cell = board[who][type].nextSetBit(cell + 1)) {
                    drawables.add(new DrawableItem(cell, ChessImageSkin.key(who, type == MAN ? 5 : 4)));
                }
            }
        }
        if (lastCapture != null) {
            IBitBoard2D captures = lastCapture instanceof JumpCapture ? ((JumpCapture) lastCapture).captures : ((Charge) lastCapture).captures;
            for (int ccell : captures) {
                drawText(drawables, (Drawer) resolver, "x", ccell, Color.RED);
            }
        }
        return drawables;
    }

    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
        return new CamelotGameDrawer(this, width, height, flags);
    }

    /**
     * Index 0 counts board[0][0], the empty cells, since board[0][1] is never set.
     */
    @Override
    public int[] getOwnedPieceCounts() {
        int[] counts = new int[board.length];
        for (int who = 0; who < board.length; who++) {
            if (board[who] != null) {
                counts[who] = board[who][MAN].cardinality()
                        + board[who][KNIGHT].cardinality();
            }
        }
        return counts;
    }

    /**
     * The piece table has pieceDim * 2 rows to match the index who * 2 + type. The 110 clock keys
     * cover clock values up to 100. The 5 repetition keys cover counts up to 3, and the 5 castle
     * keys cover counts 0 to 2.
     */
    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim) {
        Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim * 2, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);

        rephashes = HashGenerator.hashArray1D(r, 5);
        clockhashes = HashGenerator.hashArray1D(r, 110);
        castlehashes = HashGenerator.hashArray1D(r, 5);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

    final double kManWt = 100.0;
    final double kKnightWt = 400.0;
    final double kKnightFriendsWt = 5.0;
    final double kManFriendsWt = 1.0;
    final double kPosWt = 0.5;
    final double kManGoalWt = 50.0;
    final double kKnightGoalWt = 50.0;

    /**
     * Midgame score per player: 100 per man, 400 per knight, plus small bonuses for friendly
     * pieces on the cells allAdjacent reports for that player's men and knights. Endgame score:
     * half of cumScores, 50 per man on its own goal, and 100 per piece.
     */
    @Override
    public int[] calcHeuristics() {
        int[] scores = new int[numPlayers + 1];
        double[] endscores = new double[numPlayers + 1];
        double[] midscores = new double[numPlayers + 1];
        int currentPieces = pieceCount(1) + pieceCount(2);
        for (int who = 1; who <= numPlayers; who++) {
            IBitBoard2D allFriends = board[who][MAN].deepCopy();
            allFriends.or(board[who][KNIGHT]);
            IBitBoard2D knightAllies = board[who][KNIGHT].allAdjacent(context);
            knightAllies.and(allFriends);
            IBitBoard2D manAllies = board[who][MAN].allAdjacent(context);
            manAllies.and(allFriends);
            IBitBoard2D knightGoals = board[who][KNIGHT].deepCopy();
            knightGoals.and(goal[who]);
            IBitBoard2D manGoals = board[who][MAN].deepCopy();
            manGoals.and(goal[who]);

            midscores[who] += kManWt * board[who][MAN].cardinality();
            midscores[who] += kManFriendsWt * manAllies.cardinality();
            midscores[who] += kKnightWt * board[who][KNIGHT].cardinality();
            midscores[who] += kKnightFriendsWt * knightAllies.cardinality();

            endscores[who] += kPosWt * cumScores[who];
            endscores[who] += kManGoalWt * manGoals.cardinality();
            endscores[who] += kManWt * allFriends.cardinality();
        }
        // blend from midgame to endgame scoring as pieces are captured
        double lambda = (double) currentPieces / startPieces;
        // lambda is current pieces over starting pieces. With 20 at the start and 10 left, lambda
        // is 0.5, so each score is 10 * (0.5 * mid + 0.5 * end), truncated to int.
        for (int who = 1; who <= numPlayers; who++) {
            scores[who] = (int) (10 * (lambda * midscores[who] + (1.0 - lambda) * endscores[who]));
        }

        return scores;
    }

    /**
     * When captures are pending, each JumpCapture gets its negated capture value, so larger
     * captures get smaller weights, and every other action gets 1. Otherwise actions are returned
     * in a random order.
     */
    @Override
    public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
        if (forcedMovesExist) {
            int[] weights = new int[numActions()];
            for (int i = 0; i < weights.length; i++) {
                ActionInstance ai = actions.get(i);
                if (ai instanceof JumpCapture) {
                    weights[i] = -((JumpCapture) ai).value;
                } else {
                    weights[i] = 1;
                }
            }
            return FastMaths.weightSort(weights);
        } else {
            return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
        }
    }

    /**
     * A position is stable when no capture is available. The flag comes from the most recent
     * generation, which may be the cached list.
     */
    @Override
    public boolean isStable() {
        this.generateActions(); // sets forcedMovesExist
        return !forcedMovesExist;
    }

    @Override
    public boolean isHeuristic() {
        return true;
    }
}
