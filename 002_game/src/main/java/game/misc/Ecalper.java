/*
 * Plays a placement game on int arrays in which the stones placed during a turn are held in
 * lastCells before they reach the board. The first turn places three; every later turn first gives
 * the mover one of the opponent's three pending stones and the other two to the opponent,
 * committing them through merge, and then places three of its own. Moves are applied by index
 * through applyNthAction, which reads empties and lastCells in the same order generateActions
 * built its actions. merge tracks group ids, sizes and each owner's largest group in counts, which
 * decide the winner once the board is nearly full, with countGroups breaking ties.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.ChangeOwner;
import aiai.core.action.standard.SwapSides;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;

import world.piece.skin.GoStoneSkin;

public class Ecalper extends BaseGame {
	private static final int one = 1, two = 2;
	/**
	 * Owner per cell, 0 when empty; a cell only gains an owner during a swap step.
	 */
	protected int [] board;
	/**
	 * Empty live cells occupy the first numEmpties slots; removal moves the last entry into the
	 * gap, so EAdd indexes resolve against the current array.
	 */
	protected int [] empties;
	protected int numEmpties;
	/**
	 * Stones placed this turn, filled from the top index down; they stay off the board until the
	 * next swap step.
	 */
	int [] lastCells;
	int [] counts;
	/**
	 * Steps in the current turn: 3 in the first turn, 4 afterwards, one swap plus three
	 * placements.
	 */
	int moveCount;
	int movesUsed;
	/**
	 * Group id per cell, relabelled on union to the smallest id joined; groupCounts holds the size
	 * for each id.
	 */
	private int [] cellGroups;
	private int [] groupCounts;
	private int [] groupOwners;
	/**
	 * Next unused group id, starting at 1; each cell is merged once, so ids stay within
	 * groupCounts.
	 */
	private int nextId;
	
	/**
	 * Its cell is an index into empties, resolved to a board cell on demand.
	 */
	private final static class EAdd extends Add {
		
		public EAdd(final long relhash, final int cell) {
			super(relhash, cell);
		}

		@Override
		public int toCell(Domain resolver) {
			Ecalper game = (Ecalper)resolver;
			return game.empties[cell()];
		}
	}

	

	/**
	 * Its cell is an index from 0 to 2 into lastCells, and owner is the mover who takes that
	 * stone.
	 */
	private final static class EPieceSwap extends ChangeOwner {

		public EPieceSwap(long relhash, int cell, int owner) {
			super(relhash, cell, owner);
		}

		@Override
		public int fromCell(Domain resolver) {
			return ((Ecalper)resolver).lastCells[cell()];
		}
		
		@Override 
		public int toCell(Domain resolver) {
			return ((Ecalper)resolver).lastCells[cell()];
		}
	}

	
	public Ecalper() {
		
	}

	@Override
	public void init(final Object resolver, final Object json) throws FactoryException {
		super.init(resolver, json);
		numEmpties = 0;
		final int numCells = topology.cellCount();
		this.empties = topology.liveCells().clone();
		numEmpties = empties.length;
		board = new int [numCells];
		this.cellGroups = new int [numCells];
		// Sized one above the cell count because ids start at 1.
		this.groupCounts = new int[numCells + 1];
		this.groupOwners = new int[numCells];
		moveCount = 3;
		movesUsed = 0;
		nextId = 1;
		counts = new int[numPlayers+1];	
		lastCells = new int[3]; 
	}
	
	public Ecalper(Ecalper target) {
		super(target);
		this.board = Arrays.copyOf(target.board, target.board.length);
		this.empties = Arrays.copyOf(target.empties, target.numEmpties);
		this.cellGroups = Arrays.copyOf(target.cellGroups, target.cellGroups.length);
		this.groupCounts = Arrays.copyOf(target.groupCounts, target.groupCounts.length);
		this.groupOwners = Arrays.copyOf(target.groupOwners, target.groupOwners.length);
		this.counts = Arrays.copyOf(target.counts, target.counts.length);
		this.lastCells = Arrays.copyOf(target.lastCells, target.lastCells.length);
		this.moveCount = target.moveCount;
		this.nextId = target.nextId;
		this.movesUsed = target.movesUsed;
		this.numEmpties = target.numEmpties;
	}
	
	
	@Override
	public List<ActionInstance> generateActions() {
		if(actions.size() > 0)
			return actions;
		
		// In a swap step, index i takes lastCells[i]; otherwise index i places on empties[i].
		if(moveCount == 4 && movesUsed == 0)
			for(int lastIdx = 0; lastIdx < 3; lastIdx++) {
				final long relhash = changeHash(lastIdx);
				actions.add(new EPieceSwap(relhash, lastIdx, mover));
			}
		else for(int i = 0; i < numEmpties; i++) {
			final long relhash = addHash(empties[i]);

			final ActionInstance ai = new EAdd(relhash, i);
			actions.add(ai);
		}
		// On the fourth ply SwapSides is appended as index 3, which applyNthAction recognises as n
		// == lastCells.length.
		if(histCount == 3) {
			final long relhash = swapHash();
			final ActionInstance ai = new SwapSides(relhash, -1);
			actions.add(ai);
		}
		
		return actions;
	}
	
	
	long addHash(int cell) {
		return hashes[mover][cell];
	}

	long changeHash(int idx) {
		return hashes[one][lastCells[idx]] ^ hashes[two][lastCells[idx]];
	}

	long swapHash() {
		long h = 0;
		for(int lastIdx = 0; lastIdx < 3; lastIdx++) 
			h ^= hashes[one][lastCells[lastIdx]] ^ hashes[two][lastCells[lastIdx]];
			
		return h;
	}
	
	@Override
	public void applyNthAction(int n) {
		// SwapSides uses up the whole turn, so the turn passes below without any change to the
		// board.
		if(histCount == 3 && n == lastCells.length) {
			movesUsed = moveCount;
			hash = swapHash();
		} else if(moveCount == 4 && movesUsed == 0) {
			// Each cell is merged right after its owner is set, so later pending stones join
			// touching groups of earlier ones.
			for(int i = 0; i < lastCells.length; ++i) {
				final int cell = lastCells[i];
				board[cell] = (n == i) ? mover : (mover ^ 3);
				merge(cell);
			}
			movesUsed++;
			hash = changeHash(n);
		} else {
			movesUsed++;
			// Step k of a turn writes lastCells[moveCount-k]; with moveCount 4 the swap is step 1
			// and placements 2, 3 and 4 fill indexes 2, 1 and 0.
			lastCells[moveCount-movesUsed] = empties[n];
			empties[n] = empties[--numEmpties];	
			hash = addHash(lastCells[moveCount-movesUsed]);
		}
		
		if(movesUsed == moveCount) {
			movesUsed = 0;
			moveCount = 4;
			advancePlayer();
		} else if(movesUsed == 1 && numEmpties <= 1) { 
			if(counts[one] > counts[two])
				winner = one;
			else if(counts[one] < counts[two])
				winner = two;
			else
				countGroups();
		} 
		histCount++;
		actions.clear();
		actionHashes = null;
	}

	
	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		applyNthAction(n);
	}
	
	@Override
	public void applyAction(@SuppressWarnings("unused") final ActionInstance ai) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support ActionInstances efficiently.  Call applyNthAction directly.");
	}
	
	@Override
	public int numActions() {
		if(histCount == 3)
			return 4;
		else if(moveCount == 4 && movesUsed == 0) 
			return 3;
		else
			return numEmpties;
	}
	
	
	/**
	 * Counts distinct groups per owner, marking each id once; fewer groups wins, so 3 against 5
	 * gives player 1, and equal counts set winner to -1.
	 */
	private void countGroups() {
		boolean[] isCounted = new boolean[nextId];
		int [] gcts = new int[numPlayers+1];
		for(int cell : topology.liveCells()) {
			final int owner = board[cell];
			if(owner == 0)
				continue;
			final int groupId = cellGroups[cell];
			if(!isCounted[groupId]) {
				gcts[owner]++;
				isCounted[groupId] = true;
			}
		}
		
		if(gcts[one] > gcts[two]) {
			winner = two;
		} else if(gcts[one] < gcts[two]) {
			winner = one;
		}
		else
			winner = -1;
	}
	/**
	 * Example: a new stone gets id 7 beside groups 5 of size 1 and 2 of size 3; 7 joins 5, making
	 * size 2, then 5 joins 2, making size 5, and newId ends as 2.
	 */
	private void merge(int cellId) {
		int owner = board[cellId];
		int newId = nextId;
		
		cellGroups[cellId] = nextId;
		groupCounts[nextId] = 1;
		nextId++;
		
		for(int nextCell : topology.neighbours()[cellId]) {
			if(board[nextCell] == owner) {
				int min = Math.min(cellGroups[cellId], cellGroups[nextCell]);
				int max = Math.max(cellGroups[cellId], cellGroups[nextCell]);
				if(min != max) {
					merge(min, max);
				}
				newId = Math.min(newId, min);
				
			}
		}
		counts[owner] = Math.max(groupCounts[newId], counts[owner]);
	}

	/**
	 * Relabelling scans every cell, so each union costs one pass over the board.
	 */
	private void merge(int min, int max) {
		if(min == max)
			return;
		
		groupCounts[min] += groupCounts[max];
		groupCounts[max] = 0;
		for(int i = 0; i < cellGroups.length; ++i)
			if(cellGroups[i] == max)
				cellGroups[i] = min;
	}
	
	
	@Override
	public Ecalper deepCopy() {
		return new Ecalper(this);
	}
	
	@Override
	public String stateDescription() {
		
		if(isTerminal())
			return super.stateDescription();
		
		final StringBuilder sb = new StringBuilder();
		sb.append(getOwnerName());
		
		if(histCount == 3)
			sb.append(" to swap sides or a piece ");
		else if(movesUsed == 0 && moveCount == 4)
			sb.append(" to swap a piece ");
		else
			sb.append(" to place a piece ");
		
		sb.append(movesUsed+1);
		sb.append("/");
		sb.append(moveCount);
		sb.append(" (w=");
		sb.append(counts[1]);
		sb.append(", b=");
		sb.append(counts[2]);
		sb.append(")");
		
		return sb.toString();
	}

	@Override
	public List<Skin> skins() {
		final List<Skin> skins = super.skins();
		
		skins.add(new GoStoneSkin());
		
		return skins;
	}
	
	@Override
	public List<DrawableItem> drawables(final Object resolver) {
		final List<DrawableItem> results = super.drawables(resolver);
		final int numCells = topology.cellCount();
		if(isTerminal()) {
			for(int cell = 0; cell < numCells; ++cell) {
				final int owner = board[cell];
				if(owner != 0) {
					// Stones in a group as large as their owner's largest are drawn plainly, the
					// others with the x suffix.
					if(counts[owner] == groupCounts[cellGroups[cell]])
						results.add(new DrawableItem(cell,  GoStoneSkin.class.getSimpleName() + "#" + owner));
					else
						results.add(new DrawableItem(cell,  GoStoneSkin.class.getSimpleName() + "#" + owner + "x"));
				}
			}
		} else if(moveCount == 4 && movesUsed == 0) {
			// placed pieces are shown with X marks
			for(int cell = 0; cell < numCells; ++cell) {
				final int owner = board[cell];
				if(owner != 0) 
					results.add(new DrawableItem(cell,  GoStoneSkin.class.getSimpleName() + "#" + owner+"x"));
			}
			// the pending pieces are shown in the opponent's colour
			for(int i = 0; i < lastCells.length; ++i)
				results.add(new DrawableItem(lastCells[i],  GoStoneSkin.class.getSimpleName() + "#" + (mover ^ 3)));
		} else {
			for(int cell = 0; cell < numCells; ++cell) {
				final int owner = board[cell];
				if(owner != 0) 
					results.add(new DrawableItem(cell,  GoStoneSkin.class.getSimpleName() + "#" + owner));
			}
			// Only the lastCells entries filled so far this turn are drawn, from index
			// moveCount-movesUsed up.
			for(int i = (moveCount-movesUsed); i  < lastCells.length; ++i)
				results.add(new DrawableItem(lastCells[i],  GoStoneSkin.class.getSimpleName() + "#" + mover));
		}
		
		return results;
	}
	

	@Override
	public int [] getOwnedPieceCounts() {
		return super.countPieces(board);
	}
	@Override
	public void nullMove() {
		// A pass uses up one step, and the turn passes only after the last step.
		movesUsed++;
		if(movesUsed >= moveCount) {
			movesUsed = 0;
			moveCount = 4;
			advancePlayer();
		}
		hash ^= phashes[0];
		histCount++;
		actions.clear();
		actionHashes = null;
	}
}
