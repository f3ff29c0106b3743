/*
 * Holds the rules and state for a two-player game in which each piece has one of three
 * orientations and a turn is up to two placements of different orientations. generateActions lists
 * the placements that canPlace allows, plus a pass. applyAction updates the bitboards, the
 * per-cell arrays and the incremental hash. Two passes in a row at the start of a turn end the
 * game. countGroups finds each player's largest connected group per orientation, which drives the
 * winner, the status text and the end-of-game drawing.
 */
package game.kato.comune;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class ComuneGame extends BaseGame {

    private Context2D context;
    /**
     * Index 0 holds the empty live cells. Index 3*(player-1)+dirn holds one player's pieces of one
     * orientation, so player 1 uses 1 to 3 and player 2 uses 4 to 6.
     */
    private IBitBoard2D[] board;
    /**
     * Orientation of the piece on each cell, read by canPlace for opponent neighbours; it stays 0
     * on cells that were never filled.
     */
    private int[] dirns;
    private int[] owner;
    /**
     * Orientation of the first placement in the current turn, or 0 when none has been made; the
     * second placement may not repeat it, and it is hashed through hashes[0].
     */
    private int last;

    public ComuneGame() {
    }

    @Override
    public final ComuneGame deepCopy() {
        return new ComuneGame(this);
    }

    /**
     * Shares the Context2D but gives the copy its own bitboards and per-cell arrays, so moves on
     * the copy leave this game unchanged.
     */
    public ComuneGame(final ComuneGame that) {
        super(that);
        this.context = that.context;
        this.board = new IBitBoard2D[that.board.length];
        for (int who = 0; who < this.board.length; ++who) {
            if (that.board[who] != null) {
                this.board[who] = that.board[who].deepCopy();
            }
        }
        this.dirns = that.dirns.clone();
        this.owner = that.owner.clone();
        this.last = that.last;
    }

    @Override
    public final void init(final Object env, final Object data) throws FactoryException {
        super.init(env, data);
        context = new Context2D(this.topology.dimensions());
        board = new IBitBoard2D[7];
        for (int who = 0; who < board.length; ++who) {
            board[who] = context.createBitBoard2D();
        }
        for (int cell : topology.liveCells()) {
            board[0].set(cell);
        }
        dirns = new int[topology.cellCount()];
        owner = new int[topology.cellCount()];
        last = 0;
    }

    @Override
    public final List<ActionInstance> generateActions() {
        if (!actions.isEmpty()) {
            return actions;
        }

        // Every empty cell is tried with each orientation except last, so a second placement must
        // differ in orientation from the first.
        for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1)) {
            for (int dirn = 1; dirn <= 3; ++dirn) {
                if (dirn == last) {
                    continue;
                }
                if (!canPlace(dirn, cell)) {
                    continue;
                }
                actions.add(new Add(cell, dirn));
            }
        }
        // A pass is added on every call, so the list is never empty even when no placement is
        // legal.
        actions.add(new VoluntaryPass());

        return actions;
    }

    /**
     * Builds a bitmask of the orientations of adjacent opponent pieces; mover ^ 3 maps player 1 to
     * 2 and 2 to 1. Two opponent neighbours with orientation 2 give bits 0b100, so only dirn 2
     * passes; orientations 1 and 3 give 0b1010, and every dirn fails.
     */
    private boolean canPlace(final int dirn, final int cell) {
        int bits = 0;
        for (int ncell : topology.neighbours()[cell]) {
            if (owner[ncell] == (mover ^ 3)) {
                bits |= 1 << dirns[ncell];
            }
        }
        if (Integer.bitCount(bits) == 0) {
            // no opponent neighbours -> any direction may be placed
        } else if (Integer.bitCount(bits) == 1 && 1 << dirn == bits) {
            // all opponent neighbours share this direction, proceed
        } else {
            // opponent neighbours in another or several directions -> you can't place here
            return false;
        }
        return true;
    }

    @Override
    public final void applyAction(final ActionInstance action) {
        // The mover, last and pass-count terms are removed here and added back at the end, so the
        // hash matches the state after the move.
        hash ^= phashes[mover];
        hash ^= hashes[0][last];
        hash ^= chashes[consecutivePasses];

        if (action.idx() == Add.IDX) {
            final int to = action.toCell(this);
            final int dirn = ((Add) action).dirn;
            this.owner[to] = mover;
            this.dirns[to] = dirn;
            // Player 2 placing orientation 3 gives idx 6, which selects both the piece board and
            // the per-cell hash row.
            final int idx = 3 * (this.mover - 1) + dirn;
            board[idx].set(to);
            board[0].clear(to);
            hash ^= hashes[idx][to];
            if (histCount == 0 || last > 0) {
                // the very first turn is a single placement,
                // later turns allow a second placement,
                // so the turn ends once that second one is made
                advancePlayer();
                last = 0;
            } else {
                // After a first placement the same player moves again, and last blocks a repeat of
                // its orientation.
                last = dirn;
            }
            consecutivePasses = 0;
        } else {
            // Only a pass made before any placement this turn counts; a pass after one placement
            // just ends the turn.
            if (last == 0) {
                ++consecutivePasses;
                if (consecutivePasses >= 2) {
                    calcWinner();
                }
            }
            last = 0;
            advancePlayer();
        }

        hash ^= chashes[consecutivePasses];
        hash ^= hashes[0][last];
        hash ^= phashes[mover];
    }

    /**
     * Each player's score is the product of their largest group sizes in the three orientations,
     * so missing one orientation scores 0. Groups of 3, 2 and 4 give 24, which beats 5, 5 and 0;
     * equal products set winner to -1.
     */
    private void calcWinner() {
        int[][] scores = countGroups();
        final int p1 = scores[1][1] * scores[1][2] * scores[1][3];
        final int p2 = scores[2][1] * scores[2][2] * scores[2][3];
        if (p1 > p2) {
            winner = 1;
        } else if (p2 > p1) {
            winner = 2;
        } else {
            winner = -1;
        }
    }

    /**
     * scores[player][dirn] is the size of that player's largest connected group of that
     * orientation, and row and column 0 stay 0. Each group is seeded from the lowest remaining
     * cell, grown through the copy by accreteHex, measured and then removed until the copy is
     * empty.
     */
    private int[][] countGroups() {
        int[][] scores = new int[numPlayers + 1][4];

        for (int who = 1; who <= 2; ++who) {
            for (int dirn = 1; dirn <= 3; ++dirn) {
                final int idx = 3 * (who - 1) + dirn;
                IBitBoard2D temp = this.board[idx].deepCopy();
                while (!temp.isEmpty()) {
                    final int cell = temp.nextSetBit(0);
                    IBitBoard2D island = context.createBitBoard2D(cell);
                    BitBoard2DUtils.accreteHex(context, island, temp);
                    scores[who][dirn] = Math.max(scores[who][dirn], island.cardinality());
                    temp.andNot(island);
                }
            }
        }

        return scores;
    }

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new HouseSkin());
        return skins;
    }

    @Override
    public String stateDescription(final ViewerType viewerType, final int viewer) {
        int[][] scores = countGroups();
        return super.stateDescription() + "\n"
                + "White: " + scores[1][1] + "*" + scores[1][2] + "*" + scores[1][3] + "\n"
                + "Black: " + scores[2][1] + "*" + scores[2][2] + "*" + scores[2][3];

    }

    @Override
    public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object skins) {
        List<DrawableItem> drawables = super.drawables(skins);
        // At game end each group is drawn on its own. The first group matching the largest size
        // keeps the plain image, and every other group gets the x suffix, so a tie marks only one
        // group as scoring.
        if (isTerminal()) {
            int[][] scores = countGroups();
            for (int who = 1; who <= numPlayers; ++who) {
                for (int dirn = 1; dirn <= 3; ++dirn) {
                    final int idx = 3 * (who - 1) + dirn;
                    IBitBoard2D temp = this.board[idx].deepCopy();
                    boolean found = false;
                    while (!temp.isEmpty()) {
                        final int cell = temp.nextSetBit(0);
                        IBitBoard2D island = context.createBitBoard2D(cell);
                        BitBoard2DUtils.accreteHex(context, island, temp);
                        temp.andNot(island);
                        final String mod = (!found && island.cardinality() == scores[who][dirn]) ? "" : "x";
                        found = found || island.cardinality() == scores[who][dirn];
                        for (int pos = island.nextSetBit(0); pos >= 0; pos = island.nextSetBit(pos + 1)) {
                            drawables.add(new DrawableItem(
                                    pos,
                                    HouseSkin.key(who, dirn) + mod));
                        }
                    }
                }
            }
        } else {
            for (int cell : topology.liveCells()) {
                for (int who = 1; who <= numPlayers; ++who) {
                    for (int dirn = 1; dirn <= 3; ++dirn) {
                        final int idx = 3 * (who - 1) + dirn;
                        if (board[idx].get(cell)) {
                            drawables.add(new DrawableItem(
                                    cell,
                                    HouseSkin.key(who, dirn)));
                        }
                    }
                }
            }
        }

        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Entry 0 counts empty cells; entries 1 to 6 count pieces per player and orientation.
        int[] ownedPieceCounts = new int[board.length];
        for (int who = 0; who < board.length; ++who) {
            if (board[who] != null) {
                ownedPieceCounts[who] = board[who].cardinality();
            }
        }
        return ownedPieceCounts;
    }

    @Override
    public final void initHashes(final int defaultDim, final int boardDim, final int playerDim) {
        Random r = HashGenerator.classRng(getClass());
        // Row 0 is indexed by last (0 to 3), and rows 1 to 6 are indexed by cell for the piece
        // boards. chashes is indexed by consecutivePasses, which reaches 2.
        this.hashes = HashGenerator.hashArray2D(r, 7, boardDim);
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }
}
