/*
 * Holds an Arimaa position as bitboards per owner and per animal strength, plus a per-cell
 * strength array; setCell and removeCell keep these in step with two XOR hashes. generateActions
 * builds and caches the legal actions: placements during the first sixteen actions, then steps,
 * pushes, pulls and passes for animals that are not frozen. applyActionOrIndex applies one action,
 * runs the trap and winner checks, advances the turn hash and clears the cache. A turn ends when
 * actionsRemaining reaches zero, which records the position for repetition, switches the mover and
 * resets the budget. init must run before play.
 */
package game.arimaa;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Arimaa: each player first places animals on their back two ranks, then
 * makes up to four steps per turn, where a push or a pull of a weaker enemy
 * animal takes two steps.
 */
public final class Arimaa extends BaseGame
{

	public Arimaa()
	{
	}

	@Override
	public final Arimaa deepCopy()
	{
		return new  Arimaa(this);
	}
	
	/**
	 * Gives the copy its own owner and layer boards, strength array and repetition map, so play on
	 * it cannot change this game. Context, traps, goals, starts and the two hash tables are
	 * shared, because the shown code only reads them after init. Index 0 of layers is never
	 * filled, so the loop starts at 1.
	 */
	public Arimaa(Arimaa that)
	{
		super(that);
		this.owners = new IBitBoard2D[this.numPlayers + 1];
		this.owners[1] = that.owners[1].deepCopy();
		this.owners[2] = that.owners[2].deepCopy();
		this.layers = new IBitBoard2D[that.layers.length];
		for(int power=1;power<this.layers.length;power++) 
		{
			this.layers[power] = that.layers[power].deepCopy(); 
		}
		this.strength = that.strength.clone();
		this.actionsRemaining = that.actionsRemaining;
		this.stateHash = that.stateHash;
		this.turnStartHash = that.turnStartHash;
		this.repetitions = new HashMap<>(that.repetitions);
		this.gameEndReason = that.gameEndReason;
		this.context = that.context;
		this.traps = that.traps;
		this.goals = that.goals;
		this.starts = that.starts;
		this.rhashes = that.rhashes;
		this.thashes = that.thashes;
	}

	/**
	 * Sizes thashes, which is indexed by histCount; histCount rises by one per action, not per
	 * turn, so this bounds single actions.
	 */
	private static final int MAX_TURNS = 10000;
	/**
	 * Indexed by strength, from 1 for Rabbit to 6 for Elephant, matching the constants below; 0 is
	 * the empty-cell strength and has no name.
	 */
	final static String[] ANIMAL_NAMES = new String[] { null , "Rabbit" ,  "Cat" , "Dog" , "Horse" , "Camel" , "Elephant" };
	private static final int ELEPHANT = 6;
	private static final int CAMEL = 5;
	private static final int HORSE = 4;
	private static final int DOG = 3;
	private static final int CAT = 2;
	 private static final int RABBIT = 1;
	 // dirns for rabbits
	 private static final int[][] RABBIT_DIRNS = new int[][] { null , new int[] { 3 , 0 , 1 } , new int[] { 1 , 2 , 3 } };
	 // length 8 list of placement orders for animals
	 private static final int[] PLACEMENT_ORDER = new int[] { ELEPHANT , CAMEL , HORSE , HORSE , DOG , DOG , CAT , CAT };
	 // trap locations
	 final static String[] TRAPS = {"c3","f3","c6","f6"};
	 // context for all
	 Context2D context;
	 // A bitboard 2D for each owner
	 IBitBoard2D owners[];
	 // The bitboards for animal type (6) 
	 IBitBoard2D[] layers;
	 // 4 trap locations
	 IBitBoard2D traps;
	 // Goal Squares
	 IBitBoard2D[] goals;
	 // Starting Squares
	 IBitBoard2D[] starts;
	 // strength of piece occupying each cell
	 int[] strength;

	 // actions left this turn: 8 while placing animals, 4 while moving them
	 int actionsRemaining;
	 // random hashes for actions remaining
	 long[] rhashes;
	 // random hashes for turns
	 long[] thashes;
	 /*
	  * hash of the pieces and the mover, without action and turn counts
	  */
	 long stateHash;
	 /**
	  * stateHash as it stood when the current turn began; a turn that would end on it changed
	  * nothing and is refused.
	  */
	 long turnStartHash;
	 /**
	  * Set together with the winner, and shown by stateDescription once the game is terminal.
	  */
	 String gameEndReason;
	 // counts of state hashes seen at turn ends, to detect third repetitions
	 Map<Long,Integer> repetitions;

	@Override
	public final void init(Object c,Object game) throws FactoryException
	{
		super.init(c,game);
		context = new Context2D(topology.dimensions());
		this.owners = new IBitBoard2D[3];
		this.owners[1] = context.createBitBoard2D();
		this.owners[2] = context.createBitBoard2D();
		this.layers = new IBitBoard2D[7];
		this.layers[RABBIT] = context.createBitBoard2D();
		this.layers[CAT] = context.createBitBoard2D();
		this.layers[DOG] = context.createBitBoard2D();
		this.layers[HORSE] = context.createBitBoard2D();
		this.layers[CAMEL] = context.createBitBoard2D();
		this.layers[ELEPHANT] = context.createBitBoard2D();
		// A strength of 0 marks an empty cell, and setCell and removeCell keep it matching owners
		// and layers.
		strength = new int[topology.cellCount()];
		actionsRemaining = 8;
		stateHash = 0;
		repetitions = new HashMap<Long,Integer>(100,0.75f);
		traps = context.createBitBoard2D();
		for(String trap : TRAPS) traps.set(topology.descriptionToCell(trap).cellId);
		goals = new IBitBoard2D[3];
		goals[1] = context.createBitBoard2D();
		goals[2] = context.createBitBoard2D();
		starts = new IBitBoard2D[3];
		starts[1] = context.createBitBoard2D();
		starts[2] = context.createBitBoard2D();
		// Start and goal rows are chosen by cell id. With 8 columns and 64 cells, player 1 starts
		// on ids 0-15 and aims at 56-63, while player 2 starts on 48-63 and aims at 0-7.
		final int COLS = topology.dimensions()[0];
		for(int col=0;col<COLS;col++)
		{
			goals[2].set(col); 
			goals[1].set(topology.cellCount()-1-col);
			starts[1].set(col); 
			starts[1].set(COLS+col);
			starts[2].set(topology.cellCount()-1-col); 
			starts[2].set(topology.cellCount()-1-COLS-col);
		}		
	}

	
	@Override
	public String name()
	{
		return super.defaultName();
	}

	@Override
	public final List<ActionInstance> generateActions()
	{
		// The list stays cached until resetActions runs after an action is applied, so repeated
		// calls return the same list.
		if(!actions.isEmpty()) return actions;
		
		// histCount counts single actions, so 0-7 are one player's placements and 8-15 the
		// other's. No pass is offered in this phase.
		if(histCount<16) // place animals
		{
			// Every free start cell of the mover is a candidate. Rabbits are never chosen here,
			// because applyAction fills the cells left over.
			IBitBoard2D placements = starts[mover].deepCopy();
			placements.andNot(owners[mover]); // remove occupied cells
			for(int cell=placements.nextSetBit(0) ; cell>=0 ; cell=placements.nextSetBit(cell+1))
			{
				actions.add(new AddAnimal(cell,PLACEMENT_ORDER[histCount&0b111]));
			}
			return actions;
		}

		for(int cell=owners[mover].nextSetBit(0) ; cell>=0 ; cell=owners[mover].nextSetBit(cell+1)) // for all my animals
		{ 
			int[] neighbours = topology.neighbours()[cell];
			int power = strength[cell];
			// An animal is frozen when an adjacent enemy is stronger and no friendly animal is
			// adjacent; both flags are gathered over all neighbours before deciding.
			boolean isParalysed = false;
			boolean hasFriend = false;
			for(int ncell : neighbours)
			{
				isParalysed = isParalysed || (owners[mover ^ 3].get(ncell) && strength[ncell]>power);
				hasFriend = hasFriend || owners[mover].get(ncell);
			} 

			if(isParalysed && !hasFriend) continue; // frozen by a stronger enemy with no friend beside it
				
			
			if(power==1) // rabbits only step in their allowed directions
			{
				// RABBIT_DIRNS gives three adjacency direction indices per player; an adjacency
				// entry below 0 is skipped.
				for(int d : RABBIT_DIRNS[mover])
				{
					final int ncell = topology.adjacencies()[cell][d];
					if(ncell>=0 && isEmpty(ncell) && legalMove(cell,ncell))
						actions.add(new Translate(cell,ncell)); // a move action
				}
			}
			else // non-rabbit cell -v- may move and pull or push cells
			{
				for(int ncell : neighbours)
				{
					// Each empty neighbour gives a simple step. With two actions left, it also
					// gives one pull per weaker adjacent enemy, which follows into the cell this
					// animal leaves.
					if(isEmpty(ncell) && legalMove(cell,ncell)) 
					{ 
						actions.add(new Translate(cell,ncell)); // a move action
						if(actionsRemaining > 1)// a pull takes two actions
						{
							for(int pullCell : neighbours)
								if(isEnemy(pullCell) && strength[pullCell]<power 
								&& legalMove(cell,ncell,pullCell,cell))// pull with rank rule
									actions.add(new PullAnimal(cell,ncell,pullCell));
						}
					}
					else if(actionsRemaining>1 && isEnemy(ncell) && strength[ncell]<power)
					{
						for(int pushCell : topology.neighbours()[ncell]) // a push takes two actions
						{
							if(isEmpty(pushCell) && legalMove(cell,ncell,ncell,pushCell))
								actions.add(new PushAnimal(cell,ncell,pushCell));
						}
					}
				}
			}
		}
		// pass options
		if (stateHash != turnStartHash && !thirdRepetition(stateHash))
		{ 
			actions.add(new VoluntaryPass());
		}
		if (actions.isEmpty())
		{ 
			actions.add(new ForcedPass());
		}
		return actions;
	}

	private final boolean isEnemy(final int cell)
	{
		return owners[mover ^ 3].get(cell);
	}

	/**
	 * Dual cell version of legalMove
	 * @return boolean
	 */
	private final boolean legalMove(int from1,int to1,int from2,int to2)
	{
		// Only a two-step action taken with exactly two actions left ends the turn, so only then
		// is its result checked. Because XOR order does not matter, a push hashes correctly even
		// though both moves touch the enemy's cell.
		if(actionsRemaining!=2) return true;
		long temp = stateHash;
		int pieceKey = pieceKey(who(from1),strength[from1]);
		temp ^= hashes[pieceKey][from1];
		temp ^= hashes[pieceKey][to1];
		pieceKey = pieceKey(who(from2),strength[from2]);
		temp ^= hashes[pieceKey][from2];
		temp ^= hashes[pieceKey][to2];
		if(temp == turnStartHash || thirdRepetition(temp)) {return false;}
		return true;
	}

	private boolean legalMove(int from,int to)
	{
		// A single step is checked only when it is the last action of the turn. The piece is moved
		// in a copy of stateHash, and the step is refused if the turn would end where it began or
		// on a position already recorded twice.
		if(actionsRemaining!=1) return true;
		long temp = stateHash;
		int pieceKey = pieceKey(who(from),strength[from]);
		temp ^= hashes[pieceKey][from];
		temp ^= hashes[pieceKey][to];
		if(temp == turnStartHash || thirdRepetition(temp)) {return false;}
		return true;
	}

	private boolean thirdRepetition(long temp)
	{
		// Counts come from earlier turn ends, so a count of 2 means reaching the position again
		// would be the third time.
		final Integer count = repetitions.get(temp);
		if(count!=null && count>1) return true;
		return false;
	}

	private final int who(final int cell)
	{
		if(owners[1].get(cell)) return 1;
		if(owners[2].get(cell)) return 2;
		return 0;
	}

	private static final int pieceKey(final int who,final int power)
	{
		// Packs the owner above three bits of strength: owner 2 with an Elephant gives 2<<3|6 =
		// 22, so every key fits in the 32 rows made in initHashes.
		return (who <<3)|power;
	}

	private final boolean isEmpty(final int cell)
	{
		if(strength[cell]==0) return true;
			return false;
	}

	@Override
	public void applyNthAction(int n)
	{
		// Fills the cache first, so n indexes the same list that generateActions returns.
		generateActions();
		ActionInstance ai = actions.get(n);
		applyActionOrIndex(n,ai);
	}

	@Override
	public void applyActionOrIndex(int n,ActionInstance action)
	{
		final long oldHash = hash;
		applyAction(action);
		// The turn hash is indexed by histCount, so its old entry is XORed out before the
		// increment and the new one in after; lastHashDelta then holds every change this action
		// made to hash.
		hash ^= thashes[histCount]; // turn
		histCount += 1;
		hash ^= thashes[histCount]; // turn
		lastHashDelta = (oldHash ^ hash);
		// Clears the cached actions so the next generateActions rebuilds them for the new
		// position.
		resetActions();
	}

	@Override
	public final void applyAction(ActionInstance ai)
	{
		// The entry for the old count is XORed out here, and the one for the new count is XORed in
		// at the end, so hash always reflects the remaining actions.
		hash ^= rhashes[actionsRemaining];
		
		switch(ai.idx())
		{
		case 0:
		{
			final int to = ai.toCell(this);
			setCell(mover,to,((AddAnimal)ai).power);
			// On the eighth placement of a turn (histCount 7 or 15), all of the mover's free start
			// cells receive rabbits. With 16 start cells and 8 placed animals, that is 8 rabbits.
			if((histCount&7) == 7) // completed phase one
			{
				IBitBoard2D placements = starts[mover].deepCopy(); // my start cells
				placements.andNot(owners[mover]); // complete placements for me 
				for(int cell=placements.nextSetBit(0);cell>=0;cell=placements.nextSetBit(cell+1)) setCell(mover,cell,RABBIT);  // add my rabbits
			}
			actionsRemaining--;
		}
			break;
		case 1:{ 
			final int from = ai.fromCell(this);
			final int to = ai.toCell(this);
			final int power = strength[from];
			removeCell(mover,from,power);
			setCell(mover,to,power);
			// Traps are resolved before the winner check, so a rabbit lost on a trap no longer
			// counts toward goals or rabbit totals.
			checkTraps();
			checkWinner();
			actionsRemaining--;
			}
			break;
		case PushAnimal.IDX:{ // move the enemy away, then step into its cell
			final int from = ((PushAnimal)ai).from;
			final int to = ((PushAnimal)ai).to;
			final int push = ((PushAnimal)ai).pushed;
			// The enemy leaves `to` first; setting the mover's animal there while the enemy's
			// owner and layer bits remain would leave both marked on one cell.
			int p = strength[to];
			int who = who(to);
			removeCell(who,to,p);
			setCell(who,push,p);
			p = strength[from];
			removeCell(mover,from,p);
			setCell(mover,to,p);
			checkTraps();
			checkWinner();
			actionsRemaining-=2;
			}
			break;
		case PullAnimal.IDX:{ // step away, then draw the enemy into the vacated cell
			final int from = ((PullAnimal)ai).from;
			final int to = ((PullAnimal)ai).to;
			int p = strength[from];
			// The mover's animal leaves `from` first, so that cell is empty when the pulled enemy
			// is set into it.
			removeCell(mover,from,p);
			setCell(mover,to,p);
			final int pull = ((PullAnimal)ai).pulled;
			p = strength[pull];
			int who = who(pull);
			removeCell(who,pull,p);
			setCell(who,from,p);
			checkTraps();
			checkWinner();
			actionsRemaining-=2;
			}
			break;
		// Index 4 makes the mover lose for having no legal moves.
		case 4:
			setWinner(mover^3,getPlayerName(mover) + " has no legal moves");
			break;
		// Index 5 spends all remaining actions, which ends the turn below.
		case 5:
			actionsRemaining = 0; // remove all
			break;
		}
		// At turn end, the position is counted while still marked with the finishing mover, and
		// then the mover hash is swapped in both hashes around advancePlayer.
		if(actionsRemaining==0)
		{
			checkRepetitions();
			hash ^= phashes[mover];// turn
			stateHash ^= phashes[mover];// turn 
			advancePlayer(); 
			stateHash ^= phashes[mover];// turn 
			hash ^= phashes[mover];// turn
			// histCount is incremented only after this runs, so histCount 7 leads into the second
			// placement turn of eight, and 15 leads into the first moving turn of four.
			actionsRemaining =  histCount<15 ? 8 : 4; // reset
			turnStartHash = stateHash;
		}
		hash ^= rhashes[actionsRemaining];// turn

	}

	private void checkRepetitions()
	{	
		Long key = stateHash;
		Integer val = repetitions.get(key);
		val = val==null ? 1 : (val+1);
		repetitions.put(key,val);
		// The third time the same position ends a turn, the player who just moved loses.
		if(val>=3) setWinner(mover^3,getPlayerName(mover) + " lost by repetition");
	}

	private void setWinner(final int who,String winReason)
	{
		winner = who;
		// The winner is mixed into hash, so a finished position hashes apart from the same board
		// still in play.
		hash ^= chashes[who];
		this.gameEndReason = winReason;
	}

	private void checkWinner() 
	{
		// The checks run in order and stop at the first hit: the mover's rabbit on its goal row,
		// an enemy rabbit on its goal row (a push or pull can put it there), the enemy with no
		// rabbits, then the mover with none.
		IBitBoard2D friendlyRabbits = owners[mover].deepCopy();
		friendlyRabbits.and(layers[RABBIT]);
		if(goals[mover].intersects(friendlyRabbits))
		{ 
			setWinner(mover,getOwnerName() + " reached the back row");
			return;
		}
		IBitBoard2D enemyRabbits = owners[mover ^ 3].deepCopy();
		enemyRabbits.and(layers[RABBIT]);
		if(goals[mover ^ 3].intersects(enemyRabbits))
		{
			setWinner(mover ^ 3,getPlayerName(mover ^ 3) + " reached the back row");
			return;
		}
		if(enemyRabbits.cardinality()==0)
		{ 
			setWinner(mover,getPlayerName(mover ^ 3) + " has no rabbits");
			return;
		}
		if(friendlyRabbits.cardinality()==0)
		{ 
			setWinner(mover ^ 3,getPlayerName(mover) + " has no rabbits");
			return;			
		}
	}

	private void checkTraps()
	{
		// Every occupied trap is checked. A piece there survives only if a neighbour holds a piece
		// of the same owner; otherwise it is removed with its own strength so the hashes stay
		// right.
		IBitBoard2D test = owners[1].deepCopy();
		test.or(owners[2]);
		test.and(traps);
		for(int cell=test.nextSetBit(0);cell>=0;cell=test.nextSetBit(cell+1))
		{
			int who = who(cell);
			boolean isProtected = false;
			for(int ncell : topology.neighbours()[cell]) isProtected = isProtected || who(ncell)==who;
			if(!isProtected) removeCell(who,cell,strength[cell]);
		}
	}

	private void setCell(final int who,final int cell,final int power)
	{
		// Expects an empty cell; owners, layers, strength and both hashes are updated together.
		owners[who].set(cell);
		layers[power].set(cell);
		strength[cell] = power;
		long delta = hashes[pieceKey(who,power)][cell];
		hash ^= delta;
		stateHash ^= delta;
	}

	private void removeCell(final int who,final int cell,final int power)
	{
		// The owner and power passed in must be those on the cell, so the same hash entry that
		// setCell XORed in is XORed out.
		owners[who].clear(cell);
		layers[power].clear(cell);
		strength[cell] = 0;
		long delta = hashes[pieceKey(who,power)][cell];
		hash ^= delta;
		stateHash ^= delta;
	}

	@Override
	public final List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new PieceSkin());
		return skins;
	}

	@Override
	public final String stateDescription()
	{
		// For example, histCount 12 gives 12&7 = 4, and PLACEMENT_ORDER[4] is a Dog.
		if(histCount<16) return "Place a "+ANIMAL_NAMES[PLACEMENT_ORDER[histCount&7]]+" on your back two ranks";
		if(isTerminal()) return super.stateDescription() +"\n"+this.gameEndReason;
		return super.stateDescription() + "\nRemaining actions: "+actionsRemaining;
	}

	@Override
	public final List<DrawableItem> drawables(Object theClient)
	{
		List<DrawableItem> drawables = super.drawables(theClient);
		for(int cell : topology.liveCells())
		{
			// Each occupied cell uses the image PieceSkin registered under the same owner and
			// strength key.
			if(!isEmpty(cell))
				drawables.add(new DrawableItem(cell,PieceSkin.key(who(cell),strength[cell])));
		}
		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		return super.countPieces(new int[0]);
	}

	@Override
	public final void initHashes(int pieceDim,int boardDim,int playerDim)
	{
		Random r = HashGenerator.classRng(this.getClass());
		// The row count comes from pieceKey rather than pieceDim. rhashes has 9 entries for
		// actionsRemaining 0 to 8, and thashes has one per histCount up to MAX_TURNS.
		this.hashes = HashGenerator.hashArray2D(r,32,boardDim);
		this.phashes = HashGenerator.hashArray1D(r,playerDim);
		this.chashes = HashGenerator.hashArray1D(r,playerDim+2);
		rhashes = HashGenerator.hashArray1D(r,1+2*4); // number of action spots
		thashes = HashGenerator.hashArray1D(r,MAX_TURNS+1); // number of turns
	}
	
	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
