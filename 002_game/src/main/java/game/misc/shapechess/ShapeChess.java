/*
 * A two-player board game engine for minimax search and random playouts, in which players add
 * stones, push adjacent enemy stones or relocate their own stones. A player scores by forming a
 * connected island of more than five stones that is mirror-symmetric. generateActions builds the
 * cached move list. applyAction updates the boards through set and clear, which also mark cells
 * dirty. doCaptures then rechecks only dirty islands of the mover, removes scoring ones, and lets
 * the mover move again. A Zobrist-style hash is kept in step with every board, score, winner and
 * turn change, and calcHeuristics and recommendedMoveOrder feed the search.
 */
package game.misc.shapechess;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.Controller;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;
import game.GameDrawer;

import java.awt.Color;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

public final class ShapeChess extends BaseGame implements MinimaxGame {
    /**
     * Islands must exceed this size to score, and only the excess counts: an island of 7 scores 2.
     */
    private final static int SCORE_THRESHHOLD = 5;
    private Context2D context;
    /**
     * Index 0 holds empty playable cells and indexes 1 and 2 hold each player's stones, so a cell
     * is in at most one of them.
     */
    private IBitBoard2D[] board;
    /**
     * Per player, the cells whose island must be rechecked by doCaptures. Index 0 is never
     * allocated.
     */
    private IBitBoard2D[] dirty;
    /**
     * Union of the islands removed by the latest move, drawn as red marks. It is null when that
     * move removed nothing.
     */
    private IBitBoard2D lastCapture;
    private int[] scores;
    /**
     * Hash keys indexed by player and accumulated score, kept separate from the cell keys in
     * hashes.
     */
    private long[][] shashes;
    /**
     * Action-list boundaries: entries before division1 are pushes of enemy stones, entries up to
     * division2 are adds, and the rest are relocations of own stones.
     */
    private int division1,division2;
    private boolean isEvaluating;
    /**
     * Pre-built action objects per target cell (adds) and per from/to pair (translates), reused in
     * every action list and shared by copies.
     */
    private Add[] adds;
    private Translate[][] translates;
    private int winningScore;

    public ShapeChess() {
    }
    @Override
    public final ShapeChess deepCopy() {
        return new ShapeChess(this);
    }
    /**
     * The boards, dirty sets and scores are copied so that copies can diverge. The context, the
     * hash and action tables, and lastCapture are shared. isEvaluating is not copied, so a copy
     * starts outside evaluation mode.
     */
    public ShapeChess(ShapeChess that) {
        super(that);
        this.context = that.context;
        this.board = new IBitBoard2D[that.board.length];
        for(int who=0;who < this.board.length;who++) {
            this.board[who] = that.board[who].deepCopy();
        }
        this.dirty = new IBitBoard2D[that.dirty.length];
        for(int who=1;who < this.dirty.length;who++) {
            this.dirty[who] = that.dirty[who].deepCopy();
        }
        this.lastCapture = that.lastCapture;
        this.division1 = that.division1;
        this.division2 = that.division2;
        this.scores = that.scores.clone();
        this.shashes = that.shashes;
        this.adds = that.adds;
        this.translates = that.translates;
        this.winningScore = that.winningScore;
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver,json);
        this.context = new Context2D(topology.dimensions());
        // The arrays are sized numPlayers+1 so that players can index them directly from 1, with
        // slot 0 for empty cells.
        this.board = new IBitBoard2D[numPlayers+1];
        for(int who=0;who < this.board.length;who++) {
            this.board[who] = context.createBitBoard2D();
        }
        this.dirty = new IBitBoard2D[numPlayers+1];
        for(int who=1;who < this.board.length;who++) {
            this.dirty[who] = context.createBitBoard2D();
        }
        // Only live cells start empty. Cells outside the topology's live set are in no board and
        // are never offered as moves.
        for(int cell : topology.liveCells()) {
            board[0].set(cell);
        }
        this.scores = new int[numPlayers+1];
        this.isEvaluating = false;
        this.adds = new Add[topology.cellCount()];
        this.translates = new Translate[topology.cellCount()][topology.cellCount()];
        for(int to : topology.liveCells()) {
            this.adds[to] = new Add(to);
            for(int from : topology.liveCells()) {
                this.translates[from][to] = new Translate(from,to);
            }
        }
        // Mixing the winning score into the hash keeps states of games played to different targets
        // apart. The +4 offset selects a slot of row 0 by score.
        this.winningScore = JSONUtilities.findInt(json,"winningScore",4);
        this.hash ^= this.hashes[0][this.winningScore+4];
    }

    @Override
    public final List<ActionInstance> generateActions() {
        // The list is built once per position and reused until it is refilled.
        if(!this.actions.isEmpty()) {
            return this.actions;
        }
        // mover ^ 3 swaps 1 and 2, giving the opponent. Each enemy stone with an empty neighbour
        // yields a push, which applyAction handles as the enemy moving there and the mover taking
        // its cell.
        for(int from = board[mover ^ 3].nextSetBit(0);from >= 0;from = board[mover ^ 3].nextSetBit(from + 1)) {
            for(int to : topology.neighbours()[from]) {
                if(isEmpty(to)) {
                    this.actions.add(this.translates[from][to]);
                }
            }
        }
        this.division1 = this.actions.size();
        for(int cell = board[0].nextSetBit(0);cell >= 0;cell = board[0].nextSetBit(cell + 1)) {
            this.actions.add(this.adds[cell]);
        }
        this.division2 = this.actions.size();
        // During playouts, relocations of own stones are skipped whenever a push or add exists.
        // This keeps the list short, and evaluate samples only below division2 anyway.
        if(this.isEvaluating && !this.actions.isEmpty()) { // skip moving own pieces during evaluation
            return this.actions;
        }
        // Relocations may go to any empty cell, not only adjacent ones. This gives stones ×
        // empties entries.
        for(int from = board[mover].nextSetBit(0);from >= 0;from = board[mover].nextSetBit(from + 1)) {
            for(int to = board[0].nextSetBit(0);to >= 0;to = board[0].nextSetBit(to+1)) {
                this.actions.add(this.translates[from][to]);
            }
        }
        // A pass is offered only when no other move exists.
        if(this.actions.isEmpty()) {
            this.actions.add(new ForcedPass());
        }
        return this.actions;
    }

    private final boolean isEmpty(int cell) {
        // True when the cell is in board 0, the empty set.
        return this.board[0].get(cell);
    }
    /**
     * Removes a stone and frees its cell. The neighbours are marked dirty because the removal can
     * split the owner's island.
     */
    private final void clear(int who,int where) {
        this.board[who].clear(where);
        this.board[0].set(where);
        this.hash ^= this.hashes[who][where];
        for(int cell : topology.neighbours()[where]) {
            this.dirty[who].set(cell); // something was vacated here, neighbours may be singletons currently
        }
    }
    /**
     * Places a stone, toggles its hash key, and marks the cell dirty so that doCaptures rechecks
     * the island it joins.
     */
    private final void set(int who,int where) {
        this.board[who].set(where);
        this.board[0].clear(where);
        this.hash ^= this.hashes[who][where];
        this.dirty[who].set(where); // something was created here, new islands may have formed
    }
    @Override
    public final void applyAction(ActionInstance ai) {
        // Cleared first, so a move with no capture shows no marks.
        this.lastCapture = null;
        if(ai.isPass()) {
            // Passing sets winner to -1 and toggles the pass key.
            this.winner = -1;
            this.hash ^= this.phashes[0];
        } else {
            // idx 0 is an add. Any other action is a translate, and the owner of the from cell
            // decides which kind.
            if(ai.idx() == 0) {
                int to = ai.toCell(this);
                this.set(mover,to);
            } else {
                if(board[mover].get(ai.fromCell(this))) {
                    // move from mine to empty cell
                    int from = ai.fromCell(this);
                    int to = ai.toCell(this);
                    this.clear(mover, from);
                    this.set(mover, to);
                } else {
                    // replace opponents by mine
                    int from = ai.fromCell(this);
                    int to = ai.toCell(this);
                    this.clear(mover ^ 3,from);
                    this.set(mover ^ 3,to);
                    // The pushed enemy stone is cleared and set before the mover's stone fills the
                    // vacated from cell. Both players' dirty sets are touched, but only the
                    // mover's is processed now.
                    this.set(mover,from);
                }
            }
        }
        // Turn order depends on scoring. A scoring move keeps the same mover, so the player gets
        // another move. Otherwise the turn key is toggled out for the old mover and in for the new
        // one.
        if(!doCaptures()) {
            this.hash ^= this.phashes[mover];
            advancePlayer();
            this.hash ^= this.phashes[mover];
        }
    }
    private final boolean doCaptures() {
        boolean scoreChanged = false;
        // Dirty cells no longer holding the mover's stone are dropped, so each remaining dirty
        // cell seeds an island of the mover.
        dirty[mover].and(board[mover]);
        while(!dirty[mover].isEmpty()) {
            int cell = dirty[mover].nextSetBit(0);
            // The island is accreted from the seed over the mover's stones. Every dirty cell
            // inside it is then removed, so each island is checked once and the loop always
            // shrinks the dirty set by at least the seed.
            IBitBoard2D island = context.createBitBoard2D(cell);
            BitBoard2DUtils.accreteAll(context,island,board[mover]);
            dirty[mover].andNot(island);
            int size = island.cardinality();
            if(size > SCORE_THRESHHOLD) {
                if(isSymmetrical(island)) {
                    // The hash key depends on the total score, so the old total's key is toggled
                    // out before the new one is toggled in.
                    this.hash ^= this.shashes[mover][this.scores[mover]]; // remove old score accumulation
                    this.scores[mover] += size - SCORE_THRESHHOLD;
                    this.hash ^= this.shashes[mover][this.scores[mover]]; // add new score accumulation
                    // Captured stones go back to the empty set, and their cell keys are toggled
                    // out one by one.
                    board[mover].andNot(island);
                    board[0].or(island);
                    for(int removedCell = island.nextSetBit(0);removedCell >= 0;removedCell = island.nextSetBit(removedCell + 1)) {
                        this.hash ^= this.hashes[mover][removedCell];
                    }
                    if(this.lastCapture == null) {
                        this.lastCapture = island;
                    } else {
                        this.lastCapture.or(island);
                    }
                    scoreChanged = true;
                }
            }
        }
        // Reaching winningScore ends the game. This is checked on every call, even when nothing
        // scored.
        if(this.scores[mover] >= winningScore) {
            this.winner = mover;
            this.hash ^= this.hashes[0][mover];
        }
        return scoreChanged;
    }

    /**
     * Tests whether the island matches its own reflection inside its bounding box, for each of
     * four mirrors in turn, and stops at the first match. For example, with x running from 2 to 4,
     * the horizontal flip maps x=2 to 2+4-2=4.
     */
    private boolean isSymmetrical(IBitBoard2D island) {
        int[] cells = BitBoard2DUtils.toArray(island);
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for(int cell : cells) {
            int[] coords = topology.getCell(cell).gridPos;
            minX = Math.min(minX,coords[0]);
            maxX = Math.max(maxX,coords[0]);
            minY = Math.min(minY,coords[1]);
            maxY = Math.max(maxY,coords[1]);
        }
        // x-axis symmetric?
        boolean isReflected = true;
        for(int cell : cells) {
            int[] coords = topology.getCell(cell).gridPos; // flip the x dimension
            int reflect = topology.calcCellId(minX + maxX - coords[0],coords[1]);
            if(!island.get(reflect)) {
                isReflected = false;
                break;
            }
        }
        if(isReflected) {
            return true;
        }
        // y-axis symmetric?
        boolean isReflected1 = true;
        for(int cell : cells) {
            int[] coords = topology.getCell(cell).gridPos; // flip the y dimension
            int reflect = topology.calcCellId(coords[0],minY + maxY - coords[1]);
            if(!island.get(reflect)) {
                isReflected1 = false;
                break;
            }
        }
        if(isReflected1) {
            return true;
        }
        // diagonal axis symmetric if they are square?
        if(maxX - minX == maxY - minY) {
            boolean isReflected2 = true;
            for(int cell : cells) {
                int[] coords = topology.getCell(cell).gridPos; // swap x and y dimensions
                // Swaps the offsets from the box corner: in a box from (0,0) to (2,2), the cell
                // (0,1) maps to (1,0).
                int reflect = topology.calcCellId(minX + (coords[1]-minY),minY + (coords[0]-minX));
                if(!island.get(reflect)) {
                    isReflected2 = false;
                    break;
                }
            }
            if(isReflected2) {
                return true;
            }
        }
        // antidiagonal axis symmetric if they are square?
        if(maxX - minX == maxY - minY) {
            boolean isReflected2 = true;
            for(int cell : cells) {
                int[] coords = topology.getCell(cell).gridPos; // swap and mirror x and y dimensions
                // Mirrors across the other diagonal: in a box from (0,0) to (2,2), the cell (0,1)
                // maps to (2-1, 2-0) = (1,2).
                int reflect = topology.calcCellId(maxX - (coords[1]-minY),maxY - (coords[0]-minX));
                if(!island.get(reflect)) {
                    isReflected2 = false;
                    break;
                }
            }
            if(isReflected2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void evaluate() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        this.isEvaluating = true;
        while(!this.isTerminal()) {
            int numActions = this.numActions();
            // division2 is the count of pushes plus adds from the last generated list. When that
            // count is positive, only those moves are sampled. Relocations are drawn only when no
            // push or add exists.
            int moveIndex = (this.division2 > 0) ? r.nextInt(this.division2) : r.nextInt(numActions);
            this.applyNthAction(moveIndex);
        }
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }
    @Override
    public String getPlayerName(int who) {
        return ((who == 1) ? "Black" : "White");
    }
    @Override
    public String stateDescription(ViewerType viewerType, int who) {
        return super.stateDescription() + " \n" +
               getPlayerName(1) +": " + scores[1] +" \n" +
               getPlayerName(2) +": " + scores[2];
    }
    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        for(int who=1;who <= numPlayers;who++) {
            for(int cell = board[who].nextSetBit(0);cell >= 0;cell = board[who].nextSetBit(cell + 1)) {
                // who ^ 3 picks the stone skin key of the other index.
                drawables.add(new DrawableItem(cell,GoStoneSkin.key(who ^ 3)));
            }
        }
        if(lastCapture != null) {
            for(int cell=lastCapture.nextSetBit(0);cell >= 0;cell = lastCapture.nextSetBit(cell + 1)) {
                 drawText(drawables,(Drawer)resolver,"x",cell,Color.RED);
            }
            return drawables;
        } else {
            return drawables;
        }
    }
    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
        return new GameDrawer(this, width, height, flags);
    }
    @Override
    public Controller getController(int width, int height) {
        return new ShapeChessController(this, width, height);
    }
    @Override
    public int[] getOwnedPieceCounts() {
        // Slot 0 counts the empty cells.
        int[] counts = new int[board.length];
        for(int i = 0;i < board.length;i++) {
            if(this.board[i] != null) {
                counts[i] = this.board[i].cardinality();
            }
        }
        return counts;
    }
    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim) {
        Random r = HashGenerator.classRng(this.getClass());
        this.hashes = HashGenerator.hashArray2D(r,pieceDim,boardDim);
        this.shashes = HashGenerator.hashArray2D(r,pieceDim,boardDim);
        this.phashes =  HashGenerator.hashArray1D(r,playerDim);
        this.chashes = HashGenerator.hashArray1D(r,playerDim+2);
    }

    @Override
    public int[] recommendedMoveOrder(int searchPlayer,int maxDepth,int currentDepth,int numVisits) {
        // A random order over the whole action list, respecting the push, add and relocation
        // boundaries. Lists with fewer than five moves are returned unfiltered.
        int[] order = FastMaths.permutationWithPartitions(ThreadLocalRandom.current(),this.numActions(),this.division1,this.division2);
        if(order.length < 5) {
            return order;
        }
        // Relevant cells are the board centre plus every stone, widened by allAdjacentInclusive.
        // Only moves landing there are kept.
        IBitBoard2D targets = context.createBitBoard2D(topology.calcCellId(topology.dimensions()[0]/2,topology.dimensions()[1]/2));
        targets.or(board[1]);
        targets.or(board[2]);
        targets = targets.allAdjacentInclusive(context);
        int pos = 0;
        int end = order.length;
        while(pos < end) {
            // Rejected entries are overwritten by the last live entry and end shrinks. pos is not
            // advanced, so the swapped-in entry is examined next.
            ActionInstance ai = actions.get(order[pos]);
            if(ai.idx() == 0 && targets.get(ai.toCell(this))) {
                pos++;
                continue;
            }
            if(ai.idx() == 1 && targets.get(ai.toCell(this))) {
                int from = ai.fromCell(this);
                // A relocation of the mover's own stone is kept if its island has more than 8
                // stones or the stone has an own neighbour. A lone stone's relocation is dropped.
                // Pushes onto relevant cells are kept.
                if(board[mover].get(from)) {
                    IBitBoard2D island = context.createBitBoard2D(from);
                    BitBoard2DUtils.accreteAll(context,island,board[mover]);
                    if(island.cardinality() > 8) {
                        pos++;
                        continue;
                    }
                    boolean hasNeighbour = false;
                    for(int ncell : topology.neighbours()[from]) {
                        if(board[mover].get(ncell)) {
                            hasNeighbour = true;
                            break;
                        }
                    }
                    if(hasNeighbour) {
                        pos++;
                        continue;
                    }
                    order[pos] = order[--end];
                    continue;
                }
                pos++;
                continue;
            }
            order[pos] = order[--end];
        }
        return (end == order.length) ? order : Arrays.copyOf(order,end);
    }
    @Override
    public void nullMove() {
        this.defaultNullMove();
    }

    /**
     * Evaluation weights: each point of a score above 1 counts 80 times its square, and each
     * liberty unit counts 1.
     */
    private static final int singlePointPenalty = 80;
    private static final int scoreWeight = 80;
    private static final int libertyWeight = 1;
    /**
     * Island-size bonus for sizes 1 to 16, peaking at 49 for sizes 7 to 9. Index 0 stays 0.
     */
    private static final int[] TAPERED = new int[17];
    static {
        TAPERED[1] = 1;
        TAPERED[2] = 4;
        TAPERED[3] = 9;
        TAPERED[4] = 16;
        TAPERED[5] = 25;
        TAPERED[6] = 36;
        TAPERED[7] = 49;
        TAPERED[8] = 49;
        TAPERED[9] = 49;
        TAPERED[10] = 36;
        TAPERED[11] = 25;
        TAPERED[12] = 16;
        TAPERED[13] = 9;
        TAPERED[14] = 4;
        TAPERED[15] = 1;
    }

    @Override
    public int[] calcHeuristics() {
        int[] vals = new int[this.numPlayers+1];
        for(int who=1;who <= numPlayers;who++) {
            if(this.scores[who] > 1) {
                // A score of 3, for example, adds 3*3*80 = 720.
                vals[who] += this.scores[who]*this.scores[who]*scoreWeight; // special bonus for multiple progress towards score
            }
            if(debug && this.scores[who] == 1) {
                vals[who ^ 3] += singlePointPenalty;
            }
            for(int cell = board[who].nextSetBit(0);cell >= 0;cell = board[who].nextSetBit(cell +1)) {
                // A stone with fewer than eight topology neighbours gives the opponent the
                // shortfall, so a stone with 5 neighbours gives 3.
                vals[who ^ 3] += (8 - topology.neighbours()[cell].length) * libertyWeight;
            }
            // A copy is used so that islands can be peeled off one at a time without touching the
            // real board.
            IBitBoard2D world = board[who].deepCopy();
            while(!world.isEmpty()) {
                int cell = world.nextSetBit(0);
                IBitBoard2D island = context.createBitBoard2D(cell);
                BitBoard2DUtils.accreteAll(context,island,world);
                world.andNot(island);
                int sz = island.cardinality();
                if(sz < TAPERED.length) {
                    vals[who] += TAPERED[sz];
                } else {
                    // Islands of 17 or more give nothing to the owner and instead give the
                    // opponent (sz-9)², for example 64 at size 17.
                    vals[who ^ 3] += (sz-9)*(sz-9); // penalty for oversized islands
                }
            }
        }
        return vals;
    }

    @Override
    public boolean isStable() {
        return true;
    }
    @Override
    public boolean isHeuristic() {
        return true;
    }
}
