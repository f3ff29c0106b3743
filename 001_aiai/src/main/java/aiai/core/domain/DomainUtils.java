/*
 * Static helpers that work on a Domain through its own methods. They find an action index by
 * case-insensitive description, edit notation, key code or relative hash, and return -1 or null
 * when nothing matches. Other helpers replay move histories, probe a game's traits (random setup,
 * pie rule, whether passing ends the game, query support), render boards to PNG or animated GIF
 * through the domain's Drawer, and count same-player branches. Most helpers replay or branch on
 * deepCopy results or on fresh instances from a DomainWrapper; applyAction is the exception and
 * changes the domain it is given.
 */
package aiai.core.domain;

import aiai.core.action.ActionInstance;
import aiai.core.domain.game.EditableGame;
import aiai.core.graphics.GifSequenceWriter;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.json.JSONUtilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * All utilities that act on a Domain and nothing else from GGUP.
 */

public class DomainUtils
{
	/**
	 * Number of seed pairs that mayHaveRandomSetup plays out; it returns true at the first pair
	 * that differs, so all 3 pairs run only when no difference is found.
	 */
	private static final int RANDOM_TEST_COUNT = 3;

	/**
	 * @param dom Domain to search
	 * @param hash Which hash value to search for.
	 * @return index of child that has relative hash of given one.
	 */
	public static final int childFromRelativeHash(Domain dom, long hash)
	{
		// Linear scan in action order, so if two actions share the hash, the lowest index wins.
		for(int i=0; i<dom.numActions(); i++)
		{
			if (dom.relativeActionHash(i)==hash)
				return i;
		}
		// Also returned when the domain has no actions at all.
		return -1;
	}

	public static final int actionIndex(Domain dom, String move)
	{
		int n = dom.numActions();
		for (int i = 0; i < n; i++)
		{
			// The first match wins, so "E4" finds an action described as "e4".
			if (dom.actionDescription(i).equalsIgnoreCase(move))	// moves are not case sensitive
				return i;
		}
		return -1;
	}

	public static final int editIndex(Domain dom, String move)
	{
		// The cast needs an EditableGame; callers should check isEditable first or a
		// ClassCastException follows. The index is into the generateEdits list, not the numActions
		// range.
		List<? extends ActionInstance> ais = ((EditableGame)dom).generateEdits();
		for (int idx = 0; idx < ais.size(); idx++) {
			ActionInstance ai = ais.get(idx);
			if (ai.notation(dom).equalsIgnoreCase(move))
				return idx;
		}
		return -1;
	}

	/**
	 * Same search as editIndex, but returns the edit itself so that applyAction can pass it to
	 * applyEdit.
	 */
	public static final ActionInstance findEdit(Domain dom, String move)
	{
		List<? extends ActionInstance> ais = ((EditableGame)dom).generateEdits();
		for (int idx = 0; idx < ais.size(); idx++)
		{
			ActionInstance ai = ais.get(idx);

			if (ai.notation(dom).equalsIgnoreCase(move))
				return ai;
		}
		return null;
	}

	public static final boolean isEditable(Domain ai)
	{
		return ai instanceof EditableGame;
	}

	public static final String actionNames(Domain ai)
	{
		// Every description is followed by a comma, so two actions "a" and "b" give "a,b," and no
		// actions give an empty string.
		StringBuilder s = new StringBuilder();
		int n = ai.numActions();
		for(int i=0;i<n;i++)
		{
			s.append(ai.actionDescription(i)).append(",");
		}
		return s.toString();
	}

	/**
	 * Shortcut to checking the action index without doing an apply on the main
	 * domain.
	 */
	public static final int searchActionIndex(Domain masterDomain, String move)
	{
		// The copy takes the prepareForSearch call, so the caller's domain is left untouched; the
		// index comes from the prepared copy's action list.
		Domain dom = masterDomain.deepCopy();
		dom.prepareForSearch();
		int n = dom.numActions();
		for (int i = 0; i < n; i++)
		{
			if (dom.actionDescription(i).equalsIgnoreCase(move)) // lets forget about case sensitivity
				return i;
		}
		return -1;
	}

	public static final int actionFromKeyCode(Domain dom, int keyCode) 
	{
		List<? extends ActionInstance> actions = dom.generateActions();
		// i counts positions in generateActions order, so the result indexes that list.
		int i = 0;
		for (ActionInstance ai : actions) 
		{
			if (ai.isKeyCode(dom, keyCode))
				return i;
			i++;
		}
		return -1;
	}

	public static final void applyAction(Domain ai, String move)
	{
		// if it's in the list of actions, fine
		int actionIndex = DomainUtils.actionIndex(ai, move);
		// Regular actions are checked before edits, so a string that matches both is applied as a
		// normal action.
		if (actionIndex >= 0)
		{
			ai.applyNthAction(actionIndex);
			return;
		}

		// if this domain can do edits, we'll check those
		if (DomainUtils.isEditable(ai))
		{
			ActionInstance editMove = DomainUtils.findEdit(ai, move);
			if (editMove != null)
			{
				((EditableGame) ai).applyEdit(editMove);
				return;
			}
		}

		// The message lists only the regular action descriptions, not the edits, together with the
		// domain's toString.
		throw new IllegalArgumentException("Can't find move " + move + " in list " + "[" + DomainUtils.actionNames(ai)
				+ "]" + ", \ntoString()=" + ai.toString());
	}

	/**
	 * @param initialState
	 *            The original state.
	 * @param history
	 *            The list of moves to apply to get to the final state.
	 * @return The game in state, so we know the pieces in their right place.
	 */
	public static Domain newFromHistory(Domain initialState, int[] history)
	{
		// Replaying on a copy keeps initialState at the start position.
		Domain dom = initialState.deepCopy();
		
		for (int h : history)
		{
			if (h >= dom.numActions()) 
			{
				throw new UnsupportedOperationException("Index out of range!");
			}

			dom.applyNthAction(h);
		}
		return dom;
	}

	public static boolean isHashSafe(Domain initialState)
	{
		// may be disabled by config file
		boolean hashingEnabled = JSONUtilities.findBoolean(initialState.config(), "useGuctHashing", true);
		if (!hashingEnabled)
			return false;

		// A zero relative hash for action 0 is taken to mean the domain gives no usable hashing.
		if (initialState.relativeActionHash(0) == 0)
			return false;

		return true;
	}

	/**
	 * @param dw
	 *            Domain wrapper to test.
	 * @return true if we get different move at the start of the game, from just
	 *         different seed. Such a game won't be suitable for GUCT Hashing.
	 */
	public static boolean mayHaveRandomSetup(DomainWrapper dw)
	{
		for (int i = 0; i < RANDOM_TEST_COUNT; i++)
		{
			// Two instances built with unrelated random seeds then get the same random action
			// index at every step.
			Domain dom1 = dw.newInstance(ThreadLocalRandom.current().nextLong());
			Domain dom2 = dw.newInstance(ThreadLocalRandom.current().nextLong());
			// At each step both must offer the same number of actions with exactly equal
			// descriptions; this check is case-sensitive, unlike actionIndex.
			while (!dom1.isTerminal() && !dom2.isTerminal())
			{
				// ensure all actions are equal
				if (dom1.numActions() != dom2.numActions())
					return true;
				for (int n = 0; n < dom1.numActions(); n++)
				{
					if (!dom1.actionDescription(n).equals(dom2.actionDescription(n)))
						return true;
				}
				// apply a random action. Note, at fall through we expect terminal to be equal.
				final int n = ThreadLocalRandom.current().nextInt(dom1.numActions());
				dom1.applyNthAction(n);
				dom2.applyNthAction(n);
			}
			// The loop stops when either game ends, so it is a difference only if one is terminal
			// and the other is not.
			if (dom1.isTerminal() != dom2.isTerminal()) // if both are still playing, they are equal
				return true;
		}
		return false;
	}
	
	public static boolean hasPieRule(DomainWrapper dw)
	{
		Domain dom1 = dw.newInstance(ThreadLocalRandom.current().nextLong());
		// After the first action, a swap-sides action on offer marks the game as having a pie
		// rule.
		dom1.applyNthAction(0);
		
		if (DomainUtils.canSwap(dom1))
			return true;
		return false;
	}

	public static boolean passEndsGame(DomainWrapper dw)
	{
		Domain dom1 = dw.newInstance(ThreadLocalRandom.current().nextLong());

		// apply random moves
		int count = 0;
		// Plays random moves until a pass is available or the game ends; because count is
		// incremented before the test, at most 4 moves are made.
		while (!dom1.isTerminal() && !canPass(dom1) && ++count < 5)
			dom1.applyNthAction(ThreadLocalRandom.current().nextInt(dom1.numActions()));

		// test all players can pass and end game.
		for (int who = 0; who < dom1.numAgents(); who++)
		{
			if (!canPass(dom1))
				return false;

			List<? extends ActionInstance> actions = dom1.generateActions();
			for (int mv = 0; mv < actions.size(); mv++) 
			{
				if (actions.get(mv).isPass()) 
				{
					dom1.applyNthAction(mv);
					break;
				}
			}
			if (dom1.isTerminal())
				return true;
		}
		return false;
	}

	public static boolean supportsQuery(Domain dom, String query)
	{
		try 
		{
			// Only a non-null result counts as support; a null result and
			// UnsupportedOperationException both give false, and any other exception reaches the
			// caller.
			Object results = dom.query(query);
			if (results != null)
				return true;
		}
		catch (UnsupportedOperationException ex) 
		{
			return false;
		}
		return false;
	}
	
	public static int maxGameLength(Domain dom, int deflt)
	{
		// A missing key gives deflt, and a negative limit also falls back to deflt, so -1 becomes
		// deflt while 0 is kept.
		int gameLength = JSONUtilities.findInt(dom.config(), "gameMoveLimit", deflt);
		return gameLength < 0 ? deflt : gameLength;
	}

	/**
	 * Writes png of the state of a board.
	 */
	public static void drawBoard(File outFile, Domain dom, int w, int h)
	{
		// Any failure, including a write error, is printed and swallowed, so the caller is not
		// told whether the file was written.
		try
		{
			BufferedImage last = renderBoard(dom, w, h);
			ImageIO.write(last, "png", outFile);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static BufferedImage renderBoard(Domain dom, int w, int h) 
	{
		EnumSet<DisplayFlag> flags = flagsFromConfig(dom.config());
		Drawer drawer = dom.getDrawer(w, h, flags);
		// AVAILABLE_MOVE is added after getDrawer, on the same set object that render then
		// receives.
		flags.add(DisplayFlag.AVAILABLE_MOVE);
		BufferedImage last = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		drawer.render(ViewerType.HUMAN, dom.getOwner(), last.createGraphics(), dom, flags, false, true);
		return last;
	}

	/**
	 * Writes png of the state of a board.
	 */
	public static void drawBoardWithFlags(File outFile, Map<String, Object> domConfig, Domain dom, int w, int h, EnumSet<DisplayFlag> additionalFlags)
	{
		try
		{
			BufferedImage last = renderBoard(domConfig, dom, w, h, additionalFlags);
			ImageIO.write(last, "png", outFile);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike the private overload, this one reads flags from the given config instead of
	 * dom.config() and does not add AVAILABLE_MOVE; additionalFlags may be null.
	 */
	public static BufferedImage renderBoard(Map<String, Object> domConfig, Domain dom, int w, int h, EnumSet<DisplayFlag> additionalFlags)
	{
		EnumSet<DisplayFlag> flags = flagsFromConfig(domConfig);
		if (additionalFlags != null)
			flags.addAll(additionalFlags);

		Drawer drawer = dom.getDrawer(w, h, flags);
		BufferedImage last = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		drawer.render(ViewerType.HUMAN, dom.getOwner(), last.createGraphics(), dom, flags, false, true);
		return last;
	}
	
	public static EnumSet<DisplayFlag> displayFlags(DomainWrapper dw)
	{
		return flagsFromConfig(dw.domConfig());
	}

	private static EnumSet<DisplayFlag> flagsFromConfig(Object domConfig) 
	{
		// Starts from the uncluttered defaults. A config key named by a flag's mglName can only
		// add that flag, so a key set to false leaves a default flag in place.
		EnumSet<DisplayFlag> flags = DisplayFlag.uncluttered();
		for (DisplayFlag df : DisplayFlag.values()) 
		{
			if (JSONUtilities.containsKey(domConfig, df.mglName))
			{
				boolean show = JSONUtilities.findBoolean(domConfig, df.mglName, true);
				if (show)
					flags.add(df);
			}
		}
		return flags;
	}

	public static long finalHash(Domain initialState, int[] history)
	{
		// Replays the history on a copy and returns the hash of the resulting state, leaving
		// initialState unchanged.
		Domain dom = initialState.deepCopy();
		for (int mv : history)
			dom.applyNthAction(mv);
		return dom.hash();
	}

	public static void animateMoves(File outFile, Domain initialState, int[] history, int start, int w, int h)
	{
		try (ImageOutputStream output = new FileImageOutputStream(outFile))
		{
			GifSequenceWriter writer = new GifSequenceWriter(output, BufferedImage.TYPE_INT_ARGB, 1000, true, true);

			// used to determine diffs
			BufferedImage boardImage;
			BufferedImage last;

			EnumSet<DisplayFlag> flags = flagsFromConfig(initialState.config());
			Domain dom = initialState.deepCopy();
			// The first start moves are applied without frames, so with start=3 the first frame
			// shows the board after three moves and one frame follows for each remaining move.
			for (int i = 0; i < start; i++)
				dom.applyNthAction(history[i]);
			Drawer drawer = dom.getDrawer(w, h, flags);
			flags.add(DisplayFlag.AVAILABLE_MOVE);
			last = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			drawer.render(ViewerType.HUMAN, dom.getOwner(), last.createGraphics(), dom, flags, false, true);
			writer.writeToSequence(last);

			for (int i = start; i < history.length; i++)
			{
				dom.applyNthAction(history[i]);
				boardImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				drawer.render(ViewerType.HUMAN, dom.getOwner(), boardImage.createGraphics(), dom, flags, false, true);
				// Frames after the first are diffs against the previous full board; last keeps the
				// full image, not the diff, for the next comparison.
				BufferedImage diff = ImageProcessing.diff(last, boardImage);
				writer.writeToSequence(diff);
				last = boardImage;
			}

			// The diff of an image with itself is a no-change frame, and five of them are appended
			// at the end of the sequence.
			final BufferedImage nullImage = ImageProcessing.diff(last, last);
			for (int i = 0; i < 5; i++)
				writer.writeToSequence(nullImage);
			writer.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Moves are applied as strings through applyAction, so both action descriptions and edits are
	 * accepted; an unknown move throws IllegalArgumentException, which the catch below prints.
	 */
	public static void animateMoves(File outFile, Domain initialState, String[] history, int w, int h)
	{
		try (ImageOutputStream output = new FileImageOutputStream(outFile))
		{
			GifSequenceWriter writer = new GifSequenceWriter(output, BufferedImage.TYPE_INT_ARGB, 1000, true, true);

			// used to determine diffs
			BufferedImage boardImage;
			BufferedImage last;

			EnumSet<DisplayFlag> flags = flagsFromConfig(initialState.config());
			Domain dom = initialState.deepCopy();
			Drawer drawer = dom.getDrawer(w, h, flags);
			flags.add(DisplayFlag.AVAILABLE_MOVE);
			last = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			drawer.render(ViewerType.HUMAN, dom.getOwner(), last.createGraphics(), dom, flags, false, true);
			writer.writeToSequence(last);

			for (int i = 0; i < history.length; i++)
			{
				applyAction(dom, history[i]);
				boardImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				drawer.render(ViewerType.HUMAN, dom.getOwner(), boardImage.createGraphics(), dom, flags, false, true);
				BufferedImage diff = ImageProcessing.diff(last, boardImage);
				writer.writeToSequence(diff);
				last = boardImage;
			}

			final BufferedImage nullImage = ImageProcessing.diff(last, last);
			for (int i = 0; i < 5; i++)
				writer.writeToSequence(nullImage);
			writer.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static boolean canPass(Domain dom) 
	{
		List<? extends ActionInstance> actions = dom.generateActions();
		for (ActionInstance ai : actions) 
		{
			if (ai.isPass())
				return true;
		}
		return false;
	}

	public static boolean canSwap(Domain dom) 
	{
		List<? extends ActionInstance> actions = dom.generateActions();
		for (ActionInstance ai : actions) 
		{
			if (ai.isSwapSides())
				return true;
		}
		return false;
	}

	public static int findSwap(Domain dom) 
	{
		// The returned index is into the generateActions list; only the first swap-sides action is
		// reported.
		List<? extends ActionInstance> actions = dom.generateActions();
		for (int i = 0; i < actions.size(); i++) 
		{
			ActionInstance ai = actions.get(i);
			if (ai.isSwapSides())
				return i;
		}
		return -1;
	}

	/**
	 * Count the number of nodes down to a depth where no player moves twice in a
	 * row. 1 means no player can move.
	 * 
	 * @return number of branches from the current state. 1 means no moves available.
	 */
	public static int branchNumber(Domain domain) 
	{
		// A terminal state returns 1 without any search.
		if (domain.isTerminal()) 
			return 1;
		// seen holds state hashes, so positions reached by several paths, or by a cycle, are
		// counted only once.
		Set<Long> seen = new HashSet<>();
		int owner = domain.getOwner();
		return recurseCountBranchNumber(seen, domain, owner);
	}

	private static int recurseCountBranchNumber(Set<Long> seen, Domain domain, int owner) 
	{
		// A repeated state, a terminal state or a state owned by another player adds nothing.
		if (!seen.add(domain.hash())) 
			return 0;
		if (domain.isTerminal()) 
			return 0;
		if (domain.getOwner() != owner) 
			return 0;
		int N = domain.numActions();
		// Each state still owned by the original player adds its action count plus the counts of
		// its children. If the owner has 3 moves and one of them keeps the turn and leads to 2
		// more moves, the result is 3 + 2 = 5.
		int count = N;
		for (int n = 0; n < N; n++)
		{
			// Each child is built on its own copy, so the domain passed in is never changed.
			Domain domCopy = domain.deepCopy();
			domCopy.applyNthAction(n);
			count += recurseCountBranchNumber(seen, domCopy, owner);
		}
		return count;
	}

	public static void preheatDomain(Domain initialState)
	{
		// no warm-up is done; the call is only logged
		System.out.println("DomainUtils.preheatDomain(): " + initialState.name());
	}
}
