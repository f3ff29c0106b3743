package game.nestor.taiji;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.ArrayUtils;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Implementation of Taiji on a square grid.
 *
 * A turn is two actions: the mover adds one of their own stones to an empty cell, then adds an opponent stone
 * to an empty neighbour of that cell. Empty cells left without any empty neighbour are then removed.
 * When no empty cells remain, each player scores the sizes of their largest scoringGroups groups;
 * a tie goes to player 2.
 */
public final class Taiji extends BaseGame {

    /**
     * Index 0 holds the cells still open to play, and indexes 1 to numPlayers hold each player's
     * stones.
     */
    private IBitBoard2D[] board;
    private Context2D context;
    /**
     * The number of each player's largest groups that count toward the score, read from the
     * parameters with a default of 2.
     */
    private int scoringGroups;
    /**
     * Each turn is two actions. doMove records the first stone in last, so that generateActions,
     * numActions and applyNthAction then offer only that cell's open neighbours. doFollowOn places
     * the opponent stone, removes open cells that are cut off, clears last, scores the game once
     * no open cells remain, and passes the turn. The hash follows every stone and the player to
     * move, and a term for last tells the two halves of a turn apart.
     */
    private int last;  // Cell of the first stone of the turn; -1 when the next action starts a new turn

    /** Use init() */
    public Taiji() {}

    @Override
    public final Taiji deepCopy() {
        return new Taiji(this);
    }

    public Taiji(final Taiji that) {
        super(that);
        this.context = that.context;  // Shared, not copied
        this.board = new IBitBoard2D[that.board.length];
        // Each copy owns its own boards, so moves on a copy leave the original unchanged.
        for (int who = 0; who < board.length; ++who)
            board[who] = that.board[who].deepCopy();
        this.scoringGroups = that.scoringGroups;
        this.last = that.last;
    }

    @Override
    public final void init(final Object resource, final Object parameterJson) throws FactoryException {
        super.init(resource, parameterJson);
        context = new Context2D(topology.dimensions());
        board = new IBitBoard2D[numPlayers + 1];
        for (int who = 0; who < board.length; ++who)
            board[who] = context.createBitBoard2D();
        // Every live cell starts open to play, and no player has stones.
        for (int cell : topology.liveCells())
            board[0].set(cell);
        scoringGroups = JSONUtilities.findInt(parameterJson, "scoringGroups", 2);
        last = -1;
    }

    @Override
    public String getInitialStateDescription() {
        return scoringGroups + " groups";
    }

    @Override
    public final List<ActionInstance> generateActions() {
        // Actions are cached until resetActions runs at the end of applyNthAction.
        if (!actions.isEmpty())
            return actions;

        if (last >= 0) {
            // Follow-on actions are listed in the order of the neighbour array. applyNthAction
            // counts in the same order, so index n names the same cell in both.
            for (final int to : topology.neighbours()[last])
                if (isEmpty(to))
                    actions.add(new Add(to));
        } else
            for (int to = board[0].nextSetBit(0); to >= 0; to = board[0].nextSetBit(to + 1))
                actions.add(new Add(to));

        return actions;
    }

    @Override
    public final int numActions() {
        // Counts the same choices generateActions would list, without building the list.
        if (last >= 0) {
            int count = 0;
            for (final int to : topology.neighbours()[last])
                if (isEmpty(to))
                    ++count;
            return count;
        }
        return board[0].cardinality();
    }

    private final boolean isEmpty(int to) {
        // A set bit in board 0 means the cell is open. Cells taken by a stone or removed as cut
        // off are both clear.
        return board[0].get(to);
    }

    @Override
    public final void applyAction(final ActionInstance ai) {
        throw new UnsupportedOperationException("Use applyNthAction instead");
    }

    private final void doMove(final int to) {
        doAdd(mover, to);
        last = to;
        // This term marks a turn that is half done. doFollowOn removes it, so positions that
        // differ only in whose half it is get different hashes.
        hash ^= hashes[0][last];
    }

    private final void doFollowOn(final int to) {
        // mover ^ 3 swaps the players: 1 becomes 2 and 2 becomes 1.
        doAdd(mover ^ 3, to);
        // Open cells can only become cut off next to the two new stones, so only those two
        // neighbourhoods are checked.
        clearSingletons(last);
        clearSingletons(to);
        hash ^= hashes[0][last];
        last = -1;
        // The game ends when no open cells remain, before the turn passes.
        if (board[0].isEmpty())
            calcWinner();
        // The old mover's term is removed and the new mover's term is added.
        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];
    }

    @Override
    public void applyNthAction(final int n) {
        final long oldHash = hash;
        int to;
        if (last >= 0) {
            int count = 0;
            for (final int cell : topology.neighbours()[last])
                if (isEmpty(cell)) {
                    if (count == n) {
                        doFollowOn(cell);
                        break;
                    } else
                        ++count;
            }
        } else {
            // Open cells are listed in ascending order in generateActions, so the nth set bit is
            // the nth action.
            to = board[0].nthSetBit(n);
            doMove(to);
        }

        ++histCount;
        // Stores how this action changed the hash.
        lastHashDelta = oldHash ^ hash;
        resetActions();
    }

    @Override
    public final void applyActionOrIndex(final int ignore, final ActionInstance action) {
        // The index selects the action, and the action object is not used.
        applyNthAction(ignore);
    }

    /** @return true if a neighbour of the given cell is empty. */
    private final boolean hasEmptyNeighbour(final int to) {
        for (int ncell : topology.neighbours()[to])
            if (isEmpty(ncell))
                return true;
        return false;
    }

    /** Clear empty neighbouring cells that have no empty neighbouring cells. */
    private final void clearSingletons(final int cell) {
        // An open cell with no open neighbour could never take a first stone, because no follow-on
        // would be possible. It is cleared from board 0 and belongs to no player.
        for (int ncell : topology.neighbours()[cell])
            if (isEmpty(ncell) && !hasEmptyNeighbour(ncell))
                board[0].clear(ncell);
    }

    private final void doAdd(final int who, final int to) {
        hash ^= hashes[who][to];
        board[who].set(to);
        board[0].clear(to);
    }

    @Override
    public final java.util.List<Skin> skins() {
        final java.util.List<Skin> skins = super.skins();
        skins.add(new SquareSkin());
        return skins;
    }

    /** Score groups and then set winner. */
    private final void calcWinner() {
        // With 2 scoring groups, a player with groups [5, 3, 1] scores 8, and one with [4, 4] also
        // scores 8.
        final int[][] scores = calcScores();
        final int[] totals = new int[numPlayers + 1];
        for (int who = 1; who <= numPlayers; ++who)
            for (int g = 0; g < scoringGroups && g < scores[who].length; ++g)
                totals[who] += scores[who][g];
        if (totals[1] > totals[2])
            winner = 1;
        else
            winner = 2;
    }

    /** Calc scoring island groups, sorted according to island size. */
    private final int[][] calcScores() {
        final int[][] scores = new int[numPlayers + 1][0];
        for (int who = 1; who <= numPlayers; ++who) {
            // Works on a copy, because islands are removed from world as they are found.
            IBitBoard2D world = board[who].deepCopy();
            while (!world.isEmpty()) {
                // Each island starts from the lowest remaining stone and grows through world. That
                // stone is then removed with its island, so each pass makes progress.
                final IBitBoard2D island = context.createBitBoard2D(world.nextSetBit(0));
                BitBoard2DUtils.accreteSquareOrtho(context, island, world);
                world.andNot(island);
                final int oldLen = scores[who].length;
                scores[who] = Arrays.copyOf(scores[who], oldLen + 1);
                scores[who][oldLen] = island.cardinality();
            }
            // Sorting ascending and then reversing puts the sizes in descending order, so the
            // first scoringGroups entries are the largest.
            Arrays.sort(scores[who]);
            ArrayUtils.reverse(scores[who]);
        }

        return scores;
    }

    @Override
    public String stateDescription(final ViewerType viewerType, final int who) {
        // Same totals as calcWinner, shown at any point in the game; players 1 and 2 are labelled
        // White and Black.
        final int[][] scores = calcScores();
        final int[] totals = new int[numPlayers + 1];
        for (int p = 1; p <= numPlayers; ++p)
            for (int g = 0; g < scoringGroups && g < scores[p].length; ++g)
                totals[p] += scores[p][g];
        return super.stateDescription() +
                "\nWhite: " + totals[1] + " " + Arrays.toString(scores[1]) +
                "\nBlack: " + totals[2] + " " + Arrays.toString(scores[2]);
    }

    @Override
    public List<DrawableItem> drawables(final ViewerType viewerType, final int who, final Object resource) {
        final List<DrawableItem> drawables = super.drawables(resource);
        // Each stone is drawn with its owner's square image; open cells and removed cells get
        // nothing.
        for (int p = 1; p <= numPlayers; ++p)
            for (int cell = board[p].nextSetBit(0); cell >= 0; cell = board[p].nextSetBit(cell + 1))
                drawables.add(new DrawableItem(cell, SquareSkin.key(p)));
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Entry 0 is the number of cells still open to play.
        final int[] counts = new int[board.length];
        for (int who = 0; who < board.length; ++who)
            if (board[who] != null)
                counts[who] = board[who].cardinality();
        return counts;
    }

    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
        // hashes is indexed by piece and cell, phashes by player, and chashes has two more entries
        // than there are players.
        final Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }
}
