/*
 * Runs a two-player game in which each side wins by leaving no two of its own pieces touching. A
 * piece moves along a line exactly as many cells as its unbroken own run on that line holds, and
 * it captures an enemy it lands on. A move longer than one lets that same piece keep moving until
 * it passes or makes a one-cell move. Piece boards, the visited set and the chain piece's cell are
 * all folded into an incremental hash that applyAction and advp keep in step with each change.
 */
package game.kato.apart;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.domain.game.MinimaxGame;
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

import world.piece.skin.DiscSkin;

public final class ApartGame extends BaseGame implements MinimaxGame {

    private Context2D context;

    /**
     * Index 0 holds empty live cells and indices 1 and 2 hold each player's pieces. visited holds
     * the cells the chain piece has left this turn, and current is that piece's cell, or -1 when
     * no chain runs.
     */
    private IBitBoard2D[] board;
    private IBitBoard2D visited;
    private int current;

    public ApartGame() {
    }

    @Override
    public final ApartGame deepCopy() {
        return new ApartGame(this);
    }

    public ApartGame(final ApartGame that) {
        super(that);

        // The topology context is shared between copies, while the bit boards are copied.
        this.context = that.context;

        this.board = new IBitBoard2D[that.board.length];
        for (int who = 0; who < board.length; ++who) {
            if (that.board[who] != null) {
                this.board[who] = that.board[who].deepCopy();
            }
        }
        this.visited = that.visited.deepCopy();
        this.current = that.current;
    }

    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException {
        super.init(resolver, json);

        context = new Context2D(topology.dimensions());
        board = new IBitBoard2D[numPlayers + 1];
        for (int who = 0; who < board.length; ++who) {
            board[who] = context.createBitBoard2D();
        }

        // live cells /////////////////////////////////////////////////////////
        for (final int cell : topology.liveCells()) {
            // Empty cells are never hashed; only piece placements, visited cells and the chain
            // cell have keys.
            board[0].set(cell);
        }

        // set initial positions for both players /////////////////////////////
        final int COLS = topology.dimensions()[0];
        // Player 1 fills the first two rows except both edge columns, and player 2 gets the cells
        // at the reversed index cellCount - 1 - cell. On an 8-column board that is columns 1 to 6.
        for (int r = 0; r <= 1; ++r) {
            for (int c = 1; c < COLS - 1; ++c) {
                final int cell = (r * COLS) + c;
                board[1].set(cell);
                board[0].clear(cell);
                this.hash ^= this.hashes[1][cell];

                final int cell2 = (topology.cellCount() - 1) - cell;
                board[2].set(cell2);
                board[0].clear(cell2);
                this.hash ^= this.hashes[2][cell2];
            }
        }

        visited = context.createBitBoard2D();
        current = -1;
    }

    @Override
    public final List<ActionInstance> generateActions() {
        // A filled list is returned as is, so it is reused until it is emptied.
        if (!actions.isEmpty()) {
            return actions;
        }

        // During a chain only the current piece may move. One-cell moves are not offered, and a
        // pass ends the chain.
        if (current != -1) {
            for (int dirn = 0; dirn < 4; ++dirn) {
                // dist counts the mover's unbroken run through the cell along one line, the cell
                // itself included. A piece with one friend to its east and none to its west gets 2
                // and may land two cells east or two cells west.
                final int dist = calcDist(current, dirn, dirn + 4);
                if (dist == 1) {
                    continue;
                }
                int[] ray;
                int to;

                ray = topology.radials()[current][dirn];
                if (ray.length >= dist) {
                    to = ray[dist - 1];
                    // The target may hold an enemy piece, which applyAction then captures. It may
                    // not hold an own piece or be a cell already left in this chain.
                    if ((!visited.get(to)) && (!board[mover].get(to))) {
                        actions.add(new Translate(dist, current, to));
                    }
                }

                ray = topology.radials()[current][dirn + 4];
                if (ray.length >= dist) {
                    to = ray[dist - 1];
                    if ((!visited.get(to)) && (!board[mover].get(to))) {
                        actions.add(new Translate(dist, current, to));
                    }
                }
            }

            actions.add(new VoluntaryPass());

        } else {
            // With no chain running, every piece of the mover may start a move of any length, one
            // included.
            for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1)) {
                for (int dirn = 0; dirn < 4; ++dirn) {
                    final int dist = calcDist(cell, dirn, dirn + 4);

                    int[] ray;
                    int to;

                    ray = topology.radials()[cell][dirn];
                    if (ray.length >= dist) {
                        to = ray[dist - 1];
                        if ((!visited.get(to)) && (!board[mover].get(to))) {
                            actions.add(new Translate(dist, cell, to));
                        }
                    }

                    ray = topology.radials()[cell][dirn + 4];
                    if (ray.length >= dist) {
                        to = ray[dist - 1];
                        if ((!visited.get(to)) && (!board[mover].get(to))) {
                            actions.add(new Translate(dist, cell, to));
                        }
                    }
                }
            }
        }

        return actions;
    }

    /**
     * The count starts at 1 for the cell itself. It then adds own pieces along d1 and along d2,
     * each walk stopping at the first cell that isn't the mover's or at the board edge.
     */
    private final int calcDist(final int cell, final int d1, final int d2) {
        int count = 1;
        for (int next : topology.radials()[cell][d1]) {
            if (board[mover].get(next)) {
                ++count;
            } else {
                break;
            }
        }
        for (int next : topology.radials()[cell][d2]) {
            if (board[mover].get(next)) {
                ++count;
            } else {
                break;
            }
        }
        return count;
    }

    @Override
    public final void applyAction(final ActionInstance ai) {
        // The player key is XORed out here and back in at the end. When advancePlayer changes
        // mover the hash swaps player keys; when the chain goes on, the two XORs cancel.
        hash ^= phashes[mover];

        if (ai.isPass()) {
            advp();
        } else {
            final int from = ai.fromCell(this);
            final int to = ai.toCell(this);

            hash ^= this.hashes[mover][from];
            board[mover].clear(from);
            board[0].set(from);

            hash ^= this.hashes[mover][to];
            board[mover].set(to);
            board[0].clear(to);

            // mover ^ 3 maps 1 to 2 and 2 to 1, so this removes an enemy piece from the landing
            // cell.
            if (board[mover ^ 3].get(to)) {
                board[mover ^ 3].clear(to);
                hash ^= this.hashes[mover ^ 3][to];
            }

            // A move longer than one keeps the turn and chains the same piece. When histCount is
            // zero it ends the turn instead, as a one-cell move does.
            if ((((Translate) ai).distance != 1) && (histCount != 0)) {
                visited.set(from);
                // Visited cells are keyed by row 0 of hashes and the chain cell by row 3. So the
                // same pieces with a different chain state hash differently.
                hash ^= this.hashes[0][from];

                if (current != -1) {
                    hash ^= this.hashes[3][current];
                }
                current = to;
                hash ^= this.hashes[3][current];

                // The winner is checked without advancing the player, since the same player moves
                // again.
                checkWinner();
            } else {
                advp();
            }
        }

        hash ^= phashes[mover];
    }

    /**
     * Ends the turn. It XORs out every visited key and the chain-cell key before clearing them,
     * then checks for a winner and passes play on.
     */
    private final void advp() {
        for (int cell = visited.nextSetBit(0); cell >= 0; cell = visited.nextSetBit(cell + 1)) {
            hash ^= this.hashes[0][cell];
        }
        visited.clear();
        if (current != -1) {
            hash ^= this.hashes[3][current];
        }
        current = -1;

        checkWinner();
        advancePlayer();
    }

    private void checkWinner() {
        // The opponent is checked first, so if a move leaves both sides with no touching pieces,
        // the opponent wins.
        checkWinner(mover ^ 3);
        if (winner == 0) {
            checkWinner(mover);
        }
    }

    private void checkWinner(final int who) {
        IBitBoard2D test;

        // Shifting by NW, N, NE and E and testing overlap with the unshifted board finds any pair
        // of own pieces touching by edge or corner. Each such pair shows up under exactly one of
        // these four shifts.
        test = board[who].deepCopy();
        test.shiftNorthWest(context);
        if (test.intersects(board[who])) {
            return;
        }

        test = board[who].deepCopy();
        test.shiftNorth(context);
        if (test.intersects(board[who])) {
            return;
        }

        test = board[who].deepCopy();
        test.shiftNorthEast(context);
        if (test.intersects(board[who])) {
            return;
        }

        test = board[who].deepCopy();
        test.shiftEast(context);
        if (test.intersects(board[who])) {
            return;
        }

        // No touching pair remains, so who wins. A player with no pieces left also passes this
        // test.
        winner = who;
    }

    @Override
    public final List<Skin> skins() {
        final List<Skin> skins = super.skins();
        skins.add(new DiscSkin());
        return skins;
    }

    @Override
    public String stateDescription(ViewerType viewerType, int who) {
        return super.stateDescription();
    }

    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, final Object resolver) {
        final List<DrawableItem> drawables = super.drawables(resolver);

        for (int who = 1; who <= numPlayers; ++who) {
            for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1)) {
                drawables.add(new DrawableItem(cell, DiscSkin.key(who)));
            }
        }

        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Index 0 reports the number of empty live cells.
        final int[] counts = new int[board.length];
        for (int who = 0; who < board.length; ++who) {
            if (board[who] != null) {
                counts[who] = board[who].cardinality();
            }
        }
        return counts;
    }

    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
        final Random r = HashGenerator.classRng(getClass());
        this.hashes = HashGenerator.hashArray2D(r, pieceDim + 1, boardDim);
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

    @Override
    public int[] calcHeuristics() {
        // Each touching pair of a player's pieces, found with the same four shifts as checkWinner,
        // adds one point to the opponent's score. Two player 1 pieces side by side east-west give
        // scores[2] = 1.
        final int[] scores = new int[numPlayers + 1];

        for (int who = 1; who <= numPlayers; ++who) {
            IBitBoard2D test;

            test = board[who].deepCopy();
            test.shiftNorthWest(context);
            test.and(board[who]);
            scores[who ^ 3] += test.cardinality();

            test = board[who].deepCopy();
            test.shiftNorth(context);
            test.and(board[who]);
            scores[who ^ 3] += test.cardinality();

            test = board[who].deepCopy();
            test.shiftNorthEast(context);
            test.and(board[who]);
            scores[who ^ 3] += test.cardinality();

            test = board[who].deepCopy();
            test.shiftEast(context);
            test.and(board[who]);
            scores[who ^ 3] += test.cardinality();
        }

        return scores;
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
