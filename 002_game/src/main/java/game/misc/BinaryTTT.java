/*
 * Plays noughts and crosses on a 3x3 board held in three int bitmasks. bits[0] marks every
 * occupied cell and bits[1] and bits[2] mark the cells of players 1 and 2, with cell i stored as
 * bit i. generateActions lists empty cells in ascending order and applyNthAction walks the same
 * order, so an action index names the same cell in both. Each placement updates the masks, tests
 * for a line once enough pieces are down, and passes the turn with mover ^= 3. histCount and
 * winner decide when play ends, and hash packs the two player masks into one number.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Topology;

import game.GameController;
import game.GameDrawer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.CrossSkin;
import world.piece.skin.NoughtSkin;

/**
 * Tic Tac Toe implemented entirely with bitmasks.
 */
public final class BinaryTTT implements Game
{
	/**
	 * Rows, columns and diagonals with cells numbered row by row: bits 0, 1, 2 form a row, 0, 3, 6
	 * a column and 0, 4, 8 a diagonal.
	 */
	private final static int[] WINS = new int[]
		{
			1<<6 | 1<<7 | 1<<8,
			1<<3 | 1<<4 | 1<<5,
			1<<0 | 1<<1 | 1<<2,
			1<<0 | 1<<3 | 1<<6,
			1<<1 | 1<<4 | 1<<7,
			1<<2 | 1<<5 | 1<<8,
			1<<0 | 1<<4 | 1<<8,
			1<<2 | 1<<4 | 1<<6,
		};
	
	int[] bits;
	private int mover;
	private int winner;
	private Topology topology;
	private BoardSkin boardSkin;
	/**
	 * Counts applied placements and null moves; numActions and the full-board end test both rely
	 * on it.
	 */
	private int histCount;
	
	public BinaryTTT(final BinaryTTT that)
	{
		// The masks are cloned so the copy can play on; topology and skin are shared.
		this.bits = that.bits.clone();
		this.mover = that.mover;
		this.winner = that.winner;
		this.topology = that.topology;
		this.boardSkin = that.boardSkin;
		this.histCount = that.histCount;
	}
	
	public BinaryTTT()
	{
	}
	
	@Override
	public void init(final Object resolver, final Object json) throws FactoryException 
	{
		final Object topMap = JSONUtilities.searchValueForKey(json, "topology");
		// An existing topology is kept on re-init; the skin is rebuilt every time.
		if (topology == null)
			topology = (Topology)GenericFactory.instance(this, topMap, "topology.SquareAll");

		final Object skinMap = JSONUtilities.searchValueForKey(json, "skin");
		boardSkin = (BoardSkin)GenericFactory.instance(this, skinMap, "skin.RectangleBoard");

		// Empty board with player 1 to move.
		bits = new int[3];
		mover = 1;
		winner = 0;
		histCount = 0;
	}

	@Override
	public Map<String, Object> mglDefaults() 
	{
		final Map<String, Object> defaults = new HashMap<>();
		defaults.put("detail.name", this.getClass().getSimpleName());
		defaults.put("type.movement", "turnBased");
		defaults.put("debug", Boolean.FALSE);
		defaults.put("type.realtime", Boolean.FALSE);
		defaults.put("type.timeStep", 0);
		defaults.put("startPlayer",  1);
		defaults.put("numPlayers",  2);
		defaults.put("playoutMoveLimit", -1);
		defaults.put("search.gameMoveLimit", -1);
		return defaults;
	}

	@Override
	public boolean isTerminal()
	{
		// Ends on a line or after nine turns; a full board without a line leaves winner at 0, a
		// draw.
		return winner > 0 || histCount == 9;
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		final List<ActionInstance> actions = new ArrayList<ActionInstance>();
		
		for (int i = 0; i < 9; i++)
		{
			if ((bits[0] & 1<<i) != 0)
				continue;
			
			actions.add(new Add(i));
		}

		return actions;
	}
	
	@Override
	public void applyNthAction(final int n)
	{
		// Find the n-th empty cell
		int cell = 0;
		// Counts empty cells until n + 1 have been seen, so n is 0-based. With cells 0 and 2
		// filled and n = 1: cell 1 makes count 1, cell 3 makes count 2 and stops, giving cell 3.
		// That matches entry 1 of generateActions. n must be below numActions().
		for (int count = 0; cell < 9; cell++)
		{
			if ((bits[0] & 1<<cell) != 0)
				continue;
		
			if (++count > n)
				break;
		}
		
		bits[0] |= 1<<cell;
		bits[mover] |= 1<<cell;
		
		// A line needs three of one player's pieces, which first becomes possible on the fifth
		// placement overall.
		if (++histCount >= 5)
			lineTest(bits[mover]);

		// Switches between players 1 and 2 after the win test, so lineTest still sees the player
		// who moved.
		mover ^= 3;
	}
	
	@Override
	public void applyActionOrIndex(int n, ActionInstance action)
	{
		applyNthAction(n);
	}
	
	@Override
	public String stateDescription(final ViewerType viewerType, final int who) 
	{
		if (isTerminal())
		{
			if (winner == 0)
				return Game.STATE_DESCRIPTIONS[1];
			
			// A non-positive winner w selects STATE_DESCRIPTIONS[-w].
			if (winner <= 0)
				return Game.STATE_DESCRIPTIONS[-winner];
			
			final String pname = getPlayerName(winner);
			return pname + " won"; 
		}
		
		final String pname = getOwnerName();
		return pname + " to move"; 
	}

	@Override
	public int numActions()
	{
		// Each turn fills one cell, so free cells are nine minus the turns taken.
		return 9 - histCount;
	}

	@Override
	public BinaryTTT deepCopy()
	{
		return new BinaryTTT(this); 
	}
	
	private final void lineTest(final int testBits)
	{
		// A line is complete when all three of its bits are set in testBits.
		boolean isWin = (WINS[0] & testBits) == WINS[0]; 
		isWin |= (WINS[1] & testBits) == WINS[1]; 
		isWin |= (WINS[2] & testBits) == WINS[2]; 
		isWin |= (WINS[3] & testBits) == WINS[3]; 
		isWin |= (WINS[4] & testBits) == WINS[4]; 
		isWin |= (WINS[5] & testBits) == WINS[5]; 
		isWin |= (WINS[6] & testBits) == WINS[6]; 
		isWin |= (WINS[7] & testBits) == WINS[7];
		
		if (isWin)
		   winner = mover;
	}

	@Override
	public List<Skin> skins()
	{
		final List<Skin> skins = new ArrayList<Skin>();
		
		skins.add(boardSkin);
		skins.add(new NoughtSkin());
		skins.add(new CrossSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(final ViewerType viewerType, final int who, final Object resolver) 
	{
		final List<DrawableItem> results = new ArrayList<>();
		
		// Board layers are drawn first under cell -1, then the pieces on top.
		for (final String s : boardSkin.displayKeys(null))
			results.add(new DrawableItem(-1, s));
		
		for (final int cell : topology.liveCells())
		{
			final int flag = 1<<cell;
			// Player 1 is drawn as noughts and player 2 as crosses.
			if ((bits[1] & flag) != 0)
				results.add(new DrawableItem(cell, NoughtSkin.key(1)));
			if ((bits[2] & flag) != 0)
				results.add(new DrawableItem(cell, CrossSkin.key(2)));
		}
		
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		// Slot 0 stays zero; only the two players are counted.
		final int[] count = new int[3];
		for (final int cell : topology.liveCells())
		{
			final int flag = 1<<cell;
			if ((bits[1] & flag) != 0)
				++count[1];
			if ((bits[2] & flag) != 0)
				++count[2];
		}

		return count;
	}

	@Override
	public int numAgents()
	{
		return 2;
	}

	@Override
	public String name()
	{
		return "Noughts and Crosses";
	}

	@Override
	public int getOwner()
	{
		return mover;
	}

	@Override
	public String getPlayerName(int playerId)
	{
		return AgentColour.forIndex(playerId).displayName;
	}

	@Override
	public final String getOwnerName()
	{
		return getPlayerName(mover);
	}

	@Override
	public int mcScore(final int player)
	{
		// Scores +1 for the winner and -1 for the loser; draws and unfinished games give 0.
		if (winner <= 0)
			return 0;
		
		return winner == player ? 1 : -1;
	}

	@Override
	public int historyCount()
	{
		return histCount;
	}

	@Override
	public void reify()
	{
	}

	@Override
	public void evaluate()
	{
		// Random playout to the end, at most nine placements.
		while (!isTerminal())
		{
			final int numActions = numActions();
			final int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
			applyNthAction(moveIndex);
		}
	}

	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
	{
		// Random order over all current action indexes.
		return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
	}


	@Override
	public String actionDescription(int n)
	{
		return generateActions().get(n).notation(this);
	}

	@Override
	public long getSeed()
	{
		return -1;
	}

	@Override
	public String getInitialStateDescription()
	{
		return "";
	}

	@Override
	public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags)
	{
		return new GameDrawer(this, width, height, flags);
	}

	@Override
	public Controller getController(int width, int height)
	{
		return new GameController(this, width, height);
	}

	@Override
	public long hash()
	{
		// Player 1's mask sits above bit 9 and player 2's below, so each position gets its own
		// key. For example, player 1 on cell 0 and player 2 on cell 4 give 512 | 16 = 528.
		return (bits[1]<<9) | bits[2];
	}

	@Override
	public long relativeActionHash(int index)
	{
		// XOR of the hashes before and after: from an empty board action 0 puts player 1 on cell
		// 0, giving 0 ^ 512 = 512.
		final Domain copy = deepCopy();
		copy.applyNthAction(index);
		return copy.hash() ^ hash();
	}

	@Override
	public boolean isHeuristic()
	{
		return false;
	}

	@Override
	public TurnType getTurnType()
	{
		return TurnType.CHOICE;
	}

	@Override
	public String getTurnTypeDescription()
	{
		return TurnType.CHOICE.toString();
	}

	@Override
	public double[] randomActionWeights()
	{
		return FastMaths.flatDistribution(numActions());
	}

	@Override
	public boolean supportsZobristHashing()
	{
		return DomainUtils.isHashSafe(this);		
	}

	@Override
	public Object config()
	{
		final HashMap<String, Object> conf = new HashMap<>();
		// Search settings handed to the framework for this game.
		conf.put("useGuctHashing", Boolean.FALSE);
		conf.put("nodeSelectionMethod", "UCB");
		return conf;
	}

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(
			JSONUtilities.stringKV("type", "game"),
			JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
	}

	@Override
	public Topology topology()
	{
		return topology;
	}

	@Override
	public boolean isFogOfWar()
	{
		return false;
	}

	@Override
	public boolean shouldResign(final int player)
	{
		return false;
	}

	@Override
	public void prepareForSearch()
	{
	}

	@Override
	public long lastHashDelta()
	{
		return 0;
	}

	@Override
	public Object query(final String property)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void nullMove()
	{
		// Passes the turn without placing a piece, yet still counts it in histCount.
		mover ^= 3;
		++histCount;
	}
}
