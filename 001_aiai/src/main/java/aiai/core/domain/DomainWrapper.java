package aiai.core.domain;

import aiai.core.MglCompliant;
import aiai.core.action.ActionInstance;
import aiai.core.action.OptionOptions;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.GifSequenceWriter;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.logging.PlayedGameHistory;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.DomainNotifier;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FileUtils;
import aiai.core.utility.MglConstants;
import aiai.core.utility.json.JSONResolver;
import aiai.core.utility.json.JSONUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * The current game: its definition (config), seed and size, the live domain with its initial
 * state, the history of moves with a redo list, annotations and a forced result. Games are created
 * from a definition (.mgl) or from a saved position (.mgs, or a .mgc that names a game).
 */
public class DomainWrapper
{
	/** Key of the full definition in a saved position, used when there is no file to refer to */
	private static final String DEFINITION = "mgl";
	/**
	 * Key of the result name inside a saved result entry.
	 */
	private static final String RESULT = "result";

	private String fileName;
	private Map<String, Object> config;
	private long seed;
	private DomainNotifier notifier;

	private Domain initial;
	private Domain current;
	private Domain previous;

	/**
	 * Action indices, each into the action list of the position it was played in. moveNames holds
	 * their descriptions and always has the same length.
	 */
	private final List<Integer> history = new ArrayList<>();
	private final List<String> moveNames = new ArrayList<>();
	/** Undone moves; the last entry is the next to redo */
	private final List<Integer> redo = new ArrayList<>();
	/** Annotation i belongs to the position after i moves */
	private final List<String> annotations = new ArrayList<>();

	/**
	 * Set by endGame; it stays null while the game is decided on the board. start and resetTo
	 * clear it.
	 */
	private Result forcedResult;
	private int forcedPlayer;
	private String forcedReason;
	private boolean offerMade;

//------------------------------------------------------------------------------

	/**
	 * Loads a game definition (.mgl) or a saved position (.mgs / .mgc), chosen by extension.
	 * @param boardSize size to use, or -1 for the file's own size
	 * @param seed random seed, or -1 for the file's seed (or a fresh one)
	 * @param interactive true to ask the user for the game's parameters, if it has any
	 */
	public DomainWrapper(String fileName, int boardSize, long seed, DomainNotifier n, boolean interactive)
			throws FactoryException, IOException
	{
		this.notifier = n;
		Map<String, Object> json = readJson(fileName);
		// Only a name ending in "mgl" (any case) is read as a definition. Every other name is read
		// as a saved position.
		if (fileName.toLowerCase().endsWith("mgl"))
		{
			this.fileName = absolute(fileName);
			this.config = JSONResolver.resolveDependencies(json);
			// Parameters are asked for before start, so the choices go into the config the domain
			// is created from.
			if (interactive && isParameterised())
				updateParameters();
			start(boardSize, seed);
		}
		else
		{
			loadPosition(json, boardSize, seed);
		}
		// The notifier gets the file name as given, not the absolute one.
		if (notifier != null)
			notifier.domainChange(fileName);
	}

	/** A fresh game with the same definition and seed */
	public DomainWrapper(DomainWrapper src, DomainNotifier n)
	{
		this(src, -1, src.seed, n);
	}

	/** A fresh game with the definition of src, and the given size and seed */
	public DomainWrapper(DomainWrapper src, int boardSize, long seed, DomainNotifier n)
	{
		this.notifier = n;
		this.fileName = src.fileName;
		// The config is shared, not copied: a size or parameter change written by one wrapper is
		// seen by the other.
		this.config = src.config;
		try
		{
			start(boardSize, seed);
		}
		catch (FactoryException e)
		{
			throw new IllegalStateException("Cannot recreate " + src.titleDescription(), e);
		}
	}

	/** A game from a definition held in memory */
	public DomainWrapper(Map<String, Object> gameDef, boolean interactive) throws FactoryException
	{
		this.config = gameDef;
		if (interactive && isParameterised())
			updateParameters();
		start(-1, -1);
	}

	/** Rebuilds a game from a full description (as fullMglDescription(true) gives) and its game file */
	public DomainWrapper(String gameFile, Map<String, Object> mgl) throws FactoryException
	{
		// Deep copy, so stripping the moves, annotations and result leaves the caller's map
		// intact. Those parts are replayed below rather than kept in the definition.
		Map<String, Object> def = JSONUtilities.deepCopy(mgl);
		for (String key : new String[] { MglConstants.ACTIONS, MglConstants.ANNOTATIONS, MglConstants.GAME_RESULT })
			def.remove(key);
		// An empty game file name counts as none.
		this.fileName = gameFile == null || gameFile.isEmpty() ? null : gameFile;
		this.config = def;
		start(-1, JSONUtilities.findLong(mgl, MglConstants.RANDOM_SEED, -1L));
		replay(mgl);
	}

	private DomainWrapper()
	{
	}

//------------------------------------------------------------------------------

	/** Loads with defaults: own size, own or fresh seed, no notifier, not interactive */
	public static DomainWrapper defaultForTesting(String fileName) throws FactoryException, IOException
	{
		return new DomainWrapper(fileName, -1, -1, null, false);
	}

	/** The same game at its initial state */
	public static DomainWrapper cleanCopy(DomainWrapper dw)
	{
		return new DomainWrapper(dw, dw.notifier);
	}

	public static DomainWrapper copyWithAltHistory(DomainWrapper dw, String[] moves)
	{
		DomainWrapper copy = cleanCopy(dw);
		copy.playForward(moves, moves.length);
		return copy;
	}

	public static DomainWrapper copyWithAltHistory(DomainWrapper dw, int[] moves)
	{
		DomainWrapper copy = cleanCopy(dw);
		copy.playForward(moves, moves.length);
		return copy;
	}

	/** A full copy, including history, redo list, annotations and result */
	public DomainWrapper deepCopy()
	{
		DomainWrapper c = new DomainWrapper();
		c.fileName = fileName;
		// Config and notifier are shared; the domains and lists are copied.
		c.config = config;
		c.seed = seed;
		c.notifier = notifier;
		c.initial = initial.deepCopy();
		c.current = current.deepCopy();
		c.previous = previous == null ? null : previous.deepCopy();
		c.history.addAll(history);
		c.moveNames.addAll(moveNames);
		c.redo.addAll(redo);
		c.annotations.addAll(annotations);
		c.forcedResult = forcedResult;
		c.forcedPlayer = forcedPlayer;
		c.forcedReason = forcedReason;
		c.offerMade = offerMade;
		return c;
	}

//------------------------------------------------------------------------------
// Creation

	private static Map<String, Object> readJson(String fileName) throws IOException
	{
		try
		{
			return JSONUtilities.stringToMap(FileUtils.loadResFile(fileName));
		}
		catch (IOException e)
		{
			// I/O errors pass through unchanged. Parse failures are wrapped so the message names
			// the file.
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException("Cannot read " + fileName + ": " + e.getMessage(), e);
		}
	}

	private static String absolute(String fileName)
	{
		File f = FileUtils.fixFileName(fileName);
		// The name is kept as given when it cannot be resolved.
		return f == null ? fileName : f.getAbsolutePath();
	}

	/** Reads a saved position: the game it names (or holds), then its seed, size and moves */
	@SuppressWarnings("unchecked")
	private void loadPosition(Map<String, Object> pos, int boardSize, long seed) throws FactoryException, IOException
	{
		String gameFile = (String) pos.get(MglConstants.FILE);
		Object def = pos.get(DEFINITION);
		// A definition held in the position wins over the named file. The file name is still kept
		// as the game's reference.
		if (def instanceof Map<?, ?>)
			this.config = (Map<String, Object>) def;
		else if (gameFile != null)
			this.config = JSONResolver.resolveDependencies(readJson(gameFile));
		else
			throw new IOException("Saved position names no game");
		if (gameFile != null)
			this.fileName = absolute(gameFile);

		// A size above 0 and a seed other than -1 given here override the saved ones.
		int size = boardSize > 0 ? boardSize : JSONUtilities.findInt(pos, MglConstants.SIZE, -1);
		start(size, seed != -1 ? seed : JSONUtilities.findLong(pos, MglConstants.RANDOM_SEED, -1L));
		replay(pos);
	}

	@SuppressWarnings("unchecked")
	private void replay(Map<String, Object> pos)
	{
		Object actions = pos.get(MglConstants.ACTIONS);
		if (actions instanceof List<?>)
			for (Object a : (List<Object>) actions)
				applyMove(DomainUtils.actionIndex(checkedMove(a), String.valueOf(a)));
		// Annotations come after the moves; annotate pads the list to any index.
		Object anns = pos.get(MglConstants.ANNOTATIONS);
		if (anns instanceof List<?>)
			for (Object a : (List<Object>) anns)
				annotate(JSONUtilities.findInt(a, MglConstants.ANNOTATION_INDEX, 0),
						JSONUtilities.findString(a, MglConstants.ANNOTATION_VALUE, ""));
		Object res = pos.get(MglConstants.GAME_RESULT);
		if (res instanceof Map<?, ?>)
			endGame(Result.valueOf(JSONUtilities.findString(res, RESULT, Result.TERMINAL_DRAW.name())),
					JSONUtilities.findInt(res, "player", -1), JSONUtilities.findString(res, "reason", ""));
	}

	/** The live domain, after checking that the move is one of its actions */
	private Domain checkedMove(Object move)
	{
		if (DomainUtils.actionIndex(current, String.valueOf(move)) < 0)
			throw new IllegalArgumentException("Can't find move " + move + " in list [" + DomainUtils.actionNames(current) + "]");
		return current;
	}

	/** Creates the game afresh from the config, with the given size (if >0) and seed (if not -1) */
	private void start(int boardSize, long seed) throws FactoryException
	{
		if (boardSize > 0)
			setSize(config, boardSize);
		this.initial = create(seed, config);
		// The seed is read back from the created domain, so a -1 request records the seed actually
		// used.
		this.seed = initial.getSeed();
		this.current = initial.deepCopy();
		this.previous = null;
		history.clear();
		moveNames.clear();
		redo.clear();
		annotations.clear();
		// Invariant: at least one annotation per position, with index 0 the start. So
		// annotations.size() >= history.size() + 1.
		annotations.add("");
		forcedResult = null;
		offerMade = false;
	}

	/** The map that holds the board size: the topology when it has one, else the first "size" found */
	@SuppressWarnings("unchecked")
	private static void setSize(Map<String, Object> cfg, int size)
	{
		// A topology that holds a size wins. Otherwise setParameter is tried, and if it finds no
		// "size" a top-level key is added. boardSize reads in the same order.
		Object topology = JSONUtilities.searchValueForKey(cfg, MglConstants.TOPOLOGY);
		if (topology instanceof Map<?, ?> && ((Map<String, Object>) topology).containsKey(MglConstants.SIZE))
			((Map<String, Object>) topology).put(MglConstants.SIZE, size);
		else if (!JSONUtilities.setParameter(cfg, MglConstants.SIZE, size))
			cfg.put(MglConstants.SIZE, size);
	}

//------------------------------------------------------------------------------
// Config and identity

	/** The resolved definition; shared and mutable */
	public Map<String, Object> domConfig()
	{
		return config;
	}

	public boolean isParameterised()
	{
		return config.get(MglConstants.MGL_PARAMS) instanceof List<?>;
	}

	/** Asks the user for the game's parameters, and writes the choices into the definition */
	@SuppressWarnings("unchecked")
	public void updateParameters()
	{
		if (!isParameterised()) return;
		new ParametersDialog(config, (List<Object>) config.get(MglConstants.MGL_PARAMS)).setVisible(true);
	}

	@SuppressWarnings("unchecked")
	public int boardSize()
	{
		Object topology = JSONUtilities.searchValueForKey(config, MglConstants.TOPOLOGY);
		if (topology instanceof Map<?, ?> && ((Map<String, Object>) topology).get(MglConstants.SIZE) instanceof Number)
			return ((Number) ((Map<String, Object>) topology).get(MglConstants.SIZE)).intValue();
		return JSONUtilities.findInt(config, MglConstants.SIZE, -1);
	}

	/** Changes the board size and restarts the game */
	public void setBoardSize(int size)
	{
		try
		{
			// Restarts with the same seed. Played moves, redo list, annotations and forced result
			// are lost.
			start(size, seed);
		}
		catch (FactoryException e)
		{
			throw new IllegalArgumentException("Cannot set size " + size + " for " + current.name(), e);
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean hasFileName()
	{
		return fileName != null;
	}

	/** The opening book of this game and size */
	public File getOpeningsFile()
	{
		File folder = new File(FileUtils.getAppLocation(), "analysis/openings");
		folder.mkdirs();
		// Game name, initial-state description and size are all in the name, so each variant has
		// its own book.
		String name = current.name() + current.getInitialStateDescription() + "_size_" + boardSize() + ".openings";
		return new File(folder, FileUtils.sanitiseFileName(name));
	}

	public String titleDescription()
	{
		int size = boardSize();
		return current.name() + (size > 0 ? " (" + size + ")" : "");
	}

	/** Move number and the player to move, ending with a space */
	public String summary()
	{
		// Move numbers are 1-based: with no move played this reads "Move 1".
		return "Move " + (historyCount() + 1) + ": " + current.getOwnerName() + " ";
	}

	/** The state of the game, including a forced result */
	public String stateDescription()
	{
		if (forcedResult != null)
			return forcedResult.description() + (forcedPlayer > 0 ? " (" + current.getPlayerName(forcedPlayer) + ")" : "")
					+ (forcedReason == null || forcedReason.isEmpty() ? "" : ": " + forcedReason);
		return current.stateDescription(ViewerType.OMNISCIENT, current.getOwner());
	}

	/**
	 * The rules and details of the game as HTML.
	 * @param full true to include the instructions, history and links as well as the description
	 */
	public String metadataAsHtml(int widthPx, boolean full)
	{
		Object detail = JSONUtilities.valueForKey(config, MglConstants.DETAIL);
		StringBuilder sb = new StringBuilder("<html><body style='width:" + widthPx + "px'>");
		sb.append("<h2>").append(JSONUtilities.findString(detail, MglConstants.NAME, current.name())).append("</h2>");
		String author = JSONUtilities.findString(detail, MglConstants.AUTHOR, "");
		if (!author.isEmpty())
			sb.append("<p><i>by ").append(author).append("</i></p>");
		sb.append("<p>").append(JSONUtilities.findString(detail, MglConstants.DESCRIPTION, "")).append("</p>");
		if (full)
		{
			String instructions = JSONUtilities.findString(detail, MglConstants.INSTRUCTIONS, "");
			if (!instructions.isEmpty())
				sb.append("<h3>Instructions</h3><p>").append(instructions).append("</p>");
			String hist = JSONUtilities.findString(detail, MglConstants.HISTORY, "");
			if (!hist.isEmpty())
				sb.append("<h3>History</h3><p>").append(hist).append("</p>");
			for (String key : new String[] { MglConstants.URL, MglConstants.BGG_URL })
			{
				String url = JSONUtilities.findString(detail, key, "");
				if (!url.isEmpty())
					sb.append("<p><a href='").append(url).append("'>").append(url).append("</a></p>");
			}
		}
		return sb.append("</body></html>").toString();
	}

	/** The definition, with the position (seed, moves, result) when asked; for sending online */
	public Map<String, Object> fullMglDescription(boolean withHistory)
	{
		// Deep copy, so the result can be edited freely. Moves are written by name, not index.
		Map<String, Object> mgl = JSONUtilities.deepCopy(config);
		if (withHistory)
		{
			mgl.put(MglConstants.RANDOM_SEED, seed);
			mgl.put(MglConstants.ACTIONS, new ArrayList<Object>(moveNames));
			Map<String, Object> res = resultDescription();
			if (res != null) mgl.put(MglConstants.GAME_RESULT, res);
		}
		return mgl;
	}

	/** The class of the search the definition recommends, or null */
	public String recommendSearch()
	{
		Object s = searchDefinition();
		return s == null ? null : JSONUtilities.findString(s, MglConstants.CLASS, (String) null);
	}

	/** The settings of the recommended search, or null */
	public Object searchConfig()
	{
		Object s = searchDefinition();
		if (s == null) return null;
		Object c = JSONUtilities.valueForKey(s, MglConstants.CONFIG);
		// The search's own config entry when it has one, else the whole search entry.
		return c != null ? c : s;
	}

	private Object searchDefinition()
	{
		Object s = config.get(MglConstants.SEARCH);
		// A single "search" entry wins over the first of "searches".
		if (s == null && config.get(MglConstants.SEARCHES) instanceof List<?> && !((List<?>) config.get(MglConstants.SEARCHES)).isEmpty())
			s = ((List<?>) config.get(MglConstants.SEARCHES)).get(0);
		return s instanceof Map<?, ?> ? s : null;
	}

	public boolean hasHeuristics()
	{
		return config.containsKey(MglConstants.HEURISTICS) || current.isHeuristic();
	}

//------------------------------------------------------------------------------
// State and history

	public Domain domain()
	{
		return current;
	}

	public Domain initialState()
	{
		return initial;
	}

	/** The state before the last move, or null at the start */
	public Domain previousState()
	{
		return previous;
	}

	/** A copy of the state at the start of the previous player's turn */
	public Domain onePlayerTurnBefore()
	{
		List<Integer> owners = new ArrayList<>();
		// Replays the game to record who was to move before each move.
		Domain dom = initial.deepCopy();
		for (int h : history)
		{
			owners.add(dom.getOwner());
			dom.applyNthAction(h);
		}
		// Walks back past the current owner's trailing moves, then to the start of the previous
		// player's run. Owners [1,1,2,2] with player 1 to move give k = 2, the position where
		// player 2 began. With no history k is -1, which the loop below treats as 0.
		int k = history.size() - 1;
		int owner = current.getOwner();
		while (k > 0 && owners.get(k) == owner)
			k--;
		// intValue() forces a numeric compare; == between two Integer objects compares references.
		while (k > 0 && owners.get(k - 1) == owners.get(k).intValue())
			k--;
		Domain result = initial.deepCopy();
		for (int i = 0; i < Math.max(0, k); i++)
			result.applyNthAction(history.get(i));
		return result;
	}

	public Domain newInstance()
	{
		return newInstance(seed);
	}

	public Domain newInstance(long seed)
	{
		return newInstance(seed, config);
	}

	/** A fresh domain from the definition cfg at its start, with the given seed (-1: the definition's or a fresh one) */
	public Domain newInstance(long seed, Map<String, Object> cfg)
	{
		try
		{
			return create(seed, cfg);
		}
		catch (FactoryException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static Domain create(long seed, Map<String, Object> cfg) throws FactoryException
	{
		// A copy, so the seed is never written into the shared definition. It is shallow: nested
		// maps are still shared.
		Map<String, Object> c = new LinkedHashMap<>(cfg);
		// Seeds -1 and 0 both leave the definition's own seed (or a fresh one).
		if (seed != -1L && seed != 0L)
			c.put(MglConstants.RANDOM_SEED, seed);
		return (Domain) GenericFactory.<MglCompliant>instance(null, c, null);
	}

	/** True when the game is over, or has been ended (resignation, claim...) */
	public boolean isTerminal()
	{
		return forcedResult != null || current.isTerminal();
	}

	/** Plays a move by name (case-insensitive); an edit of an editable game restarts the history from the edited position */
	public void applyAction(String move)
	{
		int idx = DomainUtils.actionIndex(current, move);
		if (idx >= 0)
		{
			applyAction(idx);
			return;
		}
		// An unknown name is handed to DomainUtils.applyAction as an edit. The edited position
		// then becomes the new start, with empty history.
		DomainUtils.applyAction(current, move);
		initial = current.deepCopy();
		previous = null;
		history.clear();
		moveNames.clear();
		redo.clear();
		annotations.clear();
		annotations.add("");
	}

	/** Plays the n-th available move, and forgets the undone moves */
	public void applyAction(int index)
	{
		redo.clear();
		applyMove(index);
		// applyMove has already padded the list. This drops annotations of undone later positions,
		// then adds a blank one for the new position, leaving history.size() + 1 entries.
		while (annotations.size() > history.size())
			annotations.remove(annotations.size() - 1);
		annotations.add("");
	}

	private void applyMove(int index)
	{
		if (index < 0 || index >= current.numActions())
			throw new IllegalArgumentException("No move " + index + " in list [" + DomainUtils.actionNames(current) + "]");
		// The description is taken before the move changes the state it depends on.
		moveNames.add(current.actionDescription(index));
		previous = current.deepCopy();
		current.applyNthAction(index);
		history.add(index);
		// Padding keeps the annotation of the new position. Redo and replay keep earlier
		// annotations this way.
		while (annotations.size() <= history.size())
			annotations.add("");
	}

	/** Replays the given moves from the start */
	private void resetTo(List<Integer> moves)
	{
		current = initial.deepCopy();
		previous = null;
		history.clear();
		moveNames.clear();
		forcedResult = null;
		for (int m : moves)
			applyMove(m);
	}

	public int[] actionHistory()
	{
		return history.stream().mapToInt(Integer::intValue).toArray();
	}

	public String[] movesSoFar()
	{
		return moveNames.toArray(new String[0]);
	}

	public int historyCount()
	{
		return history.size();
	}

	/** The key cells (from, to...) of each move played, found by replaying, as some games know them only once drawn */
	public int[][] keyCellHistory()
	{
		Domain d = initial.deepCopy();
		int[][] cells = new int[history.size()][];
		for (int i = 0; i < cells.length; i++)
		{
			List<? extends ActionInstance> actions = d.generateActions();
			// A stored index past the action list gives no cells rather than an exception.
			cells[i] = history.get(i) < actions.size() ? actions.get(history.get(i)).keyCells(d) : new int[0];
			d.applyNthAction(history.get(i));
		}
		return cells;
	}

	public String undoMove()
	{
		if (history.isEmpty())
			return "No move to undo";
		String name = moveNames.get(moveNames.size() - 1);
		// The undone move is pushed before the replay. The sublist is copied because resetTo
		// clears history, which a sublist view would share.
		redo.add(history.get(history.size() - 1));
		resetTo(new ArrayList<>(history.subList(0, history.size() - 1)));
		return "Undo " + name;
	}

	public String redoMove()
	{
		if (redo.isEmpty())
			return "No move to redo";
		// applyMove, not applyAction, so the rest of the redo list survives.
		applyMove(redo.remove(redo.size() - 1));
		return "Redo " + moveNames.get(moveNames.size() - 1);
	}

	public boolean canRedo()
	{
		return !redo.isEmpty();
	}

	/** Moves to the position after move row+1 of the whole line (played and undone moves) */
	public String playForward(int row)
	{
		List<Integer> line = new ArrayList<>(history);
		// Redo is reversed here because its last entry is the next move.
		for (int i = redo.size() - 1; i >= 0; i--)
			line.add(redo.get(i));
		// The target is clamped to the whole line. With 5 moves played and 2 undone, row 3 plays 4
		// moves, and redo keeps the remaining 3 with move 5 last.
		int target = Math.max(0, Math.min(line.size(), row + 1));
		resetTo(line.subList(0, target));
		redo.clear();
		for (int i = line.size() - 1; i >= target; i--)
			redo.add(line.get(i));
		return "Position after move " + target;
	}

	/** Replays the first count moves from the start */
	public void playForward(String[] moves, int count)
	{
		resetTo(Collections.emptyList());
		redo.clear();
		// Stops at count or at the end of the array. checkedMove throws on an unknown name.
		for (int i = 0; i < count && i < moves.length; i++)
			applyMove(DomainUtils.actionIndex(checkedMove(moves[i]), moves[i]));
	}

	public void playForward(int[] moves, int count)
	{
		resetTo(Collections.emptyList());
		redo.clear();
		for (int i = 0; i < count && i < moves.length; i++)
			applyMove(moves[i]);
	}

	/** The text of the available option move that offers choice n, or null */
	public String optionToNotation(int n)
	{
		List<? extends ActionInstance> actions = current.generateActions();
		for (int i = 0; i < actions.size(); i++)
			if (actions.get(i) instanceof OptionOptions && ((OptionOptions) actions.get(i)).choice() == n)
				return current.actionDescription(i);
		return null;
	}

	/** One annotation per position: index 0 is the start, index i follows move i */
	public String[] annotation()
	{
		String[] a = new String[historyCount() + 1];
		for (int i = 0; i < a.length; i++)
			a[i] = i < annotations.size() && annotations.get(i) != null ? annotations.get(i) : "";
		return a;
	}

	public void annotate(int index, String text)
	{
		if (index < 0) return;
		while (annotations.size() <= index)
			annotations.add("");
		annotations.set(index, text == null ? "" : text);
	}

	/** Scores by player (slot 0 unused): the forced result, else the game's own */
	public int[] playerScores()
	{
		int n = current.numAgents();
		int[] scores = new int[n + 1];
		for (int p = 1; p <= n; p++)
		{
			// A forced result with a player gives that player forcedResult.score and every other
			// player its negation. Without a player, the board scores stand.
			if (forcedResult != null && forcedPlayer > 0)
				scores[p] = p == forcedPlayer ? forcedResult.score : -forcedResult.score;
			else
				scores[p] = current.mcScore(p);
		}
		return scores;
	}

//------------------------------------------------------------------------------
// Game end and online play

	/** Ends the game without reaching a terminal state */
	public void endGame(Result r, int player, String reason)
	{
		forcedResult = r;
		forcedPlayer = player;
		forcedReason = reason;
	}

	/** At most one resign or draw offer is made per game */
	public boolean canOfferToResign()
	{
		return !offerMade;
	}

	public void logOfferMade()
	{
		offerMade = true;
	}

	/** Adds the finished game to the players' records */
	public void persistFinishedGame(String[] playerNamesByPlayer)
	{
		PlayedGameHistory record = new PlayedGameHistory(this);
		int[] scores = playerScores();
		for (int p = 1; p < scores.length && p < playerNamesByPlayer.length; p++)
			record.addScore(scores[p], playerNamesByPlayer[p]);
		record.persist(this);
	}

	/** A repeatable random source for the random turns of an online game */
	public Random randomForOnline()
	{
		// The same seed and move count always give the same sequence. The long arithmetic wraps on
		// overflow.
		return new Random(seed * 31 + historyCount());
	}

//------------------------------------------------------------------------------
// Files and rendering

	private Map<String, Object> resultDescription()
	{
		if (forcedResult == null) return null;
		Map<String, Object> res = new LinkedHashMap<>();
		res.put(RESULT, forcedResult.name());
		res.put("player", forcedPlayer);
		res.put("reason", forcedReason == null ? "" : forcedReason);
		return res;
	}

	/** The game reference (or the definition itself), seed and size, with the moves when asked */
	public Map<String, Object> positionDescription(boolean withHistory)
	{
		Map<String, Object> pos = new LinkedHashMap<>();
		if (fileName != null)
			pos.put(MglConstants.FILE, FileUtils.relativeFilename(fileName));
		// The definition is embedded when there is no file, or when parameters are set. Parameter
		// choices live only in config, so the file alone would not give them.
		if (fileName == null || isParameterised())
			pos.put(DEFINITION, config);
		pos.put(MglConstants.RANDOM_SEED, seed);
		if (boardSize() > 0)
			pos.put(MglConstants.SIZE, boardSize());
		if (withHistory)
		{
			pos.put(MglConstants.ACTIONS, new ArrayList<Object>(moveNames));
			List<Object> anns = new ArrayList<>();
			String[] a = annotation();
			for (int i = 0; i < a.length; i++)
			{
				// Blank annotations are not written. Each entry keeps its position index, so the
				// gaps do not shift later ones.
				if (a[i].isEmpty()) continue;
				Map<String, Object> m = new LinkedHashMap<>();
				m.put(MglConstants.ANNOTATION_INDEX, i);
				m.put(MglConstants.ANNOTATION_VALUE, a[i]);
				anns.add(m);
			}
			if (!anns.isEmpty()) pos.put(MglConstants.ANNOTATIONS, anns);
			Map<String, Object> res = resultDescription();
			if (res != null) pos.put(MglConstants.GAME_RESULT, res);
		}
		return pos;
	}

	/** JSON text that survives loading with comment stripping ("//" is written as "\/\/") */
	public static String jsonText(Object json)
	{
		// In JSON "\/" reads back as "/", so "a//b" is written as "a\/\/b" and loads unchanged.
		return JSONUtilities.objectToString(json).replace("//", "\\/\\/");
	}

	/**
	 * Saves the position (.mgs) or the bare definition (.mgl).
	 * @param extra a map of further entries to write, or null
	 */
	@SuppressWarnings("unchecked")
	public void save(String fileName, boolean asPosition, Object extra) throws IOException
	{
		Map<String, Object> out = asPosition ? positionDescription(true) : new LinkedHashMap<>(config);
		if (extra instanceof Map<?, ?>)
			out.putAll((Map<String, Object>) extra);
		File f = new File(fileName);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try (Writer w = new FileWriter(f))
		{
			w.write(jsonText(out));
		}
		if (notifier != null)
			notifier.savedFile(fileName);
	}

	/** The saved games of this game under <app>/subpath/<game name> */
	public List<String> listLogs(String subpath) throws Exception
	{
		List<String> logs = FileUtils.findMatchingFiles(subpath + "/" + current.name(), "mgs");
		Collections.sort(logs);
		return logs;
	}

	/** Every position of the game drawn over the others, the older ones fading by fade/255 of full alpha a move (the dialog's range) */
	public BufferedImage renderPalimpsest(int w, int h, int fade, EnumSet<DisplayFlag> flags)
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		Domain dom = initial.deepCopy();
		Drawer drawer = dom.getDrawer(w, h, flags);
		int n = history.size();
		g.drawImage(drawer.background(), 0, 0, null);
		for (int i = 0; i <= n; i++)
		{
			BufferedImage layer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			drawer.render(ViewerType.HUMAN, dom.getOwner(), layer.createGraphics(), dom, flags, false, false);
			// Older positions fade by fade/255 a move, down to a floor of 0.05. With fade 25 and
			// 10 moves the start gets 1 - 250/255 ≈ 0.02, raised to 0.05, and the last position is
			// fully opaque.
			float alpha = (float) Math.max(0.05, 1.0 - fade / 255.0 * (n - i));
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			g.drawImage(layer, 0, 0, null);
			// The move is applied after drawing, so layer i shows the position after i moves.
			if (i < n)
				dom.applyNthAction(history.get(i));
		}
		g.dispose();
		return img;
	}

	public void savePalimpsest(String pngFile, int w, int h, int fade, EnumSet<DisplayFlag> flags)
	{
		try
		{
			ImageIO.write(renderPalimpsest(w, h, fade, flags), "png", new File(pngFile));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the game as an animated GIF.
	 * @param pages which positions (0 = start, i = after move i) to include
	 */
	public void saveGifAnimation(String file, int w, int h, EnumSet<DisplayFlag> flags, int frameMs, boolean loop,
			boolean moveNumbers, boolean drawEdges, int repeatFirst, int repeatLast, boolean includeAnnotation,
			String prelude, String afterword, Color fg, Color bg, boolean[] pages)
	{
		try (ImageOutputStream output = new FileImageOutputStream(new File(file)))
		{
			GifSequenceWriter writer = new GifSequenceWriter(output, BufferedImage.TYPE_INT_ARGB, frameMs, loop, true);
			if (prelude != null && !prelude.isEmpty())
				writer.writeToSequence(textFrame(prelude, w, h, fg, bg));
			String[] ann = annotation();
			Domain dom = initial.deepCopy();
			Drawer drawer = dom.getDrawer(w, h, flags);
			int n = history.size();
			for (int i = 0; i <= n; i++)
			{
				// A null pages array includes every position. Positions past its end are left out.
				if (pages == null || (i < pages.length && pages[i]))
				{
					BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = frame.createGraphics();
					g.setColor(bg);
					g.fillRect(0, 0, w, h);
					drawer.render(ViewerType.HUMAN, dom.getOwner(), g, dom, flags, false, true);
					if (drawEdges)
					{
						g.setColor(fg);
						g.drawRect(0, 0, w - 1, h - 1);
					}
					// Frame i follows move i, whose name is at i - 1.
					String caption = (moveNumbers && i > 0 ? i + ". " + moveNames.get(i - 1) + " " : "")
							+ (includeAnnotation ? ann[i] : "");
					if (!caption.isBlank())
					{
						g.setColor(fg);
						g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 30)));
						g.drawString(caption.trim(), 5, h - 8);
					}
					g.dispose();
					// With no moves played, the single frame is both first and last and gets both
					// repeats.
					int repeats = 1 + (i == 0 ? repeatFirst : 0) + (i == n ? repeatLast : 0);
					for (int r = 0; r < repeats; r++)
						writer.writeToSequence(frame);
				}
				if (i < n)
					dom.applyNthAction(history.get(i));
			}
			if (afterword != null && !afterword.isEmpty())
				writer.writeToSequence(textFrame(afterword, w, h, fg, bg));
			// The writer is closed before the try block closes the output stream.
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static BufferedImage textFrame(String text, int w, int h, Color fg, Color bg)
	{
		BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = frame.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, w, h);
		// The text is fitted to 3/4 of the width and 1/4 of the height, then centred.
		BufferedImage txt = FontUtilities.createTextImage(text, 0.9, fg, w * 3 / 4, h / 4);
		g.drawImage(txt, (w - txt.getWidth()) / 2, (h - txt.getHeight()) / 2, null);
		g.dispose();
		return frame;
	}
}
