/*
 * Plays a hex connection game in which each turn spends a budget of five points placing discs of
 * the current colour on empty cells. Each cell costs one more than its distance to the nearest
 * edge. init builds the cell costs, the six edge sets and the occupancy boards. generateActions
 * lists the affordable Adds, a one-time swap, and a pass once a disc is down. applyAction places a
 * disc, charges its cost and checks for a win, handing the turn over through advp when points
 * reach zero or on a pass or swap. The hash folds in occupied cells, the mover and the remaining
 * points.
 */
package game.kato.estate;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.SwapSides;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

import world.piece.skin.DiscSkin;

public final class EstateGame extends BaseGame {
    private Context2D           context;

    /**
     * Index 0 holds the empty live cells and indices 1 and 2 hold the discs of each colour; an Add
     * moves a cell from board 0 to the colour's board.
     */
    private IBitBoard2D[]       board;

    /**
     * Cost of placing on each live cell, fixed after init: one more than the shortest radial, so
     * an edge cell whose shortest ray has length 0 costs 1.
     */
    private int[]               values;

    /**
     * Colour the mover is currently placing, 1 or 2; advp flips it together with mover, and a swap
     * flips it once more.
     */
    private int                 colour;

    /**
     * points is the budget left this turn, from 5 down to 0; turn counts handovers and gates both
     * the swap and the fixed names in getPlayerName.
     */
    private int                 points, turn;

    /**
     * Edge cells for each side, indexed so that sides s and s+3 are opposite; checkWinner tests
     * islands against them.
     */
    private IBitBoard2D[]       goals;

    /**
     * One key for each remaining points value from 0 to 5, filled by initHashes.
     */
    private long[]              pthashes;

    public EstateGame() {
    }

    @Override
    public final EstateGame
    deepCopy() {
        return new EstateGame(this);
    }

    public EstateGame(EstateGame that) {
        super(that);
        this.context = that.context;
        this.board   = new IBitBoard2D[that.board.length];
        for (int who = 0 ; who < this.board.length ; ++who) {
            if (that.board[who] != null) {
                this.board[who] = that.board[who].deepCopy();
            }
        }
        // values, pthashes and goals are shared rather than copied because only init and
        // initHashes write them; the boards are deep-copied because applyAction mutates them.
        this.values  = that.values;
        this.colour  = that.colour;
        this.points  = that.points;
        this.turn    = that.turn;
        this.pthashes = that.pthashes;
        this.goals   = that.goals;
    }

    /**
     * No custom JSON fields.
     */
    @Override
    public final void init(Object resolver, Object json) throws FactoryException {
        super.init(resolver, json);
        
        this.context = new Context2D(topology.dimensions());
        
        //bitslices
        this.board = new IBitBoard2D[numPlayers + 1];
        for (int who = 0 ; who < this.board.length ; ++who) {
            this.board[who] = this.context.createBitBoard2D();
        }
        for (int cell : topology.liveCells()) {
            this.board[0].set(cell);
        }

        this.values  = new int[topology.cellCount()];
        for (int cell : topology.liveCells()) {
            // The first dimension serves as an upper bound before taking the shortest ray; for
            // example, a cell two steps from its nearest edge has a shortest ray of length 2 and
            // costs 3.
            int min = topology.dimensions()[0];
            for (int[] ray : topology.radials()[cell]) {
                min = Math.min(ray.length, min);
            }
            this.values[cell] = min + 1;
        }
        this.goals  = new IBitBoard2D[6];
        for (int side = 0 ; side < this.goals.length ; ++side) {
            this.goals[side] = context.createBitBoard2D();
        }
        //this method yields the corners inconveniently twice
        for (int cell : topology.liveCells()) {
        	// A cell lies on side d when adjacency directions d and d+1 both run off the board
        	// (-1).
        	int[] adj = topology.adjacencies()[cell];
        	if (adj[0] == -1 && adj[1] == -1) {
        		goals[0].set(cell);
        	}
        	if (adj[1] == -1 && adj[2] == -1) {
        		goals[1].set(cell);
        	}
        	if (adj[2] == -1 && adj[3] == -1) {
        		goals[2].set(cell);
        	}
        	if (adj[3] == -1 && adj[4] == -1) {
        		goals[3].set(cell);
        	}
        	if (adj[4] == -1 && adj[5] == -1) {
        		goals[4].set(cell);
        	}
        	if (adj[5] == -1 && adj[0] == -1) {
        		goals[5].set(cell);
        	}
        }
        // Each turn starts with a budget of 5 points.
        points  = 5;
        //player 1 starts with white
        colour  = 1;
        turn = 0;
    }

    @Override
    public final List<ActionInstance>
    generateActions() {
        if (!this.actions.isEmpty()) {
            return this.actions;
        }

        //normal actions are ADDs onto empty cells
        for (int cell = this.board[0].nextSetBit(0) ; cell >= 0 ;
                 cell = this.board[0].nextSetBit(cell + 1)) {
            // Only cells the remaining budget can pay for are offered; with 2 points left, cells
            // of value 3 or more are skipped.
            if (this.values[cell] <= points)
                this.actions.add(new Add(cell));
        }
        
        //1st player has no first move option, so can't swap away
        //the colour.
        if (turn == 1 && points == 5) {
            // Offered only to the second player on their first turn, before they place anything
            // (turn 1, full budget).
            this.actions.add(new SwapSides(-1));
        }
        //once we have played a disc this round we can pass
        if (points < 5) {
            this.actions.add(new VoluntaryPass());
        }
                
        return this.actions;
    }
    
    @Override
    public final void applyAction(ActionInstance ai) {

        //XOR out current hash for mover, points
        hash ^= phashes[mover];
        // Both keys are removed before the move and re-added after it, so the hash tracks whoever
        // moves next and the budget they hold.
        hash ^= pthashes[points];

        // Action index 0 is treated as an Add; any other action that is not a pass is the swap.
        if (ai.idx() == 0) {
            //an add move
            //reset passes
            consecutivePasses = 0;

            int to = ai.toCell(this);

            this.board[colour].set(to);
            this.board[0].clear(to);
            //XOR in the new cell
            hash ^= hashes[colour][to];

            // A cell is offered only when values[to] <= points, so the budget never drops below 0
            // here.
            this.points -= this.values[to];
            checkWinner(to);

            // An exhausted budget ends the turn automatically; otherwise the same player keeps
            // placing or may pass.
            if (this.points == 0) {
                advp();
            }
        } else if (ai.isPass()) {
            advp();
        } else {
            //a Swap move
            this.colour ^= 3;
            advp();
        }

        //XOR in the fact there is a new points value
        hash ^= pthashes[points];
        hash ^= phashes[mover];
    }
    
    @Override
    public String getPlayerName(int who) {
    	if (turn == 0)
    		return "Player 1 (White)";
    	if (turn == 1)
    		return "Player 2 (Black)";
    	StringBuilder sb = new StringBuilder();
    	sb.append("Player " + who);
    	// Without a swap, mover and colour always match; once they differ, every player holds the
    	// other number's colour.
    	int col = mover == colour ? who : who ^3;
    	sb.append(col == 1 ? "(White)" : "(Black)");
    	return sb.toString();
    }

    /**
     * Hands the turn over: records the last player, switches mover and colour together, refills
     * the budget and counts the turn.
     */
    private void
    advp() {
        this.lastPlayer = this.mover;
        this.mover  ^= 3;
        this.colour ^= 3;
        this.points = 5;
        ++turn;
    }

    @Override
    public final List<Skin> skins() {
    	List<Skin> skins = super.skins();
    	skins.add(new DiscSkin());
    	return skins;
    }

    private void checkWinner(int cell) {
		// Grows the island from the new disc across the connected discs of the same colour.
		IBitBoard2D island = context.createBitBoard2D(cell);
		BitBoard2DUtils.accreteHex(context, island, this.board[colour]);
		if (
			//one island touching two opposite sides
		    (goals[0].intersects(island) && goals[3].intersects(island)) ||
			(goals[1].intersects(island) && goals[4].intersects(island)) ||
			(goals[2].intersects(island) && goals[5].intersects(island)) ||
			//or one island touching three alternate sides
			(goals[0].intersects(island) && goals[2].intersects(island) && goals[4].intersects(island)) ||
			(goals[1].intersects(island) && goals[3].intersects(island) && goals[5].intersects(island))
		) {
			// The mover wins because the mover placed the completing disc.
			this.winner = this.mover;
		}
	}

    @Override
    public String stateDescription(ViewerType viewerType, int who) {
    	if (this.isTerminal()) {
    		return super.stateDescription();
    	}
    	else {
    		return super.stateDescription() + "\nPoints=" + this.points;
    	}
    }

    @Override
    public List<DrawableItem>
    drawables(ViewerType viewerType, int viewer, Object resolver) {
        final List<DrawableItem> drawables = super.drawables(resolver);

        //iterate through cells because we require the value to
        //compute the skin key
        for(int cell : this.topology.liveCells()) {
            if (this.board[0].get(cell)) {
                // Empty cells show their cost, in graphite for even values and silver for odd
                // ones.
                drawText(drawables, (Drawer)resolver, Integer.toString(this.values[cell]),
                        cell, (values[cell] & 1) == 0 ? Colours.GRAPHITE.getColour() : Colours.SILVER.getColour());
            } else if (this.board[1].get(cell)) {
                drawables.add(new DrawableItem(cell, DiscSkin.key(1)));
            } else if (this.board[2].get(cell)) {
                drawables.add(new DrawableItem(cell, DiscSkin.key(2)));
            }
        }
        return drawables;
    }
    
    @Override
	protected void drawText(List<DrawableItem> result, Drawer drawer,
			String text, int cell, Color penColour) {
		// Rendered images are cached in the drawer under the text plus the pen colour, so each
		// value and colour pair is drawn once.
		String key = text + "#" + penColour.getRGB();
		if (!drawer.containsKey(key)) {
			BufferedImage bi = FontUtilities.createShadowedText(text, 1.0, penColour,
					drawer.cellSize(), drawer.cellSize());
			// Negative half-size offsets centre the image on the cell.
			drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, 16, bi));
		}
		result.add(new DrawableItem(cell, key));
	}

    @Override
    public int[] getOwnedPieceCounts() {
        int[] counts = new int[this.board.length];
        for (int who = 0 ; who < this.board.length ; ++who) {
            if (this.board[who] != null) {
                counts[who] = this.board[who].cardinality();
            }
        }
        return counts;
    }

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
	    Random r = HashGenerator.classRng(getClass());
	    hashes  = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2); //number of colours
        // Sized 6 to cover every points value from 0 to 5 that applyAction indexes.
        pthashes = HashGenerator.hashArray1D(r, 6);            //how many points remaining
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}
}
