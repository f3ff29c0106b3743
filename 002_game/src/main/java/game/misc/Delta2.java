/*
 * Plays a two-player game on bitboards in which players add stones and slide them, and four in a
 * row wins. generateActions picks the move kinds from histCount: two opening adds, then slides,
 * with adds allowed once more on the fourth ply unless compensationMove is set. A slide leaves a
 * new stone on the cell just before its destination while the mover holds fewer than nine. At
 * nine, applyAction instead records relocateCell and generatingCell and keeps the same mover, so
 * the next generateActions offers only Follow moves that fill that gap. Every placement runs
 * doLineTests, and isTerminal also gives the game to the opponent of a mover who has no moves.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;

import world.piece.skin.GoStoneSkin;

public final class Delta2 extends BaseGame {
	/**
	 * Player indices; board[0] is never allocated, so the player boards are indexed by mover
	 * directly.
	 */
	private static final int one = 1, two = 2;
	
	/**
	 * Once a player holds this many stones, a slide no longer adds a stone and forces a Follow
	 * relocation instead.
	 */
	private static final int MAX_PIECES =  9;
	private IBitBoard2D [] board;
	private Context2D context;
	/**
	 * Vacated cell that must be refilled next; applyAction and nullMove reset it to -1 unless a
	 * new relocation starts, and a pending value is folded into the hash through hashes[0].
	 */
	private int relocateCell;
	/**
	 * Destination of the slide that caused the pending relocation; relocateMoves excludes it so
	 * the slid stone cannot be the one that follows.
	 */
	private int generatingCell;
	/**
	 * Read from the JSON option compensationMove, default false; when set, the second ply does not
	 * pass the turn and the fourth ply offers no adds.
	 */
	private boolean compensationMove;
	
	
	/**
	 * The via field is the cell on the ray just before the destination, where applyAction puts a
	 * new stone or marks a relocation.
	 */
	final private static class MoveVia extends Translate {
		final int via;

		public MoveVia(final int from, final int to, final int via) {
			super(from, to);
			this.via = via;
		}
	}
	
	/**
	 * Second half of a slide at the piece limit: moves one of the mover's stones into
	 * relocateCell, and its notation gets a dotted prefix.
	 */
	final private static class Follow extends Translate {

		public Follow(final int from, final int to) {
			super(from, to);
		}
		
		@Override
		public String notation(final Domain resolver) {
			return "..." + super.notation(resolver);
		}
		
	}

	
	public Delta2() {
		
	}

	@Override
	public Delta2 deepCopy() {
		return new Delta2(this);
	}

	@Override
	public final void init(final Object resolver, final Object json) throws FactoryException {
		super.init(resolver, json);
		
		context = new Context2D(topology.dimensions());
		
		// Index 0 stays null; only the two player boards are created.
		board = new IBitBoard2D[3];
		board[one] = context.createBitBoard2D();
		board[two] = context.createBitBoard2D();
		compensationMove = JSONUtilities.findBoolean(json, "compensationMove", false);
	}

	public Delta2(final Delta2 that) {
		super(that);
		// The context is shared by reference, while both player boards are deep-copied so play on
		// the copy leaves this game unchanged.
		context = that.context;
		board = new IBitBoard2D[3];
		board[one] = that.board[one].deepCopy();
		board[two] = that.board[two].deepCopy();
		compensationMove = that.compensationMove;
		this.relocateCell = that.relocateCell;
		this.generatingCell = that.generatingCell;
	}

	@Override
	public final boolean isTerminal() {
		// Generating here caches the actions; an empty list means the mover is stuck, and mover ^
		// 3 turns 1 into 2 and 2 into 1, naming the winner.
		if(winner == 0) {
			generateActions();
			if(actions.size() == 0)
				winner = (mover ^3);
		} 
		
		if(winner != 0)
			return true;
		return false;
	}
	
	@Override
	public final String stateDescription() {
		if(isTerminal())
			return super.stateDescription();
		
		final StringBuilder sb =  new StringBuilder();
		sb.append((mover == one) ? "White to "  : "Black to ");
			
		// Follows the same phases as generateActions so the prompt matches the moves offered.
		if(histCount == 0 || histCount == 1)
			sb.append("add a piece");
		else if(histCount == 2)
			sb.append("move (and add)");
		else if(histCount == 3 && !compensationMove)
				sb.append("move or add a piece");
		
		else if(relocateCell >= 0)
			sb.append("shift a piece to " + topology.cellToDescription(relocateCell));
		else {	
			final int count = board[mover].cardinality();
		
			if(count >= MAX_PIECES)
				sb.append("move (then shift)");
			else
				sb.append("move (and add)");
		}
		
		return sb.toString();
	}
	
	
	@Override
	public final List<ActionInstance> generateActions() {
		// The list is reused while non-empty; nullMove clears it, applyAction here does not.
		if(actions.size() > 0)
			return actions;
		
		switch (histCount) {
		case 0:
		case 1:
			// opening: add only
			addMoves();
			break;
		case 2:
			slideMoves();
			break;
		case 3:
			// add or move, adding is left out when the compensation move is used
			if(!compensationMove)
				addMoves();
			slideMoves();
			break;
		default:
			
			// after a move at the piece limit, another piece must fill the vacated cell
			if(relocateCell >= 0) 
				relocateMoves();
			else
				slideMoves(); 
			break;
		}
				
		return actions;
	}
	
	private final void relocateMoves() {
		for(int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell+1)) {
			// Neither the empty target nor the stone that just slid may be chosen to follow.
			if(cell != relocateCell && cell != generatingCell) {
				actions.add(new Follow(cell, relocateCell));
			}
 		}
	}
	
	private final void addMoves() {
		// Offers an Add on every live cell that is empty on both boards.
		for(int cell : topology.liveCells()) {
			if(!board[one].get(cell) && !board[two].get(cell)) {
				actions.add( new Add(cell));
			}
		}
	}
	private final void slideMoves() {
		// A stone may slide in direction d only if the first two cells ahead are empty; it then
		// gets one move to each empty cell along the ray up to the first occupied one.
		for(int d = 0; d < topology.numDirections(); ++d) {			
			IBitBoard2D valid = board[mover].deepCopy();
			
			// keep the cells two steps ahead in direction d that are empty
			// and where the step between is empty too
			shift(valid,d);
			valid.andNot(board[one]);
			valid.andNot(board[two]);
			shift(valid, d);
			valid.andNot(board[one]);
			valid.andNot(board[two]);

			// shift back to the mover's pieces that can slide at least two steps
			shift(valid, topology.opp(d));
			shift(valid, topology.opp(d));
			
			for(int cell = valid.nextSetBit(0); cell >= 0;cell = valid.nextSetBit(cell+1)) {
				// Example: with ray[1] and ray[2] empty and ray[3] occupied, this adds moves to
				// ray[1] via ray[0] and to ray[2] via ray[1].
				final int [] ray = topology.radials()[cell][d];
				for(int ridx = 1; ridx < ray.length; ++ridx) {
					if(board[one].get(ray[ridx]) || board[two].get(ray[ridx]))
						break;
					actions.add(new MoveVia(cell, ray[ridx], ray[ridx-1]));
				}
			}
		}
	}

	private final void shift(final IBitBoard2D valid, final int d) {
		// Maps direction 0 to 7 onto a one-cell shift, clockwise from north-west; any other d
		// leaves the board unchanged.
		switch(d) {
		case 0: valid.shiftNorthWest(context); break;
		case 1: valid.shiftNorth(context); break;
		case 2: valid.shiftNorthEast(context); break;
		case 3: valid.shiftEast(context); break;
		case 4: valid.shiftSouthEast(context); break;
		case 5: valid.shiftSouth(context); break;
		case 6: valid.shiftSouthWest(context); break;
		case 7: valid.shiftWest(context); break;
		}
	}

	@Override
	public final void applyAction(final ActionInstance ai) {
		// Any pending relocation is removed from the hash first and re-added below only if this
		// slide starts a new one.
		boolean continuationMove = false;
		if(relocateCell >= 0) 
			hash ^= hashes[0][relocateCell];
		if(generatingCell >= 0)
			hash ^= hashes[0][generatingCell];
		relocateCell = -1;
		generatingCell = -1;
 		if(ai instanceof Follow) {
			final Follow f = (Follow)ai;
			hash ^= hashes[mover][f.getFrom()];
			board[mover].clear(f.getFrom());
			board[mover].set(f.getTo());
			hash ^= hashes[mover][f.getTo()];
			relocateCell = -1;
			doLineTests();
		} else if(ai instanceof Add) {
			final int to = ((Add)ai).cell();
			board[mover].set(to);
			hash ^= hashes[mover][to];
			doLineTests();
		} else {
			MoveVia mv = (MoveVia)ai;
			hash ^= hashes[mover][mv.getFrom()];
			board[mover].clear(mv.getFrom());
			board[mover].set(mv.getTo());
			hash ^= hashes[mover][mv.getTo()];
			
			// Slides keep the count, so with 8 stones a new stone at via makes 9, while at 9 the
			// mover must fill via with a Follow.
			int count = board[mover].cardinality();
			if(count < MAX_PIECES) {
				board[mover].set(mv.via);
				hash ^= hashes[mover][mv.via];
			} else {
				relocateCell = mv.via;
				generatingCell = mv.getTo();
				continuationMove = true;
				hash ^= hashes[0][relocateCell];
				hash ^= hashes[0][generatingCell];
			}
			doLineTests();
		}
		
		// A pending relocation keeps the same mover; otherwise the turn passes and the
		// side-to-move key in the hash is swapped.
		if(!continuationMove) {
			// With compensationMove, the second ply keeps the same mover, who then also plays the
			// next ply.
			if(histCount == 1 && compensationMove)
				return;
			
			hash ^= phashes[mover];
			advancePlayer();
			hash ^= phashes[mover];
		}
	}

	private void doLineTests() {
		// A bit survives three shift-and-AND steps only at the end of four of the mover's stones
		// in a line; only half the directions are tested, since their opposites find the same
		// lines.
		for(int d = 0; d < topology.numDirections()/2; ++d) {
			final IBitBoard2D test = board[mover].deepCopy();
			shift(test, d);
			test.and(board[mover]);
			shift(test, d);
			test.and(board[mover]);
			shift(test, d);
			test.and(board[mover]);
			if(!test.isEmpty()) {
				winner = mover;
				return;
			}
		}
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
	
		for(int cell : topology.liveCells()) {
			// Once the game is over, stones outside any winning line get the x suffix.
			if(isTerminal()) {
				IBitBoard2D winners = markWinningCells();
				if(board[one].get(cell))  {
					results.add(new DrawableItem(cell, GoStoneSkin.key(one) + (winners.get(cell) ? "" : "x")));
				}
				if(board[two].get(cell)) {
					results.add(new DrawableItem(cell, GoStoneSkin.key(two) + (winners.get(cell) ? "" : "x")));
				}
			}
			else { 
				if(board[one].get(cell))  
					results.add(new DrawableItem(cell, GoStoneSkin.key(one)));
				if(board[two].get(cell)) 
					results.add(new DrawableItem(cell, GoStoneSkin.key(two)));
			}
		}
		return results;
	}
	

	@Override
	public int[] getOwnedPieceCounts() {
		final int [] counts = new int[3];
		counts[one] = board[one].cardinality();
		counts[two] = board[two].cardinality();
		return counts;
	}

	
	/**
	 * Marks every stone of any four-in-a-row for either player: the AND steps leave only line
	 * ends, and three shifts back in the opposite direction add the other three cells.
	 */
	private IBitBoard2D markWinningCells() {
		final IBitBoard2D lines = context.createBitBoard2D();	
		for(int who = 1; who <= 2; ++who) {
			for(int d = 0; d < topology.numDirections()/2; ++d) {
				final IBitBoard2D test = board[who].deepCopy();
				shift(test, d);
				test.and(board[who]);
				shift(test, d);
				test.and(board[who]);
				shift(test, d);
				test.and(board[who]);
				
				lines.or(test);
				
				shift(test, topology.opp(d));
				lines.or(test);
				shift(test, topology.opp(d));
				lines.or(test);
				shift(test, topology.opp(d));
				lines.or(test);
				
			}
		}	
		return lines;
	}

	@Override
	public void nullMove() {
		// Passes the turn without a move, dropping any pending relocation from both state and
		// hash.
		if(relocateCell >= 0) 
			hash ^= hashes[0][relocateCell];
		if(generatingCell >= 0)
			hash ^= hashes[0][generatingCell];
		relocateCell = -1;
		generatingCell = -1;
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
		histCount++;
		actions.clear();
		actionHashes = null;
	}
}
