/*
 * Adapts a game class loaded at run time to the MinimaxGame interface used by the search and GUI
 * code. init reads the JSON config and builds the topology, the board and piece skins and the
 * player names. It then loads the class named by extensionClass from the extensionFolder location
 * and passes it the same JSON. After that, most queries are forwarded to that external game. This
 * class adds a history count, hash deltas, a cached action list decoded from move description
 * strings, and drawables parsed from "class#player#cell" strings. applyNthAction and nullMove
 * clear the cached list, so generateActions rebuilds it for the new state.
 */
package external;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.Add;
import aiai.core.action.standard.Capture;
import aiai.core.action.standard.ChangeOwner;
import aiai.core.action.standard.Pass;
import aiai.core.action.standard.ReplacementCapture;
import aiai.core.action.standard.SwapSides;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Controller;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FastMaths;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.utility.random.FastRandom;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

import game.GameController;
import game.GameDrawer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JOptionPane;

import springutils.GuiGlobals;

/**
 * Use JSON config file:
 * <p>
 * .ini file with:
 * <pre>
 * {
 * 	  "extensionFolder" : "path/to/IncreasePositiveNumbersGame.jar",
 *    "extensionClass" : "IncreasePositiveNumbersGame"
 * }
 * </pre>
 */
public class ExternalGameManagerV2 implements MinimaxGame {

	/**
	 * Holds the real game state. The copy constructor deep-copies only this field; all other
	 * fields are shared by reference between copies.
	 */
	private ExternalGameV2 externalGame;
	private boolean debug;
	private int maxMovesInPlayout;
	private int maxMoves;
	/**
	 * Counts the moves and null moves applied to this instance. applyNthAction and nullMove
	 * increment it.
	 */
	private int histCount = 0;
	private String[] playerNames;
	private String name;
	private Topology topology;
	private long seed;
	private BoardSkin skin;
	private Map<String, PieceSkin> pieceSkins;
	/**
	 * Cache of decoded actions for the current state, filled lazily by generateActions. It is not
	 * copied, so a copy starts with an empty cache and rebuilds it on demand.
	 */
	private final List<ActionInstance> actions =new ArrayList<>();
	private Object config;
	/**
	 * Xor of the external state hash before and after the last applyNthAction. nullMove leaves it
	 * unchanged.
	 */
	private long lastHashDelta;

	public ExternalGameManagerV2() {
	}

	public ExternalGameManagerV2(ExternalGameManagerV2 that) {
		// Only the external game gets its own state; topology, skins, player names and config are
		// the same objects in both instances.
		this.externalGame = that.externalGame.deepCopy();
		this.histCount = that.histCount;
		this.lastHashDelta=that.lastHashDelta;
		this.playerNames = that.playerNames;
		this.name = that.name;
		this.topology = that.topology;
		this.skin = that.skin;
		this.pieceSkins = that.pieceSkins;
		this.maxMovesInPlayout = that.maxMovesInPlayout;
		this.maxMoves = that.maxMoves;
		this.seed = that.seed;
		this.config = that.config;
		this.debug = that.debug;
	}

	@Override
	public ExternalGameManagerV2 deepCopy() {
		return new ExternalGameManagerV2(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init(Object resolver, Object json) {
		try {
			// The config map is kept as given, and getOrCreateSeed may add a randomSeed entry to
			// it.
			config = json;
			Map<String, Object> defaults = mglDefaults();
			name = (String) JSONUtilities.objectFromPath(json, "detail.name", defaults);
			debug = JSONUtilities.findBoolean(json, "debug", false);

			if (debug) {
				System.out.println("Loaded " + JSONUtilities.objectToString(json));
			}

			// A new instance starts with seed 0, so the seed comes from randomSeed in the JSON or
			// is freshly generated.
			seed = getOrCreateSeed(json, seed);

			// init topology, if not already set
			Object topMap = JSONUtilities.searchValueForKey(json, "topology");
			// A topology that is already set is kept. Otherwise the topology entry is built, with
			// topology.SquareAll as the default class.
			if (topology == null) {
				topology = (Topology) GenericFactory.instance(this, topMap, "topology.SquareAll");
			}

			// init board skin
			Object skinMap = JSONUtilities.searchValueForKey(json, "skin");
			skin = (BoardSkin) GenericFactory.instance(this, skinMap, "skin.RectangleBoard");


			// One name per agent entry. Agents without a name get "Player 1", "Player 2" and so
			// on, by their position.
			List<Object> agents = JSONUtilities.findList(json, "agent", defaults);
			playerNames = new String[agents.size()];
			for (int i = 0; i < playerNames.length; i++) {
				playerNames[i] = JSONUtilities.findString(agents.get(i), "name", "Player " + (i + 1));
			}

			Object pieces = JSONUtilities.searchValueForKey(json, "pieceMap");
			// Each pieceMap entry maps a piece class key, as it appears in drawables strings, to a
			// skin class name. GoStoneSkin is the fallback class.
			if (pieces != null) {
				Map<String, String> pMap = (Map<String, String>) pieces;
				pieceSkins = new HashMap<>();
				for (Map.Entry<String, String> entry : pMap.entrySet()) {
					Map<String, Object> pieceDetails = new HashMap<String, Object>();
					pieceDetails.put("class", entry.getValue());
					PieceSkin newSkin = (PieceSkin) GenericFactory.instance(this, pieceDetails, "piece.skin.GoStoneSkin");
					pieceSkins.put(entry.getKey(), newSkin);
				}
			}

			// other defined parameters
			maxMovesInPlayout = JSONUtilities.findInt(json, "playoutMoveLimit", -1);
			maxMoves = JSONUtilities.findInt(json, "gameMoveLimit", -1);

			String extLocation = JSONUtilities.findString(json, "extensionFolder", "");
			String extClass = JSONUtilities.findString(json, "extensionClass", "");

			File f = FileUtils.fixFileName(extLocation);

			// Convert File to a URL
			URL url = f.toURI().toURL();
			// The loader searches only this one location and has this class's own loader as its
			// parent.
			URL[] urls = new URL[] { url };

			// Create a new class loader with the directory
			ClassLoader cl = new URLClassLoader(urls, this.getClass().getClassLoader());

			// Load in the class
			Class<?> cls = cl.loadClass(extClass);

			// The loaded class needs a public no-argument constructor and must implement
			// ExternalGameV2; otherwise the failure lands in the catch below.
			externalGame = (ExternalGameV2) cls.getConstructor().newInstance();

			// The whole config is passed on, including any randomSeed that getOrCreateSeed added.
			externalGame.init((Map<String, Object>) json);

		} catch (Throwable t) {
			// Any failure in init, including config parsing, is printed and shown in a dialog
			// rather than rethrown, so externalGame may stay unset.
			String extLocation = JSONUtilities.findString(json, "extensionFolder", "[unknown extensionFolder]");
			String extClass = JSONUtilities.findString(json, "extensionClass", "[unknown extensionClass]");

			t.printStackTrace();
			JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
					"Error loading " + extClass + " from " + extLocation + ": " + t.getMessage());
		}
	}

	/**
	 * Invoked by {@link #init(Object, Object)}.
	 */
	@SuppressWarnings("unchecked")
	private static long getOrCreateSeed(Object json, long currentSeed) {
		long seed = currentSeed;
		// Both 0 and -1 count as unset. The JSON randomSeed is consulted only when the current
		// seed is unset. If it is still unset, a new seed is generated and written back into the
		// JSON so the same config reproduces the run.
		if (seed == 0L || seed == -1L) {
			seed = JSONUtilities.findLong(json, "randomSeed", -1L);
		}
		if (seed == 0L || seed == -1L) {
			seed = FastRandom.seed();
			if (!JSONUtilities.setParameter(json, "randomSeed", seed)) {
				// can't set parameter, add to JSON
				((Map<String, Object>) json).put("randomSeed", seed);
			}
		}
		return seed;
	}

	//
	//  Accessors and basic information about players, algorithms, etc
	//
	@Override
	public String name() {
		return name;
	}
	@Override
	public int numAgents() {
		return playerNames.length;
	}
	@Override
	public String getPlayerName(int player) {
		// Players are numbered from 1, so player 1 maps to playerNames[0].
		return playerNames[player-1];
	}
	@Override
	public String getOwnerName() {
		return getPlayerName(getOwner());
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
	public long hash() {
		// Passing -1 asks for the hash of the whole current state rather than for one action's
		// delta.
		return externalGame.hash(-1);
	}

	@Override
	public long relativeActionHash(int index) {
		long hash = externalGame.hash(index);
		// A result of -1 means the external game cannot give this action's delta directly.
		if (hash != -1) {
			// if the move is easy to calculate from its index, do so
			return hash;
		}
		else {
			// o/w, apply move then take xor of before/after state
			ExternalGameV2 copy = externalGame.deepCopy();
			// Applying the move to a copy leaves the real state untouched. Xoring the hashes
			// before and after gives the delta, in the manner of Zobrist hashing.
			copy.applyNthMove(index);
			return externalGame.hash(-1) ^ copy.hash(-1);
		}
	}

	@Override
	public String describeMe() {
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "game"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
	}

	@Override
	public Map<String, Object> mglDefaults() {
		// These values are handed to the JSON lookups in init.
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("debug", Boolean.FALSE);
		defaults.put("playoutMoveLimit", 1000);
		defaults.put("gameMoveLimit", 1000);

		return defaults;
	}
	@Override
	public List<Skin> skins() {
		List<Skin> result = new ArrayList<>();
		result.add(skin);
		result.addAll(pieceSkins.values());
		return result;
	}

	/**
	 * Scan board. Needs to report all occupied cells and pieces on them.
	 */
	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
		List<DrawableItem> results = new ArrayList<>();

		// add board skin as background
		for (String s : skin.displayKeys(null)) {
			// Cell -1 marks board-wide background items that are not tied to a cell.
			results.add(new DrawableItem(-1, s));
		}

		// add items at locations
		for (String item : externalGame.drawables()) {
			if (debug) System.out.println("drawables: parsing "+item);

			// For example, "stone#Black#a1" splits into class key stone, player Black and cell a1;
			// the topology resolves the cell name.
			String[] parts = item.split(ExternalGameV2.DRAWABLE_SEPARATOR);
			String classKey = parts[0];
			String playerName = parts[1];
			String cellName = parts[2];

			Cell ccell = topology.descriptionToCell(cellName);

			if (ccell == null) {
				System.out.println("Can't find '"+cellName+"' in board topology!");
			}
			else {

				int cell = ccell.cellId;

				Skin ps = pieceSkins.get(classKey);
				// The draw key combines the skin's simple class name with the player name, for
				// example GoStoneSkin#Black.
				String key = ps.getClass().getSimpleName() + "#" + playerName;

				if (debug) System.out.println("drawables: drawing "+key+" at "+cell+"("+topology.cellToDescription(cell)+")");

				DrawableItem di = new DrawableItem(cell, key);
				results.add(di);
			}
		}

		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		// Indexed by player number from 1; slot 0 stays 0.
		int[] count = new int[numAgents()+1];

		// init hash from PlayerName->id
		Map<String, Integer> playerIds = new HashMap<>();
		for (int who=1;who <= numAgents();who++) {
			playerIds.put(getPlayerName(who), who);
		}

		for (String item : externalGame.drawables()) {
			String[] parts = item.split(ExternalGameV2.DRAWABLE_SEPARATOR);
			String playerName = parts[1];

			Integer playerId = playerIds.get(playerName);

			// Items whose player field matches no player name are not counted.
			if (playerId != null) {
				count[playerId]++;
			}
		}

		return count;
	}

	@Override
	public List<? extends ActionInstance> generateActions() {
		// Returns the cached list while the state is unchanged. Callers receive this same mutable
		// list.
		if (!actions.isEmpty()) return actions;
		int N = externalGame.numMoves();

		for (int index = 0; index < N; index++)
		{
			long relativeHash = relativeActionHash(index);
			String description = externalGame.actionDescription(index);
			// remove score append
			description = description.split(";")[0];
			// The order of the checks matters: "->" is tested before "-", since every change-owner
			// description also contains "-".
			if (description.equalsIgnoreCase("Pass")) {
				actions.add(new Pass(relativeHash));
			}
			else if (description.equalsIgnoreCase("Swap")) {
				actions.add(new SwapSides(relativeHash, -1));
			}
			else if (description.contains("->")) {
				// change owner
				String[] locations = description.split("->");
				int fromCell = getCellForDescription(locations[0]);

				// figure out who to send this to
				int owner = playerNames.length;
				// Scans player names from last to first, ignoring case. If none matches, or no
				// target is given, owner ends at 0.
				while (locations.length >= 2 && owner > 0 && !playerNames[owner-1].equalsIgnoreCase(locations[1])) {
					owner--;
				}

				actions.add(new ChangeOwner(relativeHash, fromCell, owner));
			}
			else if (description.contains("-")) {
				// move (translate)
				String[] locations = description.split("-");
				int fromCell = getCellForDescription(locations[0]);
				// A translate description with nothing after the dash gets toCell -1.
				int toCell = locations.length < 2 ? -1 : getCellForDescription(locations[1]);

				actions.add(new Translate(relativeHash, fromCell, toCell));
			}
			else {

				// non-move moves

				if (description.startsWith("x")) {
					// capture removal
					int fromCell = getCellForDescription(description.substring(1));
					// A capture needs a leading "x" followed by a known cell. Otherwise the
					// description falls through to the next checks.
					if (fromCell != -1) {
						actions.add(new Capture(relativeHash, fromCell));
						continue;
					}
				}
				
				if (description.contains("x")) {
					// replacement capture
					int cellLength = description.length()/2;
					int fromCell = getCellForDescription(description.substring(0, cellLength));
					int toCell = getCellForDescription(description.substring(cellLength+1));
					if (fromCell != -1 && toCell != -1) {
						actions.add(new ReplacementCapture(relativeHash, fromCell, toCell));
						continue;
					}
				}

				// add move
				actions.add(new Add(relativeHash, getCellForDescription(description)));
			}
		}

		return actions;
	}

	/**
	 * Maps a cell name to its id, or to -1 for a null, empty or unknown name.
	 */
	private int getCellForDescription(String s) {
		if (s == null || s.length() == 0) {
			return -1;
		}
		else {
			Cell cell = topology.descriptionToCell(s);
			if (cell == null) {
				return -1;
			}
			else {
				return cell.cellId;
			}
		}
	}

	@Override
	public Topology topology() {
		return topology;
	}

	@Override
	public int getOwner() {
		return externalGame.getOwner();
	}

	@Override
	public boolean isTerminal() {
		return externalGame.isTerminal();
	}

	@Override
	public int mcScore(int player) {
		return externalGame.mcScore(player);
	}

	@Override
	public int historyCount() {
		return histCount;
	}
	@Override
	public void reify() {
		// N/A
	}

	@Override
	public void applyNthAction(int n) {
		histCount++;
		// Clearing the cache makes the next generateActions decode the new state's moves.
		actions.clear();
		// The hashes before and after the move are xored and stored for lastHashDelta.
		long oldHash=externalGame.hash(-1);
		externalGame.applyNthMove(n);
		lastHashDelta=oldHash^externalGame.hash(-1);
	}
	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		if (n >= 0) {
			applyNthAction(n);
		}
		else {
			// For a negative index, the action is replayed from its notation through DomainUtils
			// instead.
			DomainUtils.applyAction(this, action.notation(this));
		}
	}
	@Override
	public int numActions() {
		return externalGame.numMoves();
	}
	@Override
	public String stateDescription(ViewerType viewerType, int viewer) {
		return externalGame.stateDescription();
	}

	@Override
	public void evaluate() {
		// random playout, capped by the playout move limit if one is set
		int numActions = numActions();
		int stepCounter = 0;

		try {
			// A negative limit means no cap. stepCounter counts the moves made, and numActions is
			// refreshed after each move.
			while (!isTerminal() && (maxMovesInPlayout < 0 || stepCounter++ < maxMovesInPlayout)) {
				if (numActions == 0) {
					// A non-terminal state with no moves cannot be played out. The exception is
					// caught below and printed, which ends the playout early.
					throw new UnsupportedOperationException("No moves available, but game not in terminal state.");
				}

				int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
				applyNthAction(moveIndex);

				if (isTerminal()) return;

				numActions = numActions();
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	@Override
	public String actionDescription(int n) {
		return externalGame.actionDescription(n);
	}

	@Override
	public int[] calcHeuristics() {
		// Returns null for games that are not heuristic.
		return isHeuristic()?externalGame.calcHeuristics():null;
	}
	@Override
	public void nullMove() {
		externalGame.nullMove();
		histCount++;
		actions.clear();
	}
	@Override
	public boolean isStable() {
		// Games that are not heuristic treat every position as stable.
		return isHeuristic() ? externalGame.isStable() : true;
	}
	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
		if (isHeuristic()) {
			int[] order = externalGame.recommendedMoveOrder(searchPlayer, maxDepth, currentDepth, numVisits);
			if (order != null) {
				return order;
			}
		}
		// random order
		return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
	}

	@Override
	public boolean isHeuristic() {
		return externalGame.isHeuristic();
	}
	@Override
	public Object config() {
		return config;
	}
	@Override
	public String getInitialStateDescription() {
		return "";
	}

	@Override
	public double[] randomActionWeights() {
		// Uniform weights over the current actions.
		return FastMaths.flatDistribution(numActions());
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
		return lastHashDelta;
	}

	@Override
	public Object query(String property) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsZobristHashing() {
		// Zobrist support is inferred from whether the hash delta of action 0 is nonzero.
		if (relativeActionHash(0) != 0) return true;
		return false;
	}

	@Override
	public boolean isFogOfWar() {
		return false;
	}

}
