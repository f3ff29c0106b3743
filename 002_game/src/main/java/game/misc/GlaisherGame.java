package game.misc;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.domain.Domain;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import world.piece.skin.RoundCounterSkin;

public class GlaisherGame extends BaseGame {

    /**
     * Cells of each board side, indexed by the first direction naming the side.
     */
    int[][] CONNECTIONS;

    /**
     * MAX_STEP caps both the part count and each part's size; MAX_HEIGHT is the tallest stack
     * whose splits are cached.
     */
    private static final int MAX_STEP = 10, MAX_HEIGHT = 55;

    private static final class SplitMove extends AbstractActionInstance {

        final int cell, d;
        final int[] split, dests;

        public SplitMove(final long relhash, final int cell, final int d,
                final int[] split, final int[] dests) {
            super(relhash);
            this.cell = cell;
            this.d = d;
            this.split = split;
            this.dests = dests;
        }

        @Override
        public <T extends Domain> int fromCell(final T resolver) {
            return cell;
        }

        @Override
        public <T extends Domain> int toCell(final T resolver) {
            int pos = cell;
            final Topology t = ((GlaisherGame) resolver).topology();
            // The last part of the split is the largest and so travels farthest; the landing cell
            // is that many steps along d.
            for (int i = 0; i < split[split.length - 1]; ++i) {
                pos = t.adjacencies()[pos][d];
            }
            return pos;
        }

        @Override
        public <T extends Domain> String notation(final T resolver) {
            final StringBuilder sb = new StringBuilder();
            final Topology t = ((GlaisherGame) resolver).topology();
            sb.append(t.cellToDescription(cell));
            sb.append(" split ");
            for (int i = 0; i < split.length; ++i) {
                if (i > 0) {
                    sb.append('-');
                }
                sb.append(split[i]);
            }
            sb.append(' ');
            sb.append(t.directionName(d));
            return sb.toString();
        }

        @Override
        public ActionDisplayType displayType() {
            return ActionDisplayType.TRANSLATE;
        }

    }

    /**
     * This caches the split distribution of any stack height. The array is
     * indexed by height of stack, then by the splits of that height into two
     * or more strictly increasing parts. For example, a stack of 3 has the
     * split [1,2], and a stack of 8 has [1,7], [1,2,5], [1,3,4], [2,6] and
     * [3,5].
     */
    private int[][][] SPLITS = new int[MAX_HEIGHT + 1][][];

    /**
     * Non-zero denotes height of stack, with negative for Player 2 and positive
     * for Player 1.
     */
    int[] board;

    /**
     * Initial stacks remaining. Once they are 0, the phase changes from adding
     * stacks to splitting stacks.
     */
    int stacks = 0;

    /**
     * We must support a public no arg ctor.
     */
    public GlaisherGame() {
    }

    @Override
    public void init(final Object resolver, final Object json)
            throws FactoryException {
        super.init(resolver, json);
        final int cellCount = topology.cellCount();
        this.board = new int[cellCount];
        // Heights 0 to 2 produce no splits, so such stacks cannot move.
        for (int i = 0; i <= MAX_HEIGHT; ++i) {
            SPLITS[i] = recursiveSplits(i);
        }
        CONNECTIONS = new int[this.topology.numDirections()][];
        for (int d1 = 0; d1 < CONNECTIONS.length; ++d1) {
            // A side is named by two neighbouring directions, wrapping from the last direction to
            // the first.
            final int d2 = (d1 + 1) % CONNECTIONS.length;
            final String label = topology.directionName(d1) + '-'
                    + topology.directionName(d2) + "-side";
            CONNECTIONS[d1] = ((Region) topology.namedRegions().get(label)).cellIds;
        }

        processMglStartSection(json);
        if (!JSONUtilities.containsKey(json, "start")) {
            // Without a start section each player places six stacks before splitting begins; with
            // one, the placed stacks count and no placing phase occurs.
            this.stacks = 6;
        }
    }

    @Override
    public void setPiecesForOwner(final int owner, final String... posns) {
        for (final String cellName : posns) {
            final int cellId = topology.descriptionToCell(cellName).cellId;
            if (cellId >= 0) {
                // Sign carries the owner: player 1 positive, player 2 negative, each stack of
                // height 6.
                this.board[cellId] = (owner == 1) ? 6 : -6;
            }
        }
    }

    private int[][] recursiveSplits(final int height) {
        final List<int[]> splits = new ArrayList<>();
        final int[] split = new int[MAX_STEP]; // maximum number of parts
        // The first part must be under half the height so a larger part can still follow; for
        // height 8 it is tried with 1, 2 and 3.
        for (int bite = 1; bite < height / 2.0; ++bite) {
            split[0] = bite;
            split(splits, 1, split, height - bite);
        }
        return splits.toArray(new int[0][]);
    }

    private void split(final List<int[]> splits, final int depth,
            final int[] split, final int height) {
        // Parts must strictly increase, so the rest has to be larger than the previous part.
        if (height <= split[depth - 1]) {
            return;
        }
        if (depth >= split.length) {
            return;
        }
        // The rest becomes a final part only if it fits MAX_STEP; splitting it further is still
        // tried below.
        if (height <= MAX_STEP) {
            split[depth] = height;
            // The copy keeps only the filled prefix, since the shared buffer is overwritten on the
            // next branch.
            splits.add(Arrays.copyOf(split, depth + 1));
        }
        for (int bite = split[depth - 1] + 1; bite <= height; ++bite) {
            split[depth] = bite;
            split(splits, depth + 1, split, height - bite);
        }
    }

    /**
     * Copy ctor used for deep copy. Create a new instance from scratch then
     * copy across all non-static, variable information. This will adopt targets
     * read-only reference types.
     */
    public GlaisherGame(final GlaisherGame target) {
        super(target);
        this.board = Arrays.copyOf(target.board, target.board.length);
        // Splits and side tables are never changed after init, so copies share them.
        this.SPLITS = target.SPLITS;
        this.CONNECTIONS = target.CONNECTIONS;
        stacks = target.stacks;
    }

    @Override
    public String getPlayerName(final int playerId) {
        return AgentColour.forIndex(playerId + 2).displayName;
    }

    /**
     * Return the current state of the game, as a simple textual description.
     *
     * @return The current state of the game, as a simple textual description.
     */
    @Override
    public String stateDescription() {
        if (isTerminal()) {
            return super.stateDescription();
        }

        // Even histCount is the split half of a move pair and odd is the add half.
        if ((histCount & 0x1) == 0) // In the first half of each move pair,
                                    // split.
        {
            return getOwnerName() + " to split a stack";
        }

        return getOwnerName() + " to add a piece";
    }

    @Override
    public List<ActionInstance> generateActions() {
        if (actions.size() > 0) {
            return this.actions;
        }

        final boolean isSplitMove = (histCount & 0x1) == 0;

        for (final int cell : topology.liveCells()) {
            // In the placing phase only empty cells are offered and no splitting is possible.
            if (this.stacks > 0) {
                if (this.board[cell] == 0) {
                    final long relhash
                            = hashes[11 + mover][cell] ^ phashes[0];
                    actions.add(new Add(relhash, cell));
                }
                continue;
            }
            // Outside split turns, a piece may be added to any empty cell.
            if (this.board[cell] == 0) {
                if (!isSplitMove) {
                    final long relhash
                            = hashes[1 + mover][cell] ^ phashes[0];
                    actions.add(new Add(relhash, cell));
                }
                continue;
            }

            if (!isSplitMove) {
                continue;
            }

            final int owner = cellOwner(cell);
            if (owner != mover) {
                continue;
            }
            final int height = cellHeight(cell);
            // Six directions are assumed here even though other code asks the topology for its
            // count.
            for (int d = 0; d < 6; ++d) {
                for (final int[] split : SPLITS[height]) {
                    addIfLegal(cell, d, split);
                }
            }
        }

        if (actions.size() == 0) {
            actions.add(new ForcedPass(phashes[0]));
        }

        return this.actions;
    }

    /**
     * Adds the split move unless it leaves the board or places a part on an
     * opposing stack taller than that part.
     */
    private void addIfLegal(final int cell, final int d, final int[] split) {
        long nhash = cellHash(cell);
        final int[] dests = new int[split.length];
        int pos = cell;
        int splitIdx = 0;
        // Walks only as far as the largest part; each part lands where the step count equals that
        // part's size.
        for (int nsteps = 1; splitIdx < split.length
                && nsteps <= split[split.length - 1]; ++nsteps) {
            pos = topology.adjacencies()[pos][d];
            // Falling off the board drops the whole split.
            if (pos < 0) {
                return;
            }
            if (nsteps == split[splitIdx]) {
                // A part may land on an opponent stack only if that stack is no taller than the
                // part; own stacks never block.
                if ((cellHeight(pos) > nsteps)
                        && (cellOwner(pos) != mover)) {
                    return;
                }

                if (this.board[pos] != 0) {
                    nhash ^= cellHash(pos);
                }
                // Indexes a hash row from the new height and the mover; for a height-2 part
                // landing on a height-3 stack for player 1 the row is 10.
                nhash ^= hashes[(nsteps + cellHeight(pos)) * 2 + mover
                                - 1][pos];
                dests[splitIdx] = pos;
                splitIdx++;
            }
        }
        actions.add(new SplitMove(nhash, cell, d, split, dests));
    }

    @Override
    public void applyAction(final ActionInstance ai) {
        final int thisPlayer = mover;

        if (ai.isPass()) {
            winner = mover ^ 0x3;
        } else {
            // A split does not flip the mover, so the same player adds next; only Add and
            // pass-free additions switch turns.
            if (!(ai instanceof Add)) {
                final SplitMove sm = (SplitMove) ai;
                for (int i = 0; i < sm.split.length; ++i) {
                    final int cell = sm.dests[i];
                    final int newheight = cellHeight(cell) + sm.split[i];
                    this.board[cell] = (mover == 1) ? newheight : -newheight;
                }
                // Must follow the distribution, since the base cell is never a destination because
                // every part moves at least one step.
                this.board[sm.cell] = 0; // empty the base.
                // Check for connections, specifying this player (always the
                // mover before the flip, in which a move will execute.
                checkConnections(thisPlayer);
            } else {
                final int cell = ((Add) ai).cell();
                // Placing-phase stacks count down the shared total of six; no connection check
                // runs for them.
                if (this.stacks > 0) {
                    this.board[cell] = (mover == 1) ? 6 : -6;
                    --stacks;
                } else {
                    this.board[cell] = (mover == 1) ? 1 : -1;
                    checkConnections(thisPlayer);
                }
                mover ^= 0x3;
            }
        }
    }

    /**
     * For the given player, check whether any connections are made across their
     * required span. Note that the algorithm involves, for each move, checking
     * for any connections made, rather than specifically those involving the
     * most recent position.
     */
    private void checkConnections(final int thisPlayer) {
        // Skip the check during the opening moves.
        if (histCount < 8) {
            return;
        }
        final int before = 0, after = 3;
        // Sides 0 to 2 are seeded and checked against the opposite side 3 steps round, so six
        // directions are assumed.
        for (int d = before; d < after; ++d) {
            // Seed the connected set with the side at d.
            boolean changes = true;
            final boolean[] connected = new boolean[board.length];
            for (final int cell : CONNECTIONS[d]) {
                connected[cell] = true;
            }
            while (changes) {
                // Expand the set until no more active cells can be added.
                changes = false;
                // Repeats full passes until no cell joins; a seed only spreads when it is owned by
                // thisPlayer.
                for (int cell = 0; cell < board.length; ++cell) {
                    if (connected[cell]
                            && cellOwner(cell) == thisPlayer) {
                        for (final int ncell : topology.neighbours()[cell]) {
                            if ((connected[ncell] == false)
                                    && cellOwner(ncell) == thisPlayer) {
                                changes = true;
                                connected[ncell] = true;
                            }
                        }
                    }
                }
            }
            for (final int cell : CONNECTIONS[d + after]) {
                if (connected[cell]) {
                    // Credits mover, which after an Add is already the other player than
                    // thisPlayer.
                    winner = mover;
                    return;
                }
            }
        }
    }

    @Override
    public GlaisherGame deepCopy() {
        return new GlaisherGame(this);
    }

    @Override
    public List<Skin> skins() {
        final List<Skin> skins = super.skins();
        skins.add(new RoundCounterSkin());

        return skins;
    }

    @Override
    public List<DrawableItem> drawables(final Object resolver) {
        final List<DrawableItem> results = super.drawables(resolver);
        for (final int cell : topology.liveCells()) {
            if (this.board[cell] != 0) {
                results.add(new DrawableItem(cell, RoundCounterSkin.key(
                        cellHeight(cell), cellOwner(cell))));
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        final int[] count = new int[1 + this.numPlayers];

        for (final int cell : topology.liveCells()) {
            if (this.board[cell] != 0) {
                final int player = cellOwner(cell);
                count[player]++;
            }
        }

        return count;
    }

    private int cellOwner(final int cell) {
        if (board[cell] < 0) {
            return 2;
        }
        if (board[cell] > 0) {
            return 1;
        }
        return 0;
    }

    private int cellHeight(final int cell) {
        return Math.abs(board[cell]);
    }

    private long cellHash(final int cell) {
        final int cellHeight = cellHeight(cell);
        if (cellHeight == 0) {
            return hashes[0][cell];
        }
        final int cellOwner = cellOwner(cell);
        // Row layout is height times player count plus owner minus one, so height 1 for player 1
        // uses row 2.
        return hashes[cellHeight * numPlayers + cellOwner - 1][cell];
    }

    @Override
    public void initHashes() {
        // One row for empty plus one per height and player.
        final int pieceDim = numPlayers * (MAX_HEIGHT + 1);
        final int boardDim = topology.cellCount();
        initHashes(pieceDim, boardDim, numPlayers + 1);
    }

    @Override
    public void nullMove() {
        // In a pass situation, simply apply the standard template.
        this.mover = this.mover ^ 0x3;
        // Toggles a single shared player key rather than per-player keys, so two null moves
        // restore the hash.
        hash ^= phashes[0];
        this.histCount++;
        this.actions.clear();
        this.actionHashes = null;
    }
}
