package game.stac;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each player has a man that moves along a radial, either alone or carrying
 * a single stack with it onto another stack.
 * Note the rules are asymmetrical.
 * A stack of three built by white becomes a white tower; one built by black becomes a black tower.
 * To win, you have to build FOUR towers.
 */
public class StacGame extends BaseGame
{

	// Number of towers needed to win
	private static final int TOWERS_TO_WIN = 4;

	//////////////////////////////////////////////////////////////////

	protected int[] board;							// stack heights; -3 marks a black tower
		
	/**
	 * A Translate that also records whether the man brought the stack from his start cell with
	 * him.
	 */
	private static final class StacMove extends Translate
	{

		final boolean isCarry;
		public StacMove(long relhash,int from,int to,boolean isCarry)
		{
			super(relhash,from,to);
			this.isCarry = isCarry;
		}

		@Override
		public String notation(Domain resolver)
		{
			StacGame g = (StacGame) resolver;
			Topology t = g.topology();
			if (isCarry) return "Carry " + t.cellToDescription(getFrom()) + "-" + t.cellToDescription(getTo());
			else return "Move " + t.cellToDescription(getFrom()) + "-" + t.cellToDescription(getTo());
		}
		
	}

	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////

	int wCount = 0;							// number of towers of 3 built by white
	int bCount = 0;							// ditto for black
	int wCell;							// cell white is on
	int bCell;							// cell black is on
	int wLast;							// cell white last carried to - cannot carry again from there straight away
	int bLast;							// ditto for black
	int oneCount;							// number of single stacks
	BoardSkin boardImage;


	//////////////////////////////////////////////////////////////////
	public StacGame()
	{
		super();
	}

	//////////////////////////////////////////////////////////////////
	/**
	 * Initialise the game
	 */
	@Override
	public void init(Object resolver,Object json) throws FactoryException
	{
		super.init(resolver,json);
		int numCells = topology.cellCount();
		board = new int[numCells];
		for (int i=0;i<numCells;++i)
		{
			// Every cell starts as a single stack, hence oneCount equals the cell count.
			board[i]=1;												// all towers on
		}
		// anchor
		wCell = 0;
		// The men start on opposite corners, cell 0 and the last cell.
		bCell = numCells-1;
		wLast = -1;
		bLast = -1;
		// piece count
		oneCount = numCells;
	}

	//////////////////////////////////////////////////////////////////
	/**
	 * Copy constructor
	 * @param target the original
	 */
	public StacGame(StacGame target)
	{
		super(target);
		board = Arrays.copyOf(target.board,target.board.length);
		this.wCount = target.wCount;
		this.bCount = target.bCount;
		this.wCell = target.wCell;
		this.bCell = target.bCell;
		this.wLast = target.wLast;
		this.bLast = target.bLast;
		this.oneCount = target.oneCount;
		this.boardImage = target.boardImage;
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public Map<String,Object> mglDefaults()
	{
		Map<String,Object> map = super.mglDefaults();
		map.put("size",5);		// board size
		return map;
	}
	//////////////////////////////////////////////////////////////////
	@Override
	public boolean isTerminal()
	{		
		// Play goes on only while there is no winner, either player can still reach four towers
		// using singles, and the move limit is not passed.
		if (winner==0 && (oneCount+wCount>=TOWERS_TO_WIN || oneCount+bCount>=TOWERS_TO_WIN) && histCount<=maxMoves) return false;
		return true;
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public void initHashes()
	{
		int numCells = topology.cellCount();
		// Fifteen rows: heights 0..4 with no man, plus 5 more for each of the two players.
		initHashes(15,numCells,numPlayers+1);
	}

	// Hash rows: 0..4 are bare stack heights (a black tower counts as 4),
	// and adding 5*player gives the same stack with that player's man on it.
	
	long from(int cell,int mod)
	{
		int theight = board[cell];		// tower height
		// A black tower (-3) is hashed as row 4 so the row index is never negative.
		if (theight==-3) theight = 4;
		// Clears this man from the source cell; for a carry (mod 1) the stack's height then drops
		// by one.
		long chash = hashes[theight+5*mover][cell];		// the man leaves the stack
		chash ^= hashes[theight-mod][cell];				// and the stack drops a bit, only if carry
		return chash;
	}
	
	final int[][] PLAYER_HT_MAP = {{},{},{}};

	// compute the 'to' hash-delta for the current move. Basically, the hashes alter if the tower is carried (up or down), and there's a new owner.
	long to(int cell,int mod)
	{
		// prior to the move
		int theight = board[cell];		// old tower height
		if (theight==-3) theight = 4;
		long chash = hashes[theight][cell];		// put the old tower hash away

		// after the move
		int newh = theight+mod;
		// a black tower of three is hashed as height 4
		if (newh==3 && mover==2) newh = 4;
		// The new height is combined with the mover's man, since he now stands on the target cell.
		chash ^= hashes[newh+mover*5][cell];		// put the new tower hash
		return chash;
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public String stateDescription()
	{
		if (isTerminal())
		{
			if (winner>0) return winner==1 ? "White won" : "Black won";
			else if (oneCount+wCount < 4 && oneCount+bCount < 4) return "Draw (w:" + wCount + ", b:" + bCount + ") - no win possible)";
			else return "Game abandoned (" + maxMoves + "+ moves)";
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append(mover==1 ? "White to move (" + wCount + "-" + bCount + ")" : "Black to move (" + bCount + "-" + wCount + ")" );
			return sb.toString();
		}
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public List<ActionInstance> generateActions()
	{
		if (actions.size()>0) return actions;
		for (int d=0;d<topology.numDirections();++d)
		{
			int start = (mover==1) ? wCell : bCell;
			int last = (mover==1) ? wLast : bLast;
			// a carry needs a single stack that was not just carried to
			boolean canCarry = board[start]==1 && start!=last;			// can we carry?
			int enemyCell = (mover==1) ? bCell : wCell;
			// Cells are visited outward along the radial, so after the enemy man is met, carrying
			// stays off for the rest of that ray.
			for (int cell:topology.radials()[start][d])
			{
				canCarry &= (cell!=enemyCell);					// cannot carry past the enemy man
				// can't carry onto a finished tower
				if (canCarry && Math.abs(board[cell])!=3)
				{
					// mover^3 switches 1 and 2, so both player hashes are toggled for the change
					// of turn.
					long relhash = phashes[mover]^phashes[mover^3]^from(start,1)^to(cell,1);
					actions.add(new StacMove(relhash,start,cell,true));
				}
				// A plain move is offered to every radial cell except the enemy man's cell,
				// towers included.
				if (cell==enemyCell) continue;
				long relhash = phashes[mover]^phashes[mover^3]^from(start,0)^to(cell,0);
				actions.add(new StacMove(relhash,start,cell,false));
			}
		}
		return actions;
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public void applyAction(ActionInstance rawAi)
	{
		StacMove ai = (StacMove)rawAi;
		if (ai.isCarry)
		{

			// A single stack landing on a stack of height one or more is no longer a single.
			if (board[ai.getFrom()]==1 && board[ai.getTo()]>0) --oneCount;
			// A target that was a single stops being one once it grows to 2.
			if (board[ai.getTo()]==1) --oneCount;
			board[ai.getFrom()] = 0;
			board[ai.getTo()]++;
			if (mover==1)
			{
				wLast = ai.getTo();
				if (board[wLast]==3) {
					wCount++;
					if (wCount>=4) { winner=1; }
				}
			}
			else
			{
				bLast = ai.getTo();
				if (board[bLast]==3) {
					// The -3 marks the tower as black; white towers stay at +3.
					board[bLast] = -3;
					bCount++;
					if (bCount>=4) { winner=2; }
				}
			}
		}
		else
		{
			// A plain move lifts the ban on carrying from the last carry target.
			if (mover==1) wLast = -1;
			else bLast = -1;
		}
		if (mover==1) { wCell = ai.getTo(); }
		else { bCell = ai.getTo(); }
		advancePlayer();
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public StacGame deepCopy()
	{
		return new StacGame(this);
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new StacPiece());		// and provide a custom piece skin, which Board type implementations using this Game can opt to use
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell:topology.liveCells())
		{
			// whose tower is it?
			int towner = 0;
			int theight = Math.abs(board[cell]);
			// which man is here?
			int who = 0;
			// whose tower?
			if (board[cell]==3) towner = 1;
			else if (board[cell]==-3) towner = 2;
			// which man stands here?
			if (cell==wCell) who = 1;
			else if (cell==bCell) who = 2;
			// add to the graphics
			results.add(new DrawableItem(cell,StacPiece.key(towner,theight,who)));

		}
		return results;
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] count = new int[numPlayers+1];
		for (int cell:topology.liveCells())
		{
			int towner = 0;
			int who = 0;
			// whose tower?
			if (board[cell]==3) towner = 1;
			else if (board[cell]==-3) towner = 2;
			// which man stands here?
			if (cell==wCell) who = 1;
			else if (cell==bCell) who = 2;
			// count men and towers
			if (who>0) ++count[who];
			if (towner>0) ++count[towner];
		}
		return count;
	
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public void nullMove() { defaultNullMove(); }

}
