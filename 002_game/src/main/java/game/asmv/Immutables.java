package game.asmv;

import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The settings and tables of Actual Size May Vary that never change during a game: the options read
 * from the definition (keys named as the fields), the cell orders used to lay out a board, the
 * preset tile sets and board patterns, and the hash keys. It is built before the board, so the cell
 * hashes cover the largest scratch board.
 */
class Immutables {
	/** Largest scratch board side (2*50+1) */
	private static final int MAX_SIDE = 101;
	/** Cell orders reach at most this far from the centre */
	private static final int RADIUS = 12;
	/**
	 * Cells in each row of the snake.
	 */
	private static final int SNAKE_WIDTH = 8;

	/** Counts of each tile number (index = number - 1), row 0 for odd players and row 1 for even ones; set 0 is none */
	static final int[][][] TILE_PRESETS = {
			{},
			{ { 4, 3, 2, 1 }, { 4, 3, 2, 1 } },
			{ { 3, 3, 2, 2, 1 }, { 3, 3, 2, 2, 1 } },
			{ { 5, 4, 3, 2, 1 }, { 1, 2, 3, 4, 5 } } };
	/** Which cells of the cell order make up a preset board, repeating (1 = used) */
	static final int[][] CELL_PATTERNS = { { 1 }, { 1, 1, 0 }, { 1, 0 }, { 1, 1, 1, 0, 1, 0 } };

	int maxTile, maxColour, soloMode, useCustomTileSet, usePresetBoard;
	boolean allowKill, balancedDiscs, boustrophedonic, continueAfterPass, customDiscs, drawDiscs, squareWorld,
			teamMode;

	/** Offsets from the centre in order: hexagonal rings, square rings, and a snake of rows */
	final List<Integer> hSpiralX = new ArrayList<>(), hSpiralY = new ArrayList<>();
	final List<Integer> sSpiralX = new ArrayList<>(), sSpiralY = new ArrayList<>();
	final List<Integer> boustrophedonicX = new ArrayList<>(), boustrophedonicY = new ArrayList<>();

	final int[][][] tilePresets = TILE_PRESETS;
	final int[][] cellPatterns = CELL_PATTERNS;

	final long[][][][] cellHashes; // [owner][colour][number][cell]
	final long[][] colourCountHashes; // [colour][count]
	final long[][][] numberCountHashes; // [owner][number][count]
	final long[] nextColourHashes, nextOwnerHashes, nextNumberHashes, playerHashes;

	Immutables(ActualSizeMayVary game, Object json) {
		maxTile = JSONUtilities.findInt(json, "maxTile", 4);
		maxColour = JSONUtilities.findInt(json, "maxColour", 3);
		soloMode = JSONUtilities.findInt(json, "soloMode", 0);
		useCustomTileSet = JSONUtilities.findInt(json, "useCustomTileSet", 0);
		usePresetBoard = JSONUtilities.findInt(json, "usePresetBoard", 0);
		allowKill = JSONUtilities.findBoolean(json, "allowKill", true);
		balancedDiscs = JSONUtilities.findBoolean(json, "balancedDiscs", true);
		boustrophedonic = JSONUtilities.findBoolean(json, "boustrophedonic", false);
		continueAfterPass = JSONUtilities.findBoolean(json, "continueAfterPass", false);
		customDiscs = JSONUtilities.findBoolean(json, "customDiscs", false);
		drawDiscs = JSONUtilities.findBoolean(json, "drawDiscs", false);
		squareWorld = JSONUtilities.findBoolean(json, "squareWorld", false);
		teamMode = JSONUtilities.findBoolean(json, "teamMode", false);
		// the tile numbers go as high as the tile set has numbers
		if (useCustomTileSet > 0) {
			// A preset fixes maxTile as the number of distinct tile numbers in its first row. Set
			// 3 gives 5.
			maxTile = tilePresets[useCustomTileSet][0].length;
		} else if (useCustomTileSet < 0) {
			Object lists = JSONUtilities.searchValueForKey(json, "numberCounts");
			if (lists instanceof List<?> all)
				for (Object counts : all)
					maxTile = Math.max(maxTile, ((List<?>) counts).size());
		}
		// Read directly from the definition, because the hash tables below are sized by it.
		int numPlayers = JSONUtilities.findInt(json, "numPlayers", 2);

		for (int r = 0; r <= RADIUS; ++r)
			for (int x = -r; x <= r; ++x)
				for (int y = -r; y <= r; ++y)
					if (Math.max(Math.max(Math.abs(x), Math.abs(y)), Math.abs(x + y)) == r) {
						hSpiralX.add(x);
						hSpiralY.add(y);
					}
		for (int r = 0; r <= RADIUS; ++r)
			for (int x = -r; x <= r; ++x)
				for (int y = -r; y <= r; ++y)
					if (Math.max(Math.abs(x), Math.abs(y)) == r) {
						sSpiralX.add(x);
						sSpiralY.add(y);
					}
		// rows of the snake grow outwards from the centre: 0, 1, -1, 2, -2, ...
		for (int i = 0; boustrophedonicX.size() < hSpiralX.size(); ++i) {
			// i = 0, 1, 2, 3, 4 gives y = 0, 1, -1, 2, -2.
			int y = (i + 1) / 2 * (i % 2 == 1 ? 1 : -1);
			for (int j = 0; j < SNAKE_WIDTH; ++j) {
				boustrophedonicX.add(i % 2 == 0 ? j - SNAKE_WIDTH / 2 : SNAKE_WIDTH / 2 - 1 - j);
				boustrophedonicY.add(y);
			}
		}

		Random r = HashGenerator.classRng(Immutables.class);
		// 202 per count table.
		int maxCount = MAX_SIDE * 2;
		// maxTile must be final by now: its value sizes every number dimension here and below.
		cellHashes = new long[numPlayers + 1][maxColour + 2][maxTile + 1][];
		for (long[][][] a : cellHashes)
			for (long[][] b : a)
				for (int n = 0; n < b.length; ++n)
					b[n] = HashGenerator.hashArray1D(r, MAX_SIDE * MAX_SIDE);
		colourCountHashes = HashGenerator.hashArray2D(r, maxColour + 2, maxCount);
		numberCountHashes = new long[numPlayers + 1][][];
		for (int p = 0; p <= numPlayers; ++p)
			numberCountHashes[p] = HashGenerator.hashArray2D(r, maxTile + 1, maxCount);
		nextColourHashes = HashGenerator.hashArray1D(r, maxColour + 2);
		nextOwnerHashes = HashGenerator.hashArray1D(r, numPlayers + 1);
		nextNumberHashes = HashGenerator.hashArray1D(r, maxTile + 1);
		playerHashes = HashGenerator.hashArray1D(r, numPlayers + 1);
	}
}
