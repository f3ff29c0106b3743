/*
 * Two-player game on a rectangular board that starts full, in a checkerboard of both colours. A
 * move swaps one of the mover's pieces with an adjacent enemy piece and is offered only when the
 * destination beats the source under value(). Pieces are kept in bitboards indexed by player (1
 * and 2, with mover ^ 3 giving the opponent), and an XOR hash is updated with every bit change.
 * When no swap qualifies, a forced pass is generated, and applying it scores each side's groups in
 * calcWinner to set the winner.
 */
package game.LBM.emulsion;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class EmulsionGame extends BaseGame {

    private Context2D context;
    /**
     * Indexed by player number; init fills only slots 1 and 2.
     */
    private IBitBoard2D[] board;

    private boolean altView;
    private boolean cascadingSmallest;

    public EmulsionGame() {
    }

    @Override
    public final EmulsionGame deepCopy() {
        return new EmulsionGame(this);
    }

    public EmulsionGame(final EmulsionGame that) {
        super(that);
        this.context = that.context;
        this.board = new IBitBoard2D[that.board.length];
        // Each board is deep-copied so that moves on the copy leave the original's pieces alone;
        // context is shared.
        for (int i = 0; i < this.board.length; ++i) {
            this.board[i] = that.board[i].deepCopy();
        }
        this.altView = that.altView;
        this.cascadingSmallest = that.cascadingSmallest;
    }

    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException {
        super.init(resolver, json);
        this.context = new Context2D(this.topology.dimensions());
        this.board = new IBitBoard2D[] { context.createBitBoard2D(), context.createBitBoard2D(),
                context.createBitBoard2D() };
        final int COLS = this.topology.dimensions()[0];
        final int ROWS = this.topology.dimensions()[1];
        for (int row = 0; row < ROWS; ++row) {
            for (int col = 0; col < COLS; ++col) {
                final int cell = row * COLS + col;
                // Cells where row and column have the same parity go to player 2 and the rest to
                // player 1, so (0,0) starts White, (0,1) starts Black and no cell is empty.
                final int who = ((row & 1) == (col & 1)) ? 2 : 1;
                this.board[who].set(cell);
            }
        }
        this.altView = JSONUtilities.findBoolean(json, "altView", false);
        this.cascadingSmallest = JSONUtilities.findBoolean(json, "cascadingSmallest", false);
    }

    @Override
    public String name() {
        return super.defaultName();
    }

    @Override
    public final List<ActionInstance> generateActions() {
        if (!this.actions.isEmpty()) {
            return this.actions;
        }
        // can we translate between neighbouring cells where src<dst?
        final IBitBoard2D friends = this.board[this.mover];
        final IBitBoard2D enemies = this.board[this.mover ^ 3];

        // Shifts the mover's pieces one step, keeps those that land on enemies and shifts them
        // back, leaving each source cell whose neighbour in that direction is an enemy. The number
        // passed to addSwaps must match that direction's column in topology.adjacencies: odd for
        // the orthogonal directions and even for the diagonals.
        IBitBoard2D tempN = friends.deepCopy();
        tempN.shiftNorthWest(this.context);
        tempN.and(enemies);
        tempN.shiftSouthEast(this.context);
        addSwaps(tempN, 0);

        IBitBoard2D tempN1 = friends.deepCopy();
        tempN1.shiftNorth(this.context);
        tempN1.and(enemies);
        tempN1.shiftSouth(this.context);
        addSwaps(tempN1, 1);

        IBitBoard2D tempN2 = friends.deepCopy();
        tempN2.shiftNorthEast(this.context);
        tempN2.and(enemies);
        tempN2.shiftSouthWest(this.context);
        addSwaps(tempN2, 2);

        IBitBoard2D tempE = friends.deepCopy();
        tempE.shiftEast(this.context);
        tempE.and(enemies);
        tempE.shiftWest(this.context);
        addSwaps(tempE, 3);

        IBitBoard2D tempS = friends.deepCopy();
        tempS.shiftSouthEast(this.context);
        tempS.and(enemies);
        tempS.shiftNorthWest(this.context);
        addSwaps(tempS, 4);

        IBitBoard2D tempS1 = friends.deepCopy();
        tempS1.shiftSouth(this.context);
        tempS1.and(enemies);
        tempS1.shiftNorth(this.context);
        addSwaps(tempS1, 5);

        IBitBoard2D tempSW = friends.deepCopy();
        tempSW.shiftSouthWest(this.context);
        tempSW.and(enemies);
        tempSW.shiftNorthEast(this.context);
        addSwaps(tempSW, 6);

        IBitBoard2D tempW = friends.deepCopy();
        tempW.shiftWest(this.context);
        tempW.and(enemies);
        tempW.shiftEast(this.context);
        addSwaps(tempW, 7);

        if (this.actions.isEmpty()) {
            this.actions.add(new ForcedPass());
        }

        return this.actions;
    }

    /**
     * Both values are taken before the swap. On an orthogonal step the moving piece is itself an
     * orthogonal friend of the destination and adds 2 there, so 2 is taken off. Example: a source
     * with one orthogonal friend scores 2, and an interior destination touched by the mover and
     * two other friends scores 6 - 2 = 4; since 2 < 4, the Translate is added.
     */
    private void addSwaps(final IBitBoard2D cells, final int dirn) {
        for (int cell = cells.nextSetBit(0); cell >= 0; cell = cells.nextSetBit(cell + 1)) {
            final int ncell = this.topology.adjacencies()[cell][dirn];
            final double v = value(cell);
            final double nv = value(ncell) - ((dirn & 1) == 0 ? 0 : 2);
            if (v < nv) {
                final ActionInstance move = new Translate(cell, ncell);
                this.actions.add(move);
            }
        }
    }

    /**
     * Twice the number of the mover's orthogonal neighbours plus an edge bonus: 0 for 8
     * neighbours, 1 for 4 to 7 and 2 for 3 or fewer. An edge cell with five neighbours and two
     * friends scores 2*2 + 1 = 5. Negative adjacency entries mark off-board directions and are
     * skipped.
     */
    private final double value(final int cell) {
        final int boardEdges = (this.topology.neighbours()[cell].length == 8 ? 0 : (this.topology.neighbours()[cell].length > 3 ? 1: 2));
        int score = 0;
        for (int d = 1; d < 8; d += 2) {
            final int ncell = this.topology.adjacencies()[cell][d];
            if (ncell >= 0 && this.board[this.mover].get(ncell)) {
                score += 1;
            }
        }
        return score * 2 + boardEdges;
    }

    @Override
    public final void applyAction(final ActionInstance ai) {
        if (ai.isPass()) {
            calcWinner();
        } else {
            final int from = ai.fromCell(this);
            final int to = ai.toCell(this);
            // Each bit change is paired with an XOR of its hash. The mover's piece goes from→to
            // and the enemy piece takes its place at from.
            this.hash ^= this.hashes[this.mover][from];
            this.board[this.mover].clear(from);
            this.hash ^= this.hashes[this.mover][to];
            this.board[this.mover].set(to);

            this.hash ^= this.hashes[this.mover ^ 3][to];
            this.board[this.mover ^ 3].clear(to);
            this.hash ^= this.hashes[this.mover ^ 3][from];
            this.board[this.mover ^ 3].set(from);
        }
        // Toggles the old mover out of the hash and the new one in, on passes as well as swaps.
        this.hash ^= this.phashes[this.mover];
        advancePlayer();
        this.hash ^= this.phashes[this.mover];
    }

    /**
     * By default, sizes are compared from the largest down, and at the first size where the counts
     * differ the side with more groups wins. With cascadingSmallest, sizes are compared from 1 up
     * and the side with fewer groups wins. A full tie goes to the player who passed, since this
     * runs before advancePlayer. Default example: Black {5,3} against White {5,2,1} ties at sizes
     * 5 and 4, then size 3 gives diff 1, so Black wins.
     */
    private final void calcWinner() {
        final int[][] groupScores = calcScores();
        int diff = 0;
        if (cascadingSmallest) {
            for (int i = 1; diff == 0 && i < groupScores[1].length; ++i) { 
                diff = groupScores[2][i] - groupScores[1][i]; 
            }
        } else {
            for (int i = groupScores[1].length - 1; diff == 0 && i > 0; --i) {
                diff = groupScores[1][i] - groupScores[2][i]; 
            }
        }
        if (diff > 0) {
            this.winner = 1;
        } else if (diff < 0) {
            this.winner = 2;
        } else {
            this.winner = this.mover;
        }
    }

    /**
     * Gives gscores[who][size], the number of that player's groups of that size. On a copy of the
     * board it takes the lowest remaining cell, grows its group with accreteSquareOrtho, tallies
     * the group's cardinality and removes the group, until no cells remain.
     */
    private final int[][] calcScores() {
        final int[][] gscores = new int[this.numPlayers + 1][topology.cellCount() / 2 + 3];
        for (int who = 1; who <= this.numPlayers; ++who) {
            final IBitBoard2D cells = this.board[who].deepCopy();
            while (!cells.isEmpty()) {
                final int cell = cells.nextSetBit(0);
                final IBitBoard2D island = this.context.createBitBoard2D(cell);
                BitBoard2DUtils.accreteSquareOrtho(this.context, island, cells);
                gscores[who][island.cardinality()] += 1;
                cells.andNot(island);
            }
        }
        return gscores;
    }

    @Override
    public final List<Skin> skins() {
        final List<Skin> skins = super.skins();
        skins.add(new SquareCounterSkin());
        skins.add(new DiscSkin());
        return skins;
    }

    @Override
    public final String stateDescription() {
        final int[][] scores = calcScores();
        final StringBuilder sb = new StringBuilder();
        for (int who = 1; who <= this.numPlayers; ++who) {
            sb.append("\n");
            sb.append(getPlayerName(who)).append(": ");
            boolean first = true;
            // Lists each group from the largest size down to 2 and then gives singletons as a
            // count; groups {4,4,2} plus three single pieces read "4,4,2,3 x 1".
            for (int score = scores[1].length - 1; score > 1; --score) {
                for (int n = 0; n < scores[who][score]; ++n) {
                    if (!first) {
                        sb.append(",");
                    }
                    first = false;
                    sb.append(score);
                }
            }
            if (!first) {
                sb.append(",");
            }
            sb.append(scores[who][1]).append(" x 1");
        }
        return super.stateDescription() + sb.toString();
    }

    @Override
    public String getPlayerName(final int who) {
        return (who == 1 ? "Black" : "White");
    }

    @Override
    public final List<DrawableItem> drawables(final Object resolver) {
        final List<DrawableItem> drawables = super.drawables(resolver);
        for (final int cell : this.topology.liveCells()) {
            for (int who = 1; who <= this.numPlayers; ++who) {
                if (this.board[who].get(cell)) {
                    // Each player's board is drawn with the other player's colour key (who ^ 3).
                    // Player 1, Black, therefore uses COLOURS[2], OUTER_SPACE, in either skin;
                    // altView draws discs in place of the square counters.
                    drawables.add(new DrawableItem(cell, altView ? DiscSkin.key(who^3) : SquareCounterSkin.key(who^3)));
                }
            }
        }
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        final int[] counts = new int[3];
        counts[1] = this.board[1].cardinality();
        counts[2] = this.board[2].cardinality();
        return counts;
    }

    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
        // pieceDim is ignored; five piece rows are always made, which covers the player indices 1
        // and 2 used by applyAction.
        final Random r = HashGenerator.classRng(getClass());
        this.hashes = HashGenerator.hashArray2D(r, 5, boardDim);
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }
}
