/*
 * Implements a two-player stone game with one bitboard per player. Each stone slides in a straight
 * line across empty cells, and the cell it crosses just before stopping gains an opposing stone.
 * generateActions builds slides from the mover's bitboard along the topology radials. applyAction
 * updates the bitboards and the incremental hash, then doLineTests looks for a run of lineLength
 * stones using repeated shift-and steps. A player with no slide must pass and loses, and when the
 * game is over markWinningCells repeats the shifting to pick out line stones for drawables.
 */
package game.misc;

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

import world.piece.skin.GoStoneSkin;

public final class Gamma extends BaseGame {

    /**
     * Extended translation to record moves via special encoded via cell.
     */
    private static final class MoveVia extends Translate {

        /**
         * Ray entry just before the destination; applyAction places an opposing stone on it.
         */
        final int via;

        public MoveVia(final int from, final int to, final int via) {
            super(from, to);
            this.via = via;
        }
    }

    /**
     * Indexed by player number, 1 or 2, as mover is; a cell set in entry 1 or 2 counts as
     * occupied.
     */
    private IBitBoard2D[] board;

    private Context2D context;

    /**
     * Number of stones in a row needed to win, read from the "lineLength" JSON key with default 5.
     */
    private int lineLength;


    public Gamma() {
    }


    @Override
    public Gamma deepCopy() {
        return new Gamma(this);
    }


    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException {
        super.init(resolver, json);

        context = new Context2D(topology.dimensions());

        board = new IBitBoard2D[] {
                context.createBitBoard2D(),
                context.createBitBoard2D(),
                context.createBitBoard2D()
        };

        // Both coordinates come from half the first dimension; this single player-1 stone is the
        // starting position set here.
        final int cell = topology.calcCellId(topology.dimensions()[0] / 2, topology.dimensions()[0] / 2);
        board[1].set(cell);

        lineLength = JSONUtilities.findInt(json, "lineLength", 5);
    }


    @Override
    public String name() {
        return "Gamma (" + (topology.numDirections() == 6 ? "Hex," : "Square,") + lineLength + ")";
    }


    /**
     * Shares the context but deep-copies each bitboard, so moves applied to a copy leave this
     * board untouched.
     */
    public Gamma(final Gamma that) {
        super(that);
        this.context = that.context;
        this.board = new IBitBoard2D[] {
                that.board[0].deepCopy(),
                that.board[1].deepCopy(),
                that.board[2].deepCopy() };
        this.lineLength = that.lineLength;
    }


    @Override
    public final List<ActionInstance> generateActions() {
        // Returns the cached list when it is already filled; nullMove clears it so the next call
        // rebuilds.
        if (actions.size() > 0)
            return actions;

        for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1)) {
            for (int d = 0; d < topology.numDirections(); ++d) {
                final int[] ray = topology.radials()[cell][d];
                // A ray needs at least two entries: one to pass over and one to land on.
                if (ray.length < 2)
                    continue;
                // If the first ray entry is occupied, the stone cannot move in this direction at
                // all.
                if (notEmpty(ray[0]))
                    continue;
                for (int ridx = 1; ridx < ray.length; ++ridx) {
                    // Sliding stops at the first occupied entry; with e0, e1 and e2 empty and e3
                    // occupied, this yields moves to e1 via e0 and to e2 via e1.
                    if (notEmpty(ray[ridx]))
                        break;
                    // Encoding where the move was jumped.
                    actions.add(new MoveVia(cell, ray[ridx], ray[ridx - 1]));
                }
            }
        }

        // With no slide available the mover must pass, and applyAction scores that pass as a loss.
        if (actions.isEmpty())
            actions.add(new ForcedPass());

        return actions;
    }


    /**
     * @return true if the cell has a piece on it (omarker or xmarker)
     */
    private final boolean notEmpty(final int cell) {
        if (board[1].get(cell)) return true;
        if (board[2].get(cell)) return true;

        return false;
    }


    @Override
    public final void applyAction(final ActionInstance ai) {
        // Removes the side-to-move key; it is added back at the end for whoever moves next.
        hash ^= phashes[mover];

        if (ai.isPass()) {
            // mover ^ 3 maps 1 to 2 and 2 to 1, so the passing player loses.
            winner = mover ^ 3;
            hash ^= chashes[winner];
        } else {
            final MoveVia mv = (MoveVia) ai;
            final int from = mv.getFrom();
            final int to = mv.getTo();
            hash ^= hashes[mover][from];

            // hashes[mover] is keyed by cell, so the stone's key is toggled out at from and in at
            // to.
            board[mover].clear(from);
            board[mover].set(to);
            hash ^= hashes[mover][to];

            // The cell passed over gets a stone of the other player.
            board[mover ^ 3].set(mv.via);
            // The via cell was empty when the move was generated, so this adds a new opposing
            // stone and its key.
            hash ^= hashes[mover ^ 3][mv.via];
        }

        // Check the other player's lines first, in case both
        // managed to connect a line in the same move.
        doLineTests(mover ^ 3);

        // Runs only if the opponent has no line, so a move that completes lines for both players
        // is a win for the opponent.
        if (winner == 0)
            doLineTests(mover);

        // advancePlayer is called only when histCount is odd here; on even counts the same player
        // moves again.
        if ((histCount & 0x1) == 1)
            advancePlayer();

        hash ^= phashes[mover];
    }


    /**
     * Sets winner to who when their stones hold lineLength in a row along any direction.
     */
    private void doLineTests(final int who) {
        if (topology.numDirections() == 6) {
            // Only half the directions are scanned, because a run found one way is the same run
            // read from its other end.
            for (int d = 0; d < topology.numDirections() / 2; ++d) {
                final IBitBoard2D test = board[who].deepCopy();

                // Do necessary shifts to detect a line of n.
                for (int i = 1; i < lineLength; ++i) {
                    // After k shift-and rounds, a bit survives only where k further stones follow
                    // along d; with lineLength 5, four rounds leave bits only at one end of runs
                    // of five or more.
                    BitBoard2DUtils.hexShift(context, test, d);
                    test.and(board[who]);
                }

                final boolean found = !test.isEmpty();
                if (found) {
                    winner = who;
                    return;
                }
            }
        } else {
            for (int d = 0; d < topology.numDirections() / 2; ++d) {
                final IBitBoard2D test = board[who].deepCopy();

                // Do necessary shifts to detect a line of n.
                for (int i = 1; i < lineLength; ++i) {
                    BitBoard2DUtils.squareAllShift(context, test, d);
                    test.and(board[who]);
                }

                final boolean found = !test.isEmpty();
                if (found) {
                    winner = who;
                    return;
                }
            }
        }
    }


    @Override
    public List<Skin> skins() {
        final List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }


    @Override
    public List<DrawableItem> drawables(final Object resolver) {
        List<DrawableItem> results = super.drawables(resolver);

        for (final int cell : topology.liveCells()) {
            if (isTerminal()) {
                // Holds the stones of both players that lie in a run of lineLength, so every line
                // is shown, not only the winner's.
                final IBitBoard2D winners = markWinningCells();
                // Stones outside a winning line get the "x" key suffix.
                if (board[1].get(cell)) results.add(new DrawableItem(cell, GoStoneSkin.key(1) + (winners.get(cell) ? "" : "x")));
                if (board[2].get(cell)) results.add(new DrawableItem(cell, GoStoneSkin.key(2) + (winners.get(cell) ? "" : "x")));
            }
            else {
                if (board[1].get(cell)) results.add(new DrawableItem(cell, GoStoneSkin.key(1)));
                if (board[2].get(cell)) results.add(new DrawableItem(cell, GoStoneSkin.key(2)));
            }
        }

        return results;
    }


    @Override
    public int[] getOwnedPieceCounts() {
        // Index 0 stays zero; indices 1 and 2 count each player's stones.
        final int[] counts = new int[3];
        counts[1] = board[1].cardinality();
        counts[2] = board[2].cardinality();
        return counts;
    }


    /**
     * Returns every cell of each run of lineLength stones for both players, finding run ends as
     * doLineTests does and then spreading back.
     */
    private IBitBoard2D markWinningCells() {
        final IBitBoard2D lines = context.createBitBoard2D();

        if (topology.numDirections() == 6) {
            for (int who = 1; who <= 2; ++who) {
                for (int d = 0; d < topology.numDirections() / 2; ++d) {
                    final IBitBoard2D test = board[who].deepCopy();

                    // Do necessary shifts to detect a line of n.
                    for (int i = 1; i < lineLength; ++i) {
                        BitBoard2DUtils.hexShift(context, test, d);
                        test.and(board[who]);
                    }

                    lines.or(test);

                    // Shifting the end bits toward opp(d) lineLength - 1 times, without masking,
                    // adds the rest of each run; with lineLength 3, an end bit and the two cells
                    // behind it are marked.
                    for (int i = 1; i < lineLength; ++i) {
                        BitBoard2DUtils.hexShift(context, test, topology.opp(d));
                        lines.or(test);
                    }
                }
            }
        } else {
            for (int who = 1; who <= 2; ++who) {
                for (int d = 0; d < topology.numDirections() / 2; ++d) {
                    final IBitBoard2D test = board[who].deepCopy();

                    // Do necessary shifts to detect a line of n.
                    for (int i = 1; i < lineLength; ++i) {
                        BitBoard2DUtils.squareAllShift(context, test, d);
                        test.and(board[who]);
                    }

                    lines.or(test);

                    for (int i = 1; i < lineLength; ++i) {
                        BitBoard2DUtils.squareAllShift(context, test, topology.opp(d));
                        lines.or(test);
                    }
                }
            }
        }

        return lines;
    }


    @Override
    public void nullMove() {
        // Cancel out the phashes before incrementing player:
        hash ^= phashes[mover];
        advancePlayer();
        // Enter the phashes at the new player move.
        hash ^= phashes[mover];
        // Counts the null move as a ply and drops the cached actions and their hashes, so
        // generateActions rebuilds them for the new player.
        histCount++;
        actions.clear();
        actionHashes = null;
    }

    @Override
    protected void initHashes(int pieceDim, int boardDim, int playerDim) {
        Random rng = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(rng, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(rng, playerDim);
        // Sized two more than the player count so that it can be indexed by winner, which is 1 or
        // 2 in applyAction.
        chashes = HashGenerator.hashArray1D(rng, playerDim + 2);
    }
}
