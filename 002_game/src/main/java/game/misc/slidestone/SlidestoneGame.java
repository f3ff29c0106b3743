package game.misc.slidestone;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.SwapSides;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Cell;

import game.BaseGame;

import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

/**
 * Move a stone in a straight line in any direction until it hits another stone.
 * The first stone to reach the centre wins.
 */
public final class SlidestoneGame extends BaseGame implements MinimaxGame {
    private Context2D context;                  // allocator for bit board context
    private IBitBoard2D[] board;                // occupied cells per player
    private IBitBoard2D onboard;                // all live cells of the topology
    private int[] positionScores;
    private int lastMove;

    public SlidestoneGame() {
    }

    @Override
    public final SlidestoneGame deepCopy() {
        return new SlidestoneGame(this);
    }

    public SlidestoneGame(SlidestoneGame that) {
        super(that);

        this.context = that.context;
        this.onboard = that.onboard;
        this.lastMove = that.lastMove;

        // Bitboards are copied deeply, while context, onboard and positionScores are shared
        // because they never change after init.
        this.board = new IBitBoard2D[that.board.length];
        for (int who = 0; who < board.length; ++who) {
            if (that.board[who] == null) continue;
            this.board[who] = that.board[who].deepCopy();
        }

        // positionScores is the same for all instances of the state
        this.positionScores = that.positionScores;
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);

        this.context = new Context2D(topology.dimensions());
        // Index 0 is allocated as well as one board per player, so player numbers index directly.
        this.board = new IBitBoard2D[numPlayers + 1];
        for (int who = 0; who < board.length; ++who) {
            this.board[who] = this.context.createBitBoard2D();
        }

        // represent the ground state of the board, this is constant
        this.onboard = this.context.createBitBoard2D();
        for (int cell : topology.liveCells()) {
            this.onboard.set(cell);
        }

        // load any pre-defined cells from JSON
        List<Object> playerLists = JSONUtilities.findList(json, "start", null);

        // Start entries with a missing "who" give -1 and would index outside board.
        for (Object o : playerLists) {
            int who = JSONUtilities.findInt(o, "who", -1);
            String[] cellNames = JSONUtilities.findStringArray(o, "where");
            for (String cellName : cellNames) {
                Cell cell = topology.descriptionToCell(cellName);
                if (cell == null) {
                    System.out.println("Can't find " + cellName);
                    continue;
                }
                int cellId = cell.cellId;
                // The hash is updated even when cellId is negative, so only non-negative ids are
                // expected here.
                if (cellId >= 0) {
                    this.board[who].set(cellId);
                }

                // update hash to show piece at location
                this.hash ^= hashes[who][cellId];
            }
        }

        positionScores = new int[topology.cellCount()];
        final int centre = topology.cellCount() / 2;
        int min;

        // cells next to the centre and on its rays are worth more
        for (int cell : topology.neighbours()[centre]) {
            // Neighbours of the centre score 50 under debug and 100 otherwise.
            positionScores[cell] = debug ? 50 : 100;
        }
        for (int[] ray : topology.radials()[centre]) {
            for (int r : ray) {
                // Cells on a ray from the centre gain 10, which adds to any neighbour score.
                positionScores[r] = positionScores[r] + 10;
            }
        }

        // add the length of the shortest ray from each cell
        for (int cell : topology.liveCells()) {
            // 100 acts as a ceiling; a cell with no rays gets 100 added.
            min = 100;
            for (int[] ray : topology.radials()[cell]) {
                min = Math.min(min, ray.length);
            }
            positionScores[cell] = positionScores[cell] + min;
        }

        lastMove = -1;
    }

    @Override
    public final List<ActionInstance> generateActions() {
        // Actions are cached, so the list must be cleared whenever the state changes.
        if (!actions.isEmpty()) return actions;

        for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1)) {
            for (int[] ray : topology.radials()[cell]) {
                int to = -1;
                for (int r : ray) {
                    // A slide stops before the first stone of either side; only boards 1 and 2 are
                    // checked, so this assumes two players.
                    if (board[1].get(r) || board[2].get(r)) {
                        break;
                    }
                    // to keeps the farthest empty cell, so a stone always slides as far as it can.
                    to = r;        // extend the ray
                }
                if (to >= 0) actions.add(new Translate(cell, to));
            }
        }

        // Swapping is offered only when exactly one move is in the history, and lastMove records
        // where that move ended.
        if (histCount == 1) {
            actions.add(new SwapSides(lastMove));
        }

        // make sure there is always at least one move
        if (actions.isEmpty()) {
            // A forced pass keeps the list non-empty when the mover has no slide.
            actions.add(new ForcedPass());
        }

        return actions;
    }

    @Override
    public final void applyAction(ActionInstance ai) {

        /**
         * Swap the sides, as if the second player had made the first move.
         * The swap is offered only after the first move.
         */
        if (ai.idx() == 3) {
            // swap pieces
            for (int who = 1; who <= 2; ++who) {
                for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1)) {
                    hash ^= hashes[1][cell] ^ hashes[2][cell];
                }
            }
            IBitBoard2D temp = board[1];
            board[1] = board[2];
            board[2] = temp;

            // The swap changes only piece ownership, so each piece term moves to the other owner
            // and the phashes[0] term is toggled.
            hash ^= phashes[0];
        } else {
            // make move
            int from = ai.fromCell(this);
            int to = ai.toCell(this);
            lastMove = to;

            // remove moving piece from current hash
            hash ^= hashes[mover][from];

            // clear piece from board
            board[mover].clear(from);

            // place the piece at the new location, update hash
            hash ^= hashes[mover][to];
            board[mover].set(to);

            // detect the win
            if (to == (topology.cellCount() / 2)) {
                winner = mover;
            }
        }

        /**
         * Update the hash for the player to move.
         */
        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];
    }

    // Game Graphics

    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }

    @Override
    public final List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);

        // game-specific elements
        for (int who = 1; who <= numPlayers; ++who) {
            for (int cell = this.board[who].nextSetBit(0); cell >= 0; cell = this.board[who].nextSetBit(cell + 1)) {
                drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));
            }
        }

        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        int[] ownedPieceCounts = new int[this.board.length];

        for (int who = 0; who < this.board.length; ++who) {
            if(this.board[who] != null)
                ownedPieceCounts[who] = this.board[who].cardinality();
        }
        return ownedPieceCounts;
    }

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim) {
        // initialise with the same seeded generator to ensure all replicas of
        // the same game class have the same hashes (no need to persist) yet
        // each class has different random hashes for each piece/cell.

        final Random r = HashGenerator.classRng(getClass());

        this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        // Two extra entries beyond playerDim are generated, and the order of these calls fixes
        // which values each array receives.
        this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

    @Override
    public int[] calcHeuristics() {
        int[] scores = new int[numPlayers + 1];
        int count;

        for (int who = 1; who <= numPlayers; ++who) {
            for (int cell = this.board[who].nextSetBit(0); cell >= 0; cell = this.board[who].nextSetBit(cell + 1)) {
                // The score adds the positional value and the number of empty cells reachable
                // along every ray.
                scores[who] += positionScores[cell];
                count = 0;
                for (int[] ray : topology.radials()[cell]) {
                    for (int r : ray) {
                        if (board[1].get(r) || board[2].get(r)) {
                            break;
                        }
                        count++;
                    }
                }
                scores[who] += count;
            }
        }

        return scores;
    }

    // Game Type Information

    @Override
    public boolean isStable() {
        return true;
    }

    @Override
    public boolean isHeuristic() {
        return true;
    }

}
