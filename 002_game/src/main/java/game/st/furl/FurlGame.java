/*
 * Plays Furl, where each cell has an owner in board (1 or 2, 0 for empty) and a stack height in
 * count. setCell and removeCell keep both arrays in step with the XOR hash. generateActions lists
 * furls, which pull a line of single counters into a stack, and unfurls, which spread a stack one
 * counter per cell along a clear ray. applyAction plays a move, checks for a loss, then passes the
 * turn, and calcHeuristics scores positions for minimax.
 */
package game.st.furl;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class FurlGame extends BaseGame implements MinimaxGame
{
    /**
     * Number of countHashes rows, so every stack height used as an index must stay below 100.
     */
    private static final int MAX_COUNT = 100;

    private long[][] countHashes;

    private int[]      board, count;
    private int[]      ROW_SCORES;
    private int[]      EDGE_SCORES;
    private boolean    multiFurl;

    
    public FurlGame() {
    }

    @Override public final FurlGame deepCopy() { return new FurlGame(this); }

    public FurlGame(FurlGame that) {
        super(that);

        // Only board and count change during play; the key and score tables are shared by
        // reference with the source game.
        board  = that.board.clone();
        count  = that.count.clone();
        multiFurl = that.multiFurl;
        countHashes = that.countHashes;
        ROW_SCORES = that.ROW_SCORES;
        EDGE_SCORES = that.EDGE_SCORES;
    }

    /**
     * Initialise internal game state from a json game file description.
     * @param resolver  The resolver passed on to the base game.
     * @param json  An object loaded from a json file describing the game.
     */

    @Override
    public final void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver, json);

        this.board  = new int[topology.cellCount()];
        this.count  = new int[topology.cellCount()];
        multiFurl = JSONUtilities.findBoolean(json, "multiFurl", false);
        
        final int ROWS = this.topology.dimensions()[1];
        ROW_SCORES = new int[ROWS];
        for(int row = 0; row < ROWS; row++) {
            // Triangular row values: rows 0 to 4 give 0, 1, 3, 6, 10.
            ROW_SCORES[row] = (row*(row+1))/2;
        }
        
        EDGE_SCORES = new int[this.board.length];
        // Each live cell's value is its shortest ray length, capped at the direction count.
        for(int cell: topology.liveCells()) {
            EDGE_SCORES[cell] = topology.numDirections();
            for(int[] radial: topology.radials()[cell]) {
                EDGE_SCORES[cell] = Math.min(EDGE_SCORES[cell], radial.length);
            }
        }
        
        String packing = JSONUtilities.findString(json, "packing", "sparse");
        
        if(packing.equalsIgnoreCase("sparse")) {
            for(int cell: this.topology.liveCells()) {
                int[] coords = this.topology.getCell(cell).gridPos;
                // With 8 rows, player 1 fills rows 0 to 2 (y < 3) and player 2 fills rows 5 to 7
                // (y > 4); with 7 rows only row 3 stays empty.
                if(coords[1] < (ROWS+1)/2 - 1)
                    setCell(cell, 1);
                if(coords[1] > ROWS/2)
                    setCell(cell, 2);
            }
        } else {
            // Fills the lower half of cell indices for player 1 and mirrors each to
            // cellCount-1-cell for player 2; only the lower-half cell is tested for deadness.
            for(int cell = 0; cell < this.topology.cellCount()/2; cell++) {
                if(!this.topology.deadCells()[cell]) {
                    setCell(cell, 1);
                    setCell(this.topology.cellCount()-1-cell, 2);
                }
            }      
        }
    }

    
    /**
     * Assumes an empty cell, since it XORs in the owner and height-1 keys without removing old
     * ones; callers clear occupied cells with removeCell first.
     */
    private void setCell(int cell, int who)
    {
        board[cell] = who;
        hash ^= hashes[who][cell];
        
        count[cell] = 1;
        hash ^= countHashes[1][cell];
    }
    
    @Override public String name() {
        return "Furl (" + this.topology.getClass().getSimpleName() + " " + this.topology.parameters().get("size") + (multiFurl ? "++" : "") + ")";
    }

    @Override public String getInitialStateDescription() {
        return super.getInitialStateDescription();
    }

    @Override public final List<ActionInstance> generateActions()
    {
        // The list is built once per position and reused while non-empty.
        if(!actions.isEmpty()) return actions;

        for(int cell: topology.liveCells())
        {
            if(board[cell] == mover) {
                // A single may only furl: each unbroken own single met along a ray is a separate
                // source, so singles at ray[0] and ray[1] give two moves, the second taking both.
                if(count[cell] == 1) {
                    for(int d = 0; d < topology.numDirections(); d++) {
                        for(int r: topology.radials()[cell][d]) {
                            if(board[r] != mover || count[r] != 1)
                                break;
                            actions.add(new Furl(r, cell, d));
                        }
                    }
                } else {
                    for(int d = 0; d < topology.numDirections(); d++) {
                        final int[] ray = topology.radials()[cell][d];
                        
                        // A stack of height n unfurls when the ray has at least n cells, the first
                        // n-1 are empty and the n-th is not the mover's; for n = 3, ray[2] may be
                        // empty or an enemy.
                        if(ray.length >= count[cell]) {
                            boolean isLegal = true;
                            for(int dist = 0; dist < count[cell]-1; dist++) {
                                if(board[ray[dist]] != 0)
                                    isLegal = false;
                            }
                            if(board[ray[count[cell]-1]] == mover)
                                isLegal = false;
                            
                            if(isLegal) {
                                actions.add(new Unfurl(cell, ray[count[cell]-1], d));
                            }
                        }
                    }
                    
                    if(multiFurl) {
                        for(int d = 0; d < topology.numDirections(); d++) {
                            for(int r: topology.radials()[cell][d]) {
                                if(board[r] != mover || count[r] != 1)
                                    break;
                                actions.add(new Furl(r, cell, d));
                            }
                        }
                    }
                }
            }
        }
        if(actions.isEmpty()) {
            actions.add(new ForcedPass());
        }
        return actions;
    }

    
    @Override public final void applyAction(ActionInstance ai) 
    {
        if(ai.isPass()) {
            // mover ^ 3 swaps 1 and 2, so a forced pass hands the win to the opponent without
            // changing the mover.
            winner = (mover ^ 3); hash ^= phashes[0];
            return;
        }
        
        if(ai instanceof Furl) {
            final Furl f = (Furl)ai;
            final int to = f.getTo();
            final int[] ray = topology.radials()[to][f.dirn];

            // Every removed cell holds a single, so height grows by one per cell: a single at to
            // furling from ray[1] reaches height 3.
            int height = count[to];
            for(int r: ray) {
                removeCell(r);
                height++;
                if(r == f.getFrom())
                    break;
            }
            // The old height key is XORed out before count changes and the new one in after,
            // keeping hash consistent.
            hash ^= countHashes[count[to]][to];
            count[to] = height;
            hash ^= countHashes[count[to]][to];
        } else {
            final Unfurl f = (Unfurl)ai;
            final int from = f.getFrom();
            final int ray[] = topology.radials()[from][f.dirn];

            // Lays one mover single per ray cell, capturing whatever was there, until height
            // counters are placed; then the stack cell is emptied, so height 3 becomes singles on
            // ray[0..2].
            int height = count[from];            
            for(int r: ray) {
                if(board[r] != 0)
                    removeCell(r);
                setCell(r, mover);
                height--;
                if(height == 0)
                    break;
            }
            removeCell(from);
        }
        
        // Runs before the turn passes, so mover is still the player who just moved.
        if(checkForLoss()) {
            winner = (mover ^ 3); hash ^= phashes[0];
        }
        
        // switch mover
        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];
    }
    
    
    private boolean checkForLoss()
    {
        // Checks the first COLS cell indices for player 1 or the last COLS for player 2; an
        // opponent counter there makes the opponent the winner.
        final int COLS = topology.dimensions()[0];
        for(int i = 0; i < COLS; i++) {
            int cell = (mover == 1) ? i : topology.cellCount()-i-1;
            if(board[cell] == (mover ^ 3))
                return true;
        }
        return false;
    }
    
    /**
     * The inverse of setCell: XORs out the current owner and height keys, then zeroes them.
     */
    private void removeCell(int cell)
    {
        final int who = board[cell];
        final int height = count[cell];
        hash ^= hashes[who][cell];
        board[cell] = 0;
        hash ^= countHashes[height][cell];
        count[cell] = 0;
    }

    
    @Override public final List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new FurlCounter());
        return skins;
    }


    @Override public final List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> drawables = super.drawables(resolver);

        for(int cell: topology.liveCells())
        {
            if(board[cell] != 0 || count[cell] != 0) {
                // FurlCounter registers images only for heights 0 to 12.
                drawables.add(new DrawableItem(cell, FurlCounter.key(board[cell], count[cell])));
            }
        }

        return drawables;
    }

    @Override public int[] getOwnedPieceCounts() { return super.countPieces(board); }

    
    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        // All tables come from one class-seeded generator, so changing the draw order changes
        // every key.
        Random r = HashGenerator.classRng(getClass());
        hashes          = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        countHashes     = HashGenerator.hashArray2D(r, MAX_COUNT, boardDim);
        phashes         = HashGenerator.hashArray1D(r, playerDim);
        chashes         = HashGenerator.hashArray1D(r, playerDim+2);
    }


    @Override public void nullMove() { defaultNullMove(); }
    
    
    // -------------------------------------------------------------------------------------------

    @Override public boolean isHeuristic() { return true; }
    @Override
    public int[] calcHeuristics()
    {
        final int positionWt = 12;
        final int pieceWt    = 125;
        final int friendWt   = 10;
        final int moveWt     = 35;
        final int captureWt  = pieceWt;
        
        int[] scores = new int[this.numPlayers+1];
        
        // PIECE SCORES - the more counters we have, the better
        // EDGE SCORES - the further off the edge, the better
        outer:
        for(int cell: topology.liveCells())
        {
            final int who = board[cell];
            if(who == 0)
                continue;
            final int enemy = (who ^ 3);
            
            // Every counter in the stack scores
            scores[who] += pieceWt * count[cell];

            scores[who] += positionWt * EDGE_SCORES[cell];
            
            int[] coords = topology.getCell(cell).gridPos;
            // Rank counts rows from the owner's side (player 2 from the last row), so rank 4 adds
            // 12 * 10 = 120.
            int rank = who == 1 ? coords[1] : this.topology.dimensions()[1]-1-coords[1];
            scores[who] += positionWt * ROW_SCORES[rank];
            
            if(count[cell] == 1) {
                // 1-counter: bonus if a neighbouring friendly 1-counter exists to furl with
                boolean hasFriends = false;
                for(int ncell: topology.neighbours()[cell]) {
                    if(board[ncell] == who && count[ncell] == 1) {
                        hasFriends = true;
                    }
                }
                
                if(hasFriends)
                    scores[who] += friendWt;

                continue outer;
            }
            
            // An enemy endpoint adds 125 per counter there and stops checking further directions,
            // and an empty endpoint adds 35; a height-2 stack facing an enemy stack of 3 gains
            // 375.
            for(int[] ray: topology.radials()[cell]) {
                if(ray.length < count[cell])
                    continue;
                
                // Is way clear?
                boolean isLegal = true;
                for(int dist = 0; dist < count[cell]-1; dist++) {
                    if(board[ray[dist]] != 0)
                        isLegal = false;
                }

                if(isLegal) {
                    final int endPt = ray[count[cell]-1];

                    if(board[endPt] == enemy) {
                        // Very good for capture value of endpoint.
                        scores[who] += captureWt * count[endPt];
                        break;
                    } else if(board[endPt] == 0) {
                        scores[who] += moveWt;
                    }
                }
            }
        }
        
        return scores;
    }

    
    @Override public boolean isStable() { return true; }
}
