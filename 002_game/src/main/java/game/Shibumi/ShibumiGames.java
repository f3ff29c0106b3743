/*
 * Holds the state of a turn-based game on a 30-cell board, stored as one bitmask per board index,
 * and implements the engine's Game interface over it. The default constructor must be followed by
 * init, which reads every setting from the JSON config. Moves are generated lazily into the shared
 * actions list by the configured generators. Each applied move updates the board, checks the goal,
 * advances the move count and mover, and clears that list. randomPlayout repeats random moves
 * until a winner is set or the playout limit is reached.
 */
package game.Shibumi;

import static aiai.core.domain.GenericFactory.instance;
import static aiai.core.utility.json.JSONUtilities.*;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.DomainUtils;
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

public class ShibumiGames implements Game {

	// current number of players in game
	protected int numPlayers;

	/**
	 * Cache of legal moves for the current position: filled only when empty and cleared after
	 * every applied or null move, so any index into it must follow a generateActions call.
	 */
	public final List<ShibumiAction> actions=new ArrayList<>();

	protected String name;

	/**
	 * Count of moves applied so far; playerForMove maps it to the player whose turn it is.
	 */
	public int histCount = 0;

	public int mover;

	protected int lastPlayer;

	/**
	 * A negative value means random playouts have no step limit.
	 */
	protected int maxMovesInPlayout = -1;

	protected int maxMoves = -1;

	protected int consecutivePasses = 0;

	protected long seed;

	/**
	 * Player ids for the opening turns; empty by default, so turn order follows repeatMoves from
	 * the first move.
	 */
	byte [] firstMoves=new byte[0];

	/**
	 * Cycle of player ids used once firstMoves is exhausted.
	 */
	byte [] repeatMoves;

	BoardSkin boardImage;

	protected Topology topology;

	/**
	 * Zero while play continues, a player id once someone has won, and -4 after an exception while
	 * applying a move; any nonzero value makes isTerminal true.
	 */
	protected int winner = 0;

	protected BoardSkin skin;

	protected boolean debug = false;

	/**
	 * Bitmasks indexed from 1 to 3 (index 0 is never read), with cell bits taken from
	 * Constants._F.
	 */
	protected int [] board;

	ShibumiGenerators [] actionType;

	ShibumiGoals goal;

	TieResolution tieResolution;

	/**
	 * Default constructor: expects follow up call to init
	 */
	public ShibumiGames() {
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		this.config=json;
		Map<String,Object> defaults=mglDefaults();
		name=(String)objectFromPath(json,"detail.name",defaults);
		final Object topMap=searchValueForKey(json,"topology");
		if (topology==null) topology=(Topology)instance(this,topMap,"topology.SquareAll");
		final Object skinMap=searchValueForKey(json,"skin");
		this.skin=(BoardSkin)instance(this,skinMap,"skin.RectangleBoard");

		this.seed=findLong(json,"randomSeed",(System.currentTimeMillis()<<(32 + System.nanoTime())));
		this.numPlayers=findInt(json,"numPlayers",defaults);
		this.mover=(int)findLong(json,"startPlayer",defaults);
		this.debug=findBoolean(json,"debug",defaults);
		this.maxMovesInPlayout=findInt(json,"playoutMoveLimit",-1);
		this.maxMoves=findInt(json,"gameMoveLimit",-1);
		System.out.println("maxMovesInPlayout="+maxMovesInPlayout+", maxMoves="+maxMoves);
		// Every mask starts at zero, so the board starts empty.
		this.board=new int[4];


		Object first = searchValueForKey(json, "firstTurns");
		if (first != null) {
			@SuppressWarnings("unchecked")
			List<Long> entries = (List<Long>)first;
			this.firstMoves = new byte[entries.size()];
			for (int i=0; i < entries.size(); i++) {
				this.firstMoves[i] = entries.get(i).byteValue();
			}
		}

		Object repeat = searchValueForKey(json, "repeatingTurns");
		if (repeat != null) {
			@SuppressWarnings("unchecked")
			List<Long> entries = (List<Long>)repeat;
			this.repeatMoves = new byte[entries.size()];
			for (int i=0; i < entries.size(); i++) {
				this.repeatMoves[i] = entries.get(i).byteValue();
			}
		} else {
			// Assume 1, 2, ... n if not specified
			this.repeatMoves = new byte[this.numPlayers];
			for (int p=0; p < this.numPlayers; p++) {
			    repeatMoves [p] = (byte)(p + 1);
			}
		}

		// A single name gives one generator and a list gives several, which generateActions runs
		// in list order.
		Object o = searchValueForKey(json, "actionType");

		if (o instanceof String) {
			System.out.println("ActionType: " + (String)o);
			actionType = new ShibumiGenerators [] {ShibumiGenerators.valueOf((String)o)};
		} else if (o instanceof List) {
			@SuppressWarnings("unchecked")
			List<String> list = (List<String>)o;
			actionType = new ShibumiGenerators [list.size()];
			for (int i=0; i < list.size(); i++) {
				actionType[i] = ShibumiGenerators.valueOf(list.get(i));
				System.out.println("ActionType: " + list.get(i));
			}
		} else {
			System.out.println("ActionType: " + o + "(" + o.getClass().getSimpleName() + ")");
		}


		goal = ShibumiGoals.valueOf(findString(json, "goal", "FLAT_LINE"));
		tieResolution = TieResolution.valueOf(findString(json, "tieResolution", "MOVER_WINS"));

		// Overwrites the startPlayer value read above, so the first mover is whatever the turn
		// tables give for move 0.
		advancePlayer();
	}
	/**
	 * Copy constructor for deep copies
	 */
	public ShibumiGames(ShibumiGames other) {
		// The board is cloned so moves on the copy leave the original untouched; the turn tables,
		// topology, skin, goal and config are shared by reference.
		this.board = other.board.clone();
		this.firstMoves = other.firstMoves;
		this.repeatMoves = other.repeatMoves;
		this.boardImage = other.boardImage;
		this.histCount = other.histCount;
		this.lastHashDelta = other.lastHashDelta;
		this.mover = other.mover;
		this.numPlayers = other.numPlayers;
		this.lastPlayer = other.lastPlayer;
		this.name = other.name;
		// The copy's move list starts empty and is rebuilt for its own position on first use.
		this.actions.clear();
		this.maxMovesInPlayout = other.maxMovesInPlayout;
		this.maxMoves = other.maxMoves;
		this.consecutivePasses = other.consecutivePasses;
		this.seed = other.seed;
		this.winner = other.winner;
		this.topology = other.topology;
		this.skin = other.skin;
		this.debug = other.debug;
		this.actionType = other.actionType;
		this.goal = other.goal;
		this.tieResolution = other.tieResolution;
		this.config = other.config;

	}

	@Override
	public List<ShibumiAction> generateActions() {
		if (actions.size()>0) {
			return actions;
		}
		for (ShibumiGenerators act : actionType) {
			act.generate(actions, this);
		}
		return actions;
	}

	private void advancePlayer() {
		this.mover = playerForMove(histCount);
	}

	/**
	 * Example: firstMoves {1} and repeatMoves {2, 1} give player 1 for n=0, then 2 for n=1, 1 for
	 * n=2 and 2 for n=3.
	 */
	public int playerForMove(int n) {
		if (n < firstMoves.length) {
			return firstMoves[n];
		}
		return repeatMoves[(n-firstMoves.length) % repeatMoves.length];

	}

	@Override
	public ShibumiGames deepCopy() {
		return new ShibumiGames(this);
	}

	@Override
	public String describeMe() {
		return stringObject(stringKV("type","game"),
				stringKV("name",this.getClass().getCanonicalName()));
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String,Object> defaults=new HashMap<>();
		defaults.put("detail.name",this.getClass().getSimpleName());
		defaults.put("type.movement","turnBased");
		defaults.put("debug",Boolean.FALSE);
		defaults.put("startPlayer",1);
		defaults.put("numPlayers",2);
		defaults.put("playoutMoveLimit",-1);
		defaults.put("search.gameMoveLimit",-1);
		return defaults;
	}

	@Override
	public int numAgents() {
		return this.numPlayers;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public int getOwner() {
		return mover;
	}

	@Override
	public String getPlayerName(int playerId) {
		return AgentColour.forIndex(playerId).displayName;
	}

	@Override
	public String getOwnerName() {
		return getPlayerName(mover);
	}

	@Override
	public int historyCount() {
		return histCount;
	}

	@Override
	public int numActions() {
		generateActions();
		return actions.size();
	}

	@Override
	public String actionDescription(int n) {
		generateActions();
		return actions.get(n).notation(this);
	}

	/**
	 * The hash is taken before and after the move, so lastHashDelta holds their XOR. An exception
	 * sets winner to -4, which ends the game. The cleared list forces moves to be regenerated for
	 * the new position.
	 */
	@Override
	public void applyNthAction(int n) {
		generateActions();
		ShibumiAction ai = actions.get(n);
		try {
			long oldhash = hash();
			ai.apply(this);
			this.lastHashDelta = oldhash ^ hash();
			winner = goal.checkGoal(this);
		} catch (Exception e) {
			e.printStackTrace();
			winner = -4;
		}
		histCount++;
		advancePlayer();
		actions.clear();
	}

	/**
	 * The index argument is ignored, and unlike applyNthAction this path leaves lastHashDelta
	 * unchanged.
	 */
	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		try {
			((ShibumiAction)action).apply(this);
			winner = goal.checkGoal(this);
		} catch (Exception e) {
			e.printStackTrace();
			winner = -4;
		}
		histCount++;
		advancePlayer();
		actions.clear();
	}

	@Override
	public void evaluate() {
		randomPlayout();
	}

	@Override
	public void reify() {
	}

	@Override
	public long getSeed() {
		return seed;
	}

	@Override
	public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) {
		return new GameDrawer(this, width, height, flags);
	}

	@Override
	public Controller getController(int width, int height) {
		return new GameController(this, width, height);
	}

	@Override
	public Topology topology() {
		return this.topology;
	}

	/**
	 * Plays random moves from the current state, changing this object in place, and scores the
	 * result for the player who was to move at the start.
	 */
	private int randomPlayout() {
		int instigator = mover;
		int numActions = this.numActions();
		int stepCounter=0;
		try {
			// Short-circuiting means stepCounter only advances when a limit is set; with a limit
			// of 3 the checks are 0<3, 1<3, 2<3 and then 3<3, so at most 3 moves are played.
			while (!isTerminal() && (maxMovesInPlayout < 0 || stepCounter++ < maxMovesInPlayout)) {
				int moveIndex = numActions==0 ? -1 : ThreadLocalRandom.current().nextInt(numActions);
				applyNthAction(moveIndex);
				if (isTerminal()) break;
				numActions = numActions();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return mcScore(instigator);
	}

	@Override
	public boolean isTerminal() {
		if (this.winner != 0)
			return true;
		return false;
	}

	/**
	 * A nonpositive winner means there is no result or an error, which scores 0; otherwise the
	 * winner scores 1 and every other player -1.
	 */
	@Override
	public int mcScore(int player) {
		if (winner <= 0) {
			return 0;
		}
		return (winner==player)?1:-1;
	}

	@Override
	public String stateDescription(ViewerType viewerType, int viewer) {
		if (isTerminal()) {
			// Only reached with a negative winner, whose negation is the index; for example, -4
			// reads entry 4.
			if (winner <= 0) return STATE_DESCRIPTIONS[-winner];
			String pname=AgentColour.forIndex(winner).displayName;
			return pname+" won";
		}
		String pname = getOwnerName();
		return pname+" to move";
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins=new ArrayList<>();
		skins.add(this.skin);
		skins.add(new ShibumiBallSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
		List<DrawableItem> results=new ArrayList<>();
		for (String s: this.skin.displayKeys(null)) {
			results.add(new DrawableItem(-1, s));
		}
		// Each cell is tested against masks 1 to 3 separately, so a cell set in several masks
		// yields one ball item per mask.
		for (int cell = 0; cell < 30; cell++) {
			for (int who = 1; who < board.length; who++) {
				if ((board[who] & Constants._F[cell]) != 0) {
					results.add(new DrawableItem(cell, ShibumiBallSkin.key(who)));
				}
			}
		}
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		// The array is sized numPlayers+1 so a player id is its index. The extra loop bound stops
		// at that size, so with two players mask 3 is not counted.
		int [] count = new int[numPlayers + 1];
		for (int cell = 0; cell < 30; cell++) {
			for (int who = 1; who < board.length && who < count.length; who++) {
				if ((board[who] & Constants._F[cell]) != 0) {
					count[who]++;
				}
			}
		}
		return count;
	}

	/**
	 * Packs the mover above bit 60, mask 1 OR mask 3 into bits 30 to 59, and mask 2 OR mask 3 into
	 * bits 0 to 29. This holds when masks fit in 30 bits, as the 30-cell loops suggest.
	 */
	@Override
	public long hash() {
		long hash = this.mover;
		hash <<= 30;
		hash |= this.board[1];
		hash |= this.board[3];
		hash <<= 30;
		hash |= this.board[2];
		hash |= this.board[3];
		return hash;
	}

	@Override
	public long relativeActionHash(int index) {
		return ((ShibumiAction)generateActions().get(index)).relativeHash(this);
	}

	@Override
	public boolean isHeuristic() {
		return false;
	}

	/**
	 * Returns a random permutation of the current action indices; the search arguments are
	 * ignored.
	 */
	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
		return FastMaths.randomPermutation(ThreadLocalRandom.current(),numActions());
	}

	private Object config;

	@Override
	public Object config() {
		return this.config;
	}

	@Override
	public String getInitialStateDescription() {
		return "";
	}

	@Override
	public double[] randomActionWeights() {
		return FastMaths.flatDistribution(this.numActions());
	}

	@Override
	public TurnType getTurnType() {
		return TurnType.CHOICE;
	}

	@Override
	public String getTurnTypeDescription() {
		return TurnType.CHOICE.toString();
	}

	@Override
	public boolean shouldResign(int player) {
		return false;
	}

	@Override
	public void prepareForSearch() {
	}

	@Override
	public long lastHashDelta() {
		return this.lastHashDelta;
	}

	private long lastHashDelta;

	@Override
	public Object query(String property) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsZobristHashing() {
		return DomainUtils.isHashSafe(this);
	}

	/**
	 * Passes the turn without touching the board or winner. Clearing the cache is still needed
	 * because the generated moves belong to the previous mover.
	 */
	@Override
	public void nullMove() {
		histCount++;
		advancePlayer();
		actions.clear();
	}

	@Override
	public boolean isFogOfWar() {
		return false;
	}
}
