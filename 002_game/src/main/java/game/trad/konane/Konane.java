/*
 * Konane played on a single 64-bit occupancy word: bits marks the occupied cells, and the fixed
 * checkerboard masks in playerMask say which player owns a piece on each cell. This works because
 * every jump lands an even number of steps along a line, so a piece never changes colour class.
 * init builds the edge masks and the colouring. generateActions offers the two opening removals
 * and then jump chains found with shifted masks. applyAction updates bits and the hash, and after
 * each jump it repeats the mobility test for the new mover, setting winner when that mover has no
 * jump.
 */
package game.trad.konane;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Remove;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.GoStoneSkin;

public class Konane extends BaseGame {

    /**
     * Indexes 1 and 2 hold the cells of each colour class, and index 0 stays zero; a cell belongs
     * to player 1 when its two grid coordinates have the same parity.
     */
    private long[] playerMask;

    /**
     * Length of the capture buffer in generateActions; addHops writes one entry per hop of a
     * chain.
     */
    private static final int MAX_JUMPS = 3;

    /**
     * Bit n is set while cell n holds a piece of either side.
     */
    long bits;
    /**
     * lmask, rmask and tmask mark cells that have a neighbour in adjacency directions 3, 1 and 0;
     * they are applied before each shift to keep only cells with a neighbour on that side.
     */
    long lmask;
    long rmask;
    long tmask;
    /**
     * Every cell on the board; used to trim complements so bits past the last cell stay clear.
     */
    long allmask;

    /**
     * Cell taken by the most recent opening removal; the second removal is chosen from its
     * neighbours.
     */
    int lastCell;

    public Konane() { }

    @Override
    public void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        // The mask is built by shifting all-ones right, which also works with exactly 64 cells.
        allmask = -1L >>> (64 - topology.cellCount());
        // Every cell starts occupied.
        bits = -1L >>> (64 - topology.cellCount());
        playerMask = new long[numPlayers+1];
        for(int cell = 0; cell < topology.cellCount(); ++cell) {
            final int[] adj = topology.adjacencies()[cell];
            if(adj[0] >= 0) tmask |= (1L << cell);
            if(adj[3] >= 0) lmask |= (1L << cell);
            if(adj[1] >= 0) rmask |= (1L << cell);
            final int[] coords = topology.getCell(cell).gridPos;
            // Same-parity coordinates go to player 1 and the rest to player 2, so (0,0) and (1,1)
            // are player 1 cells while (0,1) is a player 2 cell.
            playerMask[(((coords[0] & 1) == (coords[1] & 1)) ? 1 : 2)] |= (1L << cell);
        }
        System.out.println("tmask" + Long.toBinaryString(tmask));
        System.out.println("lmask" + Long.toBinaryString(lmask));
        System.out.println("rmask" + Long.toBinaryString(rmask));
        System.out.println("playerMask[1]" + Long.toBinaryString(playerMask[1]));
        System.out.println("playerMask[2]" + Long.toBinaryString(playerMask[2]));
        lastCell = -1;
    }

    public Konane(Konane target) {
        super(target);
        this.bits = target.bits;
        this.lmask= target.lmask;
        this.rmask= target.rmask;
        this.tmask= target.tmask;
        this.allmask = target.allmask;
        this.lastCell = target.lastCell;
        // The colour masks are shared with target rather than copied; they are only written in
        // init.
        this.playerMask = target.playerMask;
    }


    @Override
    public List<ActionInstance> generateActions() {
        // A non-empty list is the cache for the current position and is returned as is.
        if(actions.size() > 0) return actions;
        if(histCount == 0) {
            final int COUNT = topology.cellCount();
            final int COLS = topology.dimensions()[0];
            final int CENTRE = topology.calcCellId(COLS/2, COLS/2);
            // First-removal candidates are the four corners and four cells around the centre; with
            // 8 columns and 64 cells the corners are 0, 7, 63 and 56. Only those in the mover's
            // colour class are offered.
            int[] legal = new int[]{0, (COLS-1), (COUNT-1), (COUNT-COLS), (CENTRE-1), CENTRE, (CENTRE-COLS-1), (CENTRE-COLS) };
            for(int cell : legal) {
                if((playerMask[mover] & (1L << cell)) != 0) {
                    actions.add(new Remove(-1L, cell));
                }
            }
            return actions;
        } else if(histCount == 1) {
            // Second removal: every neighbour of the first removed cell is offered, with no
            // ownership test.
            for(int cell : topology.neighbours()[lastCell]) {
                actions.add(new Remove(-1L, cell));
            }
            return actions;
        } else {

            final int COLS = topology.dimensions()[0];

            final long friend = playerMask[mover] & bits;
            // mover ^ 0b011 maps player 1 to 2 and player 2 to 1.
            final long enemy = (playerMask[mover ^ 0b011]) & bits;
            // Unoccupied cells, trimmed to the board so bits past the last cell never look empty.
            final long empty = (~bits) & allmask;

            //calculate just the masks for hopping away
            final long l = (enemy & lmask) >>> 1;
            final long r = (enemy & rmask) << 1;
            final long u = (enemy & tmask) << COLS;
            final long d = (enemy) >>> COLS;
            //calculate the corresponding masks for potential start positions
            final long el = ((empty & lmask) >>> 1 & lmask) >>> 1;
            final long er = ((empty & rmask) << 1 & rmask) << 1;
            final long eu = ((empty & tmask) << COLS & tmask) << COLS;
            final long ed = (empty) >>> (COLS*2);

            // One buffer serves every start cell, because addHops restarts its count at zero and
            // copies the prefix it needs into each action.
            int[] caps = new int[MAX_JUMPS];
            //we OR all of the potential jumps together then iterate through them
            long mobile = (friend & r & er) | (friend & l & el) | (friend & u & eu) | (friend & d & ed);
            int cell;
            while(mobile != 0) {
                // Set bits are visited from the lowest and each is cleared before its four
                // directions are checked, since one piece may be able to jump more than one way.
                cell = Long.numberOfTrailingZeros(mobile);
                final long cflag = (1L << cell);
                mobile &= (~cflag);

                if((cflag & r & er) != 0) addHops(3, enemy, empty, caps, cell);
                if((cflag & l & el) != 0) addHops(1, enemy, empty, caps, cell);
                if((cflag & u & eu) != 0) addHops(2, enemy, empty, caps, cell);
                if((cflag & d & ed) != 0) addHops(0, enemy, empty, caps, cell);
            }

            return actions;
        }
    }

    /**
     * Walks the radial from cell in dirn as (enemy, landing) pairs and stops at the first pair
     * that is not an enemy followed by an empty cell. Each pair passed adds a KJump to that
     * landing with all captures so far, so a chain of k hops yields k actions. Example: ray [e1,
     * x1, e2, x2] with both pairs valid gives a jump to x1 capturing e1 and a jump to x2 capturing
     * e1 and e2.
     */
    private void addHops(final int dirn, final long enemy, final long empty, final int[] caps, final int cell) {
        int count = 0;
        final int[] ray = topology.radials()[cell][dirn];
        for(int c = 0; (c+1) < ray.length; c += 2) {
            long enemyFlag = (1L << ray[c]);
            long emptyFlag = (1L << ray[c+1]);
            if( ((enemyFlag & enemy) == 0) || ((emptyFlag & empty) == 0)) {
                break;
            }
            caps[count++] = ray[c];
            actions.add(new KJump(cell, ray[c+1], Arrays.copyOf(caps, count)));
        }
    }

    @Override
    public Konane deepCopy() {
        return new Konane(this);
    }

    @Override
    public void applyAction(ActionInstance ai) {
        // The first two plies are removals: the piece leaves the board and the side to move
        // changes.
        if(histCount < 2) {
            int cell = ai.fromCell(this);
            lastCell = cell;
            hash ^= hashes[mover][cell];
            bits &= (~(1L << cell));
            mover = mover ^ 0b011;
            hash ^= phashes[0];
        } else {
            KJump t = (KJump) ai;
            int from = t.getFrom();
            int to = t.getTo();
            final long fromCell = (1L << from);
            final long toCell = (1L << to);

            bits &= ~fromCell;
            bits |= toCell;
            // Piece keys use the mover before the turn changes, while captured pieces use the
            // other player's keys.
            hash ^= hashes[mover][from];
            hash ^= hashes[mover][to];

            for(int cap : t.captures) {
                final long capCell = (1L << cap);
                bits &= ~capCell;
                hash ^= hashes[mover ^ 0b011][cap];
            }

            // The side key phashes[0] is toggled on every ply.
            mover = mover ^ 0b011;
            hash ^= phashes[0];

            // Repeats the mobility test from generateActions for the side now to move.
            final int COLS = topology.dimensions()[0];

            final long friend = playerMask[mover] & bits;
            final long enemy = (playerMask[mover ^ 0b011]) & bits;
            final long empty = (~bits) & allmask;

            //calculate just the masks for hopping away
            final long l = (enemy & lmask) >>> 1;
            final long r = (enemy & rmask) << 1;
            final long u = (enemy & tmask) << COLS;
            final long d = (enemy) >>> COLS;
            //calculate the corresponding masks for potential start positions
            final long el = ((empty & lmask) >>> 1 & lmask) >>> 1;
            final long er = ((empty & rmask) << 1 & rmask) << 1;
            final long eu = ((empty & tmask) << COLS & tmask) << COLS;
            final long ed = (empty) >>> (COLS*2);

            //the new mover loses if no jump is available
            long mobile = (friend & r & er) | (friend & l & el) | (friend & u & eu) | (friend & d & ed);
            if(mobile == 0) {
                // The player who just jumped wins when the new mover has no jump.
                winner = mover ^ 0b011;
            }

        }
    }

    @Override
    public String getPlayerName(int playerId) {
        if(playerId == 1) {
            return "Black";
        } else if(playerId == 2) {
            return "White";
        }
        return super.getPlayerName(playerId);
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }


    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);
        for(int cell : topology.liveCells()) {
            if((playerMask[1] & (1L << cell) & bits) != 0) {
                // Player 1 pieces are drawn with skin key #2 and player 2 pieces with key #1.
                results.add( new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#2"));
            }
            if((playerMask[2] & (1L << cell) & bits) != 0) {
                results.add( new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + "#1"));
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Counts occupied cells in each colour class; index 0 stays zero.
        int[] count = new int[numPlayers+1];
        for(int cell : topology.liveCells()) {
            if((playerMask[1] & (1L << cell) & bits) != 0) {
                count[1]++;
            }
            if((playerMask[2] & (1L << cell) & bits) != 0) {
                count[2]++;
            }
        }
        return count;
    }

    @Override
    public void nullMove() {
        // Passes the turn without touching the board, then clears the cached actions and action
        // hashes so the next generateActions call rebuilds them.
        mover = mover ^ 0b011;
        hash ^= phashes[0];
        ++histCount;
        actions.clear();
        actionHashes = null;
    }
}
