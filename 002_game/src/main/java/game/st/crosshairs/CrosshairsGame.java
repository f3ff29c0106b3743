/*
 * Runs a turn-based plane combat game on a cell topology. An optional cloud-placing phase comes
 * first, then each turn lets the mover use a growing number of plane moves. generateActions builds
 * and caches the legal actions for the current state. The action objects call back into doCloud,
 * doAdd, doCrash, doSwoop and doMove. applyAction then removes planes caught in crossfire, checks
 * for a winner and advances the turn. Every state change XORs the matching key in or out of hash,
 * so the hash stays in step with board, pieces, clouds, counts, the moved-plane mask and the turn
 * fields.
 */
package game.st.crosshairs;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;

import game.GraphicResolutionGameController;
import game.HeuristicGame;
import game.st.crosshairs.actions.Add;
import game.st.crosshairs.actions.Climb;
import game.st.crosshairs.actions.Cloud;
import game.st.crosshairs.actions.Crash;
import game.st.crosshairs.actions.LevelFlight;
import game.st.crosshairs.actions.PlaneAction;
import game.st.crosshairs.actions.PowerDive;
import game.st.crosshairs.actions.Swoop;

import java.util.List;
import java.util.Map;
import java.util.Random;

 /**
  * Piece indices are grouped by player: player p owns indices (p-1)*piecesPerPlayer to
  * p*piecesPerPlayer-1, and every per-player loop below rebuilds indices this way.
  */
 public final class CrosshairsGame extends HeuristicGame
{
	/**
	 * Also serves as the default piece count, the default "size" entry and the last
	 * cloud-placement pass, so the passes run from 0 to 6.
	 */
	private static final int MAX_HEIGHT = 6;
	final static int MAX_PLAYERS = 6;
	
	/**
	 * Each move type adds one action per entry, giving three rotation variants of every move.
	 */
	private static final Rotations[] ROTATIONS = //AHEAD is always first in list
										new Rotations[] {Rotations.AHEAD,
										Rotations.LEFT_1,Rotations.RIGHT_1};
	
	/**
	 * Indexed as [numPlayers][mover]; rows 0 and 1 are empty, and slot 0 of each row is unused
	 * because player ids start at 1.
	 */
	private static final String[][] HOME_SPACES_NAMES = new String[][]{{},{},
		{"","SE-SW-side","NW-NE-side"},
		{"","SE-SW-side","W-NW-side","NE-E-side"},
		{"","SE-SW-side","SW-W-side","NW-NE-side","NE-E-side"},
		{"","SE-SW-side","SW-W-side","NW-NE-side","NE-E-side","E-SE-side"},
		{"","SE-SW-side","SW-W-side","W-NW-side","NW-NE-side","NE-E-side","E-SE-side"}};
	
	// Index 0 is "no player"
	private static final String[] PLAYER_NAMES = new String[] {"","Green","Red","Yellow","Blue","Grey","Camo"};
	
	int piecesPerPlayer;	// How many pieces in the default setup 
	/**
	 * Zero marks an empty cell, which is why piece indices are stored plus one.
	 */
	int[] board;			// Main array of pieces, holds index+1 of pieces array
	boolean[] isCloud;
	/**
	 * -1 when no plane is mid-swoop; dvHashes is indexed by divingPlane+1 so that -1 has a key.
	 */
	int divingPlane;	//The plane that swooped and may continue its move
	
	/**
	 * A null slot is a destroyed plane; a location below zero is a plane not yet placed on the
	 * board.
	 */
	public Plane[] pieces;

	/**
	 * Bit i is set once piece i has acted this turn, so the mask covers piece indices 0 to 63.
	 */
	private long planesMoved;

	/**
	 * How many moves the current player may expect; in the range [1,piecesPerPlayer]
	 */
	private int moveCount;
	
	/**
	 * Counts down within a turn; the turn passes when it reaches zero.
	 */
	private int movesRemaining;

	/**
	 * Indexed by player id, with slot 0 unused; this count includes planes still off the board.
	 */
	private int[] planeCounts;	//number of planes left for each player

	/**
	 * While positive, only Cloud actions are generated and every action passes the turn.
	 */
	private int remainingClouds;

	private CrosshairsHeuristics heuristics;

	private boolean isKillTurn;

	/**
	 * Key tables are shared by reference with copies, and each one is XORed in and out as its
	 * state value changes.
	 */
	private long[] cloudHashes;
	private long[] dvHashes;
	private long[][][][] planeHashes;
	private long[][] planeCtHashes;
	private long[] mvCtHashes;
	private long[] mvRemHashes;
	private long[] planesMovedHashes;
	
	public CrosshairsGame()
	{
	}

	@Override
	public CrosshairsGame deepCopy()
	{
		return new CrosshairsGame(this);
	}
	
	/**
	 * Copy constructor
	 * @param that the game to copy
	 */
	public CrosshairsGame(CrosshairsGame that)
	{
		super(that);
		board = java.util.Arrays.copyOf(that.board,that.board.length);
		isCloud = java.util.Arrays.copyOf(that.isCloud,that.isCloud.length);
		planeCounts = java.util.Arrays.copyOf(that.planeCounts,that.planeCounts.length);
		piecesPerPlayer = that.piecesPerPlayer;
		isKillTurn = that.isKillTurn;
		// Planes are copied one by one so moving a plane in the copy leaves the original
		// untouched; null slots stay null.
		pieces = new Plane[that.pieces.length];
		for(int i=0; i<that.pieces.length; i++)
		{
			if (that.pieces[i] != null) pieces[i] = that.pieces[i].copy();
		}
		planesMoved = that.planesMoved;
		moveCount = that.moveCount;
		movesRemaining = that.movesRemaining;
		divingPlane = that.divingPlane;
		remainingClouds = that.remainingClouds;
		// Heuristics and all key tables below are shared, not duplicated.
		heuristics = that.heuristics;
		cloudHashes = that.cloudHashes;
		dvHashes = that.dvHashes;
		planeHashes = that.planeHashes;
		planeCtHashes = that.planeCtHashes;
		mvCtHashes = that.mvCtHashes;
		mvRemHashes = that.mvRemHashes;
		planesMovedHashes = that.planesMovedHashes;
	}
	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		// piecesPerPlayer is set before super.init, and initHashes sizes several tables from it.
		piecesPerPlayer = JSONUtilities.findInt(json,"pieceCount",MAX_HEIGHT);
		// The first turn allows one move; applyAction raises this by one each turn.
		moveCount=1;
		movesRemaining = 1;
		divingPlane = -1;
		isKillTurn = false;
		super.init(resolver,json);
		int numCells = topology.cellCount();
		board = new int[numCells];
		pieces = new Plane[piecesPerPlayer*numPlayers];
		// Owner is derived from the index, e.g. with 6 pieces per player index 7 belongs to player
		// 2.
		for(int i=0; i<pieces.length; i++) pieces[i] = new Plane(i/piecesPerPlayer + 1);
		isCloud = new boolean[numCells];

		remainingClouds = JSONUtilities.findInt(json,"numClouds",16);
		boolean placeClouds = JSONUtilities.findBoolean(json,"placeClouds",false);
		
		// With automatic placement, remainingClouds ends at zero or below, which skips the manual
		// cloud phase; otherwise generateActions offers Cloud actions until it runs out.
		if (!placeClouds)
		{
			// Cloning keeps the scramble from reordering the topology's own array, and seeding
			// with the game seed gives the same layout for the same seed.
			int mode[] = topology.liveCells().clone();
			FastMaths.scramble(new Random(seed), mode);
			int pass = 0;
			// Loop through the scrambled cells repeatedly, relaxing the rules each pass, until all clouds are placed or the passes run out
			while (pass <= MAX_HEIGHT && remainingClouds > 0)
			{
				for(int s : mode)
				{
					if (isGoodCloudPosition(s,pass))
					{
						// Place a symmetric pair of clouds
						isCloud[s] = true;
						// The mirrored cell gets a cloud too, so pairs reduce the count by two; an
						// odd count such as 15 ends at -1 after eight pairs.
						isCloud[topology.cellCount()-1-s] = true;
						remainingClouds -= 2;
						// This leaves the for loop only, and the while condition then stops
						// further passes.
						if (remainingClouds <= 0) break;
					}
				}
				pass++;
			}
		}
		
		planeCounts = new int[numPlayers+1];
		for(int i=1; i<=numPlayers; i++)
		{
			planeCounts[i] = piecesPerPlayer;
		}
		heuristics = new CrosshairsHeuristics(json);
	}

	/**
	 * Rules relax as pass grows. Pass 0 needs a lone cloud on a cell with six neighbours and no
	 * ray already blocked. Pass 1 allows a group of two and one blocked ray. From pass 3, cells
	 * with fewer neighbours qualify.
	 */
	private final boolean isGoodCloudPosition(int cell, int pass)
	{
		if (isCloud[cell]) return false;	//Clouds cannot be placed on cells that already have clouds
		if (cloudSize(cell) > Math.min(2, pass+1)) return false;	//No adjacent clouds on the first pass, and never more than 2 together
		if (pass <= 2 && topology.neighbours()[cell].length < 6) return false;	//Only place clouds in spaces with 6 neighbours during the first three passes
		int blocks = 0;
		for(int[] ray : topology.radials()[cell])
		{
			for(int pos : ray)
			{
				if (isCloud[pos])
				{
					blocks++;
					break;	//only count the first cloud found as a block
				}
			}
			// Checked after each ray, so the test fails as soon as the blocked-ray count passes
			// the pass number.
			if (blocks > pass) return false;	// too many rays already blocked by clouds for this pass
		}
		return true;
	}

	/**
	 * Counts only clouds within two steps that link through cloud neighbours, not a full flood
	 * fill. For example, one cloud neighbour that touches another cloud gives 1+1+1 = 3. Callers
	 * only ask about non-cloud cells, so the cell itself is never recounted.
	 */
	private final int cloudSize(int cell)
	{
		//Size of the cloud group this cell would join, counting cloud neighbours and their cloud neighbours
		boolean[] tested = new boolean[topology.cellCount()];
		int size = 1;
		for(int ncell : topology.neighbours()[cell])
		{
			if (isCloud[ncell])
			{
				if (!tested[ncell])
				{
					tested[ncell]= true;
					size++;
				}
				for(int nncell : topology.neighbours()[ncell])
				{
					if (isCloud[nncell] && !tested[nncell])
					{
						tested[nncell]= true;
						size++;
					}
				}
			}
		}
		return size;
	}

	@Override
	public final Map<String, Object> mglDefaults()
	{
		Map<String,Object> defaults = super.mglDefaults();
		defaults.put("size",MAX_HEIGHT);
		return defaults;
	}
	
	@Override
	public final List<ActionInstance> generateActions()
	{
		// The list is cached until it is cleared, as nullMove does, so repeated calls return the
		// same actions.
		if (actions.size()>0) return actions;
		if (remainingClouds > 0)
		{
			for(int cell : topology.liveCells())
			{
				// Manual placement has no mirroring; any live non-cloud cell is offered whose
				// group would stay at two or fewer.
				if (!isCloud[cell] && cloudSize(cell) <= 2) actions.add(new Cloud(cell));
			}
			return actions;
		}
		
		
		// After a swoop, only the diving plane may act: it can swoop again into a free cell ahead,
		// power dive if its height is above 1, or pass.
		if (divingPlane >= 0)
		{
			Plane active = pieces[divingPlane];
			if (active.height > 0)
			{
				int nextCell = topology.adjacencies()[active.location][active.direction];
				if (nextCell >=0 && board[nextCell] == 0 && !topology.deadCells()[nextCell])
				{
					for(Rotations r : ROTATIONS) actions.add(new Swoop(divingPlane,nextCell,r));
				}
			}
			if (pieces[divingPlane].height > 1)
			{
				for(Rotations r : ROTATIONS) actions.add(new PowerDive(divingPlane,active.location,r));
			}
			actions.add(new VoluntaryPass());
			return actions;
		}
		boolean[] isDead = topology.deadCells();
		boolean isOffboard = false;
		for(int pid=0; pid<piecesPerPlayer; pid++)
		{
			int planeIndex = pid + (mover-1)*piecesPerPlayer;
			boolean thisPlaneHasActions = false;
			if ( (1L<<planeIndex & planesMoved) != 0) continue; // Plane has already moved
			Plane active = pieces[planeIndex];
			if (active == null)
			{
				// Even while generating, state changes here: the missing plane's moved bit and key
				// are set so later calls skip it.
				planesMoved |= (1L<<planeIndex);	// A plane missing by design is a plane that has moved
				hash ^= planesMovedHashes[planeIndex];
				continue;
			}
			// Off-board planes are entered through the Add actions built after the loop.
			if (active.location < 0) 
			{
				isOffboard = true;
				continue;
			}
			if (active.height >= 2) 
			{
				for(Rotations r : ROTATIONS) actions.add(new PowerDive(planeIndex,active.location,r));
				thisPlaneHasActions = true;
			}
			//Forward moves need the next cell free
			int nextCell = topology.adjacencies()[active.location][active.direction];
			// A blocked plane must crash only when it has no power dive, e.g. a height-1 plane
			// facing the board edge gets a single Crash action.
			if (nextCell < 0 || board[nextCell] != 0 || isDead[nextCell]) 
			{
				if (!thisPlaneHasActions) actions.add(new Crash(planeIndex));
				continue;
			}
			thisPlaneHasActions = true;
			// Swoop needs height at least 1, but Climb is always offered when the next cell is
			// free.
			if (active.height >= 1)
				for(Rotations r : ROTATIONS) actions.add(new Swoop(planeIndex,nextCell,r));
			for(Rotations r : ROTATIONS) actions.add(new Climb(planeIndex,nextCell,r));

			//LevelFlight moves two spaces
			int finalCell = topology.adjacencies()[nextCell][active.direction];
			if (finalCell < 0 || board[finalCell] != 0 || isDead[finalCell]) continue;
			for(Rotations r : ROTATIONS) actions.add(new LevelFlight(planeIndex,finalCell,r));
		}
			
		if (isOffboard)
		{
			// One off-board plane is enough to offer Add on every empty home cell in each valid
			// direction; doAdd picks which plane enters.
			Region r = topology.findRegion(HOME_SPACES_NAMES[numPlayers][mover]);
			for(int cell : r.cellIds)
			{
				if (board[cell] == 0) for(int d : topology.validDirections()[cell]) actions.add(new Add(d,cell));
			}
		}
		
		if (actions.size() == 0) 
		{
			actions.add(new ForcedPass());
		}
		return actions;
	}

	/**
	 * Looks for an enemy plane in the line of fire of the mover's planes and removes it.
	 * In a two player game a plane falls when two of the mover's planes fire on it;
	 * otherwise it must be fired on by at least two enemy planes.
	 * @return true if a plane was removed
	 */
	private boolean processAttacks()
	{
		// Sized for any piece index in a full game; it tallies how many of the mover's planes have
		// fired on each target.
		int[] planeCaptures = new int[piecesPerPlayer*(MAX_PLAYERS+1)];
		for(int newPid=0; newPid<piecesPerPlayer; newPid++)
		{
			int planeIndex = newPid + (mover-1)*piecesPerPlayer;
			Plane active = pieces[planeIndex];
			if (active == null || active.location < 0) continue;
			// A plane inside a cloud does not fire, and a cloud on the ray stops the shot.
			if (isCloud[active.location]) continue;
			for(int cell : topology.radials()[active.location][active.direction])
			{
				if (isCloud[cell]) break;
				if (board[cell] == 0) continue;	//Empty spaces are allowed
				int target = board[cell]-1;
				if (pieces[target].owner == mover) break;	//Own planes stop attack
				// With two players, the first hit on a target counts 1 and the next plane to hit
				// it counts 2 and kills it. The method returns after one kill, and applyAction
				// calls it again until nothing falls.
				if (numPlayers == 2 && ++planeCaptures[target] >= 2) 
				{
					killPlane(target);	//Hit by two of the mover's planes
					return true;
				}
				if (numPlayers != 2 && isDead(target))
				{
					killPlane(target);	//Fired on by at least two enemy planes in a multiplayer game
					return true;
				}
				break;	//Only the first plane on a radial is important
			}
		}
		return false;
	}
	
	
	/**
	 * Looks along every direction from the target for the first plane on each ray. A ray counts
	 * when that plane belongs to another player and faces back toward the target. Two such rays
	 * make the target fall, and clouds block a ray.
	 */
	private final boolean isDead(int target)
	{
		Plane active = pieces[target];
		int attackedCount = 0;
		for(int dirn=0; dirn<topology.numDirections(); dirn++)
		{
			for(int cell : topology.radials()[active.location][dirn])
			{
				if (isCloud[cell]) break;
				if (board[cell] == 0) continue;	//Empty spaces are allowed
				int test = board[cell]-1;
				if (pieces[test].owner == active.owner) break;
				if (pieces[test].direction != topology.opp(dirn)) break;
				attackedCount++;
				if (attackedCount > 1) return true;
				break;	//Only the first plane on a radial is important
			}
		}
		return false;
	}
	
	private final void killPlane(int pid)
	{
		Plane p = pieces[pid];
		// The plane's key and the old count key are XORed out before the state changes; the target
		// must be on the board.
		hash ^= p.planeHash(planeHashes);
		hash ^= planeCtHashes[p.owner][planeCounts[p.owner]];
		// newCount holds the count before the decrement, so the branch below runs when this
		// removal takes the count from 1 to 0.
		int newCount = planeCounts[p.owner]--;
		hash ^= planeCtHashes[p.owner][planeCounts[p.owner]];
		board[p.location] = 0;
		pieces[pid] = null;
		if (newCount == 1)
		//The player has lost its last plane: clear anything left of its pieces
		{
			for(int newPid=0; newPid<piecesPerPlayer; newPid++)
			{
				int planeIndex = newPid + (p.owner-1)*piecesPerPlayer;
				Plane active = pieces[planeIndex];
				if (active == null) continue;
				if (active.location >= 0){
					board[active.location] = 0;
					hash ^= active.planeHash(planeHashes);
				}
				pieces[planeIndex] = null;
			}
			hash ^= planeCtHashes[p.owner][planeCounts[p.owner]];
			planeCounts[p.owner] = 0;
			hash ^= planeCtHashes[p.owner][planeCounts[p.owner]];
		}
		isKillTurn = true;
	}
	
	/**
	 * Players with one plane or none count as out. The winner is set only when at most one player
	 * has more than one plane, e.g. counts 3, 1 and 0 make player 1 win, and -1 when none remain.
	 */
	private final void checkWin()
	{
		int activeCount = 0;
		int lastActive = -1;
		for(int who=1; who<=numPlayers; who++)
		{
			if (planeCounts[who] <=1) continue;
			if (++activeCount>1) return;
			lastActive = who;
		}
		winner = lastActive;
	}
	
	@Override
	public void applyAction(ActionInstance ai)
	{
		// The old mover, dive, move-count and moves-remaining keys are XORed out before anything
		// changes; the same keys for the new values are XORed back in at the end.
		hash ^= phashes[mover];
		hash ^= dvHashes[divingPlane+1];
		hash ^= mvCtHashes[moveCount];
		hash ^= mvRemHashes[movesRemaining];

		isKillTurn = false;
		divingPlane = -1;
		// Read before the action runs, because doCloud lowers remainingClouds and the last cloud
		// must still pass the turn.
		boolean isAddCloud = remainingClouds > 0;
		
		// Forcing zero makes the decrement below end the turn at once.
		if (ai instanceof ForcedPass) movesRemaining = 0;
		else if (!ai.isPass()) 
		{
			PlaneAction pa = ((PlaneAction) ai);
			pa.apply(this);
		}
		boolean killedSomething = true;
		while(killedSomething)
		{
			killedSomething = processAttacks();
			isKillTurn |= killedSomething;
		}
		if (isKillTurn) checkWin();
		if (isAddCloud) advancePlayer();
		else if (divingPlane < 0)	//a diving plane continues the current move
		{
			movesRemaining--;
			if (movesRemaining <= 0) 
			{
				advancePlayer();
				clearPlanesMoved();
				divingPlane = -1;
				if (moveCount < piecesPerPlayer) moveCount++;	//Each turn allows one more move, up to piecesPerPlayer
				// Read after advancePlayer, so this uses the new mover's count. With moveCount 3
				// and two planes left, the turn gets 2 moves.
				movesRemaining = Math.min(moveCount,planeCounts[mover]);
			}
		}
		//Hash in the new state values
		hash ^= mvRemHashes[movesRemaining];
		hash ^= mvCtHashes[moveCount];
		hash ^= dvHashes[divingPlane+1];
		hash ^= phashes[mover];
	}
	/**
	 * Clears the lowest set bit each time so the key of every moved plane is XORed out, leaving
	 * the hash as if none had moved.
	 */
	private void clearPlanesMoved()
	{
		while (planesMoved != 0)
		{
			int idx = Long.numberOfTrailingZeros(planesMoved);
			planesMoved &= ~(1L<<idx);
			hash ^= planesMovedHashes[idx];
		}
	}
	
	public void doCloud(int cell) {
		isCloud[cell] = true;
		remainingClouds--;
		hash ^= cloudHashes[cell];
	}
	
	/**
	 * Clears the old cell before filling the new one, and takes the plane key before and after the
	 * change so the hash swaps old state for new. Height is capped, e.g. 5 plus 2 gives 6.
	 */
	private final void movePlane(int pid, int destination, int direction, int heightDelta)
	{
		hash ^= pieces[pid].planeHash(planeHashes);
		board[pieces[pid].location] = 0;
		pieces[pid].location = destination;
		board[pieces[pid].location] = pid+1;
		pieces[pid].direction = direction;
		pieces[pid].height = Math.min(MAX_HEIGHT,pieces[pid].height+heightDelta);
		hash ^= pieces[pid].planeHash(planeHashes);
		planesMoved |= (1L<<pid);
		hash ^= planesMovedHashes[pid];
	}
	
	/**
	 * Enters the mover's first off-board plane with its current height and marks it as moved; it
	 * does nothing when none is left.
	 */
	public final void doAdd(int destination, int direction)
	{
		int planeIndex = getUnusedPlaneIdx();
		if (planeIndex < 0) return;
		Plane newPlane = pieces[planeIndex];
		newPlane.direction = direction;
		newPlane.location = destination;
		board[newPlane.location] = planeIndex+1;
		hash ^= newPlane.planeHash(planeHashes);
		planesMoved |= (1L<<planeIndex);	
		hash ^= planesMovedHashes[planeIndex];
	}
	
	public final void doCrash(int pid)
	{
		killPlane(pid);
	}
	
	public final void doSwoop(int pid, int destination, int direction, int heightDelta)
	{
		movePlane(pid,destination,direction,heightDelta);
		// Keeping divingPlane set only while the plane is above height 0 lets applyAction continue
		// the same move.
		if (pieces[pid].height > 0) divingPlane = pid;
	}
		
	public final void doMove(int pid, int destination, int direction, int heightDelta)
	{
		movePlane(pid,destination,direction,heightDelta);
	}
	
	/**
	 * Returns the lowest index among the mover's surviving planes that is still off the board, or
	 * -1.
	 */
	private final int getUnusedPlaneIdx()
	{
		for(int newPid=0; newPid<piecesPerPlayer; newPid++)
		{
			int planeIndex = newPid + (mover-1)*piecesPerPlayer;
			Plane newPlane = pieces[planeIndex];
			if (newPlane == null) continue;
			if (newPlane.location < 0) return planeIndex;
		}
		return -1;
	}


	@Override
	public Controller getController(int width,int height)
	{
		return new GraphicResolutionGameController(this, width, height);
	}
	

	
	
	@Override
	public final String stateDescription()
	{
		if (isTerminal()) return super.stateDescription();
		// With moveCount 3 and two moves remaining, this shows "(2/3)".
		int numMoves = Math.min(moveCount, planeCounts[mover]);
		return PLAYER_NAMES[mover]+" to move ("+(numMoves-movesRemaining+1)+"/"+numMoves+")"
				+(divingPlane >= 0 ? " continued" : "");
	}
	
	@Override
	public final String getPlayerName(int playerId)
	{
		return PLAYER_NAMES[playerId];
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new PlaneSkin());
		skins.add(new ShotSkin());
		skins.add(new CloudSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);
		for(int cell : topology.liveCells()) if (isCloud[cell]) results.add(new DrawableItem(cell,CloudSkin.class.getSimpleName()));
		boolean[] isDead = topology.deadCells();
		for(int i=0; i<pieces.length; i++)
		{
			Plane p = pieces[i];
			if (p == null) continue;
			if (p.location < 0) continue;
			// The plain image is used when the game is over, for the diving plane, and for unmoved
			// planes when no dive is under way; other planes get the key with 'x' appended.
			if (isTerminal())
			{
				results.add(new DrawableItem(p.location,p.imageKey()));
			}
			else if (i == divingPlane)
			{
				results.add(new DrawableItem(p.location,p.imageKey()));
			}
			else if ( (planesMoved & 1L<<i) == 0 && divingPlane < 0)
			{
				results.add(new DrawableItem(p.location,p.imageKey()));
			}
			else 
			{
				results.add(new DrawableItem(p.location,p.imageKey()+'x'));
			}
			// Marks cells ahead until an occupied, cloud or dead cell or the board edge; planes in
			// clouds and finished games show no path.
			if (isCloud[p.location] || isTerminal()) continue;
			//And finally show the shot path
			for(int cell = topology.adjacencies()[p.location][p.direction]; 
					cell >= 0 && board[cell] == 0 && !isCloud[cell] && !isDead[cell]; 
					cell = topology.adjacencies()[cell][p.direction])
				results.add(new DrawableItem(cell,ShotSkin.key(p.owner, p.direction)));
		}
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] count = new int[numPlayers+1];
		// Slot 0 counts clouds, and off-board planes are left out of each player's count.
		for(int cell : topology.liveCells()) if (isCloud[cell]) count[0]++;
		for(int i=0; i<pieces.length; i++)
		{
			Plane p = pieces[i];
			if (p == null) continue;
			if (p.location < 0) continue;
			count[p.owner]++;
		}
		return count;
	}

	@Override
	public int[] calcHeuristics()
	{
		return heuristics.calcHeuristics(this);
	}

	@Override
	public void nullMove()
	{
		// Clearing the cached actions and actionHashes afterwards makes the next generateActions
		// rebuild for the new state.
		applyAction(new ForcedPass());
		histCount++;
		actions.clear();
		actionHashes = null;
	}
	
	@Override
	public boolean isStable() 
	{
		return true;
	}

	@Override
	protected void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r,pieceDim,boardDim);
		this.phashes = HashGenerator.hashArray1D(r,playerDim);
		this.chashes = HashGenerator.hashArray1D(r,playerDim+2);
		this.cloudHashes = HashGenerator.hashArray1D(r,boardDim);
		// Sizes with one spare entry cover the -1 offset of divingPlane and the values 0 through
		// piecesPerPlayer of the count fields.
		this.dvHashes = HashGenerator.hashArray1D(r,piecesPerPlayer*numPlayers+1);
		this.planeHashes = HashGenerator.hashArray4D(r,playerDim,7,MAX_HEIGHT+1,boardDim+1);
		this.planeCtHashes = HashGenerator.hashArray2D(r,playerDim,piecesPerPlayer+1);
		this.mvCtHashes = HashGenerator.hashArray1D(r,piecesPerPlayer+1);
		this.mvRemHashes = HashGenerator.hashArray1D(r,piecesPerPlayer+1);
		this.planesMovedHashes = HashGenerator.hashArray1D(r,piecesPerPlayer*numPlayers+1);
	}
	@Override
	public final int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) 
	{
		// The search parameters are ignored; ordering depends only on the current state.
		return heuristics.recommendedMoveOrder(this);
	}
}
