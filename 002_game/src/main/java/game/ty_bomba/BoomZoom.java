/*
 * Implements a two-player stacking game on an 8x8 grid. Each cell holds an int code for owner and
 * stack height, and a separate array tracks where each of the eight stacks sits. generateActions
 * builds Zoom, Boom and BearOff moves for the current mover's stacks and caches them in the
 * inherited action list. applyAction changes the board, keeps the incremental hash and the slot
 * array in step, and calls checkWinner whenever a stack leaves the board. After prepareForSearch,
 * zooms are narrowed to forward rays, and calcHeuristics, recommendedMoveOrder and compare give
 * the minimax search its scores and move orderings.
 */
package game.ty_bomba;

import aiai.core.action.ActionInstance;
import aiai.core.domain.SelfSortingDomain;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Each piece is a stack of height 1 to 3.
 *
 * A stack may zoom through empty cells up to its height in any direction.
 * A stack may boom the first enemy stack within its height, which lowers that stack by one.
 * A stack of height 1 that is boomed is removed from the board.
 * A stack that can move past the far row bears off and scores its height.
 */
public final class BoomZoom extends BaseGame implements MinimaxGame, SelfSortingDomain
{
    /**
     * Grid size used by canCross, calcHeuristics and isForwards; canCross turns grid coordinates
     * back into a board index as row*COLS+col.
     */
    private static final int COLS = 8;
    private static final int ROWS = 8;

    ///////////////////////////////////////////////////////////////////////////////////////
    static final int[][] ALL_DIRNS =
    {
        null,
        {0,1,2,3,4,5,6,7,},
        {0,1,2,3,4,5,6,7,},
    };

    ///////////////////////////////////////////////////////////////////////////////////////
    static final int[][] FWD_DIRNS =
    {
        null,
        {0,1,2},
        {4,5,6},
    };

    /**
     * Per player, the three steps canCross walks toward the far edge, straight and the two
     * diagonals: player 1 moves to higher rows, player 2 to lower rows.
     */
    private static final int[][][] GOAL_VECTORS =
    {
        null,
        {
            {0,1},
            {-1,1},
            {1,1},
        },
        {
            {0,-1},
            {-1,-1},
            {1,-1},
        },
    };

    /**
     * Slots in pieces owned by each player, 0-3 for player 1 and 4-7 for player 2; getIndexForCell
     * and checkWinner rely on this split.
     */
    private static final int[][] PIECE_IDX =
    {
        null,
        {0,1,2,3},
        {4,5,6,7},
    };

    private static final int START_HEIGHT = 3;

    /**
     * One entry per cell: 0 when empty, else (owner<<2)|height, so owners 1-2 with heights 1-3
     * give codes 5-7 and 9-11.
     */
    int[] board;

    /**
     * Stack levels each player has borne off, indexed by player number with slot 0 unused; these
     * totals decide the winner.
     */
    private int[] points;
    /**
     * Board cell of the stack in each slot, or -1 once that stack has been boomed away or borne
     * off.
     */
    private int[] pieces;

    /**
     * Heuristic weights read from JSON in init: a bonus for being ahead in the race, plus amounts
     * per reachable cell, per capture chance and for height over moves-to-end.
     */
    private int senteWeight;
    private int mobilityWeight;
    private int captureWeight;
    private int weightedPointsWeight;
    /**
     * When set, checkWinner ends the game early once one side's points exceed the other's points
     * plus every level the other side still has on the board.
     */
    private boolean fastWins;
    /**
     * Set by prepareForSearch and carried into each deepCopy; it makes generateActions emit only
     * forward zooms.
     */
    private boolean inSearch;

    //=======================================================================================
    public BoomZoom() {}

    @Override
    public BoomZoom deepCopy() {return new BoomZoom(this);}

    /**
     * Copies the parent state, then clones the arrays, so moves applied to a copy (as compare
     * does) leave this game's board, scores and slots untouched.
     */
    public BoomZoom(BoomZoom that)
    {
        super(that);

        this.board = that.board.clone();
        this.points = that.points.clone();
        this.pieces = that.pieces.clone();
        inSearch = that.inSearch;
        fastWins = that.fastWins;
        senteWeight = that.senteWeight;
        mobilityWeight = that.mobilityWeight;
        captureWeight = that.captureWeight;
        weightedPointsWeight = that.weightedPointsWeight;
    }

    //=======================================================================================
    @Override
    public final void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver, json);

        int cellCount = topology.cellCount();

        board = new int[cellCount];
        this.points = new int[numPlayers+1];

        //Starting cells of each player's four pieces; an empty board cell is 0
        this.pieces = new int[]{2, 3, 4, 5, cellCount - 1 - 5, cellCount - 1 - 4, cellCount - 1 - 3, cellCount - 1 - 2};

        // With 64 cells the starting slots are cells 2-5 and 58-61, at opposite ends, and each
        // starts at height 3, e.g. player 2 is stored as (2<<2)|3 = 11.
        for (int who = 1; who <= 2; ++who)
            for (int pidx : PIECE_IDX[who])
                board[pieces[pidx]] = (who << 2) | 3;


        // Missing keys fall back to the defaults shown, e.g. captureWeight 100.
        senteWeight = JSONUtilities.findInt(json, "senteWeight", 10);
        mobilityWeight = JSONUtilities.findInt(json, "mobilityWeight", 1);
        captureWeight = JSONUtilities.findInt(json, "captureWeight", 100);
        weightedPointsWeight = JSONUtilities.findInt(json, "weightedPointsWeight", 250);
        fastWins = JSONUtilities.findBoolean(json, "fastWins", false);
        inSearch = false;
    }

    //=======================================================================================
    private static final int who(int cellVal) {return cellVal>>2;}
    /**
     * Decode a cell code: for 11, who gives 11>>2 = 2 and ht gives 11&3 = 3.
     */
    private static final int ht(int cellVal) {return cellVal&3;}

    /**
     * Reuses the inherited list whenever it is non-empty, so the list matches the position only if
     * it was cleared after the last change, as nullMove does.
     */
    @Override
    public final List<ActionInstance> generateActions()
    {
        if (!actions.isEmpty())
            return actions;

        // Records the cells already targeted by a Boom so the same Boom is not
        // generated twice when two pieces have it in range
        BitSet capturees = new BitSet(topology.cellCount());
        // Only the mover's four slots are scanned; a slot holding -1 is a stack already gone.
        for (int pidx : PIECE_IDX[mover])
        {
            int cell = pieces[pidx];
            if (cell < 0) continue;
            // Height is both the zoom range and the boom range.
            int stackHeight = ht(board[cell]);

            if (inSearch)
            {

                // In a search, zooms are limited to the forward directions

                for (int d : FWD_DIRNS[mover])
                {
                    // Forward zooms run along each forward ray until the first occupied cell or
                    // the height limit, e.g. height 2 on an open ray gives two zooms.
                    int[] ray = topology.radials()[cell][d];
                    for (int ridx = 0; ridx < ray.length && ridx < stackHeight; ++ridx)
                    {
                        int r = ray[ridx];
                        if (board[r] != 0) break;
                        actions.add(new Zoom(cell, r));
                    }
                }
                // Booms in search mode skip empty cells and stop at the first occupied cell within
                // range, booming it only if it belongs to the opponent.
                for (int[] ray : topology.radials()[cell])
                {
                    for (int ridx = 0; ridx < ray.length && ridx < stackHeight; ++ridx)
                    {
                        int r = ray[ridx];
                        if (board[r] == 0) continue;

                        // Don't shoot your own pawns!
                        if (mover != who(board[r]))
                        {
                            if (!capturees.get(r))
                                actions.add(new Boom(r));
                            // Marking the target after the check means a second stack that sees
                            // the same target adds no duplicate Boom.
                            capturees.set(r);
                        }
                        break;
                    }
                }
            }
            else
            {
                // Stack can move onto any non-occupied cell in range or fire at the first occupied enemy cell in range
                for (int[] ray : topology.radials()[cell])
                {
                    // Outside search each ray yields a zoom to every empty cell up to the height
                    // and stops at the first stack: an enemy stack becomes a Boom, an own stack
                    // just blocks.
                    for (int ridx = 0; ridx < ray.length && ridx < stackHeight; ++ridx)
                    {
                        int r = ray[ridx];
                        if (board[r] == 0)
                            actions.add(new Zoom(cell, r));

                        else if (mover != who(board[r]))
                        {
                            if (!capturees.get(r))
                                actions.add(new Boom(r));
                            capturees.set(r);
                            break;
                        }
                        else break;
                    }
                }
            }

            // Only one bear-off is added per stack, however many of its three goal paths succeed;
            // -1 is passed as its destination cell.
            if (canCross(cell, stackHeight))
                actions.add(new BearOff(cell, -1));
        }
        return actions;
    }

    //=======================================================================================
    private final boolean canCross(int cell, int stackHeight)
    {
        // check the end row
        for (int[] delta : GOAL_VECTORS[mover])
        {
            // Each of the three paths starts afresh from the stack's own grid position, and the
            // clone keeps the topology's coordinates unchanged while stepping.
            int[] coords = topology.getCell(cell).gridPos.clone();
            for (int h = 0; h < stackHeight; ++h)
            {
                coords[0] += delta[0];
                coords[1] += delta[1];
                // The row test runs before the column test, so passing the far row counts even on
                // a diagonal step that also leaves the board sideways. Example: player 1 at height
                // 2 on row 6 needs row 7 empty on that path, then reaches row 8 and may bear off.
                if (mover == 1  && coords[1] >= ROWS || mover == 2 && coords[1] < 0)
                {
                    // Moving past the far row is modelled as a bear off
                    return true;
                }
                // A sideways exit or any occupied cell ends this path before the stack's full
                // height is used.
                if (coords[0] < 0 || coords[0]>= COLS || board[coords[1]*COLS+coords[0]] != 0)
                    break;
            }
        }
        return false;
    }


    //=======================================================================================
    @Override
    public final void applyAction(ActionInstance ai)
    {
//      ---- Process Action ----
        int from = ai.fromCell(this);
        // Only the Zoom case uses to; the Boom and BearOff cases work on the stack at from.
        int to = ai.toCell(this);
        switch(ai.idx())
        {
        case Zoom.IDX:
        {
            //Move the whole stack
            board[to] = board[from];
            // board[from] still holds the moved code here, so the second XOR removes its term from
            // the old cell before that cell is cleared; empty cells carry no hash term.
            hash ^= hashes[board[to]][to];
            hash ^= hashes[board[from]][from];
            board[from] = 0;
            // The slot is looked up by the old cell, since pieces still holds from until the next
            // line.
            int pidx = getIndexForCell(mover, from);
            pieces[pidx] = to;
            break;
        }
        // While the height is above 1, decrementing the code lowers only the height bits, e.g. 11
        // becomes 10 and is still owned by player 2, so the hash term is swapped for the new code.
        case 1: // Boom
        {
            // Lower the target stack by one
            int height = ht(board[from]);
            int owner = who(board[from]);

            if (height > 1)
            {
                hash ^= hashes[board[from]][from];
                 --board[from];
                hash ^= hashes[board[from]][from];
            }
            else  // Removing the last entry in the stack
            {
                // A height-1 stack is removed outright, its owner's slot is set to -1 and the game
                // is checked for an end.
                hash ^= hashes[board[from]][from];
                board[from] = 0;
                int pidx = getIndexForCell(owner, from);
                pieces[pidx] = -1;
                checkWinner();
            }
            break;
        }
        case 2: // BearOff
        {
            int height = ht(board[from]);
            points[mover] += height;  // Bearing off scores the height of the stack
            hash ^= hashes[board[from]][from];
            board[from] = 0;
            int pidx = getIndexForCell(mover, from);
            pieces[pidx] = -1;
            // Points are added before checkWinner, so the final bear-off counts toward the result.
            checkWinner();
            break;
        }
        }
//      ---- Shift Player ----
        hash ^= phashes[mover];
            // The mover's hash term is swapped out and the new mover's swapped in around
            // advancePlayer, so the hash also encodes who is to move.
            advancePlayer();
        hash ^= phashes[mover];
    }

    //=======================================================================================
    private final void checkWinner()
    {
        // The game ends as soon as either side has no stacks left; more borne-off levels wins, and
        // equal points set winner to -1.
        if (   pieces[0] == -1 && pieces[1] == -1 && pieces[2] == -1 && pieces[3] == -1
            || pieces[4] == -1 && pieces[5] == -1 && pieces[6] == -1 && pieces[7] == -1)
        {
            if (points[1] > points[2])
                winner = 1;
            else if (points[2] > points[1])
                winner = 2;
            else
                winner = -1;
        }
        else if (fastWins)
        {
            // Sums the heights still on the board for each player, the most each side could yet
            // score.
            int[] remaining = new int[numPlayers+1];
            for (int who = 1; who <= 2; ++who)
            {
                for (int pidx : PIECE_IDX[who])
                {
                    int cell = pieces[pidx];
                    if (cell != -1)
                        remaining[who] += board[cell]&3;
                }
            }
            // Example: points 7 to 2 with player 2 still holding 4 levels gives 7 > 6, so player 1
            // wins; if neither test holds, winner is left as it was.
            if (points[1] > points[2] + remaining[2])
                winner = 1;
            else if (points[2] > points[1] + remaining[1])
                winner = 2;
            else return;
        }
    }


    //=======================================================================================
    private final int getIndexForCell(int who, int cell)
    {
        // Each player's four slots start at (who-1)*4, e.g. offset 4 for player 2. If none of the
        // first three slots holds the cell, the fourth is returned unchecked, so callers must pass
        // a cell that player occupies.
        int offset = (who-1)<<2;
        if (cell == pieces[offset])
            return offset;
        else if (cell == pieces[offset+1])
            return offset+1;
        else if (cell == pieces[offset+2])
            return offset+2;
        else
            return offset+3;
    }


    //=======================================================================================
    @Override
    public final List<Skin> skins()
    {
        // Adds the stack skin whose images drawables looks up by owner and height.
        List<Skin> skins = super.skins();
        skins.add(new BoomZoomPiece());
        return skins;
    }

    //=======================================================================================
    @Override
    public final String stateDescription()
    {
        return super.stateDescription();
    }

    //=======================================================================================
    @Override
    public final List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> drawables = super.drawables(resolver);

        // Every live stack is drawn with the image key for its owner and current height.
        for (int cell : pieces)
        {
            if (cell>=0)
            {
                int who = board[cell]>>2;
                int height = board[cell] & 3;
                drawables.add(new DrawableItem(cell, BoomZoomPiece.key(who, height)));
            }
        }

        // The two scores are drawn at positions cellCount+2 and cellCount+3, past the board's own
        // cells; keying by score text means each distinct score image is built once per Drawer.
        drawText(drawables, (Drawer)resolver, "w"+points[1], Integer.toString(points[1]), topology.cellCount()+2, Colours.WHITE.getColour());
        drawText(drawables, (Drawer)resolver, "b"+points[2], Integer.toString(points[2]), topology.cellCount()+3, Colours.BLACK.getColour());

        return drawables;
    }

    //=======================================================================================
    @Override
    public int[] getOwnedPieceCounts()
    {
        // Index 0 stays 0, and stacks are counted rather than levels, so a height-3 stack counts
        // once.
        int[] count = new int[3];
        for (int cell : pieces)
        {
            if (cell >= 0)
            {
                int who = who(board[cell]);
                count[who] += 1;
            }
        }
        return count;
    }

    //=======================================================================================
    private static final void drawText(List<DrawableItem> result, Drawer drawer, String key, String display, int cell, Color colour)
    {
        // An image is created only the first time a key is requested; its width allows one cell
        // per character and the offsets centre it on the cell.
        if (!drawer.containsKey(key))
        {
            BufferedImage bi = FontUtilities.createTextImage(display, 1.0, colour, display.length()*drawer.cellSize(),drawer.cellSize());
            drawer.add(key, new ImageSet(-bi.getWidth()/2 , -bi.getHeight()/2, 16, bi));
        }
        result.add(new DrawableItem(cell, key));

    }

    //=======================================================================================
    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        // 16 rows cover every 4-bit cell code, since codes go up to 11; pieceDim is not used.
        Random r = HashGenerator.classRng(getClass());

        // hashes[piece][cell] is the hash contribution for 'piece' being on 'cell'
        // There are thus board-width * piece types hash entries
        hashes = HashGenerator.hashArray2D(r, 16, boardDim);

        // phashes are for hashes relating to other global aspects of game state like player-to-move
        phashes = HashGenerator.hashArray1D(r, playerDim);

        chashes = HashGenerator.hashArray1D(r, playerDim+2);
    }

    /**
     * Scores each player separately; the result is indexed by player with slot 0 unused.
     */
    @Override
    public int[] calcHeuristics()
    {
        // Remember that, for cells we don't make a statement about:
        // You can score that cells owner as having a favourable or unfavourable position
        int[] result = new int[numPlayers+1];

        int[] movestoend = new int[numPlayers+1];

        for (int cell : pieces)
        {
            if (cell < 0) continue;

            int height = ht(board[cell]);
            int who = who(board[cell]);
            int[] coords = topology.getCell(cell).gridPos;
            // normalised counts rows advanced from the player's own back row, so both players are
            // measured the same way.
            int normalised = who == 1? coords[1] : ROWS-1-coords[1];
            // Rounds rows left over height upward: height 3 on row 0 gives (8+2)/3 = 3, height 1
            // on row 7 gives 1. Since normalised is at most 7 the result is at least 1, so the
            // later division never divides by zero.
            int movesToEnd = (ROWS-normalised + (height-1))/height;
            movestoend[who] += movesToEnd;

            int mvCount = 0;
            int capCount = 0;
            for (int[] ray : topology.radials()[cell])
            {
                for (int ridx = 0; ridx < ray.length && ridx < height; ++ridx)
                {
                    // Counts the same reachable cells as move generation, plus one for the first
                    // enemy stack in range.
                    if (board[ray[ridx]] == 0) ++mvCount;

                    else if (who(board[ray[ridx]]) != who)
                    {
                        // A capture chance counts when the enemy stack's height is less than its
                        // distance, e.g. a height-1 stack two cells away, which cannot reach back
                        // along this ray.
                        if (ht(board[ray[ridx]]) < ridx+1)
                            ++capCount;
                        ++mvCount;
                        break;
                    }
                    else break;
                }
            }

            // Example with the defaults: a height-3 stack three moves from the end adds 250*3/3 =
            // 250.
            result[who] += weightedPointsWeight * height / movesToEnd;
            result[who] += mobilityWeight * mvCount;
            result[who] += captureWeight * capCount;
        }

        // The side with fewer total moves to the end gets senteWeight; on a tie it goes to the
        // mover.
        if (movestoend[1] < movestoend[2])
            result[1] += senteWeight;
        else if (movestoend[2] < movestoend[1])
            result[2] += senteWeight;
        else
            result[mover] += senteWeight;

        return result;
    }

    /**
     * Switches move generation to forward zooms only; copies inherit the flag, and only init
     * clears it.
     */
    @Override
    public void prepareForSearch() {inSearch = true;}

    /**
     * Puts bear-offs and booms first, keeps forward zooms in random order
     * and drops all other zooms.
     */
    @Override
    public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
    {
        // Starts from a random permutation of action indices, then moves bear-offs and booms to
        // the front and cuts out zooms that are not forward.
        int[] order = FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());

        int pos = 0;
        int end = order.length;
        // jpos marks the end of the prioritised front block, pos is the entry under examination
        // and end is the end of the kept part.
        for (int jpos=0; pos < end; ++pos)
        {
            int oidx = order[pos];
            ActionInstance ai = actions.get(oidx);
            if (ai instanceof BearOff)
            {
                // A bear-off is swapped into slot 0 rather than slot jpos, while jpos still grows
                // by one.
                int temp = order[0];
                order[0] = order[pos];
                order[pos] = temp;
                ++jpos;
            }
            else if (ai instanceof Boom)
            {
                int temp = order[jpos];
                order[jpos] = order[pos];
                order[pos] = temp;
                ++jpos;
            }
            else if (isForwards(ai.fromCell(this), ai.toCell(this)))
            {
                // Nothing to do, already randomly permuted

            }
            else
            {
                // Sideways or backwards zoom: drop it and re-examine the entry moved into its place
                --end;
                // The last kept entry is moved into this slot and pos is stepped back so the loop
                // examines it next. Example: with order 4,1,7 and entry 4 a sideways zoom, end
                // becomes 2 and order[0] becomes 7.
                order[pos] = order[end];
                --pos;
            }
        }

        // If every entry was dropped, the full-length array is returned rather than an empty one.
        return end==0? order : Arrays.copyOf(order, end);
    }

    private boolean isForwards(int from, int to)
    {
        // Forward means a strictly better row for the current mover, so moves along the same row
        // or backward are not forward.
        int fromRank = topology.getCell(from).gridPos[1];
        int toRank = topology.getCell(to).gridPos[1];
        if (mover == 1 && toRank>fromRank || mover == 2 && toRank < fromRank)
            return true;
        else
            return false;
    }

    //=======================================================================================
    @Override
    public void nullMove()
    {
        // Passes the turn without moving: the mover changes, phashes[0] marks the pass in the
        // hash, and the cached actions and their hashes are cleared so the next call regenerates
        // them.
        advancePlayer();
        // XOR with phashes[0] for null moves
        hash ^= phashes[0];
        histCount++;
        actions.clear();
        actionHashes = null;
    }

    //==================================================================================
    @Override
    public boolean isStable() { return true; }

    /**
     * Orders two action indices by the mover's points after playing each on a copy. It returns
     * bScore - aScore, so the action that scores more compares lower, e.g. a height-3 bear-off
     * against a zoom gives -3; only bear-offs change points, so other pairs compare equal.
     */
    @Override
    public int compare(int a, int b)
    {
        BoomZoom g1 = deepCopy();
        BoomZoom g2 = deepCopy();
        g1.applyNthAction(a);
        g2.applyNthAction(b);

        int[] g1scores = g1.points;
        int[] g2scores = g2.points;

        // The mover is read from this game, before either copy has advanced its turn.
        int aScore = g1scores[mover];
        int bScore = g2scores[mover];

       return bScore-aScore;
    }

}
