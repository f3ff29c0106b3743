package search.book.openings;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.FastMaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.ProgressMonitor;

import search.Search;
import search.book.Book;
import search.hash.GameEntry;
import search.hash.GameReference;
import search.hash.HashEntry;
import search.hash.HashTable;
import search.hash.OpeningEntry;
import search.node.DisplayNode;
import search.node.OpeningDisplayNode;

/**
 * OpeningTable stores a collection of table entries for a U.C.B.1 search.
 */
public class OpeningTable implements Book {

	/**
	 * This is the size argument passed to each of the three HashTable instances.
	 */
	private static final int TABLE_SIZE = 20;

	/**
	 * An opening depth of 0 makes addPossiblyIncompleteGame ignore the game.
	 */
	private static final int OPENING_DISABLED = 0;

	/**
	 * This is also used as the second argument when game entries are created.
	 */
	private static final int FULL_GAME = -1;

	// Keywords
	private static final String VERSION = "version";

	private static final String COUNT = "count";


	private HashTable positionTable;  // Position library: each entry represents a position

	private final HashTable gameListTable;
	// Game library: each entry holds a recorded game and its results

	private final HashTable gameRefTable;
	// Game references: links a position to the games recorded from it

	private final String domainName;

	private final String initialStateDescription;   // Details of the rules in use

	public int gameCount;           // Number of games recorded

	private boolean debug = false;  // write diagnostic output


	/**
	 * Construct the object from a supplied file
	 *
	 * @param monitor    progress monitor
	 * @param parameters the parameters including the relative file path for the
	 *                   openings
	 */
	public OpeningTable(ProgressMonitor monitor, DomainWrapper parameters) {
		positionTable = new HashTable(OpeningEntry.class, TABLE_SIZE);
		gameListTable = new HashTable(GameEntry.class, TABLE_SIZE);
		gameRefTable = new HashTable(GameReference.class, TABLE_SIZE);
		this.domainName = parameters.domain().name();
		this.initialStateDescription = parameters.domain().getInitialStateDescription();
		this.gameCount = 0;

		try {
			File openingsFile = parameters.getOpeningsFile();

			if (openingsFile.exists()) {
				importEntries(monitor, parameters.getOpeningsFile());

				System.out.println(stats());

			} else if (debug)
				System.out.println("No opening file exists - can't find " + openingsFile.toString());

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Construct the object from the named file, if it exists
	 *
	 * @param dw       the domain wrapper
	 * @param fileName the full path of the openings file
	 */
	public OpeningTable(DomainWrapper dw, String fileName) {
		positionTable = new HashTable(OpeningEntry.class, TABLE_SIZE);
		gameListTable = new HashTable(GameEntry.class, TABLE_SIZE);
		gameRefTable = new HashTable(GameReference.class, TABLE_SIZE);
		this.domainName = dw.domain().name();
		this.initialStateDescription = dw.domain().getInitialStateDescription();
		this.gameCount = 0;

		try {
			File openingsFile = new File(fileName);

			if (openingsFile.exists()) {
				importEntries(null, openingsFile);

				System.out.println(stats());

			} else if (debug)
				System.out.println("No opening file exists - can't find " + openingsFile.toString());

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	public String stats() {
		return "Imported positions=" + positionTable.records + ", games=" + gameListTable.records + ", refs=" + gameRefTable.records;
	}

	/**
	 * Adds a list of moves to the game store, and updates the position table
	 * based upon the statistics provided in the game results array. If the
	 * openingDepth is specified, then only that number of moves from the
	 * gameStats will be used. Note that this method has 'synchronized' for
	 * adding games on multiple threads.
	 *
	 * @param initialState   the initial domain state
	 * @param moveList       the full sequence of move indexes
	 * @param playerMctsScores the final player scores
	 * @param openingDepth   the number of moves to consider, or FULL_GAME for all
	 *                       of them
	 */
	public synchronized void addPossiblyIncompleteGame(Domain initialState, int[] moveList,
	                                                   int[] playerMctsScores, int openingDepth) {
		if (openingDepth == OPENING_DISABLED || moveList == null)
			return;

		this.gameCount++;

		// A limited depth is clamped to the length of the move list.
		int depth = (openingDepth == FULL_GAME) ? moveList.length : Math.min(moveList.length, openingDepth);

		try {
			// This replays the whole record first so that an illegal move rejects the game before
			// any position is changed. The game count has already been raised by then.
			DomainUtils.newFromHistory(initialState, moveList);

		} catch (Exception e) {
			if (debug)
				System.out.println("Invalid game record - skipped: " + Arrays.toString(moveList));
			return;
		}

		Domain dom = initialState.deepCopy();
		long lastHash = -1;

		int count = 0;
		int owner = dom.getOwner();
		// The bound uses <=, so depth+1 positions are updated, from the start position through the
		// position after 'depth' moves.
		for (; count < moveList.length
				&& count <= depth
				&& !dom.isTerminal(); count++) {
			lastHash = dom.hash();
			OpeningEntry entry = viewEntry(lastHash);


			if (entry == null) {
				entry = new OpeningEntry();
				entry.setHash(dom.hash());
				this.positionTable.setEntry(entry);
			}


			// Each position is credited to the owner of the previous position; the first one uses
			// the initial owner.
			entry.update(count, owner, playerMctsScores);

			owner = dom.getOwner();
			int mv = moveList[count];
			dom.applyNthAction(mv);
		}

		// Play out the remaining moves of the game
		for (; count < moveList.length && !dom.isTerminal(); count++) {

			int mv = moveList[count];
			dom.applyNthAction(mv);
		}

		// The game is linked from the last position that was recorded. If the first loop never
		// runs, lastHash stays -1.
		GameReference gr = (GameReference) gameRefTable.getOrCreate(lastHash);

		// A game entry is written only when the reference takes this final hash, so a repeated
		// game is stored once.
		if (gr.update(dom.hash())) {


			GameEntry ge = (GameEntry) this.gameListTable.getOrCreate(dom.hash(), FULL_GAME);
			ge.update(moveList, playerMctsScores);
		}
	}

	/**
	 * Test whether this table represents the domain provided
	 *
	 * @param domain the domain that is examined
	 * @return TRUE if this table is relevant for the domain provided.
	 */
	public boolean isMatch(Domain domain) {
		if (domain == null) return false;

		boolean nameMatch = (domainName == null) ? domain.name() == null : domainName.equals(domain.name());
		boolean stateMatch = (initialStateDescription == null) ? domain.getInitialStateDescription() == null : initialStateDescription.equals(domain.getInitialStateDescription());

		if (nameMatch && stateMatch)
			return true;

		return false;
	}

	/**
	 * Prunes this opening table, examining only combinations to the depth
	 * specified and including only moves that are within 'delta' of the
	 * best move.
	 *
	 * @param initialState the initial state
	 * @param depth        the maximum depth of game that is allowed
	 * @param delta        difference from the best score that is kept
	 */
	public void prune(Domain initialState, int depth, double delta) {
		HashTable newTable = new HashTable(OpeningEntry.class, TABLE_SIZE);

		recurseAddNodes(newTable, initialState, depth, delta, 0);

		// Game entries and references are left unchanged, so they may refer to positions that are
		// no longer kept.
		this.positionTable = newTable;
	}

	/**
	 * Recursively searches from the initial position provided until move
	 * depth = maxDepth. Will always search at least the best move and include
	 * any moves that have a best score rating of best - delta. Does not explore
	 * beyond moves that have been explored already in the opening table.
	 *
	 * @param newTable     the table the nodes are copied into
	 * @param dom          the current domain state
	 * @param maxDepth     how far down from the current state to explore
	 * @param delta        difference from the best score that can be included
	 * @param currentDepth current number of moves made
	 */
	private void recurseAddNodes(HashTable newTable, Domain dom,
	                             int maxDepth, double delta, int currentDepth) {
		long hash = dom.hash();

		OpeningEntry entry = viewEntry(hash);

		// The current position is copied even when it is null, and the stored object is shared
		// rather than copied.
		newTable.setEntry(entry);

		if (currentDepth >= maxDepth)
			return;

		double bestScore = 0;
		for (int n = 0; n < dom.numActions(); n++) {
			Domain child = dom.deepCopy();
			child.applyNthAction(n);
			OpeningEntry childEntry = viewEntry(child.hash());
			if (childEntry != null) {
				double score = childEntry.lowerBound();
				bestScore = Math.max(score, bestScore);
			}
		}

		for (int n = 0; n < dom.numActions(); n++) {
			// Recurse to child node
			Domain child = dom.deepCopy();
			child.applyNthAction(n);
			OpeningEntry childEntry = viewEntry(child.hash());
			if (childEntry != null) {
				double score = childEntry.lowerBound();
				if (score >= bestScore - delta) {
					recurseAddNodes(newTable, child, maxDepth, delta, currentDepth + 1);
				}
			}
		}
	}


	/**
	 * Writes the positions, games and references to the named openings file.
	 */
	public void exportEntries(String filename) throws IOException {

		try (FileOutputStream fos = new FileOutputStream(filename);
		     OutputStreamWriter osw = new OutputStreamWriter(fos);
		     BufferedWriter bw = new BufferedWriter(osw)) {

			// The section headers and the 'version' line start with '#' or the keyword, so
			// importEntries skips them. Games and references are told apart by their line
			// prefixes, not by section.
			bw.write("##### METADATA #####");
			bw.newLine();
			bw.write(VERSION);
			bw.write(",");
			bw.write("1.0");
			bw.newLine();
			bw.write(COUNT);
			bw.write(",");
			bw.write(Integer.toString(gameCount));
			bw.newLine();

			bw.write("##### POSITIONS #####");
			bw.newLine();

			for (HashEntry entry : positionTable.table) {
				if (entry != null) {
					bw.write(((OpeningEntry) entry).toFileEntry());
					bw.newLine();
				}
			}

			bw.write("##### GAMES #####");
			bw.newLine();

			for (HashEntry entry : gameListTable.table) {
				if (entry != null) {
					bw.write(((GameEntry) entry).toFileEntry());
					bw.newLine();
				}
			}

			bw.write("##### REFERENCES #####");
			bw.newLine();

			for (HashEntry entry : gameRefTable.table) {
				if (entry != null) {
					bw.write(((GameReference) entry).toFileEntry());
					bw.newLine();
				}
			}

		}
	}


	/**
	 * Reads the positions, games and references from a supplied openings file
	 */
	public void importEntries(ProgressMonitor monitor, File file) throws FileNotFoundException, IOException {
		long size = file.length();
		long bytesRead = 0;
		int count = 0;

		long start = System.currentTimeMillis();
		long lastUpdate = System.currentTimeMillis();

		try (FileReader fr = new FileReader(file);
		     BufferedReader br = new BufferedReader(fr)) {

			String line;

			while ((line = br.readLine()) != null) {

				try {
					// Each line is handled separately, so a bad line is reported and skipped
					// instead of stopping the import.
					if (!line.startsWith("#") && !line.startsWith(VERSION)) {

						if (line.startsWith(COUNT)) {
							String[] values = line.split(",");
							this.gameCount = Integer.parseInt(values[1]);
						} else if (line.startsWith("game")) {
							GameEntry entry = new GameEntry(line);
							this.gameListTable.setEntry(entry);
						} else if (line.startsWith("grefs")) {
							GameReference ref = new GameReference(line);
							this.gameRefTable.setEntry(ref);
						} else {
							OpeningEntry entry = new OpeningEntry(line);
							this.positionTable.setEntry(entry);
						}
					}
				} catch (Exception e) {

					e.printStackTrace();

				}

				// Progress counts two terminator bytes per line, so with LF-only files the
				// estimate runs low.
				bytesRead += line.length() + 2; // assumes CR LF line endings
				count++;
				// The monitor is refreshed at most once every 100 ms. bytesRead is always positive
				// here because of the +2.
				if (monitor != null && System.currentTimeMillis() - lastUpdate > 100) {
					lastUpdate = System.currentTimeMillis();
					monitor.setProgress((int) (100 * bytesRead / size));
					monitor.setNote(count + " moves. " + Definitions.formatMs(
							(System.currentTimeMillis() - start) * (size - bytesRead) / bytesRead)
							+ " remaining");
				}
			}
		}
		// The monitor is closed only after a normal finish; if reading throws, it stays open.
		if (monitor != null)
			monitor.close();
	}

	/**
	 * Using the hash of the domain's game state, looks up the entries for each
	 * move. Moves whose upper estimate reaches the highest lower bound are
	 * chosen at random, weighted by their lower bound. If the best lower bound
	 * is below 0.5 and not every move has an entry, or on error, -1 is returned.
	 *
	 * @param domain the game state
	 * @return the best action
	 */
	@Override
	public int getBestMoveFromPosition(Domain domain) {
		try {
			if (this.debug) System.out.println("Opening library. Looking for: #" + Long.toHexString(domain.hash()));

			// Check the opening moves against current domain.
			// Return the move with the highest result (with some random selection)
			double[] scores = new double[domain.numActions()];
			double[] error = new double[domain.numActions()];
			double highestLowerBound = 0.0;
			boolean allPresent = true;

			for (int n = 0; n < domain.numActions(); n++) {
				// A child's hash is taken as the parent's hash XORed with the action's relative
				// hash, which must agree with what hash() returns after the move is applied.
				long newHash = domain.hash() ^ domain.relativeActionHash(n);

				OpeningEntry entry = (OpeningEntry) this.positionTable.getNoCreate(newHash);

				if (entry != null) {

					double lb = entry.lowerBound();
					double mean = entry.mean();

					if (this.debug) System.out.println("  mv " + n + " #" + Long.toHexString(newHash) + " "
							+ domain.actionDescription(n) + ": " + mean + "±" + (entry.upperBound() / 2 - lb / 2));

					scores[n] = mean;
					error[n] = mean - lb;
					highestLowerBound = Math.max(highestLowerBound, lb);

				} else
					allPresent = false;

			}

			// The book answers only when some move has a lower bound of at least 0.5, or when
			// every move has an entry; otherwise -1 hands control back to the search.
			if (highestLowerBound < 0.5 && !allPresent) {
				if (this.debug)
					System.out.println("  Best score was: " + highestLowerBound + ", and not all moves explored - reverting to search");

				return -1;
			}

			double[] weights = new double[domain.numActions()];
			double cumTotal = 0.0;
			for (int n = 0; n < domain.numActions(); n++) {
				// Only moves whose upper estimate (mean + error) reaches the best lower bound are
				// candidates, and each is weighted by its own lower bound. Moves with no entry
				// have score and error of 0, so they qualify only when the best lower bound is 0.
				if (scores[n] + error[n] >= highestLowerBound) {
					weights[n] = scores[n] - error[n];
					cumTotal += weights[n];
					if (this.debug) System.out.println("  weights[" + n + "]=" + weights[n]);
				}
			}
			// A roulette pick: with weights {0.6, 0.2} and a draw of 0.7, the pick moves past move
			// 0 at -0.1 and returns move 1 at -0.3.
			double reqValue = ThreadLocalRandom.current().nextDouble() * cumTotal;

			// Might have rounding errors, so keep note of last available move
			int last = -1;

			for (int n = 0; n < domain.numActions(); n++) {
				reqValue -= weights[n];

				// When cumTotal is 0 the draw is 0, so this returns move 0 whatever its weight.
				if (reqValue <= 0.0)
					return n;

				if (weights[n] > 0)
					last = n;
			}

			// If rounding leaves reqValue just above 0, the last move that had a positive weight
			// is returned.
			return last;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Returns the hash entry at the hash value given
	 */
	public OpeningEntry viewEntry(long hash) {
		return (OpeningEntry) this.positionTable.getNoCreate(hash);
	}

	/**
	 * Output a set of nodes available from this state
	 */
	@Override
	public Map<String, Object> stats(Domain dom, int oIdx) {
		Map<String, Object> result = new HashMap<>();

		result.put("Iterations", 1);
		result.put("Seconds", 0.0);
		result.put("Its/sec", 0);

		try {
			int numActions = dom.numActions();

			DisplayNode[] nodes = new DisplayNode[numActions];

			for (int n = 0; n < numActions; n++) {
				long hash = dom.hash() ^ dom.relativeActionHash(n);

				OpeningEntry entry = (OpeningEntry) this.positionTable.getNoCreate(hash);

				if (entry != null)
					nodes[n] = new OpeningDisplayNode(entry, dom, n);
			}

			// The entry for move oIdx is swapped into slot 0. Slots for moves without entries are
			// null.
			DisplayNode temp = nodes[0];
			nodes[0] = nodes[oIdx];
			nodes[oIdx] = temp;

			result.put("SortedNodeList", nodes);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public int getVisits(long hash) {
		OpeningEntry entry = viewEntry(hash);

		return (entry == null) ? 0 : entry.resultCount();
	}

	@Override
	public int getScore(long hash, int player) {
		OpeningEntry entry = viewEntry(hash);

		return (entry == null) ? 0 : entry.wins() - entry.losses();
	}

	public GameEntry[] games(long hash) {
		GameReference refs = (GameReference) gameRefTable.getNoCreate(hash);

		if (refs == null)
			return null;

		// A referenced game that is missing from the game table appears as a null element.
		GameEntry[] entries = new GameEntry[refs.gameHashes.length];

		for (int i = 0; i < refs.gameHashes.length; i++) {
			entries[i] = (GameEntry) gameListTable.getNoCreate(refs.gameHashes[i]);
		}

		return entries;
	}

	/**
	 * Returns a random 'good' move from the position, i.e. one that has been
	 * explored and has a mean value (wins/visits) greater than 0.5. This is
	 * useful for 'greedy' playing that uses the opening book as a method of
	 * selecting a move to use.
	 */
	public int findGoodMoveFrom(Domain dom) {
		int[] scramble = FastMaths.randomPermutation(ThreadLocalRandom.current(), dom.numActions());

		for (int mv : scramble) {
			long hash = dom.hash() ^ dom.relativeActionHash(mv);

			OpeningEntry entry = (OpeningEntry) this.positionTable.getNoCreate(hash);

			// Moves are tried in random order, so any qualifying move may be returned, not the
			// best one.
			if (entry != null && entry.mean() > 0.5)
				return mv;
		}

		return -1; // no good move found
	}

	/**
	 * Returns the best move 'gm' from the position in terms of estimated margin
	 * win score, from a set of successfully
	 * explored, with mean value (wins/visits) greater than 0.5.
	 */
	public int findBestMoveFrom(Domain dom) {

		int[] scramble = FastMaths.randomPermutation(ThreadLocalRandom.current(), dom.numActions());

		int best = -1;
		double bestScore = 0;

		for (int mv : scramble) {
			long hash = dom.hash() ^ dom.relativeActionHash(mv);

			OpeningEntry entry = (OpeningEntry) this.positionTable.getNoCreate(hash);

			if (entry != null) {
				double mean = entry.mean();

				double score = entry.lowerBound();

				// Only moves with a mean above 0.5 qualify, and among them the highest lower bound
				// wins. Because the order is random, ties are broken randomly.
				if (mean > 0.5 && (best == -1 || (bestScore < score))) {
					best = mv;
					bestScore = score;
				}
			}
		}

		return best;
	}

	/**
	 * Returns the UCB1 choice of move for a given node
	 *
	 * @param dom the current domain state
	 * @param c   the UCB1 constant
	 * @return the UCB1 best choice
	 */
	public synchronized int ucbChoiceFrom(Domain dom, double c) {
		int childCount = dom.numActions();

		// With a single legal move there is nothing to choose, so the table is not consulted.
		if (childCount == 1)
			return 0;

		OpeningEntry parentEntry = (OpeningEntry) this.positionTable.getNoCreate(dom.hash());

		if (parentEntry == null) { // Not explored - pick a 'good' move?

			if (dom.historyCount() == 0 && this.debug)
				System.out.println("No parent - returning 'good' move at #" + dom.historyCount());

			return findGoodMoveFrom(dom);
		}

		// The parent's exploration term is worked out once and then scaled per child by the
		// reciprocal root of that child's visit count.
		float exploreMultiplier = (float) (FastMaths.intRootLog(parentEntry.resultCount()) * c);

		int bestMove = -1;
		float bestValue = Float.NEGATIVE_INFINITY;


		// Ties on value keep the first move in this order, because only a strictly greater value
		// replaces the best.
		int[] scramble = dom.recommendedMoveOrder(dom.getOwner(), -1, dom.historyCount(), parentEntry.resultCount());

		for (int mv : scramble) {

			float value = 0;

			long hash = dom.hash() ^ dom.relativeActionHash(mv);

			OpeningEntry entry = (OpeningEntry) this.positionTable.getNoCreate(hash);

			if (entry != null) {
				// Entry means lie in [0,1] and are mapped onto [-1,1] so that they share a scale
				// with the heuristic branch.
				float exploit = toMC(entry.mean());
				float explore = FastMaths.intRootRecip(entry.resultCount()) * exploreMultiplier;
				value = exploit + explore;

				if (dom.historyCount() == 0 && this.debug)
					System.out.println("#" + dom.historyCount() + "(" + dom.actionDescription(mv) + "), visits=" + entry.resultCount()
							+ ", mean=" + Definitions.twodp.format(entry.mean()) + ", exploit=" + Definitions.twodp.format(exploit) + ", explore=" + Definitions.twodp.format(explore));

			} else if (dom.isHeuristic()) {

				MinimaxGame hgame = (MinimaxGame) dom.deepCopy();
				hgame.applyNthAction(mv);

				int[] scores = hgame.calcHeuristics();

				// The owner's heuristic is doubled and every other slot from 1 is subtracted, so
				// the owner's own slot is taken off once too. With scores {_, 6, 4} and owner 1:
				// 12 - 6 - 4 = 2.
				int score = scores[dom.getOwner()] << 1;

				for (int p = 1; p < scores.length; p++) {
					score -= scores[p];
				}

				double mc = 0.0;

				// The magnitude is mapped by log10 against log10(1073741823), so a margin of 1
				// gives 0 and a margin of 1073741823 gives 1, with the sign kept.
				if (score > 0) mc = Math.log10(score) / Math.log10(1073741823);
				else if (score < 0) mc = -Math.log10(-score) / Math.log10(1073741823);

				if (dom.historyCount() == 0 && this.debug)
					System.out.println("#" + dom.historyCount() + "(" + dom.actionDescription(mv)
							+ "), visits=n/a, mean=n/a, exploit=" + Definitions.twodp.format(mc)
							+ ", explore=" + Definitions.twodp.format(exploreMultiplier));

				value = (float) (mc + exploreMultiplier);

			} else {
				// A move with no entry and no heuristic is scored as a certain loss (-1) plus the
				// parent's full exploration term, as though it had one visit.
				value = -1.0f + exploreMultiplier;
				if (dom.historyCount() == 0 && this.debug)
					System.out.println("#" + dom.historyCount() + "(" + dom.actionDescription(mv) + "), visits=n/a, mean=n/a, exploit="
							+ Definitions.twodp.format(0) + ", explore=" + Definitions.twodp.format(value));

			}

			if (value > bestValue) {
				bestValue = value;
				bestMove = mv;
			}
		}

		return bestMove;
	}

	/* Maps a mean in [0,1] onto the range [-1,1] */

	private static final float toMC(double nVal) {
		return (float) (nVal + nVal - 1);
	}

	/**
	 * Return whether the supplied hash is part of this map or not
	 *
	 * @param hash the 64 bit hash of a game state
	 * @return TRUE if contained, FALSE otherwise
	 */
	public synchronized boolean contains(long hash) {
		OpeningEntry entry = (OpeningEntry) this.positionTable.getNoCreate(hash);

		if (entry != null)
			return true;

		return false;
	}

	/**
	 * Adds the openings from an imported Opening Table when
	 * the initial states are identical
	 *
	 * @param dw       the match details
	 * @param imported the imported opening table
	 */
	public synchronized void merge(DomainWrapper dw, OpeningTable imported) {
		recurseMergeNodes(imported, dw.initialState());

		this.gameCount += imported.gameCount;
	}

	/**
	 * Recursively search through the wrapper to match up initial states
	 *
	 * @param imported the imported opening table
	 * @param dom      the domain
	 */
	private void recurseMergeNodes(OpeningTable imported, Domain dom) {
		long hash = dom.hash();

		// The merge follows only positions that exist in the imported table, starting from the
		// initial state. Unreachable imported entries are not merged.
		OpeningEntry newEntry = imported.viewEntry(hash);

		if (newEntry == null)
			return;     // Position not explored

		OpeningEntry oldEntry = viewEntry(hash);

		if (oldEntry == null)
			// Node not explored before
			this.positionTable.setEntry(newEntry);
		else
			// Node has been explored, merge this imported data
			oldEntry.merge(newEntry);

		for (int n = 0; n < dom.numActions(); n++) {
			// Recurse into existing nodes
			Domain child = dom.deepCopy();
			child.applyNthAction(n);

			recurseMergeNodes(imported, child);
		}
	}

	/**
	 * Reset the parent play count and wins based on the sum of children altered
	 * int the opening library
	 *
	 * @param dom the initial domain
	 */
	public synchronized void recalculate(Domain dom) {
		long hash = dom.hash();

		OpeningEntry parent = viewEntry(hash);

		if (parent == null)
			return;

		int wins = 0;
		int draws = 0;
		int count = 0;

		for (int childIndex = 0; childIndex < dom.numActions(); childIndex++) {

			Domain child = dom.deepCopy();
			child.applyNthAction(childIndex);

			// Children are recalculated first, so the parent sums totals that have already been
			// updated, bottom up. Every legal move is expanded, so this costs as much as the whole
			// game tree below any position that has an entry.
			recalculate(child);         //recursive function

			OpeningEntry childEntry = viewEntry(child.hash());

			if (childEntry != null) {
				// A child owned by the same player adds its wins; otherwise its losses count as
				// the parent's wins.
				wins += (childEntry.owner() == parent.owner()) ? childEntry.wins() : childEntry.losses();
				draws += childEntry.draws();
				count += childEntry.resultCount();
			}
		}

		// The parent is overwritten only when its children hold more results, so the count never
		// goes down.
		if (count > parent.resultCount())
			// the children hold more results than the parent, so adopt their totals
			parent.reset(wins, draws, count);

	}

	/**
	 * Expands the opening table by one game: follows UCB1 choices through
	 * positions already in the table, then plays on with the supplied searches
	 * and records the result.
	 *
	 * @param mode            when a heuristic playout stops: 0 after minDepth moves,
	 *                        1 to 3 at stable positions depending on the owner to move
	 * @param dw              the domain wrapper
	 * @param weak            the quick search used when a game is not in the map
	 * @param strong          the good search used when a game is not in the map
	 * @param exp             the UCB exploration constant
	 * @param minDepth        the minimum number of moves played beyond the table
	 * @throws Exception the search exception
	 */
	public void expandOnce(int mode, DomainWrapper dw, Search weak, Search strong, double exp, int minDepth) throws Exception {
		// Get the board from the core game
		Domain dom = dw.newInstance();

		Domain domInit = dom.deepCopy();

		// Only the first 1000 actions are recorded. Longer games are still played, but their
		// records are cut short.
		int[] history = new int[1000];
		int histCount = 0;

		// Within the table, moves follow UCB1 until a position is terminal or not yet stored, or
		// until no move can be chosen.
		while (!dom.isTerminal() && contains(dom.hash())) {

			// Determine UCB1 choice and apply
			int actionId = ucbChoiceFrom(dom, exp);

			if (actionId < 0)
				break;

			if (debug) System.out.print(".");

			if (histCount < history.length)
				history[histCount++] = actionId;

			dom.applyNthAction(actionId);
		}

		// Depth marks the deepest position that is already in the table. Passing depth+1 records
		// one new position past it.
		int depth = dom.historyCount();

		if (dom.isHeuristic()) {
			int saveOwner = dom.getOwner();

			int count = 0;
			while (!dom.isTerminal()) {
				if (debug) System.out.print("?");

				// Moves for the saved owner use the strong search, and all other moves use the
				// weak one.
				String move = (dom.getOwner() == saveOwner) ? strong.search(null, dom, null) : weak.search(null, dom, null);

				int actionId = DomainUtils.actionIndex(dom, move);

				if (contains(dom.hash()))
					depth = dom.historyCount();

				if (histCount < history.length)
					history[histCount++] = actionId;

				int lastOwner = dom.getOwner();

				dom.applyNthAction(actionId);

				// The playout stops after at least minDepth moves: in mode 0 straight away, and in
				// modes 1 to 3 only at a stable position where the turn has just passed to owner
				// 1, to a player other than the saved owner, or to the saved owner, respectively.
				if (++count >= minDepth &&
						(mode == 0 ||
								(mode == 1 && ((MinimaxGame) dom).isStable() && dom.getOwner() == 1 && dom.getOwner() != lastOwner) ||
								(mode == 2 && ((MinimaxGame) dom).isStable() && dom.getOwner() != saveOwner && dom.getOwner() != lastOwner) ||
								(mode == 3 && ((MinimaxGame) dom).isStable() && dom.getOwner() == saveOwner && dom.getOwner() != lastOwner)))

					break;
			}

			// Slot 0 of the results is unused; players are numbered from 1.
			int[] results = new int[dom.numAgents() + 1];

			if (dom.isTerminal()) {

				for (int who = 1; who < results.length; who++) {
					results[who] = dom.mcScore(who);
				}
			} else {

				// A stopped game is judged on its heuristics: the top score earns 1, or 0 if it is
				// shared.
				int[] scores = ((MinimaxGame) dom).calcHeuristics();

				int largest = Integer.MIN_VALUE;
				int wincount = 0;

				for (int who = 1; who < results.length; who++) {
					if (scores[who] > largest) {
						largest = scores[who];
						wincount = 1;
					} else if (scores[who] == largest) {
						wincount++;
					}
				}

				for (int who = 1; who < results.length; who++) {
					if (scores[who] == largest) {

						results[who] = (wincount == 1) ? 1 : 0;
					} else
						results[who] = -1;
				}
			}

			addPossiblyIncompleteGame(domInit, Arrays.copyOf(history, histCount), results, depth + 1);

		} else {

			while (!dom.isTerminal()) {
				if (debug) System.out.print("?");

				String move = strong.search(null, dom, null);

				int actionId = DomainUtils.actionIndex(dom, move);

				if (contains(dom.hash()))
					depth = dom.historyCount();

				if (histCount < history.length)
					history[histCount++] = actionId;

				dom.applyNthAction(actionId);
			}

			int[] results = new int[dom.numAgents() + 1];

			for (int who = 1; who < results.length; who++) {
				results[who] = dom.mcScore(who);
			}

			addPossiblyIncompleteGame(domInit, Arrays.copyOf(history, histCount), results, depth + 1);
		}
	}

}
