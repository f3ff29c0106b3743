/*
 * Konane on three bitboards built from one Context2D: board[0] marks empty cells, and board[1] and
 * board[2] mark each player's pieces. init fills the live cells in a checkerboard pattern.
 * generateActions offers the two opening removals and then jump chains, and applyAction moves
 * pieces while keeping the hash in step with each board change. Jump starts are found by shifting
 * the empty board twice against the jump direction and masking first with enemy pieces and then
 * with the mover's own. When no jump exists a ForcedPass is offered, and applying it makes the
 * other player the winner.
 */
package game.trad.konane;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Remove;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public final class Konane2 extends BaseGame {

    /**
     * Board geometry used to create every bitboard and by each orthShift.
     */
    private Context2D context;

    //0 = free
    //1 = player 1
    //2 = player 2
    private IBitBoard2D[] board;

    /**
     * Cell removed on the opening ply; the second ply offers only its neighbours.
     */
    private int lastCell;

    public Konane2() { }

    @Override
    public final Konane2 deepCopy() {
        return new Konane2(this);
    }

    public Konane2(Konane2 that) {
        super(that);
        //the context is set up once in init() and shared between copies
        this.context = that.context;
        // Bitboards are deep-copied so moves made on the copy leave this game's boards unchanged.
        board = new IBitBoard2D[that.board.length];
        for(int who = 0; who < board.length; ++who) {
            if(that.board[who] != null) board[who] = that.board[who].deepCopy();
        }
        lastCell = that.lastCell;
    }

    @Override
    public final  void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        context = new Context2D(topology.dimensions());
        board = new IBitBoard2D[numPlayers+1];
        // Every board starts clear, and board[0] gains cells only through remove, so non-live
        // cells never count as holes.
        for(int who = 0; who < board.length; ++who) {
            board[who] = context.createBitBoard2D();
        }
        for(int cell : topology.liveCells()) {
            //pieces alternate in a checkerboard pattern
            final int[] coords = topology.getCell(cell).gridPos;
            if((coords[0] & 1) == (coords[1] & 1)) {
                board[1].set(cell);
            } else {
                board[2].set(cell);
            }
        }
    }

    @Override
    public String getInitialStateDescription() {
        return topology.dimensions()[0] + "x" + topology.dimensions()[1];
    }

    @Override
    public final  List<ActionInstance> generateActions() {
        if(!actions.isEmpty()) return actions;
        if(histCount == 0) {
            final int COUNT = topology.cellCount();
            final int COLS = topology.dimensions()[0];
            // The centre uses both dimensions. The four centre candidates are CENTRE, CENTRE-1 and
            // the two cells COLS lower in index. Only cells holding a player 1 piece are offered,
            // whoever is to move.
            final int CENTRE = topology.calcCellId(topology.dimensions()[0]/2, topology.dimensions()[1]/2);
            int[] legal = new int[]{0, (COLS-1), (COUNT-1), (COUNT-COLS), (CENTRE-1), CENTRE, (CENTRE-COLS-1), (CENTRE-COLS) };
            for(int cell : legal) {
                if(board[1].get(cell)) {
                    actions.add(new Remove(cell));
                }
            }
            return actions;
        } else if(histCount == 1) {
            // Every neighbour of the first removal is offered, with no check of who owns it.
            for(int cell : topology.neighbours()[lastCell]) {
                actions.add(new Remove(cell));
            }
            return actions;
        } else {

            // A chain along a line of n cells captures at most n/2 pieces, so this length fits any
            // jump; on an 8x8 board it is 4.
            int[] caps = new int[Math.max(topology.dimensions()[0], topology.dimensions()[1]) / 2];
            for(int dirn = 0; dirn < 4; ++dirn) {
                // holes is a fresh copy for each direction because the shifts and ands below
                // overwrite it.
                final IBitBoard2D holes = board[0].deepCopy();
                //we are looking for a hole with an enemy piece orth-adjacent in direction dirn
                BitBoard2DUtils.orthShift(context, holes, topology.opp(dirn));
                holes.and(board[mover ^ 0b011]);

                //then we are looking for the mover's piece beyond that enemy piece
                BitBoard2DUtils.orthShift(context, holes, topology.opp(dirn));
                holes.and(board[mover]);

                //then we can apply any moves from the piece we've arrived on
                for (int cell = holes.nextSetBit(0); cell >= 0; cell = holes.nextSetBit(cell + 1)) {
                    // holes now marks the mover's pieces that have an enemy next to them in dirn
                    // and a hole beyond it.
                    addHops(cell, dirn, caps);
                }

            }
            // With no jump the mover must pass, and applyAction treats that pass as a loss for the
            // mover.
            if(actions.isEmpty()) {
                actions.add(new ForcedPass());
            }
            return actions;
        }
    }

    private void addHops(final int cell, final int dirn, final int[] caps) {
        int count = 0;
        final int[] ray = topology.radials()[cell][dirn];
        for(int c = 0; (c+1) < ray.length; c += 2) {
            final int enemy = ray[c];
            final int empty = ray[c+1];
            // Stops at the first pair that is not an empty landing behind an enemy; each pair
            // before it extends the chain and adds a KJump with the captures so far.
            if(!(board[0].get(empty)) || !(board[mover ^ 0b011].get(enemy))) {
                break;
            }
            caps[count++] = ray[c];
            actions.add(new KJump(cell, ray[c+1], Arrays.copyOf(caps, count)));
        }
    }

    @Override
    public final  void applyAction(ActionInstance ai) {
        // On the opening ply the removed cell is recorded for the second ply's neighbour list, and
        // an extra hashes[0] key is mixed in.
        if(histCount == 0) {
            lastCell = ai.fromCell(null);
            hash ^= hashes[0][lastCell];
        }
        if(ai.isPass()) {
            winner = mover ^ 0b011;
            hash ^= chashes[winner];
        } else {
            // Any action whose idx is not 2 is cast to KJump; the others are handled as single
            // removals.
            if(ai.idx() != 2) {
                final KJump jump = (KJump) ai;
                final int[] caps = jump.captures;
                final int from = ai.fromCell(this);
                // The start cell and each captured cell are emptied and unhashed before the piece
                // is placed on the landing cell.
                remove(from);
                for (int cap : caps) {
                    remove(cap);
                }

                final int to = ai.toCell(this);
                hash ^= hashes[mover][to];
                board[mover].set(to);
                board[0].clear(to);
            } else {
                remove(ai.fromCell(this));
            }
        }
        // The old mover's key is removed and the new mover's key added around the turn change.
        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];
    }

    private void remove(int cell) {
        // The key XORed out is player 1's when board[1] holds the cell, and player 2's otherwise.
        hash ^= hashes[board[1].get(cell) ? 1 : 2][cell];
        board[0].set(cell);
        board[1].clear(cell);
        board[2].clear(cell);
    }

    @Override
    public final  List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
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
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        for(int who = 1; who <= numPlayers; ++who) {
            for(int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1)) {
                // who ^ 0b011 draws each player with the other player's stone key, so player 1
                // uses key 2.
                drawables.add(new DrawableItem(cell, GoStoneSkin.key(who ^ 0b011)));
            }
        }
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // counts[0] is the number of empty cells, since board[0] holds them.
        int[] counts = new int[board.length];
        for(int who = 0; who < board.length; ++who) {
            if(board[who] != null) {
                counts[who] = board[who].cardinality();
            }
        }
        return counts;
    }

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim) {
        // All three tables are drawn from the generator returned for this class; chashes has
        // playerDim+2 entries and is indexed by winner in applyAction.
        final Random r = HashGenerator.classRng(getClass());
        this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        this.chashes = HashGenerator.hashArray1D(r, playerDim+2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }
}
