/*
 * Runs a two-player stone-placing game in which each placement pushes or pulls the nearest stone
 * on each ray, and groups left without liberties are removed. generateActions offers an Add for
 * each empty cell, or a forced pass when none is left. applyAction places the stone, shifts stones
 * along the rays, resolves captures through checkCaptures and then decides the winner. board holds
 * 0 for an empty cell or the owning player number, and every change to it is mirrored into hash by
 * XOR. counts records how many of each player's own stones have been removed.
 */
package game.go;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.List;

import world.piece.skin.GoStoneSkin;

@SuppressWarnings("unused")
public class MagneticGo extends BaseGame
{
    /**
     * Number of own stones a player may lose before the limit check in applyAction ends the game.
     */
    private static final int CAPTURE_LIMIT = 10;
    /**
     * Cell contents indexed by topology cell: 0 is empty, and 1 or 2 is a player's stone. The
     * opponent is found as mover ^ 3, which only pairs players 1 and 2.
     */
    protected int[]        board;
    /**
     * Stones lost per player, indexed by player number. Slot 0 is unused, hence the length
     * numPlayers + 1.
     */
    protected int[]        counts;

    public MagneticGo()
    {
    }

    public MagneticGo(final MagneticGo that)
    {
        super(that);
        // Cloning both arrays keeps a deep copy from sharing board or counts with the source
        // state.
        this.board = that.board.clone();
        this.counts = that.counts.clone();
    }

    @Override
    public void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);
        this.board = new int[this.topology.cellCount()];
        this.counts = new int[numPlayers + 1];
    }

    @Override
    public List<ActionInstance> generateActions()
    {
        // Actions are cached, and a non-empty list is returned as it is. It must be cleared, as
        // nullMove does, before moves for a new state are built.
        if (this.actions.size() > 0)
        {
            return this.actions;
        }

        for (int cell = 0; cell < this.board.length; cell++)
        {
            if (this.board[cell] == 0)
            {
                this.actions.add(new Add(-1L, cell));
            }
        }
        // With no empty cell left the only move is a forced pass, and applyAction treats any pass
        // as a loss for the mover.
        if (this.actions.size() == 0)
        {
            this.actions.add(new ForcedPass(this.phashes[0]));
        }
        return this.actions;
    }

    @Override
    public void applyAction(final ActionInstance ai)
    {
        if (!ai.isPass())
        {
            final int cell = ai.toCell(null);
            this.board[cell] = this.mover;
            this.hash ^= this.hashes[this.mover][cell];
            for (final int[] ray : topology.radials()[cell])
            {
                // A ray shorter than two cells leaves no room for a push (idx + 1) or a pull (idx
                // > 0), so it is skipped.
                if (ray.length < 2)
                {
                    continue;
                }
                int idx = 0;
                // idx ends at the first occupied cell. For example, ray [a,b,c] with a empty, the
                // mover's stone on b and c empty gives idx 1, and the stone moves from b to c.
                while (idx < ray.length && this.board[ray[idx]] == 0)
                {
                    idx++;
                }
                if (idx >= ray.length)
                {
                    continue;
                }
                // An own stone is pushed only if the cell beyond it is empty. An enemy stone is
                // pulled into ray[idx-1], which must be empty because idx is the first occupied
                // cell. An enemy at idx 0 has no cell before it and stays where it is. Each shift
                // XORs both the vacated cell and the new cell.
                if (this.board[ray[idx]] == this.mover && idx + 1 < ray.length
                    && this.board[ray[idx + 1]] == 0)
                {
                    // Push the nearest friendly stone one step further away
                    this.board[ray[idx + 1]] = this.mover;
                    this.board[ray[idx]] = 0;
                    this.hash ^= this.hashes[this.mover][ray[idx + 1]];
                    this.hash ^= this.hashes[this.mover][ray[idx]];
                }
                else if (this.board[ray[idx]] == (this.mover ^ 3) && idx > 0)
                {
                    // Pull the nearest enemy stone one step closer
                    this.board[ray[idx - 1]] = this.mover ^ 3;
                    this.board[ray[idx]] = 0;
                    this.hash ^= this.hashes[this.mover ^ 3][ray[idx]];
                    this.hash ^= this.hashes[this.mover ^ 3][ray[idx - 1]];
                }
            }

            // We check for captures of the opponent first
            checkCaptures(this.mover ^ 3);
            // Captures of current player take precedence.
            if (checkCaptures(this.mover))
            {
                // Losing stones on the mover's own move gives the game to the opponent, even if
                // the opponent also lost stones in the same step.
                this.winner = this.mover ^ 3;
            }

            // Checks capture limit to end the game
            if (this.winner == 0 && (this.counts[this.mover] >= CAPTURE_LIMIT
                || this.counts[this.mover ^ 3] >= CAPTURE_LIMIT))
            {
                // counts hold stones lost, so reaching the limit is bad. If both players reach it,
                // winner is set to -1; if only the mover does, the mover loses; otherwise the
                // mover wins. For example, mover 1 with counts[1]=3 and counts[2]=10 gives winner
                // 1.
                if (this.counts[this.mover] >= CAPTURE_LIMIT && this.counts[this.mover
                    ^ 3] >= CAPTURE_LIMIT)
                {
                    this.winner = -1;
                }
                else if (this.counts[this.mover] >= CAPTURE_LIMIT)
                {
                    this.winner = this.mover ^ 3;
                }
                else
                {
                    this.winner = this.mover;
                }
            }
        }
        else
        {
            // Passing, including the forced pass on a full board, hands the win to the opponent.
            this.winner = this.mover ^ 3;
        }
        advancePlayer();
    }

    @Override
    public String stateDescription()
    {
        // Each figure is the number of that player's own stones removed so far.
        return super.stateDescription() + "\nCaptures: White=" + this.counts[2]
            + ", Black=" + this.counts[1];
    }

    /**
     * Removes the player's groups that have no liberties and adds them to the
     * player's capture count. Returns true if any stones were captured.
     */
    private boolean checkCaptures(final int player)
    {
        // Flood-fills each group of player's stones with an explicit stack, labelling groups with
        // ids from 1. A label of zero means the cell is unvisited.
        final int[] stack = new int[this.board.length]; // DFS stack
        final int[] groups = new int[this.board.length]; // Labels
        final int[] liberties = new int[this.board.length]; // Liberties for groups
        final int[] captures = new int[this.board.length]; // Cells to be removed.
        final int[] groupCells = new int[this.board.length]; // Temporary cells buffer.
        int capCount = 0; // Number captured.
        int groupId = 0; // Group ID

        for (int cell = 0; cell < this.board.length; cell++)
        {
            if (this.board[cell] == player && groups[cell] == 0)
            {
                // find all contiguous nodes.
                groupId++;
                int groupCount = 0;
                int ptr = 0;
                stack[ptr++] = cell;
                while (ptr > 0)
                {
                    final int test = stack[--ptr];
                    groups[test] = groupId;
                    groupCells[groupCount++] = test;
                    for (final int ncell : topology.neighbours()[test])
                    {
                        if (this.board[ncell] == 0)
                        {
                            // An empty cell next to several stones of a group is counted once per
                            // stone, so the total can exceed the group's distinct liberties. Only
                            // whether it is zero is used.
                            liberties[groupId]++;
                        }
                        if (this.board[ncell] == player && groups[ncell] == 0)
                        {
                            // Label on push so no cell enters the stack twice.
                            groups[ncell] = groupId;
                            stack[ptr++] = ncell;
                        }
                    }
                }
                // Capture groups without liberties.
                if (liberties[groupId] == 0)
                {
                    // Blindly copy into cell list
                    System.arraycopy(groupCells, 0, captures, capCount, groupCount);
                    capCount += groupCount;
                }
            }
        }
        for (int i = 0; i < capCount; i++)
        {
            // Remove captures.
            this.hash ^= hashes[this.board[captures[i]]][captures[i]];
            this.board[captures[i]] = 0;
        }

        // Add to captures count
        this.counts[player] += capCount;
        // counts grows by the number of stones removed, not by the number of groups.
        if (capCount > 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public MagneticGo deepCopy()
    {
        return new MagneticGo(this);
    }

    @Override
    public List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(final Object resolver)
    {
        final List<DrawableItem> results = super.drawables(resolver);
        for (int cell = 0, numCells = topology.cellCount(); cell < numCells; cell++)
        {
            int owner = this.board[cell];
            switch (owner)
            {
                case 0:
                    break;
                case 1:
                case 2:
                    results.add(new DrawableItem(cell,
                        GoStoneSkin.class.getSimpleName() + "#" + owner));
                    break;

                // Any owner value other than 0, 1 or 2 is drawn with the #0 stone image.
                default:
                    results.add(new DrawableItem(cell,
                        GoStoneSkin.class.getSimpleName() + "#0"));
                    break;
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
        return super.countPieces(this.board);
    }

    @Override
    public void nullMove()
    {
        advancePlayer();
        // Passes the turn without touching the board, XORing phashes[0] as the pass key. Clearing
        // actions and actionHashes makes generateActions rebuild the move list for the new mover.
        this.hash ^= this.phashes[0];
        ++this.histCount;
        this.actions.clear();
        this.actionHashes = null;
    }

}
