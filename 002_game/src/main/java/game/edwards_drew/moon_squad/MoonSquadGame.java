/*
 * Runs a two-player connection game on a board where each cell holds one packed int made of a
 * squad flag, a disc colour and a cube colour. Play goes through three phases chosen by histCount.
 * First the offered discs are placed in order. Then a player picks a colour and the remaining
 * cells get shuffled cubes. After that, players capture cubes, convert enemy discs and move
 * squads. generateActions builds the legal list for the current phase, and applyAction updates
 * board, captured counts and the XOR hash together, with advp passing the turn and testing for a
 * win; a non-empty moved set marks an unfinished squad-move turn.
 */
package game.edwards_drew.moon_squad;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Option;
import aiai.core.action.hashless.Translate;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.Colours;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.BitSet;
import java.util.List;
import java.util.Random;

/**
 * Implements the Moon Squad game
 */
public final class MoonSquadGame extends BaseGame
{
    /**
     * Disc colour codes stored in bits 3-4 of a cell key; XOR with 3 turns one into the other.
     */
    private static final int BLUE = 1;
    private static final int YELLOW = 2;

    /**
     * Per player, the cell of their last turn-ending placement or conversion, or -1; slot 0 is not
     * used.
     */
    private int[] lastMove;
    /**
     * Cells whose squads have already moved this turn; non-empty means the turn is a squad-move
     * sequence, and each set cell adds mhashes[cell] to the hash.
     */
    private BitSet moved;
    /**
     * Cell sets read from JSON; a group touching the first three wins.
     */
    private BitSet[] settlements;
    /**
     * Disc colour for each opening placement, in order; unrecognised labels become -1.
     */
    private int[] offer;
    /**
     * Keys from calcKey: bit 5 squad, bits 3-4 disc colour, bits 0-2 cube colour 1-5; 0 is an
     * empty cell.
     */
    private int[] board;
    /**
     * captured[player][cube] counts held cubes per colour, kept below 3 because every third one
     * becomes a squad.
     */
    private int[][] captured;
    /**
     * Disc colour of the current mover; advp flips it together with mover, so the pairing set by
     * the colour choice holds.
     */
    private int colour;
    /**
     * Hash terms indexed by player, cube colour and captured count.
     */
    private long[][][] cubeHashes;
    private long[] mhashes;

    public MoonSquadGame()
    {
    }

    public final MoonSquadGame deepCopy()
    {
        return new MoonSquadGame(this);
    }

    /**
     * Copies the state that moves change; settlements and the hash tables are only read after
     * init, so they are shared.
     */
    public MoonSquadGame(final MoonSquadGame that)
    {
        super(that);

        this.board = that.board.clone();
        this.offer = that.offer.clone();
        this.captured = new int[that.captured.length][];

        // Row 0 of captured is never read, so only player rows are cloned.
        for (int who = 1; who < captured.length; ++who)
        {
            this.captured[who] = that.captured[who].clone();
        }

        this.lastMove = that.lastMove.clone();
        this.moved = (BitSet) that.moved.clone();
        this.settlements = that.settlements;
        this.colour = that.colour;
        this.cubeHashes = that.cubeHashes;
        this.mhashes = that.mhashes;
    }

    public final void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);

        // Each entry is a comma-separated list of cell descriptions making up one settlement.
        String[] settlementLabels = JSONUtilities.findStringArray(json, "settlements");
        this.settlements = new BitSet[settlementLabels.length];

        for (int s = 0; s < settlementLabels.length; ++s)
        {
            this.settlements[s] = new BitSet(this.topology.cellCount());

            for (String cell : settlementLabels[s].split(","))
            {
                this.settlements[s].set(this.topology.descriptionToCell(cell).cellId);
            }
        }

        String[] offerLabels = JSONUtilities.findStringArray(json, "offer");
        this.offer = new int[offerLabels.length];

        for (int i = 0; i < offerLabels.length; ++i)
        {
            this.offer[i] = switch (offerLabels[i])
            {
                case "Blue" -> BLUE;
                case "Yellow" -> YELLOW;
                default -> -1;
            };
        }

        this.moved = new BitSet(this.topology.cellCount());
        this.captured = new int[this.numPlayers+1][6];
        this.board = new int[this.topology.cellCount()];
        // Only meaningful once the colour choice has set it.
        this.colour = this.mover;
        this.lastMove = new int[] { -1, -1, -1 };
    }

    /**
     * Returns the list already built for this state if there is one. Otherwise the phase decides
     * the actions: during a squad sequence, further moves of unmoved squads plus a voluntary pass;
     * before the choice, every empty cell for the next offered disc; at the choice, the two
     * colours; and in the main phase, cube captures, conversions of adjacent enemy discs and
     * cube-paid squad moves.
     */
    public final List<ActionInstance> generateActions()
    {
        if (!this.actions.isEmpty())
        {
            return this.actions;
        }

        if (!this.moved.isEmpty())
        {
            for (int cell : this.topology.liveCells())
            {
                if (!this.moved.get(cell) && hasFriendlySquad(cell))
                {
                    BitSet reachable = findReachable(cell);

                    // Any cell of the friendly group not already holding a friendly squad is a
                    // destination, so squads never share a cell.
                    for (int to = reachable.nextSetBit(0); to >= 0; to = reachable.nextSetBit(to+1))
                    {
                        if ((to != cell) && !hasFriendlySquad(to))
                        {
                            actions.add(new Translate(cell, to));
                        }
                    }
                }
            }

            actions.add(new VoluntaryPass());
            return this.actions;
        }

        if (this.histCount < this.offer.length)
        {
            for (int cell : this.topology.liveCells())
            {
                if (this.board[cell] == 0)
                {
                    this.actions.add(new Add(cell));
                }
            }
        }
        else if (this.histCount == this.offer.length)
        {
            this.actions.add(new Option(BLUE, "Choose Blue"));
            this.actions.add(new Option(YELLOW, "Choose Yellow"));
        }
        else
        {
            for (int cell : this.topology.liveCells())
            {
                if (hasCubeOnly(cell))
                {
                    this.actions.add(new Add(cell));
                }
                else if (hasFriendlySquad(cell))
                {
                    for (int ncell : this.topology.neighbours()[cell])
                    {
                        if (isEnemyPiece(ncell))
                        {
                            this.actions.add(new Translate(cell, ncell));
                        }
                    }

                    if (!this.moved.get(cell))
                    {
                        BitSet reachable = findReachable(cell);

                        for (int to = reachable.nextSetBit(0); to >= 0; to = reachable.nextSetBit(to+1))
                        {
                            if ((to != cell) && !hasFriendlySquad(to))
                            {
                                // One action per held cube colour, so the same move is listed once
                                // for every colour that can pay for it; index 0 is unused.
                                for (int cube = 1; cube < this.captured[this.mover].length; ++cube)
                                {
                                    if (this.captured[this.mover][cube] > 0)
                                    {
                                        this.actions.add(new StartSquadSequence(cell, to, cube));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A player with no legal move gets a forced pass so the turn can still advance.
        if (this.actions.isEmpty())
        {
            this.actions.add(new ForcedPass());
        }

        return this.actions;
    }

    /**
     * Breadth-first search from cell across neighbours holding the current colour's discs; the
     * start cell is included even if it is not friendly. The array is read at pos and filled at
     * top like a queue, and each cell enters once because group is marked on entry, so cellCount
     * slots suffice.
     */
    private BitSet findReachable(final int cell)
    {
        BitSet group = new BitSet(this.topology.cellCount());
        int[] stack = new int[this.topology.cellCount()];
        int pos   = 0;
        int top   = 0;

        stack[top++] = cell;
        group.set(cell);

        while (pos < top)
        {
            final int from = stack[pos++];

            for (final int to : this.topology.neighbours()[from])
            {
                if ((isFriendlyPiece(to)) && !group.get(to))
                {
                    group.set(to);
                    stack[top++] = to;
                }
            }
        }

        return group;
    }

    /**
     * True when cell holds a friendly disc and its group touches each of the first three
     * settlements.
     */
    private boolean isWin(final int cell)
    {
        BitSet group = findReachable(cell);

        if (isFriendlyPiece(cell) && group.intersects(this.settlements[0]) && group.intersects(this.settlements[1]) && group.intersects(this.settlements[2]))
        {
            return true;
        }

        return false;
    }

    private final boolean isEnemyPiece(final int cell)
    {
        // colour ^ 3 is the opponent's colour, e.g. 1 gives 2.
        final int col = (this.board[cell] >>> 3) & 3;

        if (col == (this.colour ^ 3))
        {
            return true;
        }

        return false;
    }

    private final boolean isFriendlyPiece(final int cell)
    {
        final int col = (this.board[cell] >>> 3) & 3;

        if (col == this.colour)
        {
            return true;
        }

        return false;
    }

    private final boolean hasFriendlySquad(final int cell)
    {
        final int col = (this.board[cell] >>> 3) & 3;
        // Bit 5; keys never exceed 53, so this is 0 or 1.
        final int squad = (this.board[cell] >>> 5);

        if ((col == this.colour) && (squad == 1))
        {
            return true;
        }

        return false;
    }

    private final boolean hasCubeOnly(final int cell)
    {
        // No disc and no squad; after setup such a cell holds a cube.
        if ((this.board[cell] >>> 3) == 0)
        {
            return true;
        }

        return false;
    }

    public final void applyAction(final ActionInstance ai)
    {
        // A player's win is tested in advp when the turn returns to them, from this slot; clearing
        // it here drops the cell unless this action ends the turn with a placement or conversion.
        this.lastMove[this.mover] = -1;

        if (ai.idx() == 0)
        {
            final int to = ai.toCell(this);

            // The same player places every offered disc; after the last one the turn passes, so
            // the other player makes the colour choice.
            if (this.histCount < this.offer.length)
            {
                set(to, false, this.offer[this.histCount], 0);

                if (this.histCount == this.offer.length - 1)
                {
                    advp();
                }
            }
            else
            {
                // Updating captured cubes

                final int cube = getCube(to);
                boolean hasSquad = false;

                // The count's hash term is swapped out and back in; reaching 3 drops the count by
                // 3 and the new disc carries a squad, e.g. holding two of cube 2 and taking a
                // third leaves 0 and places a squad.
                this.hash ^= this.cubeHashes[this.mover][cube][this.captured[this.mover][cube]];
                this.captured[this.mover][cube]++;

                if (this.captured[this.mover][cube] >= 3)
                {
                    this.captured[this.mover][cube] -= 3;
                    hasSquad = true;
                }

                this.hash ^= this.cubeHashes[this.mover][cube][this.captured[this.mover][cube]];

                final int key = calcKey(hasSquad, this.colour, 0);

                // The cube is removed: the cell becomes the mover's disc with cube 0.
                this.board[to] = key;

                this.hash ^= this.hashes[this.board[to]][to];

                // Lets advp test this disc's group for a win when the turn returns to this player.
                this.lastMove[this.mover] = to;
                advp();
            }
        }
        else if (ai.idx() == 13)
        {
            this.colour = ((Option) ai).choice();

            // phashes[0] records that mover and colour differ; advp flips both together, so the
            // mismatch lasts all game.
            if (this.colour != this.mover)
            {
                this.hash ^= this.phashes[0];
            }

            // Blue always starts the main phase: choosing Yellow passes the turn, which also flips
            // colour to Blue for the opponent.
            if (this.colour != BLUE)
            {
                advp();
            }

            // Set remaining cubes randomly..
            Random r = new Random(this.seed);

            // Every remaining empty live cell gets a cube, colours 1-5 cycling then shuffled by
            // the seed, e.g. 12 cells get 1,2,3,4,5,1,2,3,4,5,1,2 in shuffled order; the size
            // holds because each opening disc went on a different empty cell.
            int[] temp = new int[this.topology.liveCells().length - this.offer.length];

            for (int i = 0; i < temp.length; ++i)
            {
                temp[i] = 1 + (i % 5);
            }

            FastMaths.scramble(r, temp);

            int idx = 0;

            for (int cell : this.topology.liveCells())
            {
                if (this.board[cell] == 0)
                {
                    set(cell, false, 0, temp[idx++]);
                }
            }
        }
        else if (ai.idx() == 1)
        {
            final int from = ai.fromCell(this);
            final int to = ai.toCell(this);

            // Converting an adjacent enemy disc leaves both cells as plain discs of the mover's
            // colour, so the squad is used up and the turn ends.
            if (isEnemyPiece(to))
            {
                this.hash ^= this.hashes[this.board[from]][from];
                this.board[from] = calcKey(false, this.colour, 0);
                this.hash ^= this.hashes[this.board[from]][from];
                this.hash ^= this.hashes[this.board[to]][to];
                this.board[to] = calcKey(false, this.colour, 0);
                this.hash ^= this.hashes[this.board[to]][to];

                this.lastMove[this.mover] = to;
                advp();
            }
            else
            {
                // Otherwise the squad moves within its group, leaving a plain disc behind; marking
                // to in moved stops it moving again and keeps the turn open.
                this.hash ^= this.hashes[this.board[from]][from];
                this.board[from] = calcKey(false, this.colour, 0);
                this.hash ^= this.hashes[this.board[from]][from];
                this.hash ^= this.hashes[this.board[to]][to];
                this.board[to] = calcKey(true, this.colour, 0);
                this.hash ^= this.hashes[this.board[to]][to];

                this.moved.set(to);
                this.hash ^= this.mhashes[to];
            }
        }
        else if (ai.idx() == 100)
        {
            // Same squad move, paid with one captured cube of the chosen colour; generateActions
            // only offers colours whose count is above 0.
            final int from = ai.fromCell(this);
            final int to = ai.toCell(this);

            this.hash ^= this.hashes[this.board[from]][from];
            this.board[from] = calcKey(false, this.colour, 0);
            this.hash ^= this.hashes[this.board[from]][from];
            this.hash ^= this.hashes[this.board[to]][to];
            this.board[to] = calcKey(true, this.colour, 0);
            this.hash ^= this.hashes[this.board[to]][to];

            this.moved.set(to);
            this.hash ^= this.mhashes[to];

            final int cube = ((StartSquadSequence) ai).cube;
            this.hash ^= this.cubeHashes[this.mover][cube][this.captured[this.mover][cube]];
            this.captured[this.mover][cube]--;
            this.hash ^= this.cubeHashes[this.mover][cube][this.captured[this.mover][cube]];
        }
        else if (ai.isPass())
        {
            // A pass ends a squad sequence or a turn with no legal move.
            advp();
        }
    }

    /**
     * Ends the turn: drops each moved cell's hash term, swaps the player hash term, flips mover
     * and colour between 1 and 2, then checks whether the new mover's last turn-ending cell now
     * lies in a winning group.
     */
    private void advp()
    {
        for (int cell = this.moved.nextSetBit(0); cell >= 0; cell = this.moved.nextSetBit(cell+1))
        {
            this.hash ^= this.mhashes[cell];
        }

        this.moved.clear();
        this.hash ^= this.phashes[this.mover];
        this.lastPlayer = this.mover;
        this.mover ^= 3;
        this.colour ^= 3;
        this.hash ^= this.phashes[this.mover];

        if ((this.lastMove[this.mover] >= 0) && isWin(this.lastMove[this.mover]))
        {
            this.winner = this.mover;
        }
    }

    private int getCube(final int cell)
    {
        return this.board[cell] & 7;
    }

    private void set(final int cell, boolean hasSquad, int disc, int cube)
    {
        final int key = calcKey(hasSquad, disc, cube);

        this.board[cell] = key;
        this.hash ^= this.hashes[this.board[cell]][cell];
    }

    /**
     * E.g. a squad on a Yellow disc with no cube gives 32|16|0 = 48; the largest key is 32|16|5 =
     * 53.
     */
    private static final int calcKey(boolean hasSquad, int disc, int cube)
    {
        return (hasSquad ? 1 : 0) << 5 | disc << 3 | cube;
    }

    public final List<Skin> skins()
    {
        List<Skin> skins = super.skins();

        skins.add(new DiscSkin());
        skins.add(new CubeSkin());
        skins.add(new ManSkin());

        return skins;
    }

    public String getPlayerName(final int who)
    {
        if (this.histCount < this.offer.length)
        {
            return "Player " + who;
        }

        // Player 1 is Blue when mover and colour agree, otherwise Yellow.
        return "Player " + who + " ("+((this.mover == this.colour) ? ((who == 1) ? "Blue" : "Yellow") : ((who == 2) ? "Blue" : "Yellow"))+")";
    }

    public String stateDescription(final ViewerType viewerType, final int who)
    {
        return super.stateDescription();
    }

    /**
     * Beyond the board each player has six display cells from cellCount + (who-1)*6, five for cube
     * counts and the sixth for their disc, e.g. player 2's cube 3 is at cellCount + 8.
     */
    public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver)
    {
        List<DrawableItem> drawables = super.drawables(resolver);

        for (int cell : this.topology.liveCells())
        {
            final int squad = this.board[cell] >>> 5;
            final int who = (this.board[cell] >>> 3) & 3;
            final int cube = this.board[cell] & 7;

            if (who > 0)
            {
                drawables.add(new DrawableItem(cell, DiscSkin.key(who)));
            }

            if (cube > 0)
            {
                drawables.add(new DrawableItem(cell, CubeSkin.key(cube)));
            }

            if (squad > 0)
            {
                drawables.add(new DrawableItem(cell, ManSkin.key()));
            }
        }

        for (int who = 1; who <= this.numPlayers; ++who)
        {
            for (int cube = 1; cube <= 5; ++cube)
            {
                final int cell = this.topology.cellCount() + ((who - 1) * 6) + cube - 1;

                drawables.add(new DrawableItem(cell, CubeSkin.key(cube)));
                drawText(drawables, (Drawer) resolver, ""+this.captured[who][cube], cell, Colours.SILVER.getColour());
            }

            if (this.histCount >= this.offer.length)
            {
                final int cell = this.topology.cellCount() + ((who -1) * 6) + 5;

                // Same mapping as getPlayerName: a player's own disc colour is who when mover and
                // colour agree, else the other one.
                drawables.add(new DrawableItem(cell, DiscSkin.key((this.mover == this.colour) ? who : (who ^ 3))));
            }
        }

        return drawables;
    }

    public int[] getOwnedPieceCounts()
    {
        return super.countPieces(new int[0]);
    }

    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
    {
        Random r = HashGenerator.classRng(getClass());

        this.hashes = HashGenerator.hashArray2D(r, 54, boardDim);    // largest key from calcKey is 53
        this.phashes = HashGenerator.hashArray1D(r, playerDim);
        this.chashes = HashGenerator.hashArray1D(r, playerDim+2);
        this.mhashes = HashGenerator.hashArray1D(r, boardDim);
        // Count index 0-3 for each player and cube colour.
        this.cubeHashes = HashGenerator.hashArray3D(r, this.numPlayers + 1, 6, 4);
    }

    public void nullMove()
    {
        defaultNullMove();
    }
}
