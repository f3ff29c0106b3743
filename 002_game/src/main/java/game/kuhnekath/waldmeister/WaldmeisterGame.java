/*
 * Implements a two-player game in which each player starts with three copies of nine pieces, each
 * piece combining one of three heights and one of three colours. The opening move places any piece
 * anywhere. After that, each turn is a sliding move followed by placing a piece from the mover's
 * hand on the cell just vacated. The parity of histCount decides which step is due, and the mover
 * only advances after a placement. Board, hands and the vacated cell are folded into an XOR hash.
 * Play ends when all 54 pieces are placed or a pass occurs. Heights then scores its largest
 * connected group of each height, Colours its largest group of each colour, and the higher total
 * wins.
 */
package game.kuhnekath.waldmeister;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;
import game.GameController;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

public final class WaldmeisterGame extends BaseGame
{
    /**
     * Indexed by piece value 1..9; slot 0 is an unused filler for the empty value 0, so piece 5 is
     * height 1 and colour 1.
     */
    static final int[] HEIGHTS = { -1, 0, 0, 0, 1, 1, 1, 2, 2, 2 };
    static final int[] COLOURS = { -1, 0, 1, 2, 0, 1, 2, 0, 1, 2 };
    /**
     * Indexed by player number, so player 1 groups pieces by height and player 2 by colour; slot 0
     * is never read.
     */
    static final int[][] PLAYER_CATEGORIES = { null, HEIGHTS, COLOURS };

    /**
     * hands[who][piece] is how many copies of piece (1..9) player who still holds, from 3 down to
     * 0.
     */
    private int[][]         hands;
    private int[]           board;
    /**
     * Cell vacated by the most recent slide, which is where the following placement must go.
     */
    private int             last;
    /**
     * Pieces not yet on the board: 2 players × 9 kinds × 3 copies; reaching 0 ends the game.
     */
    private int             offboard    = 54;
    /**
     * The count index runs 0..3, matching initHashes' last dimension of 4.
     */
    private long[][][]      hhashes;        // [who][piece][count]

    public WaldmeisterGame()
    {
        super();
    }

    @Override
    public final WaldmeisterGame deepCopy()
    {
        return new WaldmeisterGame(this);
    }


    public WaldmeisterGame(WaldmeisterGame that)
    {
        super(that);
        board = that.board.clone();
        hands = new int[numPlayers+1][];
        for (int who = 1; who <= numPlayers; ++who)
            hands[who] = that.hands[who].clone();
        last = that.last;
        offboard = that.offboard;
        // The hand-hash table is only filled by initHashes, so copies share the same array
        // reference.
        hhashes = that.hhashes;
    }


    @Override
    public final void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver, json);
        board = new int[topology.cellCount()];
        // Row 0 is empty because players are numbered from 1; in each player row index 0 is unused
        // and pieces 1..9 start with three copies.
        hands = new int[][] { {}, {0, 3, 3, 3, 3, 3, 3, 3, 3, 3 },
                { 0, 3, 3, 3, 3, 3, 3, 3, 3, 3 } };
    }


    @Override
    public final List<ActionInstance> generateActions()
    {
        if (!actions.isEmpty())
            return actions;
        
        // The first move has an empty board, so every live cell accepts every piece without an
        // emptiness check.
        if (histCount == 0)
        {
            for (int cell : topology.liveCells())
            {
                for (int hpos = 1; hpos <= 9; ++hpos)
                    actions.add(new Add(hpos, cell));
            }
        }
        else if ((histCount & 1) == 0)
        {
            // Even histCount after the first move is the placement half of a turn, limited to the
            // vacated cell and to pieces the mover still holds.
            for (int hpos = 1; hpos <= 9; ++hpos)
            {
                if (hands[mover][hpos] > 0)
                    actions.add(new Add(hpos, last));
            }
        }
        else
        {
            // Odd histCount is the slide half: any placed piece may move along a ray to any empty
            // cell before the first occupied one.
            for (int cell : topology.liveCells())
            {
                if (board[cell] == 0)
                    continue;
                int[][] rays = topology.radials()[cell];
                for (int[] ray : rays)
                {
                    for (int r : ray)
                    {
                        if (board[r] == 0)
                            actions.add(new Translate(cell, r));
                        else
                            break;
                    }
                }
            }
        }

        // With no legal action, a ForcedPass is offered; applying it scores the game via
        // calcWinners.
        if (actions.isEmpty())
            actions.add(new ForcedPass());
        return actions;
    }


    @Override
    public final void applyAction(ActionInstance ai)
    {
        if (ai.isPass())
        {
            calcWinners();
        }
        else if (ai.idx() == 0)
        {
            int piece = ((Add)ai).piece;
            int to = ((Add)ai).to;

            // The count hash is swapped from the old count to the new one, e.g. 3 to 2, so the
            // hand state stays reflected in the hash.
            hash ^= hhashes[mover][piece][hands[mover][piece]];
            --hands[mover][piece];
            hash ^= hhashes[mover][piece][hands[mover][piece]];

            // hashes[piece][cell] keys pieces 1..9; row 0 is reserved for marking the vacated
            // cell.
            hash ^= hashes[piece][to];
            board[to] = piece;

            --offboard;
            if (offboard == 0)
                calcWinners();
        }
        else
        {
            // Slide: the piece's hash moves from origin to destination, then the marker for last
            // is moved from the old vacated cell to the new one.
            int from = ai.fromCell(this);
            int to = ai.toCell(this);
            int val = board[from];
            hash ^= hashes[val][from];
            board[from] = 0;
            hash ^= hashes[val][to];
            board[to] = val;

            hash ^= hashes[0][last];
            last = from;        // So must add back where you came from.
            hash ^= hashes[0][last];
        }

        // Only the first move and placements (even histCount) pass the turn, so one player slides
        // and then places before the opponent moves.
        if ((histCount & 1) == 0)
        {
            hash ^= phashes[mover];
            advancePlayer();
            hash ^= phashes[mover];
        }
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
     * Totals each player's three largest-group sizes, e.g. Heights 4+3+5=12 against Colours
     * 3+3+4=10 gives winner 1; equal totals set winner to -1.
     */
    private void calcWinners()
    {
        int[][] scores = calcScores();
        int p1 = scores[1][0] + scores[1][1] + scores[1][2];
        int p2 = scores[2][0] + scores[2][1] + scores[2][2];
        if (p1 > p2)
            winner = 1;
        else if (p2 > p1)
            winner = 2;
        else
            winner = -1;
    }
    

    /**
     * For each player, flood-fills the board by that player's category and keeps, per category
     * 0..2, the size of the largest connected group.
     */
    private int[][] calcScores()
    {
        int[][] scores = new int[numPlayers+1][3];

        // Used as a FIFO queue via pos and top; each cell is enqueued at most once per fill, so
        // cellCount entries suffice.
        int[] stack = new int[topology.cellCount()];
        for (int who = 1; who <= numPlayers; ++who)
        {
            // The visited array is fresh per player, because the same cells group differently by
            // height than by colour.
            boolean[] visited = new boolean[topology.cellCount()];
            for (int cell : topology.liveCells())
            {
                if (board[cell] == 0 || visited[cell])
                    continue;

                int v = PLAYER_CATEGORIES[who][board[cell]];
                int count = 0;
                int top = 0;
                int pos = 0;

                stack[top++] = cell;
                visited[cell] = true;
                while (pos < top)
                {
                    int test = stack[pos++];
                    ++count;
                    for (int ncell : topology.neighbours()[test])
                    {
                        if (visited[ncell] || board[ncell] == 0)
                            continue;
                        if (v != PLAYER_CATEGORIES[who][board[ncell]])
                            continue;

                        stack[top++] = ncell;
                        visited[ncell] = true;
                    }
                }
                
                // count is the size of the component just filled; only the maximum per category
                // survives.
                scores[who][v] = Math.max(scores[who][v], count);
            }
        }

        return scores;
    }

    
    @Override
    public final List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new WaldmeisterPiece());
        skins.add(new WaldmeisterConnector());
        return skins;
    }


    @Override
    public String getPlayerName(int who)
    {
        return (who == 1) ? "Heights" : "Colours";
    }


    @Override
    public String stateDescription(ViewerType viewerType, int who)
    {
        int[][] scores = calcScores();

        StringBuilder sb = new StringBuilder();
        if (isTerminal())
        {
            sb.append(super.stateDescription());
        }
        else if (histCount == 0)
        {
            sb.append(getOwnerName()).append(" to add a piece anywhere");
        }
        else if ((histCount & 1) == 0)
        {
            sb.append(getOwnerName()).append(" to add a piece at ").
                append(topology.cellToDescription(last));
        }
        else
        {
            sb.append(getOwnerName()).append(" to move a piece");
        }

        for (int p = 1; p <= 2; ++p)
        {
            sb.append("\n").
                append(getPlayerName(p)).append(": ").
                append(scores[p][0]).append(",").
                append(scores[p][1]).append(",").
                append(scores[p][2]);
        }
        return sb.toString();
    }


    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver)
    {
        List<DrawableItem> drawables = super.drawables(resolver);

        // After a win the winner's groups are drawn; otherwise the mover's groups are drawn.
        if (isTerminal() && winner > 0)
            drawConnected(winner, drawables);
        else
            drawConnected(mover, drawables);

        // Show all pieces on the board.
        for (int cell : topology.liveCells())
        {
            if (board[cell] != 0)
                drawables.add(new DrawableItem(cell, WaldmeisterPiece.key(COLOURS[board[cell]], HEIGHTS[board[cell]])));
        }

        // Show all pieces still in hand, with their counts.
        for (int who = 1; who <= numPlayers; ++who)
        {
            for (int piece = 1; piece <= 9; ++piece)
            {
                if (hands[who][piece] > 0)
                {
                    // Hand pieces are drawn on virtual cells beyond the board, with the remaining
                    // count as text.
                    int cell = offPieceCell(who, piece);
                    drawables.add(new DrawableItem(cell, WaldmeisterPiece.key(COLOURS[piece], HEIGHTS[piece])));
                    drawText(drawables, (Drawer)resolver, Integer.toString(hands[who][piece]), cell, Color.BLACK);
                }
            }
        }

        return drawables;
    }


    /**
     * Repeats the flood fill over the six adjacency directions and emits one connector from each
     * expanded cell toward each newly reached same-category neighbour, drawing a spanning tree of
     * every group.
     */
    private final void drawConnected(int who, List<DrawableItem> drawables)
    {
        int[] stack = new int[topology.cellCount()];
        boolean[] visited = new boolean[topology.cellCount()];
        for (int cell : topology.liveCells())
        {
            if (board[cell] == 0)
                continue;

            int v = PLAYER_CATEGORIES[who][board[cell]];
            int top = 0;
            int pos = 0;

            stack[top++] = cell;
            visited[cell] = true;
            while (pos < top)
            {
                int test = stack[pos++];
                for (int dirn = 0; dirn < 6; ++dirn)
                {
                    int ncell = topology.adjacencies()[test][dirn];
                    // A negative adjacency marks no neighbour in that direction.
                    if (ncell < 0)
                        continue;
                    if (visited[ncell] || board[ncell] == 0)
                        continue;
                    if (v != PLAYER_CATEGORIES[who][board[ncell]])
                        continue;

                    stack[top++] = ncell;
                    visited[ncell] = true;
                    drawables.add(new DrawableItem(test, WaldmeisterConnector.key(dirn)));
                }
            }
        }
    }


    /**
     * Virtual cells follow the real ones: player 1 uses cellCount+0..8 and player 2 uses
     * cellCount+9..17, e.g. who 2, piece 5 gives cellCount+13.
     */
    final int offPieceCell(int who, int piece)
    {
        return topology.cellCount() + (who-1)*9 + piece - 1; 
    }


    @Override
    public int[] getOwnedPieceCounts()
    {
        // All board pieces are counted under index 0; the per-player entries stay 0.
        int[] counts = new int[numPlayers+1];
        for (int val : board)
        {
            if (val > 0)
                ++counts[0];
        }

        return counts;
    }

    
    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        Random r = HashGenerator.classRng(getClass());

        // Ten piece rows: row 0 hashes the vacated-cell marker and rows 1..9 hash the pieces.
        hashes = HashGenerator.hashArray2D(r, 10, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        // Hand hashes are sized [player][piece 0..9][count 0..3].
        hhashes = HashGenerator.hashArray3D(r, playerDim, 10, 4);
    }

    @Override public void nullMove()
    {
        defaultNullMove();
    }


    /**
     * Builds a name from height then colour, e.g. piece 5 gives "M-Medium" and piece 7 gives
     * "L-Light".
     */
    static final String pieceName(int piece)
    {
        String colour = "";
        String size = "";
        switch (COLOURS[piece])
        {
            case 0: colour = "Light"; break;
            case 1: colour = "Medium"; break;
            case 2: colour = "Dark"; break;
        }
        switch (HEIGHTS[piece])
        {
            case 0: size = "S-"; break;
            case 1: size = "M-"; break;
            case 2: size = "L-"; break;
        }
        return size + colour;
    }
}
