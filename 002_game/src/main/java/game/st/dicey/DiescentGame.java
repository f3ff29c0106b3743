/*
 * Implements a two-player game in which each piece is a die. board stores (owner<<3)|pips per
 * cell, with 0 for empty, and bboard holds one bitboard per player mirroring that occupancy; each
 * change updates board, bboard and the Zobrist-style hash together. A move slides a die exactly
 * its pip count along a straight radial through empty cells, may capture at the landing cell, and
 * raises the pips, with 7 removing the die. init places the starting dice and precomputes spokes
 * and positionScores. recommendedMoveOrder and calcHeuristics read those tables to push search
 * toward the centre cell, whose holder wins.
 */
package game.st.dicey;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

///////////////////////////////////////////////////////////////////////////////////////////////

public class DiescentGame extends BaseGame implements MinimaxGame
{
    /**
     * Starting cells per player, with row 0 unused. START picks the table by board size (ring
     * count), which here is 4, 5 or 6.
     */
    private static final String[][] START_4 = new String[][]{ null,
        new String[]{ "c2", "b3", "c3", "b7", "c7", "c6", "g2", "g3", "f3" },
        new String[]{ "e1", "f1", "e2", "a5", "a6", "b5", "e6", "f5", "e5" } };

    private static final String[][] START_5 = new String[][]{ null,
        new String[]{ "d2", "c3", "b4", "i2", "i3", "i4", "d9", "c9", "b9" },
        new String[]{ "f1", "g1", "h1", "h6", "g7", "f8", "a8", "a7", "a6" } };

    private static final String[][] START_6 = new String[][]{ null,
            new String[]{ "e2", "d3", "c4", "b5", "d4", "b11", "c11", "d11", "e11", "d10", "k2", "k3","k4", "k5", "j4" },
            new String[]{ "g1", "h1", "i1", "j1", "h2", "a7", "a8", "a9", "a10", "b8", "g10", "h9", "i8", "j7", "h8" } };

    private static final String[][][] START = new String[][][]{ null, null, null, null, START_4, START_5, START_6 };

    /**
     * Per board size, the single starting cell whose die begins with 2 pips instead of 1. In all
     * three tables that cell is in player 2's list.
     */
    private static final String[] INCREMENT = new String[] { null, null, null, null, "e2", "g1", "h2" };

    private Context2D context;
    private IBitBoard2D[] bboard;
    private int[] board;
    private int centre;
    /**
     * Distance from the centre (1 upward) for cells on a straight line out of it, otherwise 0. A
     * die whose pips equal this value lands exactly on the centre when it slides inward along that
     * line.
     */
    private int[] spokes;
    private int[] positionScores;


    public DiescentGame()
        {}

    @Override
    public DiescentGame deepCopy()
        { return new DiescentGame(this); }

    /**
     * board and each player's bitboard are deep-copied so moves on the copy leave the source
     * alone. context, spokes and positionScores are shared because only init writes them.
     */
    public DiescentGame(DiescentGame that)
        {
        super(that);
        board = that.board.clone();
        centre = that.centre;
        context = that.context;
        bboard = that.bboard.clone();
        for (int who=0;who<=numPlayers;++who)
            bboard[who] = that.bboard[who].deepCopy();
        spokes = that.spokes;
        positionScores = that.positionScores;
        }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void init(Object resolver, Object json) throws FactoryException
        {
        super.init(resolver,json);

        context = new Context2D(topology.dimensions());
        bboard = new IBitBoard2D[]{ context.createBitBoard2D(), context.createBitBoard2D(), context.createBitBoard2D() };
        board = new int[ topology.cellCount() ];
        centre = topology.cellCount()/2;
        int size = (topology.dimensions()[0]+1)/2;

        for (int who=1;who<=numPlayers;++who)
            {
            for (String cellName : START[size][who])
                {
                int cell = topology.descriptionToCell(cellName).cellId;
                // A starting piece for player 2 is (2<<3)|1 = 17, or 18 on the INCREMENT cell.
                int piece = (who<<3)|1;
                if (cellName.equals(INCREMENT[size]))
                    ++piece;
                hash ^= hashes[piece][cell];
                board[cell] = piece;
                bboard[who].set(cell);
                }
            }

        spokes = new int[topology.cellCount()];
        positionScores = new int[topology.cellCount()];
        // Each ray out of the centre is walked; the cell at index k gets spoke distance k+1 and
        // score 10-k. Cells along each ray out of that cell get the score minus their step count
        // while closer than k steps, otherwise 1. Later writes overwrite earlier ones, so the
        // final values depend on loop order. Example: a spoke cell at index 2 scores 8, and cells
        // 1 and 2 steps from it get 7 and 6 unless overwritten.
        for (int[] ray : topology.radials()[centre])
            {
            for (int k=0;k<ray.length;++k)
                {
                int cell = ray[k];
                spokes[cell] = k+1;
                positionScores[cell] = 10-k;
                for (int[] xray : topology.radials()[cell])
                    {
                    for (int j=0;j<xray.length;++j)
                        if (j<k)
                            positionScores[xray[j]] = positionScores[cell] - j - 1;
                        else
                            positionScores[xray[j]] = 1;
                    }
                }
            }
        }

    @Override
    public List<ActionInstance> generateActions()
        {
        // Reuses the list when it is already filled; otherwise builds it in place.
        if (!actions.isEmpty()) return actions;

        int cell = bboard[mover].nextSetBit(0);
        while(cell>=0)
            {
            int pips = pips(cell);

            for (int[] ray : topology.radials()[cell])
                if (canMove(ray,pips))
                    {
                    // One action per allowed new value. On each open ray, a 5-pip die yields
                    // newPips 6 and 7, and a 6-pip die yields only 7, which removes it after the
                    // move.
                    for (int newPips=pips+1;newPips<=7;++newPips)
                        actions.add(new Translate(cell,ray[pips-1],newPips));
                    }

            cell = bboard[mover].nextSetBit(cell+1);
            }

        // With no slide available the only option is a pass, which applyAction scores as a loss.
        if (actions.isEmpty())
            actions.add(new VoluntaryPass());
        return actions;
        }

    /**
     * The ray needs at least pips cells, the first pips-1 must be empty, and the landing cell must
     * be empty (owner 0) or the opponent's.
     */
    private boolean canMove(int[] ray, int pips)
        {
        if (ray.length<pips) return false;
        for (int i=0;i<pips-1;++i)
            if (board[ray[i]] != 0) return false;
        return cellOwner(ray[pips-1]) != mover;
        }

    private int cellOwner(int cell)
        { return board[cell] >>> 3; }

    private int pips(int cell)
        { return board[cell] & 7; }

    @Override
    public void applyAction(ActionInstance ai)
        {
        // mover^3 maps player 1 to 2 and player 2 to 1.
        if (ai.isPass())
            {
            // A voluntary pass loses the game
            winner = mover ^ 3;
            hash ^= chashes[winner];
            }
        else
            {
            Translate t = (Translate)ai;
            int from = t.from;
            int to = t.to;
            int pips = t.newPips;

            hash ^= hashes[board[from]][from];
            board[from] = 0;
            bboard[mover].clear(from);

            // A capture clears the opponent's die from board, its bitboard and the hash before the
            // mover's die is placed.
            if (board[to]!=0)
                {
                hash ^= hashes[board[to]][to];
                board[to] = 0;
                bboard[mover^3].clear(to);
                }

            // A die raised to 7 leaves the board, so its landing cell stays empty even after a
            // capture.
            if (pips <= 6)
                {
                board[to] = (mover<<3) | pips;
                hash ^= hashes[board[to]][to];
                bboard[mover].set(to);
                }
            }

        // The side-to-move key is toggled out before advancePlayer and back in after, so the hash
        // follows mover.
        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];
        // The win is tested for the player now to move. Player 1 enters the centre, player 2 fails
        // to capture it, and after player 2's move player 1 is mover and owns the centre, so
        // player 1 wins.
        if (cellOwner(centre)==mover)
            {
            winner = mover;
            hash ^= chashes[winner];
            }
        }

    @Override
    public List<DrawableItem> drawables(Object resolver)
        {
        List<DrawableItem> drawables = super.drawables(resolver);

        for (int cell : topology.liveCells())
            if (board[cell]!=0)
                drawables.add(new DrawableItem(cell,DiceSkin.key(pips(cell),cellOwner(cell))));

        return drawables;
        }

    @Override
    public int[] getOwnedPieceCounts()
        {
        int[] count = new int[numPlayers+1];
        // Index 0 stays 0, since occupied cells carry a nonzero owner.
        for (int cell : topology.liveCells())
            if (board[cell]!=0)
                ++count[cellOwner(cell)];
        return count;
        }

    @Override
    public String getPlayerName(int playerId)
        { return playerId ==1 ? "Blue" : "Orange"; }

    @Override
    public List<Skin> skins()
        {
        List<Skin> skins = super.skins();
        skins.add(new DiceSkin());
        return skins;
        }

    @Override
    public void nullMove()
        { defaultNullMove(); }

    @Override
    public void initHashes(int pieceDim, int boardDim, int playerDim)
        {
        Random r = HashGenerator.classRng(getClass());
        // The 32 piece rows cover every code (owner<<3)|pips; the largest in use is (2<<3)|6 = 22.
        hashes = HashGenerator.hashArray2D(r, 32, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim+2);
        }

    @Override
    public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
        {
        // A random permutation breaks ties among unclassified moves. With two or more actions
        // every one is a Translate, since a pass is only added alone.
        int[] order = FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
        if (order.length<2) return order;

        // Sort the moves: good ones to the front, bad ones to the end (cut off unless all or none are bad).
        int good = 0;
        int bad = order.length;

        // order[0..good) collects good moves and order[bad..) bad ones. After each swap, pos steps
        // back so the element swapped in is classified too.
        for (int pos=1;pos<bad && good < bad;++pos)
            {
            Translate t = (Translate)actions.get(order[pos]);
            boolean smallestIncrease = (pips(t.from)+1==t.newPips);
            // A move is good if it raises pips by just 1 and either captures or enters the centre.
            // It is also good if it lands on a spoke cell with pips equal to that cell's distance,
            // so the next slide can reach the centre.
            if ((board[t.to]!=0 && smallestIncrease) || (t.to==centre && smallestIncrease) || spokes[t.to]==t.newPips)
                {
                int temp = order[good];
                order[good] = order[pos];
                order[pos] = temp;
                good++;
                --pos;
                }
            else
                if (!smallestIncrease)
                    {
                    // A raise larger than 1 is kept only if some ray from the landing cell has a
                    // matching spoke cell or an opposing die exactly newPips away; the cells in
                    // between are not checked.
                    boolean isThreatOrBlock = false;
                    for (int[] ray : topology.radials()[t.to])
                        if (ray.length>=t.newPips)
                            if (spokes[ray[t.newPips-1]]==t.newPips || cellOwner(ray[t.newPips-1])==(mover ^ 3))
                                {
                                isThreatOrBlock =true;
                                break;
                                }
                    if (!isThreatOrBlock)
                        {
                        --bad;
                        int temp = order[bad];
                        order[bad] = order[pos];
                        order[pos] = temp;
                        --pos;
                        }
                    }
            }

        // Example: 6 moves with 2 good and 1 bad return 5 indices, good ones first. If every move
        // or none was bad, the whole permutation is returned.
        if (bad==0 || bad==order.length) return order;
        return Arrays.copyOf(order,bad);
        }

    @Override
    public int[] calcHeuristics()
        {
        int[] scores = new int[numPlayers+1];
        int kPosWeight = 7;
        int kSpokesWeight = 40;
        int kCaptureWeight = 18;
        int kMobilityWeight = 8;

        for (int who=1;who<=numPlayers;++who)
            {
            int cell = bboard[who].nextSetBit(0);
            while(cell>=0)
                {
                int pips = pips(cell);

                // spokes is 0 off the spokes and pips is at least 1, so the bonus applies only to
                // a die at its exact distance from the centre. It is worth 40 plus 10 minus the
                // distance, e.g. 47 at distance 3.
                if (pips==spokes[cell])
                    {
                    scores[who] += kSpokesWeight + (10-spokes[cell]);
                    }
                scores[who] += kPosWeight * positionScores[cell];

                int mobility = 0;
                int captures = 0;
                for (int[] ray : topology.radials()[cell])
                    {
                    // Mobility counts rays with room for the full slide and empty cells before the
                    // landing cell. Landing on one's own die still counts as mobility, and landing
                    // on an opponent also counts as a capture.
                    boolean blocked = ray.length<pips;
                    for (int i=0;!blocked && i<pips-1;++i)
                        if (board[ray[i]] != 0) blocked = true;
                    if (!blocked)
                        {
                        ++mobility;
                        if (cellOwner(ray[pips-1])==(who^3))
                            ++captures;
                        }
                    }
                scores[who] += kCaptureWeight * captures;
                scores[who] += kMobilityWeight * mobility;

                cell = bboard[who].nextSetBit(cell+1);
                }
            }

        return scores;
        }

    @Override
    public boolean isStable()
        { return true; }

    @Override
    public boolean isHeuristic()
        { return true; }
}
