/*
 * Plays a two-player stacking race on a grid of cols cells per row. Each side starts with one row
 * of single pieces beside a dead edge row, and a turn moves the top piece of an owned stack onto a
 * neighbouring cell holding fewer than three pieces. stacks and heights hold each cell's stack,
 * and owners holds which player tops each cell and which cells are dead; push and pop change all
 * three together and keep the hash in step. Stepping into the goal beyond the opponent's furthest
 * row wins, and having no move loses.
 */
package game.ss.passo;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class PassoGame extends BaseGame {
    private Context2D context;

    // owners[0] marks the dead cells, owners[1..numPlayers] are per-player
    private IBitBoard2D[] owners;

    /**
     * Each stack stores one bit per piece (who - 1), with the top piece at bit 0; heights says how
     * many bits are valid, at most 3 because moves onto a full cell are not generated.
     */
    private int[] stacks;
    private int[] heights;

    private static final int DEAD_CELLS = 0;

    public PassoGame() {
      
    }

    @Override
    public final PassoGame deepCopy() {
        return new PassoGame(this);
    }

    /**
     * Copies share context but take deep copies of every non-null owner board and clones of both
     * arrays, so actions applied to the copy leave the source position unchanged.
     */
    public PassoGame(PassoGame that) {
        super(that);
        context = that.context;
        owners = new IBitBoard2D[that.owners.length];
        for (int i = 0; i < owners.length; i++) {
            if (that.owners[i] != null) {
                owners[i] = that.owners[i].deepCopy();
            }
        }
        stacks = that.stacks.clone();
        heights = that.heights.clone();
    }
    
    @Override
    public final void init(Object resolver,Object json) throws FactoryException {
        super.init(resolver,json);
        context = new Context2D(topology.dimensions());
        owners = new IBitBoard2D[numPlayers + 1];

        for (int i = 0; i < owners.length; i++) {
            owners[i] = context.createBitBoard2D();
        }

        // Set up initial board
        int cols = topology.dimensions()[0];

        stacks = new int[topology.cellCount()];
        heights = new int[topology.cellCount()];

        // With cols = 5 and 25 cells, x = 0 puts a player 1 piece on cell 5 and a player 2 piece
        // on cell 19, and marks cells 0 and 24 dead.
        for (int x = 0; x < cols; x++) {
            int p1Cell = x + cols;
            push(p1Cell, 1);

            int p2Cell = topology.cellCount() - 1 - x - cols;
            push(p2Cell, 2);

            // Mark off dead cells
            owners[0].set(x);
            owners[0].set(topology.cellCount() - 1 - x);
        }
    }

    @Override
    public final List<ActionInstance> generateActions() {
        if (!actions.isEmpty()) {
            return actions;
        }

        int from = owners[mover].nextSetBit(0);
        while (from >= 0) {
            for (int to : topology.neighbours()[from]) {
                // A target needs room (height below 3) and must be live, unless it is dead but
                // lies in the mover's goal.
                if (heights[to] < 3 && (!isDead(to) || isGoal(mover, to))) {
                    actions.add(new Translate(from, to));
                }
            }

            from = owners[mover].nextSetBit(from + 1);
        }

        // applyAction scores a ForcedPass as a loss for the side that passes.
        if (actions.isEmpty()) {
            actions.add(new ForcedPass());
        }

        return actions;
    }

    private boolean isDead(int cell) {
        return owners[DEAD_CELLS].get(cell);
    }

    @Override
    public final void applyAction(ActionInstance ai) {
        if (ai.isPass()) {
            // For players 1 and 2, mover ^ 3 is the opponent (1 ^ 3 = 2, 2 ^ 3 = 1), and the game
            // ends without advancing the mover.
            winner = mover ^ 3;
            hash ^= chashes[winner];
            return;
        }

        int from = ai.fromCell(this);
        int to = ai.toCell(this);

        // Stepping into the goal awards the game to the mover, and the board
        // is not changed.
        if (isGoal(mover, to)) {
            winner = mover;
            hash ^= chashes[winner];
            return;
        }

        // Only the top piece moves: pop exposes the next piece at from, or kills the emptied cell,
        // and push then puts the mover's piece on top at to.
        pop(from);
        push(to, mover);
        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];
    }

    /**
     * Cell / cols is the row. For player 1 the furthest player 2 top is rounded up to its row end:
     * with cols = 5 and piece 17 the bound is 15 + 4 = 19, so cells from 20 on are goals. For
     * player 2 the lowest player 1 top is rounded down to its row start: 7 becomes 5, so cells
     * below 5 are goals.
     */
    private boolean isGoal(int who, int to) {
        int cols = topology.dimensions()[0];
        if (who == 1) {
            // Goal lies beyond the row of the furthest player 2 piece
            int furthestP2 = owners[2].highestBitPos();
            furthestP2 = (furthestP2 / cols) * cols + cols - 1;
            if (to > furthestP2) {
                return true;
            }
        } else {
            // Goal lies before the row of the nearest player 1 piece
            int leastP1 = owners[1].nextSetBit(0);
            leastP1 = (leastP1 / cols) * cols;
            if (to < leastP1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs after cell has died. A live neighbour whose neighbours are all dead is emptied and
     * marked dead, and its hash term changes to the empty state. Only direct neighbours are
     * checked, so a newly killed neighbour does not start another pass.
     */
    private void removeIslands(int cell) {
        for (int test : topology.neighbours()[cell]) {
            if (!isDead(test) && isIsolated(test)) {
                // Release isolated tile
                hash ^= hashes[(heights[test] << 3) | stacks[test]][test];
                owners[(stacks[test] & 1) + 1].clear(test);
                owners[0].set(test);

                heights[test] = 0;
                stacks[test] = 0;

                hash ^= hashes[(heights[test] << 3) | stacks[test]][test];
            }
        }
    }

    private boolean isIsolated(int cell) {
        for (int test : topology.neighbours()[cell]) {
            if (!isDead(test)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The hash index packs the height above three stack bits. Pushing player 2 onto a player 1
     * single (stacks 0, height 1) gives stacks 1, height 2 and index (2 << 3) | 1 = 17. The old
     * term is removed before the change and the new one added after it.
     */
    private void push(int cell, int who) {
        hash ^= hashes[(heights[cell] << 3) | stacks[cell]][cell];
        owners[(stacks[cell] & 1) + 1].clear(cell);
        heights[cell]++;

        stacks[cell] = (stacks[cell] << 1) | (who - 1);
        owners[who].set(cell);
        hash ^= hashes[(heights[cell] << 3) | stacks[cell]][cell];
    }

    private void pop(int cell) {
        hash ^= hashes[(heights[cell] << 3) | stacks[cell]][cell];
        owners[(stacks[cell] & 1) + 1].clear(cell);
        heights[cell]--;
        stacks[cell] = stacks[cell] >> 1;

        // An emptied cell always dies, and its neighbours are checked for isolation before the
        // cell's empty-state hash term is added.
        if (heights[cell] > 0) {
            owners[(stacks[cell] & 1) + 1].set(cell);
        } else {
            // Check if we removed the last external connection for an island
            owners[0].set(cell);
            removeIslands(cell);
        }

        hash ^= hashes[(heights[cell] << 3) | stacks[cell]][cell];
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins=super.skins();
        return skins;
    }

    @Override
    public String stateDescription(ViewerType viewerType, int who) {
        return super.stateDescription();
    }

    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        List<DrawableItem> drawables=super.drawables(resolver);
        for (int p = 1;p <= numPlayers;p++) {
            for (int cell = owners[p].nextSetBit(0);cell >= 0;cell = owners[p].nextSetBit(cell+1)) {
            }
        }
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Entry 0 counts dead cells, and each player's entry counts the cells that player tops,
        // not pieces buried in stacks.
        int[] ownedPieces = new int[owners.length];

        for (int i = 0; i < owners.length; i++) {
            if (owners[i] != null) {
                ownedPieces[i] = owners[i].cardinality();
            }
        }

        return ownedPieces;
    }

    @Override
    public final void initHashes(int pieceDim,int boardDim,int playerDim) {
        // Initialise the hash table for this game and its topology.
        Random r = HashGenerator.classRng(getClass());
        // Indices (height << 3) | stacks reach at most (3 << 3) | 7 = 31, so at least 4 << 3 = 32
        // rows are made.
        hashes = HashGenerator.hashArray2D(r,Math.max(pieceDim,4 << 3),boardDim);
        phashes = HashGenerator.hashArray1D(r,playerDim);
        chashes = HashGenerator.hashArray1D(r,playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }
}
