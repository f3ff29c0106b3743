/*
 * Abstract base for turn-based games that reads setup from a JSON config in init: seed, topology,
 * board and piece skins, player count and move limits. It then builds random hash tables, and play
 * runs through generateActions, applyNthAction and the subclass's applyAction. After each applied
 * action it increments the history count, records the hash change and clears the cached action
 * list, so the next query regenerates moves. evaluate plays random moves until the game is
 * terminal or the playout limit is reached. winner is 0 while play continues, a player number
 * after a win, and negative otherwise; errors and move-limit endings set -4.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.ReflectionHelper;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.utility.random.FastRandom;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import search.Heuristic;

public abstract class BaseGame implements Game {

	/**
	 * Random hash keys sized from numPlayers+1 piece values and the topology's cell count; built
	 * by initHashes and shared, not copied, by the copy constructor.
	 */
	public long[][] hashes;
	public long[] phashes; // player hashes
	/**
	 * Two entries longer than phashes; see initHashes.
	 */
	public long[] chashes;
	
	/**
	 * Player to move, counted from 1: peekNextPlayer wraps numPlayers back to 1.
	 */
	public int mover;
	public int numPlayers;
	protected int lastPlayer;
	/**
	 * Move cache for the current position; numActions and actionDescription read it right after
	 * calling generateActions, and resetActions empties it after every move.
	 */
	public final List<ActionInstance> actions = new ArrayList<>();
	protected int maxMovesInPlayout;
	protected int maxMoves;
	public int consecutivePasses;
	protected long seed;
	protected Topology topology;
	public int winner;
	protected BoardSkin skin;
	protected List<PieceSkin> pieceSkins;
	protected boolean debug;
	public long hash;
	private Object config;
	/**
	 * Per-index hash deltas filled lazily by relativeActionHash; 0 marks an entry not yet
	 * computed, and resetActions sets the array back to null.
	 */
	protected long[] actionHashes = null;
	/**
	 * XOR of the hash before and after the most recently applied action.
	 */
	protected long lastHashDelta;
	/**
	 * Moves applied so far; isTerminal compares it against maxMoves.
	 */
	protected int histCount;

	/** Compact, cheap constructor */
	public BaseGame() {
	}

	/**
	 * @param target Game to clone
	 */
	public BaseGame(BaseGame target) {
		this.histCount = target.histCount;
		this.mover = target.mover;
		this.numPlayers = target.numPlayers;
		this.lastPlayer = target.lastPlayer;
		// The clone starts with an empty move cache, so its moves are regenerated on first use
		// instead of sharing the source's list.
		resetActions();
		this.maxMovesInPlayout = target.maxMovesInPlayout;
		this.maxMoves = target.maxMoves;
		this.consecutivePasses = target.consecutivePasses;
		this.seed = target.seed;
		this.winner = target.winner;
		this.debug = target.isDebug();
		this.hash = target.hash;
		this.lastHashDelta = target.lastHashDelta;
		// the rest is shared with the source, not copied
		this.topology = target.topology;
		this.skin = target.skin;
		this.pieceSkins = target.pieceSkins;
		// Sharing the hash tables keeps the clone's hashes comparable with the source's, which
		// relativeActionHash relies on when it XORs the two.
		this.hashes = target.hashes;
		this.phashes = target.phashes;
		this.chashes = target.chashes;
		this.config=target.config;
	}

	/** Uses currentSeed, else the json randomSeed, else a fresh seed */
	public static long getOrCreateSeed(Object json, long currentSeed) {
		// Both 0 and -1 mean unset: currentSeed 0 with a JSON randomSeed of 42 gives 42, while a
		// JSON value of 0 or -1 falls through to a fresh FastRandom seed.
		long seed = currentSeed;

		if (seed == 0L || seed == -1L) {
			seed = JSONUtilities.findLong(json, "randomSeed", -1L);
		}

		if (seed == 0L || seed == -1L) {
			seed = FastRandom.seed();
		}
		return seed;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		// Kept so that defaultName and config() can read it later.
		this.config = json;
		Map<String, Object> defaults = mglDefaults();
		seed = getOrCreateSeed(json, seed);

		{// block for mgl sections
			Object topMap = JSONUtilities.searchValueForKey(json, "topology");
			if (topology == null) // only allow topology to be set once
				topology = (Topology) GenericFactory.instance(this, topMap,
						"topology.SquareAll");

			// Unlike topology, the board skin is rebuilt on every init call, with
			// skin.RectangleBoard as the default.
			Object skinMap = JSONUtilities.searchValueForKey(json, "skin");
			skin = (BoardSkin) GenericFactory.instance(this, skinMap,
					"skin.RectangleBoard");

			// if we get a list, then we add multiple skins, else add a single one
			{
				Object pieces = JSONUtilities.objectFromPath(json, "world.piece");
				// pieceSkins stays null when "world.piece" is absent; skins() allows for that.
				if (pieces != null) {
					pieceSkins = new ArrayList<>();
					if (pieces instanceof List<?>) {
						List<?> temp = (List<?>) pieces;
						for (Object o : temp) {
							System.out.println("-- adding piece");
							pieceSkins.add((PieceSkin) GenericFactory.instance(this, o, "piece.skin.GoStoneSkin"));
						}
					} else {
						System.out.println("-- adding piece");
						pieceSkins.add((PieceSkin) GenericFactory.instance(this, pieces, "piece.skin.GoStoneSkin"));
					}
				}
			}
		}

		// numPlayers and startPlayer fall back to mglDefaults (2 players, player 1 to start); both
		// move limits default to -1, which evaluate and isTerminal treat as no limit.
		numPlayers = (int) JSONUtilities.findInt(json, "numPlayers", defaults);
		mover = (int) JSONUtilities.findLong(json, "startPlayer", defaults);
		debug = JSONUtilities.findBoolean(json, "debug", defaults);
		maxMovesInPlayout = JSONUtilities.findInt(json, "playoutMoveLimit", -1);
		maxMoves = JSONUtilities.findInt(json, "gameMoveLimit", -1);		
		// Must follow the topology and numPlayers setup above, because the table sizes come from
		// both.
		initHashes();
		
		lastHashDelta = 0L;

	}


	/**
	 * Places the pieces listed in the "start" section for each owner.
	 */
	@SuppressWarnings("unchecked")
	protected void processMglStartSection(Object json) {
		Object o = JSONUtilities.searchValueForKey(json, "start");

		if (o != null && o instanceof List<?>) {
			List<Map<String, Object>> starts = (List<Map<String, Object>>) o;
			for (Map<String, Object> defn : starts) {
				// "who" defaults to -1; the "where" list becomes a String array for
				// setPiecesForOwner, which does nothing unless a subclass overrides it.
				setPiecesForOwner(JSONUtilities.findInt(defn, "who", -1), JSONUtilities.findList(defn, "where", null).toArray(new String[0]));
		    }
		}
	}

	protected void setPiecesForOwner(int owner, String... posns) {
	}

	@Override
    public String describeMe() {
        return JSONUtilities.stringObject(
                JSONUtilities.stringKV("type", "game"),
                JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
    }

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("detail.name", getClass().getSimpleName());
		defaults.put("type.movement", "turnBased");
		defaults.put("debug", Boolean.FALSE);
		defaults.put("type.realtime", Boolean.FALSE);
		defaults.put("type.timeStep", 0);
		defaults.put("startPlayer", 1);
		defaults.put("numPlayers", 2);
		defaults.put("playoutMoveLimit", -1);
		defaults.put("search.gameMoveLimit", -1);
		return defaults;
	}

	@Override
	public int numAgents() {
		return numPlayers;
	}

	protected String defaultName() {
		// Uses detail.name from the stored config, otherwise the class's simple name.
		String name = (String) JSONUtilities.objectFromPath(config, "detail.name", null);
		if (name == null) {
			name = getClass().getSimpleName();
		}
		return name;
	}

	@Override
	public String name() {
		return defaultName();
	}

	@Override
	public int getOwner() {
		return mover;
	}

	@Override
	public String getPlayerName(int who) {
		return AgentColour.forIndex(who).displayName;
	}

	@Override
	public final String getOwnerName() {
		return getPlayerName(mover);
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

	@Override
	public void applyNthAction(int n) {
		generateActions();
		ActionInstance ai = actions.get(n);
		applyActionOrIndex(n, ai);
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		try {
			// If applyAction left the hash unchanged, the action's own relative hash is XORed in
			// so the position still changes hash; -1 from relativeHash means no hash is available.
			long oldHash = hash;
			applyAction(action);
			if (oldHash == hash) {
				long temp = action.relativeHash(null);
                if (temp != -1L ) {
                    hash ^= temp;
                }
			}
			// The history count, the hash delta and the cleared move cache must all be updated
			// together so that later move queries match the new position.
			histCount++;
			lastHashDelta = oldHash ^ hash;
			resetActions();
		} catch (Exception e) {
			System.out.println(stateDebug());
			e.printStackTrace();
			// A failing action ends the game instead of propagating the exception: winner -4 makes
			// isTerminal return true.
			winner = -4;
		}
	}

	protected void resetActions() {
		actions.clear();
		actionHashes = null;
	}

	/** Override this */
	protected abstract void applyAction(ActionInstance ai);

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

	/** Override if you have any images */
	public List<Skin> skins() {
		List<Skin> skins = new ArrayList<>();
		skins.add(skin);
		if (pieceSkins != null) {
			skins.addAll(pieceSkins);
		}
		return skins;
	}

	@Override
	public Topology topology() {
		return topology;
	}

	@Override
	public void evaluate() {
		ThreadLocalRandom r = ThreadLocalRandom.current();
		int stepCounter = 0;
		try {
			// stepCounter advances only when a limit is set, because of short-circuiting; with a
			// limit of 3, moves run while stepCounter is 0, 1 and 2, so at most 3 moves are
			// played.
			while (!isTerminal() && (maxMovesInPlayout < 0 || stepCounter++ < maxMovesInPlayout)) {
				// numActions allows partial transition from getting list of moves, so may be more efficient
				int numActions = numActions();
				if (numActions == 0) {
					// Caught just below, so the playout simply stops after printing the debug
					// state.
					throw new UnsupportedOperationException( "No moves available, but game not in terminal state."
							+ stateDebug() + "\n" + toString());
				}

				int moveIndex = r.nextInt(numActions);
				applyNthAction(moveIndex);
			}
		} catch (Throwable t) {
			System.out.println(stateDebug());
			t.printStackTrace();
		}
	}

	public String stateDebug() {
		StringBuilder sb = new StringBuilder();
		sb.append("\nAvailable Moves {");
		try {
			int n = numActions();
			for (int i = 0; i < n; i++) {
				sb.append(actionDescription(i)).append(",");
			}
		} catch (Throwable t) {
			sb.append("error - not available");
		}
		sb.append("}");
		sb.append("\nHistory: " + histCount + " moves");
		sb.append("\nHash: " + hash);

		return sb.toString();
	}

	protected void advancePlayer() {
		lastPlayer = mover;
		mover = peekNextPlayer();
	}

	/** peek ahead, but don't actually advance */
	protected int peekNextPlayer() {
		// With 3 players, mover 3 goes to 1 and mover 2 goes to 3.
		return mover == numPlayers ? 1 : mover + 1;
	}

	@Override
	public boolean isTerminal() {
		if (winner != 0)
			return true;
		// Hitting the game move limit sets winner to -4 as a side effect, which mcScore scores as
		// 0.
		if (maxMoves > 0 && histCount >= maxMoves) {
			winner = -4;
			return true;
		}
		return false;
	}

	@Override
	public int mcScore(int who) {
		if (winner <= 0)
			return 0;

		// When a player has won, that player scores 1 and every other player scores -1; draws and
		// other non-positive outcomes score 0 for everyone.
		return (winner == who) ? 1 : -1;
	}

	@Override
	public String stateDescription(ViewerType viewerType, int who) {
		return stateDescription();
	}

	/** Override */
	protected String stateDescription() {
		if (this.isTerminal()) {
			if (winner == 0)
				throw new UnsupportedOperationException("Use negative winner to show draw");

			// The negated winner indexes the table, so winner -4 reads entry 4.
			if (winner <= 0)
				return STATE_DESCRIPTIONS[-winner];

			String pname = getPlayerName(winner);
			return pname + " won";
		}
		String pname = getOwnerName();
		return pname + " to move";
	}

	@Override
	public abstract List<ActionInstance> generateActions();

	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
		return drawables(resolver);
	}

	/**
	 * Override this for custom display. By default only the skin's display keys
	 * are drawn.
	 */
	protected List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = new ArrayList<>();
		for (String s : skin.displayKeys(null)) {
			results.add(new DrawableItem(-1, s));
		}

		return results;
	}

	protected void drawText(List<DrawableItem> result, Drawer drawer, String text, int cell, Color colour) {
		// Images are cached in the drawer under the text plus RGB, so each text and colour pair is
		// rendered once, at a third of the cell size and centred by the negative half-size
		// offsets.
		String key = text + "#" + colour.getRGB();

		if (!drawer.containsKey(key)) {
			BufferedImage bi = FontUtilities.createTextImage(text, 1.0, colour, drawer.cellSize() / 3, drawer.cellSize() / 3);
			drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, 16, bi));
		}

		result.add(new DrawableItem(cell, key));
	}

	@Override
	public long hash() {
		return hash;
	}

	@Override
	public long relativeActionHash(int index) {
		// Fast path: the action supplies its own hash delta, and -1 means it cannot.
		long h = generateActions().get(index).relativeHash(this);
		if (h != -1L)
			return h;

		// fall back to applying the action to a copy and comparing hashes
			
		if (actionHashes == null || index >= actionHashes.length) {
			// Growing the array discards any deltas already cached.
			actionHashes = new long[numActions()];
		}
		// 0 doubles as "not computed", so an action whose real delta is 0 is recomputed on every
		// call.
		if (actionHashes[index] == 0L) {
			// not evaluated yet - always default to application of the exact index!
			@SuppressWarnings("unchecked")
			BaseGame g = (BaseGame) this.deepCopy();
			g.applyNthAction(index);
			// Applying the move to a deep copy leaves this position untouched; the XOR of the two
			// hashes is the move's delta.
			actionHashes[index] = this.hash() ^ g.hash(); 
		}
		return actionHashes[index];
	}

	protected void initHashes() {
		// topology must already be set, because the board dimension comes from its cell count.
		initHashes(numPlayers+1, topology.cellCount(), numPlayers +1);
	}

	protected void initHashes(int pieceDim, int boardDim, int playerDim) {
		Random r = HashGenerator.classRng(getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		
		phashes = HashGenerator.hashArray1D(r, playerDim);
		// Drawn from the same RNG right after hashes and phashes, so the order of these calls
		// decides the values each table gets.
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override
	public boolean isHeuristic() {
		return this instanceof Heuristic;
	}

	@Override
	public Object config() {
		return config;
	}

	@Override
	public String getInitialStateDescription() {
		return "";
	}

	/**
	 * Game decorators or subclasses can override this to filter or reorder moves.
	 * 
	 * @return indices of moves in the order to try them
	 */
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
		// return all in random order;
		return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
	}

	public double[] randomActionWeights() {
		// return flat distribution
		return FastMaths.flatDistribution(numActions());
	}

	@Override
	public aiai.core.domain.TurnType getTurnType() {
		return TurnType.CHOICE;
	}

	@Override
	public String getTurnTypeDescription() {
		return getTurnType().toString();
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
		return lastHashDelta;
	}

	/**
	 * Games can optionally support a single query which can return anything relevant.
	 * "OwnedPieceCounts" returns the piece counts per owner from the board array.
	 */
	@Override
	public Object query(String property) {
		switch (property) {
		case "OwnedPieceCounts": {
			try {
				// Reflection looks up a field named "board" that must be an int[]; a null field,
				// or an exception that is caught and printed, falls through to
				// UnsupportedOperationException.
				Field bfield = ReflectionHelper.getNamedField(this.getClass(), "board");
				if (bfield != null) {
					bfield.setAccessible(true);
					int[] board = (int[]) bfield.get(this);
					int counts[] = countPieces(board);
					return counts;
				}
			} catch (Exception e) {
				System.out.println(this.getClass() + " does not contain a board array");
				e.printStackTrace();
			}
			break;
		}
		}

		throw new UnsupportedOperationException();
	}

	public final int historyCount() {
		return histCount;
	}

	/**
	 * Default implementation of a null move - just advance the player and update
	 * the player hash
	 */
	protected final void defaultNullMove() {
		// The old mover's key is XORed out and the new mover's key XORed in, so the hash tracks
		// whose turn it is; phashes has numPlayers+1 entries, so the 1-based mover indexes it
		// directly.
		hash ^= phashes[mover]; 
		advancePlayer();
		hash ^= phashes[mover];
		histCount++;
		resetActions();
	}

	protected int[] countPieces(int board[]) {
		int[] counts = new int[numPlayers + 1];

		for (int val : board) {
			if (val > 0) {
				// With numPlayers 2, the board {0,1,2,2,5,-1} gives counts {1,1,2}: 0 and negative
				// values are skipped, and 5 lands in slot 0.
				counts[val <= numPlayers ? val : 0]++; // 0 for neutral/ everything else
			}
		}
		return counts;
	}

	@Override
	public boolean supportsZobristHashing() {
		return DomainUtils.isHashSafe(this);
	}
	
	/** By default no games display fog of war */
	@Override
	public boolean isFogOfWar()
	{
		return false;
	}

	public boolean isDebug() {
		return debug;
	}

}
