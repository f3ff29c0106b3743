/*
 * Runs a two-player placement game on a board whose cells are kept as bitmasks: owners[0] marks
 * empty cells, owners[1] and owners[2] mark each player's tiles, and heights holds tile heights
 * from 1 to 6. generateActions offers a placement on every empty cell. applyAction then counts
 * which sets of two or more orthogonal neighbours the placement could capture. None gives a
 * height-1 tile, one is applied at once, and two or more leave the mover waiting on lastCell until
 * a RemoveAll picks the set. Every state change updates the XOR hash in place, using the tables
 * built in initHashes.
 */
package game.steere_mark.cephalopod;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;
import game.GraphicResolutionGameController;

import java.util.List;
import java.util.Random;

import world.piece.skin.DSixSkin;

public final class CephalopodGame extends BaseGame {
  
    /**
     * Null marker returned by getCapCells when a combination cannot be captured; callers compare
     * against it by reference.
     */
    private static final int[] FAIL = null;
    /**
     * Each mask uses bit 1<<cell, so cell indices must stay below 32 for the masks to stay
     * distinct.
     */
    private int[] owners; //0 for open, 1 or 2 otherwise
    // a 0 height represents no tile
    int[] heights;
    // used only for disambiguating captures
    int lastCell;
    
    public CephalopodGame (){ //empty constructor
    }
    
    @Override
    public final CephalopodGame deepCopy() {
        return new CephalopodGame(this);
    }
    
    /**
     * Clones the arrays so that moves applied to the copy, such as the preview in RemoveAll, leave
     * this game unchanged.
     */
    public CephalopodGame(CephalopodGame that) {
        super(that);
        owners = that.owners.clone();
        heights = that.heights.clone();
        lastCell = that.lastCell;
    }
    
    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        // Slot 0 starts with every live cell set, meaning all of them are empty; the player slots
        // start at zero.
        owners = new int[numPlayers+1];
        for (int cell : topology.liveCells()) {
            owners[0] |= 1<<cell;
        }
        heights = new int[topology.cellCount()];
        lastCell = -1;
    }
    
    @Override
    public final List<ActionInstance> generateActions() {
        // Uses the inherited action list as a cache: a non-empty list is returned as it is, and
        // new moves are built only when it is empty.
        if(!actions.isEmpty()) {
          return actions;
        }
        // Walks the empty mask from its lowest set bit, clearing each bit after use, so placements
        // come out in ascending cell order.
        if (lastCell == -1) {
            int temp = owners[0];
            while (temp != 0) {
                int cell = Integer.numberOfTrailingZeros(temp);
                temp &= ~(1<<cell);
                actions.add(new Add(cell));
            }
        } else {
            // While a choice is pending, the only legal moves are RemoveAll sets around the
            // pending cell; a ForcedPass is added below if no set qualifies.
            int[] adj = topology.adjacencies()[lastCell];
            for (int[] cap : CAPTURE_DIRECTIONS) {
                addCaptures(adj, cap);
            }
        }
        // must pass if nothing else
        if (actions.isEmpty()) {
          actions.add(new ForcedPass());
        }
        return actions;
    }
    
    private void addCaptures(int[] adj, int[] captureDirections) {
        int[] cells = getCapCells(adj, captureDirections);
        if (cells != FAIL) {
            actions.add(new RemoveAll(cells));
        }
    }
    
    /**
     * Stops at the first direction with no neighbour, an empty neighbour, or a running height
     * total above 6. For example, neighbour heights 2 and 3 sum to 5 and succeed, but adding a
     * third neighbour of height 2 gives 7 and fails.
     */
    private int[] getCapCells(int[] adj, int[] captureDirections) {
        int[] cells = new int[captureDirections.length];
        int sum = 0;
        for (int i = 0; i < captureDirections.length; i++) {//loop through directions of capture
            int dirn = captureDirections[i];
            int cell = adj[dirn];
            if (cell < 0 || !isOccupied(cell) || sum + heights[cell] > 6) {
                return FAIL; // can't remove this combination
            }
            sum += heights[cell];
            cells[i] = cell;
        }
        return cells;
    }
    
    /**
     * A cell counts as occupied whenever its bit is clear in the empty mask.
     */
    private final boolean isOccupied(int cell) {
      return (owners[0] & 1<<cell)==0;
    }
    
    @Override
    public final void applyAction(ActionInstance ai) {
        // Removes the pending-cell marker and the mover from the hash first, then adds them back
        // at the end once mover and lastCell hold their new values.
        if (lastCell!=-1) {
            hash ^= hashes[0][lastCell];
        }
        hash ^= phashes[mover];
        // Index 0 is a placement. The loop stops at the second valid set because only the cases of
        // zero, one, or more sets matter.
        if (ai.idx() == 0) {
            int cell = ai.toCell(this);
            int[] adj = topology.adjacencies()[cell];
            int count=0;
            int[] lastCaps=FAIL;
            for (int[] caps : CAPTURE_DIRECTIONS) {
                int[] temp = getCapCells(adj, caps);
                if (temp != FAIL) {
                    lastCaps = temp;
                    count++;
                    if (count>1) {
                        break;
                    }
                }
            }
            if (count==0) {
                // addition with no capture results in a height 1 tile
                doAdd(cell, 1);
                // no possible captures, so not in disambiguation mode
                advancePlayer();

            } else if (count==1) {                
                // The neighbours are cleared first, and their summed height becomes the height of
                // the placed tile.
                int sum = doRemove(lastCaps);
                doAdd(cell, sum); // 1 possible capture, so apply it automatically
                // no remaining disambiguation to be done
                advancePlayer();
                
            } else {                
                // very special mode to disambiguate captures, prior to changing player
                lastCell = cell;
            }
            // A board with no empty cell ends the game.
            if (owners[0] == 0) {
                calcWinner();
            }
        } else if (ai.idx() == 2){
            // removal after disambiguation
            int sum = doRemove(((RemoveAll)ai).cells);
            // add result of capture
            doAdd(lastCell, sum);
            // leave disambiguation mode
            lastCell = -1;
            advancePlayer();
            if (owners[0] == 0) {
                calcWinner();
            }
        }
        hash ^= phashes[mover];
        if (lastCell!=-1) {
            hash ^= hashes[0][lastCell];
        }
    }
    
    /**
     * The player holding more tiles wins; equal counts go to player 2.
     */
    private void calcWinner() {
        // game end
        int p1 = Integer.bitCount(owners[1]);
        int p2 = Integer.bitCount(owners[2]);
        if (p1 > p2) {
            winner = 1;
        } else {
            winner = 2;
        }
    }
    
    /**
     * Returns each captured cell to the empty mask, hashes out its owner-and-height term, and
     * returns the total height removed.
     */
    private int doRemove(int[] capCells) {
        int sum = 0;
        for (int cell : capCells) {
            int ht = heights[cell];
            int who = getOwner(cell);
            sum += ht;
            // Hash rows 1 to 6 hold player 1's heights and rows 7 to 12 hold player 2's. For
            // example, player 2 at height 3 uses row (2-1)*6+3 = 9.
            hash ^= hashes[(who-1)*6+ht][cell];
            int flag = 1<<cell;
            owners[0] = owners[0] | flag;
            owners[who] = owners[who] & ~flag;
            heights[cell] = 0;
        }
        return sum;
    }
    
    final int getOwner(int cell) {
        if ((owners[1]&1<<cell) != 0) {
            return 1;
        }
        if ((owners[2]&1<<cell) != 0) {
            return 2;
        }
        return 0;
    }
    
    /**
     * Places a tile of the given height for the current mover, hashing it in and clearing the
     * cell's empty bit.
     */
    private final void doAdd(int cell, int ht) {
        hash ^= hashes[(mover-1)*6+ht][cell];        
        int flag = 1<<cell;
        owners[mover] = owners[mover] | flag;
        owners[0] = owners[0] & ~flag;
        heights[cell] = ht;
    }
    
    @Override
    public final List<Skin> skins() {
        List<Skin> skins = super.skins();
        skins.add(new DSixSkin());
        return skins;
    }
    
      @Override
    public String stateDescription(ViewerType viewerType, int who) {
        if (lastCell>=0) {
            return getOwnerName() + " to select removals";
        } else {
            return super.stateDescription();
        }
    }
    
    @Override
    public Controller getController(int width, int height) {
        return new GraphicResolutionGameController(this, width, height);
    }
    
     @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        List<DrawableItem> drawables = super.drawables(resolver);
        // currently no need to modify visibility based on viewerType
        for (int who = 1; who <= this.numPlayers; ++who) {
            int temp = owners[who];
            while (temp!=0) {
               int cell = Integer.numberOfTrailingZeros(temp);
               temp &= ~(1<<cell);
               drawables.add(new DrawableItem(cell, DSixSkin.key(heights[cell], who)));
            }
        }
        // While a choice is pending, the pending cell is also drawn, in the mover's colour.
        if (lastCell>=0) {
            drawables.add(new DrawableItem(lastCell, DSixSkin.key(heights[lastCell], mover)));
        }

        return drawables;
    }
    
    @Override
    public int[] getOwnedPieceCounts() {
        // Index 0 stays 0; only the two player counts are filled in.
        int[] result = new int[3];
        result[1] = Integer.bitCount(owners[1]);
        result[2] = Integer.bitCount(owners[2]);
        return result;
    }
            
    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim) {
        // Builds 13 rows: row 0 for the pending-cell marker plus six heights for each of two
        // players.
        Random r = HashGenerator.classRng(this.getClass());
        // disambiguation modelled as extra board value
        hashes = HashGenerator.hashArray2D(r, 6*2+1, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim+2);
    }
 
          @Override
    public void nullMove() {
        defaultNullMove();
    }
    
    /**
     * Lists all 11 subsets of the four neighbour directions that have two or more members. This
     * order is the order in which RemoveAll choices are offered.
     */
    private static final int[][] CAPTURE_DIRECTIONS = {
      {0, 1, 2, 3}, {0, 1, 2}, {0, 1, 3}, {0, 2, 3}, {0, 1}, {0, 2}, {0, 3}, {1, 2, 3}, {1, 3}, {1, 2}, {2, 3}
      };
}
