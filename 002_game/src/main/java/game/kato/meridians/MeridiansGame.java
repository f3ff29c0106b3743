/*
 * Plays a hex placement game in which a player may place a stone only on an empty cell seen along
 * an unblocked line from one of their own stones. From the fifth move on, any group of the mover's
 * stones that can no longer see another of the mover's stones is removed. init precomputes, for
 * each cell, the set of cells along its rays. applyNthAction places the nth legal cell, marks that
 * stone's rays as dirty, prunes isolated groups, and recomputes the legal sets through updateLegal
 * and calcLegal. A player with no legal cell takes a forced pass, which loses, and losing every
 * stone also loses; moves are addressed only by index.
 */
package game.kato.meridians;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

public final class MeridiansGame extends BaseGame implements MinimaxGame {
    /**
     * Move count at which calcLegal switches from walking each stone's rays to shifting whole
     * boards.
     */
    private static final int    BUSY_BOARD_THRESHHOLD = 30;
	/**
	 * Index of the board holding every live cell; it is never cleared on placement, so calcLegal
	 * masks out occupied cells separately.
	 */
	private static final int    LIVE                = 0;
    private Context2D           context;

    private IBitBoard2D[]       board;

    /**
     * Cells each player may place on, recomputed after moves; index 0 is never set and stays null.
     */
    private IBitBoard2D[]       legal;
    
    /**
     * For each player, the ray set of their latest stone; removeIsolated rechecks only the stones
     * lying on these lines, since those are the lines a new stone can cut.
     */
    private IBitBoard2D[]       dirty;

    /**
     * For each live cell, the cell itself plus every cell on its radials; copies share it because
     * nothing writes it after init.
     */
    private IBitBoard2D[]       rays;
    
    /**
     * Action indices played so far, up to 200 of them; histCount keeps counting past that.
     */
    private int[]               history;

    public MeridiansGame() {
    }

    @Override
    public final MeridiansGame
    deepCopy() {
        return new MeridiansGame(this);
    }

    public MeridiansGame(MeridiansGame that) {
        super(that);
        this.context = that.context;
        this.board   = new IBitBoard2D[that.board.length];
        for (int who = 0 ; who < this.board.length ; ++who) {
            this.board[who] = that.board[who].deepCopy();
        }
        this.legal  = new IBitBoard2D[that.legal.length];
        // Index 0 of legal and dirty is never set, so copying starts at 1.
        for (int who = 1 ; who < this.legal.length ; ++who) {
            this.legal[who] = that.legal[who].deepCopy();
        }
        this.dirty  = new IBitBoard2D[that.dirty.length];
        for (int who = 1 ; who < this.dirty.length ; ++who) {
            this.dirty[who] = that.dirty[who].deepCopy();
        }
        this.rays  = that.rays;
        this.history = that.history.clone();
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
            this.board[LIVE].set(cell);
        }

        this.legal  = new IBitBoard2D[numPlayers + 1];
        // Before the first move, every live cell is legal for both players.
        for (int who = 1 ; who < this.board.length ; ++who) {
            this.legal[who] = this.board[LIVE].deepCopy();
        }
        
        this.dirty  = new IBitBoard2D[numPlayers + 1];
        for (int who = 1 ; who < this.board.length ; ++who) {
            this.dirty[who] = this.board[LIVE].deepCopy();
        }
        
        this.rays = new IBitBoard2D[topology.cellCount()];
        for(int cell : topology.liveCells()) {
        	rays[cell] = context.createBitBoard2D(cell);
        	for (int[] ray : topology.radials()[cell]) {
        		for (int to : ray) {
        			rays[cell].set(to);
        		}
        	}
        }
    	
        //fixed capacity; moves beyond it are not recorded
        this.history  = new int[200];
    }

    @Override
    public final List<ActionInstance>
    generateActions() {
        if (!this.actions.isEmpty()) {
            return this.actions;
        }

        //normal actions are Adds onto empty cells
        for (int cell = this.legal[mover].nextSetBit(0) ; cell >= 0 ;
                 cell = this.legal[mover].nextSetBit(cell + 1)) {
        	this.actions.add(new Add(cell));
        }
        
        //a player with no legal placement must pass
        if (this.actions.isEmpty()) {
            this.actions.add(new ForcedPass());
        }
                
        return this.actions;
    }
    
    @Override
	public int numActions() {
		// An empty legal set still counts as one action: the forced pass.
		return Math.max(1, legal[mover].cardinality());
	}
	
    @Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		// The action object is ignored; the index alone selects the move.
		applyNthAction(n);
	}

	@Override
    public final void applyAction(ActionInstance ai) {
		throw new UnsupportedOperationException("use applyNthAction instead");
	}

	@Override
	public void applyNthAction(int n) {

		long oldHash = hash;
        
    	// An index at or past the number of legal cells is the forced pass, for example n=0 with
    	// an empty legal set; the opponent wins.
    	if (n >= this.legal[mover].cardinality()) {
    		//a forced pass loses
    		this.winner = mover ^ 3;
    	} else {
    		final int to = this.legal[mover].nthSetBit(n);
    		this.board[mover].set(to);
    		//XOR in the new cell
    		hash ^= hashes[mover][to];
    		//indicate how board is dirty
    		this.dirty[mover] = this.rays[to];
    		// histCount counts the moves before this one, so removal starts from the fifth move
    		// and the opening stones are never pruned.
    		if (histCount >= 4) {
    			removeIsolated(mover);
    			if (board[mover].isEmpty()) {
					winner = mover ^ 3;
				}
    		}
    		// Legal sets are refreshed before histCount is incremented, because updateLegal keys
    		// on the count of earlier moves.
    		updateLegal();        		
    	}
        //swap the mover hash
        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];

        // Moves beyond the array's capacity are counted but not stored.
        if (histCount < history.length) {
            this.history[histCount] = n;
        }
        ++histCount;

        // for movelist; beware histCount incremented on writing history
        this.lastHashDelta = oldHash ^ this.hash;
        //beware clearing actions till final
        this.resetActions();
     }

	/**
	 * Rebuilds legal sets keyed on the number of earlier moves. After move 0, only player 1's
	 * stone is removed from player 2's set. After moves 1 and 2, the sets are recomputed and the
	 * neighbours of the next mover's first stone are forbidden. After later moves, both sets are
	 * recomputed in full.
	 */
	private void updateLegal() {
		if (histCount > 2)  {
			legal[1] = calcLegal(1);
			legal[2] = calcLegal(2);
		} else if (histCount == 0) {
			//player 2 may not play on player 1's first stone
			legal[2].clear(board[1].nextSetBit(0));
		} else if (histCount == 1) {
			
			legal[1] = calcLegal(1);
			//player 1's second stone may not be next to the first
			for (int ncell : topology.neighbours()[board[1].nextSetBit(0)]) {
				legal[1].clear(ncell);
			}
			return;
		}
		else if (histCount == 2) {
			legal[1] = calcLegal(1);
			legal[2] = calcLegal(2);
			//player 2's second stone may not be next to the first
			for (int ncell : topology.neighbours()[board[2].nextSetBit(0)]) {
				legal[2].clear(ncell);
			}
			return;
		}
	}
    
	/**
	 * Consults only the two stone boards, not the live board.
	 */
	private boolean isEmpty(int to) {
		if (!board[1].get(to) && !board[2].get(to)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the empty cells visible from any of who's stones along an unblocked line. With few
	 * stones it walks each ray outwards and stops at the first occupied cell. With many stones it
	 * shifts all stones one step at a time in each of six directions and collects every surviving
	 * position.
	 */
	private IBitBoard2D calcLegal(int who) {
		IBitBoard2D reachable = context.createBitBoard2D();
		//low number of pieces on board; walk the pieces
		if (histCount < BUSY_BOARD_THRESHHOLD) {
			for (int cell = board[who].nextSetBit(0) ; cell >= 0 ;
		             cell = board[who].nextSetBit(cell + 1)) {
				for (int[] ray : topology.radials()[cell]) {
					for (int to : ray) {
						if (isEmpty(to)) {
							reachable.set(to);
						} else {
							//rays are in order of distance; radial ends at first !empty
							break;
						}
					}
				}
			}
		} else {
			// Upper bound on the steps along any line; for example, a 9x9 grid needs at most 8
			// shifts.
			int nloops = Math.max (topology.dimensions()[0], topology.dimensions()[1]) - 1;
			//high number of pieces exist; shift all pieces together in each direction
			for (int dirn = 0 ; dirn < 6 ; ++dirn) {
				IBitBoard2D moving = board[who].deepCopy();
				//at most one board width of steps
				for (int i = 0 ; i < nloops; ++i) {
					BitBoard2DUtils.hexShift(context, moving, dirn);
					// Shifted stones that leave the live cells or land on any stone are dropped,
					// which stops their line from advancing further.
					moving.and(board[0]);
					moving.andNot(board[1]);
					moving.andNot(board[2]);
					if (moving.isEmpty()) {
						//every line in this direction is blocked
						break;
					}
					reachable.or(moving);
				}
			}
		}
		return reachable;
	}

	/**
	 * Removes every group of who's stones that touches a dirty line and cannot see another of
	 * who's stones outside itself, and XORs the removed cells out of the hash.
	 */
	private void removeIsolated(int who) {
		// Union of both players' dirty lines: either the mover's new stone or the opponent's last
		// stone may have cut a line of sight.
		IBitBoard2D dirtyCells = dirty[1].deepCopy();
		dirtyCells.or(dirty[2]);
		dirtyCells.and(this.board[who]);
		//check each dirty cell for isolation; remove newly isolated islands
		for (int cell = dirtyCells.nextSetBit(0) ; cell >= 0 ;
	             cell = dirtyCells.nextSetBit(cell + 1)) {
			IBitBoard2D island = context.createBitBoard2D(cell);
			BitBoard2DUtils.accreteHex(context, island, this.board[who]);
			// The whole island leaves the worklist, so each island is tested once.
			dirtyCells.andNot(island);
			IBitBoard2D theRest = board[who].deepCopy();
			theRest.andNot(island);
			boolean connected = false; //assume isolated
			for (int child = island.nextSetBit(0) ; child >= 0 ;
		             child = island.nextSetBit(child + 1)) {
				// The island survives if any of its stones sees a stone outside it along an
				// unblocked line.
				connected = isConnected(theRest, child);
				if (connected) {
					break;
				}
			}
			if (!connected) {
				this.board[who].andNot(island);				
				for (int child = island.nextSetBit(0) ; child >= 0 ;
			             child = island.nextSetBit(child + 1)) {				
					hash ^= hashes[who][child];
				}
			}
		}
	}

	/**
	 * True if some ray from cell reaches a stone of island before any other occupied cell.
	 */
	private boolean isConnected(IBitBoard2D island, int cell) {
		for(int[] ray : topology.radials()[cell]) {
			for (int target : ray) {
				if (island.get(target)) {
					return true;
				} else { //rays are walked outwards from cell, so the first occupied cell blocks the line
					if (!isEmpty(target)) {
						break;
					}
				}
			}
		}
		return false;
	}

	@Override
    public final List<Skin> skins() {
    	List<Skin> skins = super.skins();
    	skins.add(new GoStoneSkin());
    	return skins;
    }
			
    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
        final List<DrawableItem> drawables = super.drawables(resolver);

        //just dump the coordinates for the pieces
        for (int who = 1 ; who <= numPlayers ; ++who) {
        	for (int cell = board[who].nextSetBit(0) ; cell >= 0 ;
	             cell = board[who].nextSetBit(cell + 1)) {
        		drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));
        	}
        }
        return drawables;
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
    public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
    	// A random order of action indices, so each call can explore moves in a different order.
    	final int[] order = FastMaths.randomPermutation(ThreadLocalRandom.current(), this.numActions());
    	if (histCount < 10) {
    		int top = 0;
    		for (int pos = 0 ; pos < order.length ; ++pos) {
    			int n = order[pos];
	    		int cell = this.legal[mover].nthSetBit(n);
	    		//early on, only consider cells with a full set of neighbours
	    		if (this.topology.neighbours()[cell].length == 6) {
	    			order[top++] = order[pos];
	    		}
	    	}
	    	// Only the kept prefix is returned, which limits the choices searched in the opening.
	    	return Arrays.copyOf(order, top);
    	} else {
    		return order;
    	}
	}

	@Override
    public long relativeActionHash(int n) {
        // Predicts the hash after action n from the mover swap and the placed stone; for the
        // forced pass only the mover swap applies.
        long newHash = hash;
        newHash ^= this.phashes[mover] ^ this.phashes[mover ^ 3];
        if (n < this.legal[mover].cardinality()) {
        	newHash ^= this.hashes[mover][legal[mover].nthSetBit(n)];
        }
        return newHash;
	}

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
	    Random r = HashGenerator.classRng(getClass());
	    hashes  = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        chashes = HashGenerator.hashArray1D(r, playerDim + 2); //number of colours
	}
    
	@Override
	public void nullMove() {
		defaultNullMove();
	}

	@Override
	public int[] calcHeuristics() {
		//count stones
		final int[] scores = new int[numPlayers + 1];
		for (int who = 1 ; who <= numPlayers ; ++who) {
			// Stones dominate the score at 100 each (10 under debug), with the count of legal
			// moves added on top once histCount reaches 2.
			scores[who] += this.board[who].cardinality() * (this.debug ? 10 : 100);
			//add number of legal moves
			if (histCount >= 2) {
				scores[who] +=  this.legal[who].cardinality();
			}
		}
		return scores;
	}

	@Override
	public boolean isStable() {
		return true;
	}

	@Override
	public boolean isHeuristic() {
		return true;
	}

}
