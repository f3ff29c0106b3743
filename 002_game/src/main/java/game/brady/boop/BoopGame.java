package game.brady.boop;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;
import game.BottomFirstGameDrawer;
import game.GameController;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

/**
 * Boop - in which players place either kittens or adult cats on a Cartesian grid, booping neighbouring pieces
 * away from the placed piece.
 */
public final class BoopGame extends BaseGame
{
    /**
     * Number of pieces in a row that wins or is removed; the row checks below test a cell plus the
     * next two along a direction.
     */
    private static final int CATS = 3;

    private Context2D context;
    /**
     * Planes: 0 holds empty live cells, 1..numPlayers hold each player's pieces, and numPlayers +
     * 1 holds cats of either colour, so a cell is a cat when its owner plane and the cat plane are
     * both set.
     */
    private IBitBoard2D[] board;
    /**
     * Reserve counts indexed by player, slot 0 unused; each starts with 8 kittens and no cats.
     */
    private int[] kittens, cats;
    /**
     * True while the mover must place a piece; false while the same mover still has to remove
     * pieces.
     */
    private boolean isTurnStart;
    /**
     * Hash keys indexed by player and reserve count 0..8; the count must stay within that range or
     * the lookup fails.
     */
    private long catHashes[][];
    private long kitHashes[][];
    /**
     * Default constructor; the game is set up by {@link #init(Object, Object)}.
     */
    public BoopGame()
    {
    }

    @Override
    public final BoopGame deepCopy()
    {
        return new BoopGame(this);
    }

    /**
     * Copy constructor invoked via {@link #deepCopy()}
     *
     * @param that The instance from which a copy is made.
     */
    public BoopGame(BoopGame that)
    {
        // The topology context and the hash tables are shared with the copy, while the boards and
        // reserve counts are copied so that moves on the copy leave this game unchanged.
        super(that);
        this.context = that.context;
        board = new IBitBoard2D[that.board.length];
        for (int who = 0; who < board.length; who++)
        {
            if (that.board[who] != null)
                board[who] = that.board[who].deepCopy();
        }
        kittens = that.kittens.clone();
        cats = that.cats.clone();
        isTurnStart = that.isTurnStart;
        catHashes = that.catHashes;
        kitHashes = that.kitHashes;
    }

    @Override
    public final void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver, json);
        context = new Context2D(topology.dimensions());
        // Two more planes than players: the empty plane at index 0 and the cat plane at the end.
        board = new IBitBoard2D[numPlayers + 2];
        for (int who = 0; who < board.length; who++)
        {
            board[who] = context.createBitBoard2D();
        }
        for (int cell : topology.liveCells())
        {
            board[0].set(cell);
        }
        kittens = new int[]{0, 8, 8};
        cats = new int[3];
        isTurnStart = true;
    }

    @Override
    public final List<ActionInstance> generateActions()
    {
        // The action list is cached per position, so it is only rebuilt once it has been emptied.
        if (!actions.isEmpty()) return actions;
        if (isTurnStart)
        {
            // Every empty live cell is a placement target for each piece type still in reserve; no
            // placement is listed once both reserves are empty.
            for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1))
            {
                if (kittens[mover] > 0) actions.add(new AddKitten(cell));
                if (cats[mover] > 0) actions.add(new AddCat(cell));
            }
        }
        else
        {
            // We should remove rows of three if applicable
            for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1))
            {
                // Only half the directions are tried, so each line is found from one end and is
                // not listed twice.
                for (int dirn = 0; dirn < topology.numDirections() / 2; dirn++)
                {
                    if (isRow(cell, dirn))
                    {
                        actions.add(new RemoveRow(cell, dirn));
                    }
                }
            }
            // With all eight pieces on the board and nothing in reserve, the player must take one
            // back, and may pick any of them.
            if (board[mover].cardinality() == 8)
            {
                for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1))
                {
                    actions.add(new Remove(cell));
                }
            }
        }
        return actions;
    }

    private boolean isRow(int cell, int dirn)
    {
        // A row is this cell plus the first two cells of the radial; a radial shorter than two
        // means the line runs off the board.
        int[] row = topology.radials()[cell][dirn];
        if (row.length < 2) return false;
        if (board[mover].get(row[0]) && board[mover].get(row[1]))
            return true;
        return false;
    }

    @Override
    public final void applyAction(ActionInstance ai)
    {
        // Take the mover and reserve-count terms out of the hash while the position changes,
        // then put the updated terms back in afterwards.
        long stepHash = phashes[mover] ^ catHashes[1][cats[1]] ^ catHashes[2][cats[2]] ^
                kitHashes[1][kittens[1]] ^ kitHashes[2][kittens[2]];
        hash ^= stepHash;
        int from = ai.fromCell(this);
        int to = ai.toCell(this);
        // Placing a cat uses index 0 and placing a kitten uses 101; the removal indices come from
        // the action classes.
        switch (ai.idx())
        {
            case 0:
                isTurnStart = false;
                // The turn moves into its removal phase, so the phase key goes into the hash; advp
                // takes it out again.
                hash ^= chashes[0];
                cats[mover]--;
                addCat(mover, to);
                // Placing is done before the win check and the push is done in every direction, so
                // the board state tested is the one after all neighbours have moved.
                for (int dirn = 0; dirn < topology.numDirections(); dirn++)
                {
                    doPush(true, to, dirn);
                }
                checkWin();
                // The turn passes only when nothing has to be removed; otherwise the same player
                // moves next with removal actions.
                if (!somethingToRemove()) advp();
                break;
            case 101:
                isTurnStart = false;
                hash ^= chashes[0];
                kittens[mover]--;
                addKitten(mover, to);
                for (int dirn = 0; dirn < topology.numDirections(); dirn++)
                {
                    doPush(false, to, dirn);
                }
                checkWin();
                if (!somethingToRemove()) advp();
                break;
            case Remove.IDX:
                remove(from);
                // A removed piece always comes back as a cat, so a kitten is promoted here.
                cats[mover]++;
                advp();
                break;
            case RemoveRow.IDX:
                int[] row = topology.radials()[from][((RemoveRow) ai).dirn];
                remove(from);
                remove(row[0]);
                remove(row[1]);
                // All three pieces of the line return as cats, whatever type they were.
                cats[mover] += 3;
                advp();
                break;
        }
        // The keys are put back with the new counts and mover, undoing the XOR done at the start.
        stepHash = kitHashes[1][kittens[1]] ^ kitHashes[2][kittens[2]] ^ catHashes[1][cats[1]]
                ^ catHashes[2][cats[2]] ^ phashes[mover];
        hash ^= stepHash;
    }

    private boolean somethingToRemove()
    {
        if (board[mover].cardinality() == 8 || hasRow(board[mover]))
            return true;
        return false;
    }

    private void advp()
    {
        advancePlayer();
        if (!isTurnStart)
        {
            isTurnStart = true;
            hash ^= chashes[0];
        }
    }

    private void checkWin()
    {
        // Only the mover's cats count towards the win, by eight cats on the board or by three cats
        // in a line.
        IBitBoard2D activeCats = board[3].deepCopy();
        activeCats.and(board[mover]);
        if (activeCats.cardinality() >= 8)
        {
            winner = mover;
            return;
        }
        if (hasRow(activeCats))
        {
            winner = mover;
            return;
        }
    }

    private boolean hasRow(IBitBoard2D plane)
    {
        // Each shift-and-AND keeps a cell only when its neighbour in that direction is also set,
        // so after two steps a cell survives only at the end of three in a line; the four
        // directions cover both senses of each axis.
        for (int dirn = 0; dirn < 4; dirn++)
        {
            IBitBoard2D test = plane.deepCopy();
            switch (dirn)
            {
                case 0:
                    test.shiftNorthWest(context);
                    test.and(plane);
                    test.shiftNorthWest(context);
                    test.and(plane);
                    break;
                case 1:
                    test.shiftNorth(context);
                    test.and(plane);
                    test.shiftNorth(context);
                    test.and(plane);
                    break;
                case 2:
                    test.shiftNorthEast(context);
                    test.and(plane);
                    test.shiftNorthEast(context);
                    test.and(plane);
                    break;
                case 3:
                    test.shiftEast(context);
                    test.and(plane);
                    test.shiftEast(context);
                    test.and(plane);
                    break;
            }
            if (!test.isEmpty())
                return true;
        }
        return false;
    }

    /**
     * A piece at the edge (a one-cell ray) is pushed off the board and goes back to its owner's
     * reserve; otherwise it slides one cell, but only when the cell behind it is empty. Kittens
     * cannot push cats.
     */
    private void doPush(boolean isCat, int cell, int dirn)
    {
        int target;
        int[] ray = topology.radials()[cell][dirn];
        // With an empty ray there is no neighbour, so nothing happens.
        switch (ray.length)
        {
            case 0:
                break;
            case 1:
                target = ray[0];
                for (int who = 1; who <= numPlayers; who++)
                {
                    if (board[who].get(target))
                    {
                        if (board[3].get(target))
                        {
                            if (isCat)
                            {
                                removeCat(who, target);
                                cats[who]++;
                            }
                        }
                        else
                        {
                            removeKitten(who, target);
                            kittens[who]++;
                        }
                    }
                }
                break;
            default:
                int first = ray[0];
                int second = ray[1];
                for (int who = 1; who <= numPlayers; who++)
                {
                    if (board[who].get(first) && board[0].get(second))
                    {
                        if (board[3].get(first))
                        {
                            if (isCat)
                            {
                                removeCat(who, first);
                                addCat(who, second);
                            }
                        }
                        else
                        {
                            removeKitten(who, first);
                            addKitten(who, second);
                        }
                    }
                }
                break;
        }
    }

    /**
     * A cat sets both its owner plane and the cat plane, and each is hashed with its own key.
     */
    private final void addCat(int who, int cell)
    {
        board[who].set(cell);
        board[0].clear(cell);
        hash ^= hashes[who][cell];
        board[3].set(cell);
        hash ^= hashes[0][cell];
    }

    private final void addKitten(int who, int cell)
    {
        board[who].set(cell);
        board[0].clear(cell);
        hash ^= hashes[who][cell];
    }

    private final void remove(int cell)
    {
        remove(mover, cell);
    }

    private final void remove(int who, int cell)
    {
        if (board[3].get(cell))
            removeCat(who, cell);
        else
            removeKitten(who, cell);
    }

    private final void removeCat(int who, int cell)
    {
        board[3].clear(cell);
        hash ^= hashes[0][cell];
        board[who].clear(cell);
        board[0].set(cell);
        hash ^= hashes[who][cell];
    }

    private final void removeKitten(int who, int cell)
    {
        board[who].clear(cell);
        board[0].set(cell);
        hash ^= hashes[who][cell];
    }

    /**
     * Get the persona skins for this game.
     *
     * @return the List of {@link Skin}s in this game.
     */
    @Override
    public final List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new CatSkin());
        return skins;
    }

    /**
     * Get the name of the player 'who'.
     *
     * @param who The player in question.
     * @return The name of the player.
     */
    @Override
    public String getPlayerName(int who)
    {
        return who == 1 ? "Ginger" : "Black";
    }

    /**
     * Get a description as a String of the state of the game.
     *
     * @param viewerType the {@link ViewerType} of the viewing instance that has wanted to see a description.
     * @param who        the requesting player.
     * @return the String of the description.
     */
    @Override
    public String stateDescription(ViewerType viewerType, int who)
    {
        if (isTerminal())
            return super.stateDescription();
        else if (hasRow(board[mover]))
            return getOwnerName() + " to remove a line";
        else if (board[mover].cardinality() == 8)
            return getOwnerName() + " to remove a piece";
        else
            return getOwnerName() + " to add a piece";
    }

    @Override
    public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags)
    {
        return new BottomFirstGameDrawer(this, width, height, flags);
    }

    @Override
    public Controller getController(int width, int height)
    {
        return new GameController(this, width, height);
    }

    /**
     * Return a List of any {@link DrawableItem}s that should be displayed: the pieces on the board, plus the
     * kitten and cat reserves of each player with their counts.
     *
     * @param viewerType the {@link ViewerType} of the viewing instance that has wanted to see the drawables
     * @param viewer     The player who is viewing us presently.
     * @param resolver   the resolving object, used as the {@link Drawer} for the reserve counts.
     * @return The list of drawable items with information on them.
     */
    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver)
    {
        List<DrawableItem> drawables = super.drawables(resolver);
        for (int who = 1; who <= numPlayers; who++)
        {
            Color color = who == 1 ? Color.BLACK : Color.WHITE;
            for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
            {
                drawables.add(new DrawableItem(cell, CatSkin.key(who, board[3].get(cell))));
            }
            if (kittens[who] > 0)
            {
                int cell = offCell(who, false);
                drawables.add(new DrawableItem(cell, CatSkin.key(who, false)));
                drawText(drawables, (Drawer) resolver, Integer.toString(kittens[who]), cell, color);
            }
            if (cats[who] > 0)
            {
                int cell = offCell(who, true);
                drawables.add(new DrawableItem(cell, CatSkin.key(who, true)));
                drawText(drawables, (Drawer) resolver, Integer.toString(cats[who]), cell, color);
            }
        }
        return drawables;
    }


    /**
     * Off-board reserve cells follow the grid cells: six slots per player, kitten first, then cat.
     */
    int offCell(int who, boolean isCat)
    {
        return topology.cellCount() + (who - 1) * 6 + (isCat ? 1 : 0);
    }


    /**
     * Return the number of set cells on each board plane.
     *
     * @return the piece count for each plane.
     */
    @Override
    public int[] getOwnedPieceCounts()
    {
        int c[] = new int[board.length];
        for (int who = 0; who < board.length; who++)
        {
            if (board[who] != null) c[who] = board[who].cardinality();
        }
        return c;
    }

    /**
     * Initialise the game's Zobrist hashes from a class-seeded Random.
     *
     * @param pieceDim  the number of pieces to be used in the hashing
     * @param boardDim  the number of board cells
     * @param playerDim the number of player slots
     */
    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        // The generator is seeded from the class, so hash keys are the same in every game instance
        // and copy.
        Random rng = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(rng, pieceDim, boardDim);
        // Nine entries per player cover reserve counts 0 to 8.
        catHashes = HashGenerator.hashArray2D(rng, playerDim, 9);
        kitHashes = HashGenerator.hashArray2D(rng, playerDim, 9);
        phashes = HashGenerator.hashArray1D(rng, playerDim);
        // Index 0 marks the removal phase of a turn
        chashes = HashGenerator.hashArray1D(rng, playerDim + 2);
    }

    /**
     * Apply the null move operator.
     */
    @Override
    public void nullMove()
    {
        defaultNullMove();
    }
}
