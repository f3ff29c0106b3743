/*
 * Plays a two-player game in which each side starts with one stack of count pieces at the centre.
 * A turn splits pieces off an owned stack onto an empty cell that is listed in destinations for
 * the source and touches some stack. The first side to own five cells in a line wins, and two
 * passes in a row draw. board tracks empty live cells and each side's cells, and heights tracks
 * stack sizes; setBoardCell and setHeight keep the hash matched to both. recommendedMoveOrder
 * prunes splits far from half of a large stack.
 */
package game.st;

import aiai.core.action.ActionInstance;
import aiai.core.action.ActionResolvesGraphically;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;
import game.GraphicResolutionGameController;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import world.piece.skin.RoundCounterSkin;

public class HexLine extends BaseGame {

    /**
     * A Translate that also carries how many pieces move; its notation appends x and the count,
     * and its image is a counter of that height for the resolver's owner.
     */
    private static final class Split extends Translate implements ActionResolvesGraphically {
        final int count;

        public Split(int from,int to,int count) {
            super(from,to);
            this.count = count;
        }

        @Override
        public String notation(Domain resolver) {
            return super.notation(resolver) + "x" + count;
        }

        @Override
        public String destinationImageKey(Drawer drawer,Domain resolver,boolean isFlip) {
            return RoundCounterSkin.key(count,resolver.getOwner());
        }
    }

    private IBitBoard2D[] board;
    private Context2D context;
    private int count;
    private int[] heights;

    /**
     * The split targets for each cell, built once in init and shared by every copy, so it must not
     * change after init.
     */
    private IBitBoard2D[] destinations;

    /**
     * Height keys per cell; count + 1 rows cover heights 0 to count.
     */
    private long[][] hhashes;

    public HexLine() {
       
    }

    public HexLine(HexLine that) {
        super(that);

        // Boards and heights are copied per game, while context, destinations and hhashes are
        // shared.
        board = new IBitBoard2D[numPlayers + 1];
        for (int i = 0; i <= numPlayers; i++) {
            board[i] = that.board[i].deepCopy();
        }

        context = that.context;

        count = that.count;
        heights = that.heights.clone();
        destinations = that.destinations;
        hhashes = that.hhashes;
    }

    @Override
    public HexLine deepCopy() {
        return new HexLine(this);
    }

    @Override
    public void init(Object resolver,Object json) throws FactoryException {
        // count has to be set before initHashes runs, because hhashes is sized from it; the
        // default is 20.
        count = JSONUtilities.findInt(json,"count",20);
        super.init(resolver,json);

        heights = new int[topology.cellCount()];

        context = new Context2D(topology.dimensions());

        board = new IBitBoard2D[numPlayers + 1];
        for (int i = 0; i <= numPlayers; i++) {
            board[i] = context.createBitBoard2D();
        }

        // Before any stack is placed, board[0] holds every live cell, and it serves as the mask
        // that keeps destinations on the board.
        for (int v : topology.liveCells()) {
            board[0].set(v);
        }

        // Create a set of destinations for each cell based on the hex
        // distance between them
        destinations = new IBitBoard2D[topology.cellCount()];
        // A board holding only v is expanded by inclusive and then exclusive hex adjacency, and
        // the result is limited to live cells.
        for (int v : topology.liveCells()) {
            destinations[v] = context.createBitBoard2D(v);
            destinations[v] = destinations[v].allHexAdjacentInclusive(context);
            destinations[v] = destinations[v].allHexAdjacentExclusive(context);
            destinations[v].and(board[0]);
        }

        int w = topology.dimensions()[0],h = topology.dimensions()[1];
        int centreX = w/2,centreY = h/2;

        // White
        {
            int whiteStart = topology.calcCellId(centreX,centreY);
            setBoardCell(whiteStart,1,count);
        }

        // Black
        {
            int blackStart = topology.calcCellId(centreX,centreY + 1);
            setBoardCell(blackStart,2,count);
        }

        // White to move.
        mover = 1;
    }

    /**
     * Adds both the owner key and the height key for a new stack. Empty cells carry no height key,
     * so this is only used on cells of height 0; stacks already on the board change through
     * setHeight.
     */
    private void setBoardCell(int cell,int who,int height) {
        board[who].set(cell);
        board[0].clear(cell);
        hash ^= hashes[who][cell];

        heights[cell] = height;
        hash ^= hhashes[height][cell];
    }

    private void setHeight(int cell,int height) {
        hash ^= hhashes[heights[cell]][cell];
        heights[cell] = height;
        hash ^= hhashes[heights[cell]][cell];
    }

    @Override
    public List<ActionInstance> generateActions() {
        if (actions.size() > 0) {
            return actions;
        }
        // Reachable cells are empty live cells next to any stack of either side.
        IBitBoard2D reachable = board[1].deepCopy();
        reachable.or(board[2]);
        reachable = reachable.allHexAdjacentExclusive(context);
        reachable.and(board[0]);
        // On the first move only single pieces may split off.
        if (histCount == 0) {
            // First move
            int from = board[mover].nextSetBit(0);
            while (from >= 0) {
                IBitBoard2D dests = destinations[from].deepCopy();
                dests.and(reachable);
                int to = dests.nextSetBit(0);
                while (to >= 0) {
                    actions.add(new Split(from,to,1));
                    to = dests.nextSetBit(to + 1);
                }
                from = board[mover].nextSetBit(from + 1);
            }
        } else {
            int from = board[mover].nextSetBit(0);
            while (from >= 0) {
                IBitBoard2D dests = destinations[from].deepCopy();
                dests.and(reachable);
                // A stack always keeps at least one piece. Height h therefore offers splits of 1
                // to h - 1 per target, so a stack of 20 gives 19 per target and a single piece
                // cannot move.
                for (int ct = 1; ct < heights[from]; ct++) {
                    int to = dests.nextSetBit(0);
                    while (to >= 0) {
                        actions.add(new Split(from,to,ct));
                        to = dests.nextSetBit(to + 1);
                    }
                }
                from = board[mover].nextSetBit(from + 1);
            }
        }

        if (actions.size() == 0) {
            actions.add(new ForcedPass());
        }
        return actions;
    }

    @Override
    protected void initHashes(int pieceDim,int boardDim,int playerDim) {
        Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r,pieceDim,boardDim);
        phashes = HashGenerator.hashArray1D(r,playerDim);
        chashes = HashGenerator.hashArray1D(r,playerDim + 2);
        hhashes = HashGenerator.hashArray2D(r,count + 1,boardDim);
    }

    @Override
    public void applyAction(ActionInstance ai) {
        // The old pass-count key comes out first and the new one goes in last, so the hash
        // reflects consecutivePasses after the action.
        hash ^= chashes[consecutivePasses];
        if (ai.isPass()) {
            // Two passes in a row end the game as a draw.
            consecutivePasses++;
            if (consecutivePasses > 1) {
                winner = -1;
            }
        } else {
            // Non-pass actions are always Split, since generateActions only creates Split or
            // ForcedPass.
            Split s = (Split) ai;
            consecutivePasses = 0;

            int from = s.getFrom();
            int to = s.getTo();

            // The source keeps heights[from] - count and the target gets a new stack of count, so
            // each player's total stays at the starting count.
            setHeight(from,heights[from] - s.count);

            setBoardCell(to,mover,s.count);

            // Runs before advancePlayer, so mover is still the side that split; only lines through
            // the new stack can have changed.
            checkWin(to,mover);
        }

        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];
        hash ^= chashes[consecutivePasses];
    }

    /**
     * Directions dirn and dirn + 3 are opposite rays from cell. Owned cells are counted along both
     * rays plus the cell itself, so two on each side give 1 + 2 + 2 = 5 and win. Only ownership
     * counts, not stack heights.
     */
    private void checkWin(int cell,int who) {
        // Look for five in a row through the new cell
        for (int dirn = 0; dirn < 3; dirn++) {
            int ct = 1;
            for (int r : topology.radials()[cell][dirn]) {
                if (!board[who].get(r)) {
                    break;
                } else {
                    ct++;
                }
            }
            for (int r : topology.radials()[cell][dirn + 3]) {
                if (!board[who].get(r)) {
                    break;
                } else {
                    ct++;
                }
            }
            if (ct >= 5) {
                winner = who;
                break;
            }
        }
    }

    @Override
    public List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new RoundCounterSkin());
        return skins;
    }

    @Override
    public String getPlayerName(int who) {
        return who == 1 ? "Green" : "Red";
    }
    
        @Override
        public Controller getController(int width,int height) {
            return new GraphicResolutionGameController(this,width,height);
        }

    @Override
    public List<DrawableItem> drawables(Object resolver) {
        List<DrawableItem> results=super.drawables(resolver);
        for (int who = 1;who <= numPlayers;who++) {
            for (int cell : board[who]) {
                results.add(new DrawableItem(cell,RoundCounterSkin.key(heights[cell],who)));
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts() {
        // Sums stack heights, so it counts pieces rather than cells; entry 0 stays 0.
        int[] totals = new int[numPlayers + 1];

        for (int who = 1; who <= numPlayers; who++) {
            for (int cell : board[who]) {
                totals[who] += heights[cell];
            }
        }

        return totals;
    }

    @Override
    public void nullMove() {
        defaultNullMove();
    }

    @Override
            public int[] recommendedMoveOrder(int searchPlayer,int maxDepth,int currentDepth,int numVisits) {
        // Keeps splits close to half the source stack. h = (1 + height) / 2 is half rounded up:
        // height 20 gives h = 10 and keeps counts 9 and 10, and height 9 gives h = 5 and keeps 4,
        // 5 and 6. Below h = 5 every split stays.
        int[] order = super.recommendedMoveOrder(searchPlayer,maxDepth,currentDepth,numVisits);

                // The Split casts below hold because a ForcedPass is only generated alone, and
                // lists that short return here.
                if (order.length<10){
                    // No filtering on short move lists
                    return order;
                }

        int pos = 0;
                int top = order.length;
        while (pos < top) {
            Split move = ((Split) actions.get(order[pos]));
            int h = (1 + heights[move.fromCell(this)]) / 2;
            if (h >= 8){
                // Large piece: allow splits of h or h-1 only
                if (move.count != h && move.count != h-1){
                    // The last unchecked entry overwrites the dropped one and top shrinks while
                    // pos stays, so the moved entry is tested next; survivors can change order.
                    top--;
                    order[pos] = order[top];
                } else {
                    pos++;
                }
            } else if (h >= 5){
                // Medium piece: allow splits of h-1, h or h+1 only
                if (move.count != h && move.count != h-1 && move.count != h+1){
                    top--;
                    order[pos] = order[top];
                } else {
                    pos++;
                }
            } else {pos++;}
        }
        // A shorter copy is made only when some entry was dropped.
        return top == order.length ? order : Arrays.copyOf(order,top);
    }

}
