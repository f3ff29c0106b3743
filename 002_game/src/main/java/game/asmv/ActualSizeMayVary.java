/*
 * Runs a tile-placing board game in which a move lays an owner's numbered tile on a coloured disc
 * in a free cell, or kills that cell, and a tile scores its number when its same-colour group has
 * exactly that many cells. init reads the JSON config, sizes the tile and disc stock, and lays out
 * the playing cells by seeded Eden growth, a uniform scatter or a preset pattern. It then writes
 * the resulting board size back into the config and builds the topology and bitboards from it.
 * applyAction sends placements and kills through setCell, which merges touching groups and calls
 * updateLegal to prune the legal boards for each colour and number, and then updates the
 * incremental hash, the stock counts and the mover. Optional draw phases, held in nextDiscColour,
 * nextTileOwner and nextTileNumber, make generateActions offer chance draws before a placement,
 * and search works on copies from the copy constructor.
 */
package game.asmv;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.Controller;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.FMCGame;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.ReflectionHelper;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.utility.random.FastRandom;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import game.GameController;
import game.GameDrawer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * One complete game state; search drives it through numActions, applyNthAction and isTerminal, and
 * getTurnType reports whether the current turn is a choice or a random draw.
 */
public final class ActualSizeMayVary implements Game, FMCGame {

	private int mover, numPlayers, lastPlayer;
	/**
	 * Cache of legal actions for the current state: generateActions fills it only when it is
	 * empty, and resetActions clears it after each applied action, so an index passed to
	 * applyNthAction refers to this list's order.
	 */
	private final List<ActionInstance> actions = new ArrayList<>();
	private int maxMovesInPlayout;
	private int maxMoves;
	private int consecutivePasses;
	private long seed;
	private Topology topology;
	/**
	 * 0 while play continues; setWinner stores a player or team number here, and -4 marks an end
	 * by move limit or by an exception in applyActionOrIndex. Any non-zero value makes isTerminal
	 * return true.
	 */
	private int winner;

	private BoardSkin skin;
	private List<PieceSkin> pieceSkins;
	private boolean debug;
	private long hash, theActualOldHash;
	private Object config;
	/**
	 * Per-index cache for relativeActionHash; a zero entry means not yet computed, and
	 * resetActions drops the whole array.
	 */
	private long[] actionHashes = null;
	private long lastHashDelta;

	private int histCount;

	/**
	 * Cell ids, in the final bounding-box grid, that belong to the playing area; every other grid
	 * cell is killed during init. Copies share this list rather than copying it.
	 */
	private List<Integer> freeCells = new ArrayList<Integer>();
	private Immutables immutables;

	// some useful bitboards
	private IBitBoard2D[] ADJACENCIES;

	// and context
	private Context2D context;

	// local game data
	private IBitBoard2D[] discsBB;
	/**
	 * tilesBB[n] marks cells carrying number n; killed cells go through setCell with number 0, so
	 * they are marked in tilesBB[0].
	 */
	private IBitBoard2D[] tilesBB;
	/**
	 * groupsBB[colour][g] is one connected group of that colour. setCell reorders the slots when
	 * groups merge, so a group index is only meaningful right after updateCellGroups.
	 */
	private IBitBoard2D[][] groupsBB;
	/**
	 * legalColourNumberBB[c][n] marks the cells where a disc of colour c carrying number n may
	 * still be placed; every cell starts legal and setCell and updateLegal only clear bits.
	 */
	private IBitBoard2D[][] legalColourNumberBB;
	/**
	 * Per-cell arrays indexed by cell id; cellGroups is rebuilt by updateCellGroups, so any method
	 * reading it calls that first.
	 */
	private int[] cellColours;
	private int[] cellGroups;
	private int[] cellOwners;
	private int[] cellNumbers;
	/**
	 * One flag per group, rebuilt by UpdateMutability each time it runs; a group is flagged when
	 * some next-door cell can still take its colour with a number that someone still holds.
	 */
	private boolean[][] groupMutable;
	private boolean[][] groupVulnerable;

	/**
	 * Maps a player number to the value setWinner stores for that side, which mcScore and fmcScore
	 * compare with winner.
	 */
	private int[] teamAffiliation;
	private boolean[] isWinner;

	/**
	 * -1 means no draw phase for that item, 0 means a draw is due now, and a positive value holds
	 * the drawn colour, owner or number until the next placement or kill resets it to 0.
	 */
	private int nextDiscColour, nextTileOwner, nextTileNumber;

	private boolean edenBoardBuild;
	private boolean presetBoardBuild;
	private boolean uniformBoardBuild;

	private boolean sharedWin;
	private int winnerCount;

	private int myCellCount;
	private int myRows;
	private int myCols;

	/**
	 * Remaining draws in the disc and tile bags; randomActionWeights divides the stock counts by
	 * these.
	 */
	private int discBagCount, tileBagCount;
	private int nopeCount;

	/**
	 * Stock of discs per colour index; index 0 is 0 unless custom counts set it.
	 */
	private int[] discCounts;
	/**
	 * Tiles still held per player and number, with rows and columns starting at 1; row 0 stays
	 * null.
	 */
	private int[][] numberCounts;
	/**
	 * Starts at the live cell count and drops by one for each setCell, including the kills made
	 * for cells outside the board, so the game ends when it reaches 0 after the last free cell is
	 * filled.
	 */
	private int activeCellCount;
	private TieBreakStrategy tbs;

	public ActualSizeMayVary()
	{
		// gets initialised externally
	}

	/**
	 * The order of steps matters: stock counts come first, then the cell layout on a working grid,
	 * then the board size is written into the JSON so the topology and bitboards built afterwards
	 * match it.
	 */
	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		// A new instance has seed 0, so getOrCreateSeed takes randomSeed from the config or makes
		// a fresh one.
		seed = getOrCreateSeed(json, seed);
		this.edenBoardBuild = JSONUtilities.findBoolean(json, "edenBoardBuild", true);
		this.presetBoardBuild = JSONUtilities.findBoolean(json, "presetBoardBuild", false);
		this.uniformBoardBuild = JSONUtilities.findBoolean(json, "uniformBoardBuild", false);

		this.numPlayers = JSONUtilities.findInt(json, "numPlayers", 2);
		this.isWinner = new boolean[numPlayers+1];
		this.immutables = new Immutables(this, json);
		this.myCellCount = numPlayers * immutables.maxTile*(immutables.maxTile+1) /2;
		
		numberCounts=new int[numPlayers+1][];

		// A positive useCustomTileSet picks a preset from tilePresets, and player i+1 takes row
		// i%2, so players alternate between the first two rows; a negative value reads a
		// "numberCounts" list instead. Either way myCellCount is rebuilt as the total of all
		// tiles.
		if (immutables.useCustomTileSet!=0)
		{
			myCellCount=0;
			if (immutables.useCustomTileSet > 0)
			{
				for (int i=0; i<(numPlayers); i++)
				{
					numberCounts[i+1]=new int[immutables.tilePresets[immutables.useCustomTileSet][0].length+1];
					for (int j=0; j<immutables.tilePresets[immutables.useCustomTileSet][0].length; j++)
					{
						numberCounts[i+1][j+1]=immutables.tilePresets[immutables.useCustomTileSet][i%2][j];
						myCellCount+=numberCounts[i+1][j+1];
					}
				}
			}
			else
			{
				// Each inner list holds one player's counts for numbers 1..k, stored from index 1.
				List<Object> pnc = (List<Object>)JSONUtilities.findList(json, "numberCounts", null);

				for (int pobj=0; pobj<pnc.size(); pobj++)
				{
					List<Object> counts = (List<Object>)pnc.get(pobj);

					numberCounts[pobj+1]=new int[counts.size()+1];

					for (int i=0; i<counts.size(); i++)
					{
						numberCounts[pobj+1][i+1] = ((Number)counts.get(i)).intValue();
						myCellCount+=numberCounts[pobj+1][i+1];
					}
				}
			}
		}
		else
		{
			myCellCount = numPlayers*immutables.maxTile*(immutables.maxTile+1) /2;
		
			// Default stock: number 1 gets maxTile copies, down to a single copy of maxTile. With
			// maxTile 3 a player holds three 1s, two 2s and one 3, six tiles, so two players need
			// 12 cells.
			for (int pobj=0; pobj<numPlayers; pobj++)
			{
				numberCounts[pobj+1]=new int[immutables.maxTile+1];
				for (int i=0; i<immutables.maxTile; i++)
				{
					numberCounts[pobj+1][i+1]=(immutables.maxTile-i);
				}
			}	
		}

		// Each cell takes exactly one disc and one tile, so both bags start at the cell count.
		this.discBagCount=myCellCount;
		this.tileBagCount=myCellCount;

		// initialise counters
		// using custom counts are cool, but risky!
		// user must ensure the counts match the board size
		if (immutables.customDiscs)
		{
			// Custom disc counts are used exactly as given, index 0 included.
			List<Object> cc = (List<Object>)JSONUtilities.findList(json, "discCounts", null);

			discCounts=new int[cc.size()];
			for (int i=0; i<discCounts.length; i++)
			{
				discCounts[i]=((Number)cc.get(i)).intValue();
			}
		}
		else
		{
			discCounts = new int[4];

			// Balanced square worlds use only colours 1 and 3, e.g. 13 cells gives 7 and 6; hex
			// worlds split into thirds with the remainder going to colour 1 and then colour 2,
			// e.g. 14 cells gives 5, 5 and 4.
			if (immutables.balancedDiscs)
			{
				if (immutables.squareWorld)
				{
					discCounts[0]=0;
					discCounts[1]=myCellCount/2+myCellCount%2;
					discCounts[2]=0;
					discCounts[3]=myCellCount/2;
				}
				else
				{
					discCounts[0]=0;
					discCounts[1]=myCellCount/3;
					discCounts[2]=myCellCount/3;
					discCounts[3]=myCellCount/3;

					if (myCellCount%3>=1) discCounts[1]++;
					if (myCellCount%3==2) discCounts[2]++;
				}
			}
			else
			{
				// Unbalanced stock moves one disc from colour 3 to colour 1: a square world of 12
				// cells gives 7 and 5, a hex world of 12 gives 5, 4 and 3.
				if (immutables.squareWorld)
				{
					discCounts[0]=0;
					discCounts[1]=myCellCount/2+1;
					discCounts[2]=0;
					discCounts[3]=myCellCount/2-1+myCellCount%2;
				}
				else
				{
					discCounts[0]=0;
					discCounts[1]=myCellCount/3+1;
					discCounts[2]=myCellCount/3;
					discCounts[3]=myCellCount/3-1;

					if (myCellCount%3>=1) discCounts[1]++;
					if (myCellCount%3==2) discCounts[2]++;
				}
			}
		}

		this.config = json;

		// numPlayers, startPlayer and debug fall back to the mglDefaults map here; a limit of -1
		// means no playout or game move limit.
		Map<String, Object> defaults = mglDefaults();
		this.numPlayers = JSONUtilities.findInt(json, "numPlayers", defaults);
		this.mover = (int)JSONUtilities.findLong(json, "startPlayer", defaults);
		this.debug = JSONUtilities.findBoolean(json, "debug", defaults);
		this.maxMovesInPlayout = JSONUtilities.findInt(json, "playoutMoveLimit", -1);
		this.maxMoves = JSONUtilities.findInt(json, "gameMoveLimit", -1);
		lastHashDelta = 0;

		// Cells are first laid out on a working square grid of side 2*bigEnough+1 centred on
		// (bigEnough, bigEnough): 101 by default, 63 for the uniform and preset builds.
		int bigEnough = 50;
		List<Integer> plate = new ArrayList<Integer>(); // Tempory list to hold the cells indexes

		// Uniform build: take the first numFieldCells points of a boustrophedon, square-spiral or
		// hex-spiral sequence, shifted to the grid centre, and keep myCellCount of them picked by
		// a seeded permutation. With 12 cells and density 0.667, floor(12 / 0.667) = 17 field
		// cells, capped at the length of hSpiralX.
		if (uniformBoardBuild)
		{
			bigEnough = 31;

			JSONUtilities.setOjectByPath(json, "world.board.topology.cols", 2 * bigEnough + 1);
			JSONUtilities.setOjectByPath(json, "world.board.topology.rows", 2 * bigEnough + 1);

			myRows = 2 * bigEnough + 1;
			myCols = 2 * bigEnough + 1;

			// fraction of the field cells that end up occupied
			double density = JSONUtilities.findDouble(json, "density", 0.667);

			int numFieldCells = Math.min((int)Math.floor(myCellCount / density), immutables.hSpiralX.size());

			List<Integer> fieldCellsX, fieldCellsY;

			if (immutables.boustrophedonic)
			{
				fieldCellsX = immutables.boustrophedonicX.subList(0, numFieldCells);
				fieldCellsY = immutables.boustrophedonicY.subList(0, numFieldCells);
			}
			else if (immutables.squareWorld) 
			{ 
				fieldCellsX = immutables.sSpiralX.subList(0, numFieldCells);
				fieldCellsY = immutables.sSpiralY.subList(0, numFieldCells);
			}
			else
			{
				fieldCellsX = immutables.hSpiralX.subList(0, numFieldCells);
				fieldCellsY = immutables.hSpiralY.subList(0, numFieldCells);
			}

			// Seeded with the game seed so that the same seed rebuilds the same board.
			int[] scramble = FastMaths.randomPermutation(new Random(seed), numFieldCells);

			for (int i=0; i<myCellCount ; i++)
			{
				int plateX = bigEnough + fieldCellsX.get(scramble[i]); 
				int plateY = bigEnough + fieldCellsY.get(scramble[i]);

				// Working-grid ids are row * width + column.
				plate.add(plateY * myCols + plateX);
			}	
		}

		// Preset build: walk the whole sequence in order, repeating the chosen cellPatterns row
		// cyclically, and keep each position whose pattern entry is 1 until myCellCount cells are
		// kept.
		if (presetBoardBuild)
		{
			bigEnough = 31;

			JSONUtilities.setOjectByPath(json, "world.board.topology.cols", 2 * bigEnough + 1);
			JSONUtilities.setOjectByPath(json, "world.board.topology.rows", 2 * bigEnough + 1);

			myRows = 2 * bigEnough + 1;
			myCols = 2 * bigEnough + 1;

			config = json;

			int numFieldCells = immutables.hSpiralX.size();

			List<Integer> fieldCellsX, fieldCellsY;

			if (immutables.boustrophedonic)
			{
				fieldCellsX = immutables.boustrophedonicX.subList(0, numFieldCells);
				fieldCellsY = immutables.boustrophedonicY.subList(0, numFieldCells);
			}
			else if (immutables.squareWorld) 
			{ 
				fieldCellsX = immutables.sSpiralX.subList(0, numFieldCells);
				fieldCellsY = immutables.sSpiralY.subList(0, numFieldCells);
			}
			else
			{
				fieldCellsX = immutables.hSpiralX.subList(0, numFieldCells);
				fieldCellsY = immutables.hSpiralY.subList(0, numFieldCells);
			}

			for (int i=0; i<numFieldCells; i++)
			{
				if (immutables.cellPatterns[immutables.usePresetBoard][i%immutables.cellPatterns[immutables.usePresetBoard].length]==1 && plate.size()<myCellCount)				
				{
					int plateX = bigEnough + fieldCellsX.get(i); 
					int plateY = bigEnough + fieldCellsY.get(i);
				
					plate.add(plateY * myCols + plateX);
				}
			}
		} // end of presetBoardBuild

		if (edenBoardBuild)
		{
			// Eden growth from the centre: each round adds the newest cell's unseen neighbours to
			// the frontier bucket and moves one random frontier cell onto the plate, so every new
			// cell touches an earlier one and the board stays connected.
			Random randInt = new Random(seed);

			JSONUtilities.setOjectByPath(json, "world.board.topology.cols", 2 * bigEnough + 1);
			JSONUtilities.setOjectByPath(json, "world.board.topology.rows", 2 * bigEnough + 1);

			// A temporary topology for the working grid, used here only for cell ids and neighbour
			// lists.
			Topology tempTop = (Topology) GenericFactory.instance(this, JSONUtilities.searchValueForKey(json, "topology"), "topology.SquareAll");
			
			List<Integer> bucket = new ArrayList<Integer>();

			plate.add(tempTop.calcCellId(Integer.valueOf(bigEnough), Integer.valueOf(bigEnough)));

			while (plate.size() < myCellCount)
			{
				for (int i : tempTop.neighbours()[plate.get(plate.size()-1)])
				{
					if (!plate.contains(i) && !bucket.contains(i))
					{
						bucket.add(i);
					}
				}

				Integer tongs = bucket.get(randInt.nextInt(bucket.size()));

				// The chosen cell leaves the frontier; tongs is an Integer, so the remove call
				// that follows removes by value rather than by index.
				plate.add(tongs);

				while(bucket.remove(tongs));
			} // end Eden loop
		} // end if edenBoardBuild
		// end board build stage ------------------------------------------------------------------------------------------------------

		// find the new bounding box
		int minX = 101, minY = 101, minZ = 101; 
		// Bounding box of the chosen cells: the starting minimums exceed any coordinate on a grid
		// of side 101 or less.
		int maxX = 0, maxY = 0, maxZ = -101;

		for (int i: plate)
		{
			// The first coordinate is taken as id / width and the second as the remainder.
			int tempX = i / (2 * bigEnough + 1);
			int tempY = i % (2 * bigEnough + 1);
			int tempZ = tempX + tempY;

			minX = Math.min(minX, tempX);
			minY = Math.min(minY, tempY);
			minZ = Math.min(minZ, tempZ);
			maxX = Math.max(maxX, tempX);
			maxY = Math.max(maxY, tempY);
			maxZ = Math.max(maxZ, tempZ);
		}

		// The board shrinks to the box, and the new size is written into the JSON that the final
		// topology is built from.
		myCols = maxX - minX + 1;
		myRows = maxY - minY + 1;
		JSONUtilities.setOjectByPath(json, "world.board.topology.cols", myCols);
		JSONUtilities.setOjectByPath(json, "world.board.topology.rows", myRows);


		// remap cells into the bounding box
		for (int i: plate)
		{
			int tempX = i / (2 * bigEnough + 1);
			int tempY = i % (2 * bigEnough + 1);

			int newX = tempX - minX;
			int newY = tempY - minY;

			// Remapped into the box grid: for example (50, 48) with minimums (47, 45) and myCols 8
			// becomes 8*3+3 = 27.
			int newCell = myCols * newY + newX;

			freeCells.add(newCell);
		}

		config = json;

		// We now have all the configuration parameters we need
	
		// final build - start
		Object topMap = JSONUtilities.searchValueForKey(json, "topology");
		// The topology is only built if none is set yet; it is built from the resized JSON.
		if (this.topology == null)
		{
			this.topology = (Topology) GenericFactory.instance(this, topMap, "topology.SquareAll");
		}

		final int numCells = this.topology.cellCount();
		this.cellColours = new int[numCells];
		this.cellGroups = new int[numCells];
		this.cellNumbers = new int[numCells];
		this.cellOwners = new int[numCells];
		this.teamAffiliation = new int[numPlayers+1];

		// final build stage. own bitmaps in case of ragged edges
		groupMutable = new boolean[immutables.maxColour+1][numCells];
		groupVulnerable = new boolean[immutables.maxColour+1][numCells];

		activeCellCount = this.topology.liveCells().length;
		context = new Context2D( this.topology.dimensions() );
		// Each colour starts with no groups; index maxColour+1 collects the groups of killed
		// cells.
		groupsBB = new IBitBoard2D[immutables.maxColour+2][0];

		discsBB = new IBitBoard2D[immutables.maxColour+2]; // index 0 holds free cells, maxColour+1 killed cells
		for (int i=0; i<immutables.maxColour+2; i++)
		{
			discsBB[i]=context.createBitBoard2D();
		}

		tilesBB = new IBitBoard2D[immutables.maxTile+1];
		for (int i=0; i<immutables.maxTile+1; i++)
		{
			tilesBB[i]=context.createBitBoard2D();
		}

		// flip marks every cell free before the outside cells are killed below.
		discsBB[0].flip(context);

		// Every colour and number pair starts legal on every cell; placements only ever clear
		// bits.
		legalColourNumberBB = new IBitBoard2D[immutables.maxColour+2][immutables.maxTile+1];
		for (int i=0; i<immutables.maxColour+2; i++)
		{
			for (int j=0; j<immutables.maxTile+1; j++)
			{
				legalColourNumberBB[i][j]=context.createBitBoard2D();
				legalColourNumberBB[i][j].flip(context);
			}
		}

		// final build - end

		ADJACENCIES = new IBitBoard2D[this.topology.cellCount()];
		// Neighbour boards are needed before the kills below, because setCell merges killed cells
		// through ADJACENCIES[cell].
		for (int cell : this.topology.liveCells())
		{
			if (!immutables.squareWorld)
			{
				ADJACENCIES[cell]=context.createBitBoard2D(cell).allHexAdjacentExclusive(context);
			}
			else
			{
				ADJACENCIES[cell]=context.createBitBoard2D(cell).allOrthAdjacent(context);
			}
		}

		//	build board. cells outside it are permanent kills
		for (int i=0; i< myRows*myCols; i++)
		{
			// Each grid cell outside the playing area becomes a killed cell (colour maxColour+1,
			// number 0, owner 0), which also lowers activeCellCount and clears its legal bits.
			if (!freeCells.contains(i))
			{
				setCell(i, immutables.maxColour+1, 0, 0);
				// Outside cells fold in the cellHashes[0][0][0] key, the same key a Kill uses, so
				// a killed cell hashes the same way however it was killed.
				hash=(hash ^ immutables.cellHashes[0][0][0][i]);
			}
		}

		for (int cell : this.topology.liveCells())
		{
			// Neighbour boards are masked to cells that are still free after the kills.
			ADJACENCIES[cell].and(discsBB[0]);
			ADJACENCIES[cell]=ADJACENCIES[cell];
		}

		final Object skinMap = JSONUtilities.searchValueForKey(json, "skin");
		this.skin = (BoardSkin) GenericFactory.instance(this, skinMap, "game.asmv.ASMVBoardHex");

		// world.piece may be one skin definition or a list of them.
		Object pieces = JSONUtilities.objectFromPath(json, "world.piece");
		if (pieces != null)
		{
			pieceSkins = new ArrayList<>();
			if (pieces instanceof List)
			{
				List<Object> temp = (List<Object>) pieces;
				for (Object o : temp)
				{
					System.out.println("-- adding piece");
					pieceSkins.add( (PieceSkin) GenericFactory.instance(this, o, "piece.skin.GoStoneSkin"));
				}
			}
			else
			{
				System.out.println("-- adding piece");
				pieceSkins.add((PieceSkin) GenericFactory.instance(this, pieces, "piece.skin.GoStoneSkin"));
			}
		}

		// notionally set up teams

		if (!immutables.teamMode)
		{	
			// Without team mode every player is its own side. With it, odd players map to 1 and
			// even players to 2: player 3 gives ((3-1)%2)+1 = 1, and for index 0 Java's remainder
			// gives (-1)+1 = 0.
			for (int j = 0 ; j < numPlayers+1; j++)
			{
				teamAffiliation[j]=j;
			}
		}
		else
		{
			teamAffiliation[0]=0;
			for (int j=0; j< numPlayers+1; j++)
			{
				teamAffiliation[j]=((j-1)%2)+1;
			}
		}

		// The strategy name must match a TieBreakStrategy constant, otherwise valueOf throws
		// IllegalArgumentException.
		tbs=TieBreakStrategy.valueOf(JSONUtilities.findString(json, "tieBreakStrategy", "MOVE_ORDER")) ;// risky data cast


		if ("SHARED_WIN".equals(JSONUtilities.findString(json, "tieBreakStrategy", "MOVE_ORDER")))
		{
			sharedWin = true;
		}
		
		// set flags
		if (immutables.soloMode>0 || immutables.drawDiscs)
		{
			
			// Solo mode starts with both a disc draw and a tile draw due; drawDiscs alone draws
			// the disc but lets the mover choose the tile; without either, nextDiscColour,
			// nextTileOwner and nextTileNumber stay -1 and the mover chooses both.
			if (immutables.soloMode>0)
			{
				nextDiscColour=0; // give initial draws
				nextTileOwner=0;
				nextTileNumber=0;
			}
			else 
			{
				if (immutables.drawDiscs)
				{
					nextDiscColour=0;
					nextTileOwner=-1;
					nextTileNumber=-1;
				}
			}
		}
		else
		{
			nextDiscColour=-1;
			nextTileOwner=-1;
			nextTileNumber=-1;
		}

		// Neighbour boards are rebuilt, masked to free cells and stored as immutableCopy results;
		// the copy constructor shares these boards between states.
		ADJACENCIES = new IBitBoard2D[this.topology.cellCount()];
		for (int cell : this.topology.liveCells())
		{
			if (!immutables.squareWorld)
			{
				ADJACENCIES[cell]=context.createBitBoard2D(cell).allHexAdjacentExclusive(context);
			}
			else
			{
				ADJACENCIES[cell]=context.createBitBoard2D(cell).allOrthAdjacent(context);
			}

			ADJACENCIES[cell].and(discsBB[0]);

			ADJACENCIES[cell]=ADJACENCIES[cell].immutableCopy();
		}
		
	} // end of json init

	/**
	 * Fills a free cell and keeps the bitboards in step. A colour of 0 or less only marks the cell
	 * killed. Any positive colour, including maxColour+1 for kills, also merges the cell into its
	 * touching groups of that colour and then prunes legality through updateLegal.
	 */
	private void setCell(int cell, int colour, int number, int owner)
	{
		// update boards
		cellColours[cell]=colour;
		cellOwners[cell]=owner;
		cellNumbers[cell]=number;

		// Each call uses up one free cell; applyAction ends the game when the count hits 0.
		activeCellCount--;

		// the cell is no longer free
		discsBB[0].clear(cell);

		if (colour<=0)
		{
			discsBB[immutables.maxColour+1].set(cell);
		}
		else
		{
			discsBB[colour].set(cell);
			tilesBB[number].set(cell);

			// The merged group is built in a fresh board; existing group boards are only ORed into
			// it.
			IBitBoard2D newPlane = context.createBitBoard2D(cell);	
			IBitBoard2D adj =  ADJACENCIES[cell];

			int count=groupsBB[colour].length;

			// check for intersect before inspecting the board
			if ( adj.intersects(discsBB[colour]))
			{

				// Merged groups are removed by moving the last group into their slot without
				// advancing pos, since the moved group still has to be tested. With groups [A, B,
				// C] touching A and C: A merges and C moves to slot 0, C merges and B moves to
				// slot 0, B fails, count is 1, and the result is [B, new].
				for (int pos = 0; pos < count;) 
				{
					if (adj.intersects(groupsBB[colour][pos])) 
					{
						// merge the touching group and move the last group into its slot
						newPlane.or(groupsBB[colour][pos]);
						groupsBB[colour][pos] = groupsBB[colour][--count];
					} 
					else 
					{
						pos++;
					}
				}
			}	
			// drop the merged groups and append the new plane as the last group
			groupsBB[colour]=Arrays.copyOf(groupsBB[colour], count+1);

			groupsBB[colour][count] = newPlane;
		}

		// Runs after the group update because updateLegal looks up the cell's new group.
		updateLegal(cell);
	} // end of setCell

	/**
	 * Copy for search: counts, cell arrays and bitboards that change are copied, while immutables,
	 * topology, skins, config, context and freeCells are shared. ADJACENCIES and groupsBB get new
	 * arrays that hold the same boards as the source.
	 */
	public ActualSizeMayVary(ActualSizeMayVary target)
	{
		resetActions();

		this.immutables = target.immutables;
		this.numPlayers = target.numPlayers;
		this.maxMovesInPlayout = target.maxMovesInPlayout;
		this.maxMoves = target.maxMoves;
		this.seed = target.seed;
		this.debug = target.isDebug();
		this.topology = target.topology;

		this.skin = target.skin;
		this.pieceSkins = target.pieceSkins;
		this.config = target.config;
		this.tbs=target.tbs;
		this.sharedWin=target.sharedWin;

		this.teamAffiliation = Arrays.copyOf(target.teamAffiliation, target.teamAffiliation.length);
		this.ADJACENCIES = Arrays.copyOf(target.ADJACENCIES, target.ADJACENCIES.length);

		this.context = target.context;
		this.activeCellCount = target.activeCellCount;
		this.myCellCount = target.myCellCount;
		this.isWinner = Arrays.copyOf(target.isWinner, target.isWinner.length);
		this.histCount = target.histCount;

		this.freeCells = target.freeCells; // this is immutable so no need for copy

		this.mover = target.mover;
		this.lastPlayer = target.lastPlayer;
		this.consecutivePasses = target.consecutivePasses;
		this.winner = target.winner;
		this.hash = target.hash;
		this.theActualOldHash = target.theActualOldHash;
		this.lastHashDelta = target.lastHashDelta;

		this.cellColours = Arrays.copyOf(target.cellColours, target.cellColours.length);
		this.cellGroups = Arrays.copyOf(target.cellGroups, target.cellGroups.length);

		this.discCounts= Arrays.copyOf(target.discCounts, target.discCounts.length);
		// Rows 1..numPlayers are copied; row 0 stays null as in the source.
		this.numberCounts=new int[target.numberCounts.length][];
		for (int p=1; p<=numPlayers; p++ )
		{
			this.numberCounts[p] = Arrays.copyOf(target.numberCounts[p], target.numberCounts[p].length);
		}
		this.discBagCount=target.discBagCount;
		this.tileBagCount=target.tileBagCount;

		this.cellOwners = Arrays.copyOf(target.cellOwners, target.cellOwners.length);
		this.cellNumbers = Arrays.copyOf(target.cellNumbers, target.cellNumbers.length);
		this.nextDiscColour=target.nextDiscColour;
		this.nextTileOwner=target.nextTileOwner;
		this.nextTileNumber=target.nextTileNumber;
		this.nopeCount=target.nopeCount;

		// Legal, disc and tile boards are mutated in place by setCell and updateLegal, so each
		// gets a deep copy.
		this.legalColourNumberBB = new IBitBoard2D[immutables.maxColour+2][immutables.maxTile+1];
		for (int i=0; i<immutables.maxColour+2; i++)
		{
			for (int j=0; j<immutables.maxTile+1; j++)
			{
				this.legalColourNumberBB[i][j] = target.legalColourNumberBB[i][j].deepCopy();
			}
		}

		this.groupsBB = new IBitBoard2D[immutables.maxColour+2][];
		for (int i=0; i<immutables.maxColour+2; i++)
		{
			this.groupsBB[i]=target.groupsBB[i].clone();
		}

		this.discsBB = new IBitBoard2D[target.discsBB.length];
		for (int i=0; i<target.discsBB.length; i++)
		{
			this.discsBB[i] =  target.discsBB[i].deepCopy();
		}

		this.tilesBB = new IBitBoard2D[target.tilesBB.length];
		for (int i=0; i<target.tilesBB.length; i++)
		{
			this.tilesBB[i] =  target.tilesBB[i].deepCopy();
		}

		// Only the outer arrays are copied; UpdateMutability replaces both before they are read.
		this.groupMutable = Arrays.copyOf(target.groupMutable, target.groupMutable.length);
		this.groupVulnerable = Arrays.copyOf(target.groupVulnerable, target.groupVulnerable.length);

	}

	/**
	 * Builds the new hash from the current hash. For a placement it swaps the
	 * disc-count and tile-count keys from the current count to count-1, so it must run before
	 * discCounts and numberCounts are decremented. A draw only folds in the keys of the drawn
	 * colour, owner and number.
	 */
	private long hashValue(int owner, int number, int colour, int cell, boolean isDraw, boolean isKill)
	{

		long lhash;
		lhash = hash;

		if (!isDraw)
		{
			// Each XOR pair swaps the key for the current stock for the key for one fewer, e.g. a
			// colour stock of 5 trades key[5] for key[4].
			lhash ^= immutables.colourCountHashes[colour][discCounts[colour]] ^ immutables.colourCountHashes[colour][discCounts[colour]-1];
			lhash ^= immutables.numberCountHashes[owner][number][numberCounts[owner][number]] ^ immutables.numberCountHashes[owner][number][numberCounts[owner][number]-1];
			if (immutables.soloMode==0)
			{
				// The turn key is swapped only when turns rotate, matching advancePlayer;
				// peekNextPlayer is read before applyAction advances the mover.
				lhash ^= immutables.playerHashes[mover] ^ immutables.playerHashes[peekNextPlayer()];
			}
			if (isKill) 
			{
				// A kill adds the key used for killed cells rather than a key for the colour,
				// owner and number.
				lhash ^= immutables.cellHashes[0][0][0][cell];
			}
			else
			{
				lhash ^= immutables.cellHashes[owner][colour][number][cell];
			}
		}
		else
		{
			// A draw adds the three keys of the drawn values; a disc draw passes owner and number
			// 0 and a tile draw passes colour 0, so those index-0 keys are folded in as well.
			lhash ^= immutables.nextColourHashes[colour];
			lhash ^= immutables.nextOwnerHashes[owner];
			lhash ^= immutables.nextNumberHashes[number];
		}

		return lhash;
	}

	/**
	 * Builds the cached list in a fixed order that randomActionWeights relies on during draw
	 * phases.
	 */
	@Override
	public List<ActionInstance> generateActions()
	{

		if (actions.size() > 0) return actions;

		// No draw pending: for every colour index with stock, every number the mover still holds
		// and every legal cell, offer a placement, and a kill as well when allowKill is set.
		if (nextDiscColour==-1 && nextTileOwner==-1)
		{
			for (int c=0; c<discCounts.length; c++)
			{
				if (discCounts[c]!=0)
				{
					for (int n=1; n<immutables.maxTile+1; n++)
					{
						if (numberCounts[mover][n]<1) continue;

						for(int cell = legalColourNumberBB[c][n].nextSetBit(0); cell >= 0; cell = legalColourNumberBB[c][n].nextSetBit(cell+1)) 
						{ 
							actions.add(new AddNumber(mover, n, c, cell)); 

							if (immutables.allowKill)
							{
								actions.add(new Kill(mover, n, c, cell)); 
							}
						}
					}
				}
			}
		}
		else
		{
			// Disc draw due: one RandomDiscDraw for each colour with stock, in colour order.
			if (nextDiscColour==0)
			{
				for (int c=1; c<discCounts.length; c++)
				{
					if (discCounts[c]>0)
					{
						actions.add(new RandomDiscDraw(c)); 
					}
				}
			}
			else
			{
				
				// Tile draw due: one RandomTileDraw for each owner and number still held, owners
				// first.
				if (nextTileOwner==0)
				{	
					
					for (int o=1; o<numPlayers+1; o++)
					{
						for (int n=1; n<immutables.maxTile+1; n++)
						{
							if (numberCounts[o][n]>0)
							{
								actions.add(new RandomTileDraw(o, n)); 
							}
						}
					}
				}
				else
				{
					// Both drawn: the drawn tile on the drawn colour at any cell legal for that
					// pair.
					if (nextTileNumber>0)
					{
						for (int cell = legalColourNumberBB[nextDiscColour][nextTileNumber].nextSetBit(0); cell >= 0; cell = legalColourNumberBB[nextDiscColour][nextTileNumber].nextSetBit(cell+1)) 
						{
							actions.add(new AddNumber(nextTileOwner, nextTileNumber, nextDiscColour, cell));

							if (immutables.allowKill)
							{
								actions.add(new Kill(nextTileOwner, nextTileNumber, nextDiscColour, cell));
							}
						}
					}
					else
					{
						// Only the disc was drawn: the mover picks any held number for the drawn
						// colour.
						if (nextDiscColour>0)
						{
							for (int n=1; n<immutables.maxTile+1; n++)
							{
								if (numberCounts[mover][n]<1) continue;

								for(int cell = legalColourNumberBB[nextDiscColour][n].nextSetBit(0); cell >= 0; cell = legalColourNumberBB[nextDiscColour][n].nextSetBit(cell+1)) 
								{
									actions.add(new AddNumber(mover, n, nextDiscColour, cell));

									if (immutables.allowKill)
									{
										actions.add(new Kill(mover, n, nextDiscColour, cell));
									}
								}
							}
						}
					}
				}
			}

		}

		if (actions.isEmpty()) 
		{
			// Default case, in order to avoid returning an empty list if there are no moves
			actions.add(new ForcedPass());
		}

		return actions;
	}

	/**
	 * Writes each coloured cell's slot index in groupsBB; colour maxColour+1 is skipped, so killed
	 * cells keep stale values.
	 */
	private void updateCellGroups()
	{
		// locate the the right group for a given cell using this lookup.

		for (int c = 1; c < immutables.maxColour+1; c++) 
		{
			for (int g = 0; g < groupsBB[c].length; g++) 
			{
				for (int cell=groupsBB[c][g].nextSetBit(0); cell>=0; cell=groupsBB[c][g].nextSetBit(cell+1)) 
				{
					cellGroups[cell] = g;
				}
			}
		}
	}

	/**
	 * Called from setCell after the cell's group is updated. It removes the cell from every legal
	 * board and then enforces two rules for the new group: numbers it already holds may not be
	 * placed next to it, and a cell that would join it to another group sharing a number is closed
	 * to every number of that colour.
	 */
	private void updateLegal(int cell)
	{

		for (int c=1; c<immutables.maxColour+1; c++)
		{
			for (int n=1; n<immutables.maxTile+1; n++)
			{
				legalColourNumberBB[c][n].clear(cell);
			}
		}

		int colour=cellColours[cell];

		// Killed cells only needed their legal bits cleared.
		if (colour==immutables.maxColour+1) return;

		// locate cell's belonging group (it's the new group)
		int changedGroup = -1;
		for (int g = 0; g < groupsBB[colour].length; g++) 
		{
			if (groupsBB[colour][g].get(cell))
			{
				changedGroup=g;
				break;
			}
		}

		// the new group has bloated by 1; let's see where it grew
		IBitBoard2D epicenter = groupsBB[colour][changedGroup].deepCopy(); 

		// Cells next to the grown group; placing the same colour there would join it.
		IBitBoard2D forbiddenZone = allAdjacent(epicenter);

		// numbers already used in the new group are no longer legal next to it
		for(int i = epicenter.nextSetBit(0); i >= 0; i = epicenter.nextSetBit(i+1)) 
		{
			 // For example, if the group holds a 2, no further 2 of this colour may go next to it.
			 legalColourNumberBB[colour][cellNumbers[i]].andNot(forbiddenZone); 
		}

		// check other groups for potential clash
		for (int g = 0; g < groupsBB[colour].length; g++) 
		{					
			if (g!=changedGroup)
			{
				// the rule of exclusive zone: there might be danger to clashing with other groups
				IBitBoard2D dangerZone = allAdjacent(groupsBB[colour][g]);

				// Cells next to both groups, where one placement would merge them.
				dangerZone.and(forbiddenZone);

				if (!dangerZone.isEmpty())
				{
					// there is danger
					// so ban all converging numbers on clashing cells
					// to do this we need to overlay epicenter and g, then iterate number sets
					// At that point, if at least one overlapping group shares a number,
					// ban all other clashing cells by clearing legal numbers in them
					for (int n = 1; n < immutables.maxTile+1; n++)
					{
						// If the two groups share any number, merging them would duplicate it, so
						// every number of this colour is banned on those cells.
						if (epicenter.intersects(tilesBB[n]) && groupsBB[colour][g].intersects(tilesBB[n]))
						{
							for (int m = 1; m < immutables.maxTile+1; m++)
							{
								legalColourNumberBB[colour][m].andNot(dangerZone);
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Orthogonal neighbours on square worlds, hex neighbours otherwise.
	 */
	private final IBitBoard2D allAdjacent(IBitBoard2D source)
	{
		return immutables.squareWorld ? source.allOrthAdjacent(context) : source.allHexAdjacentExclusive(context);
	}

	/**
	 * Passes, placements, kills and draws each update the state and hash in their own order; only
	 * placements and kills end the turn.
	 */
	public void applyAction(ActionInstance rawAi) 
	{
		// actions that change the board set cell.
		if (rawAi.isPass()) 
		{
			// Without continueAfterPass the first pass ends the game at once; with it, the game
			// ends after numPlayers passes in a row.
			if (!immutables.continueAfterPass)
			{
				setWinner();
			}
			else
			{
				consecutivePasses++;
				if (consecutivePasses >= numPlayers) 
				{
					// all players passed
					setWinner();
				}
				else
				{
					// The mover's key is XORed out and the next mover's key in, keeping the hash
					// in step with the turn.
					hash ^= immutables.playerHashes[mover];
					advancePlayer();
					hash ^= immutables.playerHashes[mover];
				}
			}
		} 
		else if (rawAi instanceof AddNumber addNumber)
		{
			setCell(addNumber.cell,addNumber.discColour,addNumber.number,addNumber.owner);

			// hashValue must follow setCell and precede the count decrements, since it reads the
			// counts before they drop and the mover before it advances.
			hash=hashValue(addNumber.owner, addNumber.number, addNumber.discColour, addNumber.cell, false, false);
			discCounts[addNumber.discColour]--;
			numberCounts[addNumber.owner][addNumber.number]--;

			// A drawn value is used up, so each positive draw slot returns to 0 and the next draw
			// is due; a slot at -1 stays -1.
			if ((nextDiscColour>0)) nextDiscColour=0;
			if ((nextTileOwner>0)) nextTileOwner=0;
			if ((nextTileNumber>0)) nextTileNumber=0;
		}
		else if (rawAi instanceof Kill kill)
		{
			// A kill still uses up the chosen disc and tile from the stock.
			setCell(kill.cell,immutables.maxColour+1,0,0);
			hash=hashValue(kill.owner, kill.number, kill.colour, kill.cell, false, true);

			discCounts[kill.colour]--;
			numberCounts[kill.owner][kill.number]--;

			if ((nextDiscColour>0)) nextDiscColour=0;
			if ((nextTileOwner>0)) nextTileOwner=0;
			if ((nextTileNumber>0)) nextTileNumber=0;			
		}
		else if (rawAi instanceof RandomDiscDraw discDraw)
		{
			// Draws change only the pending values, the bag and the hash; the mover stays the
			// same.
			nextDiscColour=discDraw.colour;
			discBagCount-=1;
			hash=hashValue(0, 0, discDraw.colour, 0, true, false);
		}
		else if (rawAi instanceof RandomTileDraw tileDraw)
		{
			nextTileOwner=tileDraw.owner;
			nextTileNumber=tileDraw.number;
			tileBagCount-=1;
			hash=hashValue(tileDraw.owner, tileDraw.number, 0, 0, true, false);
		}

		// Filling or killing the last free cell ends the game.
		if (activeCellCount==0) 
		{
			setWinner();
		}

		// Only placements and kills reset the pass count and pass the turn.
		if (rawAi instanceof AddNumber || rawAi instanceof Kill) { consecutivePasses = 0; advancePlayer(); }

	} 

	/**
	 * Counts every complete group at once. A tile scores its number for its owner when its group
	 * has exactly that many cells, e.g. a 3 in a group of three scores 3.
	 */
	private int[] getScores()
	{
		int[] totals = new int[numPlayers+1];

		// Group indices shift on merges, so cellGroups is rebuilt before use.
		updateCellGroups();

		for (int cell=0; cell < cellColours.length; cell++) 
		{
			// killed cells carry no number and score nothing
			if (cellNumbers[cell]>0)
			{

				if (cellNumbers[cell]==groupsBB[cellColours[cell]][cellGroups[cell]].cardinality())
				{
					totals[cellOwners[cell]]+=cellNumbers[cell];
				}
			}
		}

		return totals;
	}

	/**
	 * Like getScores, except that complete groups which can still grow only count once the game is
	 * over.
	 */
	private int[] getScoresLocked()
	{
		int[] totals = new int[numPlayers+1];

		UpdateMutability();
		updateCellGroups();

		for (int cell=0; cell < cellColours.length; cell++) 
		{
			// only numbered cells on real discs score
			if (cellNumbers[cell]>0 && cellColours[cell]<=immutables.maxColour)
			{

				if (cellNumbers[cell]==groupsBB[cellColours[cell]][cellGroups[cell]].cardinality())
				{
					// vulnerable groups only count once the game is over
					if (!groupVulnerable[cellColours[cell]][cellGroups[cell]] || isTerminal())
					{
						totals[cellOwners[cell]]+=cellNumbers[cell];
					}
				}
			}
		}

		return totals;
	}

	/**
	 * Turns the getScores totals into a winner according to the mode.
	 */
	private void setWinner() 
	{
		final int[] totals = getScores();

		// 1 / when non-team game pick best opponent
		if ( !immutables.teamMode && immutables.soloMode==0 )
		{
			// Standard play: find the top total; index 0 is included and holds 0 because killed
			// cells carry no number.
			int max = 0;
			for ( final int n : totals ) max = Math.max(max, n);

			winnerCount = 0;
			// Every index at the top total is flagged; a tie is passed to the tie-break strategy
			// with the mover, the top total and all totals.
			for (int i = 0 ; i < totals.length ;i++)
			{
				if ( totals[i] == max )
				{
					winnerCount++;
					isWinner[i]=true;
				}
			}

			if (winnerCount > 1)
			{
				winner=tbs.select(mover, max, totals);
			}
			else
			{
				// look for the max player rather than just pick player[1]
				for (int i=1; i< totals.length ; i++)
					if (totals[i]==max)
					{
						winner=i;
						break;
					}
			}
		}
		else
		{	
			if (immutables.soloMode > 0)
			{
				// Solo modes map the outcome onto winner 1 (success) or 2 (failure) against a
				// threshold of 2/3.
				double relscore=0;

				if (immutables.soloMode==1)
				{
					for (int i=1; i < numPlayers+1; i++)
					{
						relscore += totals[i];
					}

					// place in bucket
					relscore/=(double)myCellCount;
					// Maps the share of scored cells from 0..1 onto -1..1, e.g. 11 of 12 cells
					// gives 0.833 and wins, while 9 of 12 gives 0.5 and loses.
					relscore=relscore*2-1;

					if (relscore>=(double)2/(double)3)
					{
						winner=1;
					}
					else
					{
						winner=2;
					}
				}

				if (immutables.soloMode==2)
				{
					relscore=myCellCount;

					// the weakest player decides
					for (int i=1; i < numPlayers+1; i++)
					{
						relscore = Math.min(relscore, totals[i]);
					}

					// The weakest total is scaled by numPlayers before the same mapping, e.g. two
					// players with 12 cells and a minimum of 6 gives 1 and wins.
					relscore*=numPlayers;
					relscore/=(double)myCellCount;
					relscore=relscore*2-1;

					if (relscore>=(double)2/(double)3)
					{
						winner=1;
					}
					else
					{
						winner=2;
					}

				}

				if (immutables.soloMode==3)
				{
					// Player 1's total minus everyone else's, over the cell count, with no
					// rescaling.
					relscore=totals[1];

					// player 1 against all the others
					for (int i=2; i < numPlayers+1; i++)
					{
						relscore -= (double)totals[i];
					}

					// place in bucket
					relscore/=(double)myCellCount;

					if (relscore>=(double)2/(double)3)
					{
						winner=1;
					}
					else
					{
						winner=2;
					}
				}
			}
			else if (immutables.teamMode) 
			{
				// compare teams by their sorted member scores, weakest member first
				int[] team1 = {myCellCount, myCellCount, myCellCount};
				// Team slots start at myCellCount so that missing members rank highest; odd
				// players fill team1 slot i/2 and even players team2 slot i/2-1, at most three
				// each.
				int[] team2 = {myCellCount, myCellCount, myCellCount};

				for (int i=1; i<totals.length; i++)
				{
					if ( i % 2 == 1)
					{
						team1[i/2] = totals[i];
					}
					else
					{
						team2[(i/2)-1] = totals[i];
					}

					Arrays.sort(team1);
					Arrays.sort(team2);

					// Each sorted team reads as a base-myCellCount number with the lowest member
					// most significant; team 2 wins only on a strictly larger value, so ties go to
					// team 1.
					int team1Result = myCellCount*myCellCount*team1[0] + myCellCount*team1[1] + team1[2];
					int team2Result = myCellCount*myCellCount*team2[0] + myCellCount*team2[1] + team2[2];

					if (team2Result>team1Result)
					{
						winner = 2;
					}
					else
					{	
						winner = 1;
					}
				}
			}
		}
	}

	@Override
	public int mcScore(int player)
	{
		// -5 scores from the isWinner flags; otherwise a positive winner is compared with the
		// player's side in teamAffiliation.
		if (winner == -5)
		{
			return (isWinner[player] ? 1 : -1);
		}
		else if (winner <= 0) // Less than 0 signifies a game that has terminated with a draw (probably). Equal to zero is still playing.
		{
			return 0;
		}
		else
		{
			return winner == teamAffiliation[player] ?  1 : -1 ;    
		}
	}

	/**
	 * A graded score in (-1, 1) for standard play; solo modes return their raw relative score and
	 * team mode ±1. Unfinished games score 0.
	 */
	@Override
	public float fmcScore(int player)
	{
		if (winner<=0) return 0;

		if ( !immutables.teamMode && immutables.soloMode==0 )
		{
			final int[] totals = getScores();

			int  oppmax=0;

			for (int i = 0; i < totals.length; i++)
			{
				if (i!=player) oppmax = Math.max(oppmax, totals[i]);
			}

			// Lead over the best opponent (index 0 is always 0 here), plus a bonus of
			// (numPlayers-player)/numPlayers under MOVE_ORDER.
			double relscore=totals[player]-oppmax;

			if (tbs==TieBreakStrategy.valueOf("MOVE_ORDER"))
			{
				relscore+=(1.0*(numPlayers-player)/(1.0*numPlayers))*1.0;
			}
			
			// Squashed by x/(|x|+1): with two players, leading by 3 as player 1 gives 3.5/4.5 ≈
			// 0.78, and trailing by 3 as player 2 gives -0.75.
			return (float)( relscore*1.0 /(Math.abs(relscore)+1.0)*1.0);
		}
		else
		{
			if ( immutables.soloMode>0 )
			{
				double relscore=0;

				final int[] totals = getScores();

				if (immutables.soloMode==1)
				{
					for (int i=1; i < numPlayers+1; i++)
					{
						relscore += totals[i];
					}

					relscore/=(double)myCellCount;
					
					relscore=relscore*2-1;

				}

				// the weakest player decides
				if (immutables.soloMode==2)
				{
					relscore=myCellCount;

					for (int i=1; i < numPlayers+1; i++)
					{
						relscore = Math.min(relscore, totals[i]);
					}

					relscore*=numPlayers;
					relscore/=(double)myCellCount;
					relscore=relscore*2-1;


				}

				// player 1 against all the others
				if (immutables.soloMode==3)
				{
					relscore=totals[1];

					for (int i=2; i < numPlayers+1; i++)
					{
						relscore -= (double)totals[i];
					}

					// place in bucket
					relscore/=(double)myCellCount;	
				}

				return (float)relscore;

			}
			else
			{
				return (winner == teamAffiliation[player] ? 1 : -1);
			}
		}
	}

	@Override
	public String stateDescription(ViewerType viewerType, int who) 
	{
		return stateDescription();
	}

	/**
	 * Builds the text panel; the totals use the same locked scoring as getScoresLocked.
	 */
	protected String stateDescription() {

		// Both refreshes are needed before groupVulnerable and cellGroups are read below.
		UpdateMutability();
		updateCellGroups();

		int[] totals = new int[numPlayers+1];

		for (int cell=0; cell < cellColours.length; cell++) 
		{
			// only numbered cells on real discs score
			if (cellNumbers[cell]>0 && cellColours[cell]<=immutables.maxColour)
			{
				if (cellNumbers[cell]==groupsBB[cellColours[cell]][cellGroups[cell]].cardinality())
				{
					if (!groupVulnerable[cellColours[cell]][cellGroups[cell]] || isTerminal())
					{
						totals[cellOwners[cell]]+=cellNumbers[cell];
					}
				}
			}
		}

		// score display
		if (isTerminal())
		{
			String pname;
			// Compute a displayable state description here
			if (this.winner == -5)
			{
				pname = "(";
				for (int p=1; p<=numPlayers; p++) if (isWinner[p]) pname += getPlayerName(p) + ","; 

				// Drops the trailing comma from the list of sharing winners.
				pname = pname.substring(0, pname.length() - 1) + ") share victory";
			}
			else
			{
				if (this.winner<=0)
				{
					// Non-positive codes index STATE_DESCRIPTIONS by their negation, e.g. -4 reads
					// entry 4.
					pname = STATE_DESCRIPTIONS[-winner];
				}
				else
				{
					pname = getPlayerName(this.winner);
					if (immutables.teamMode)
					{
						pname += "'s team won ";
					}
					else
					{
						pname += " won ";
					}
				}
			}

			pname += "\n";
			for (int q=1; q<=numPlayers; q++)
			{
				pname+= getPlayerName(q) + " ";
				pname+=totals[q];
				pname+="\n";
			}

			return pname;
		}
		else
		{
			StringBuilder panel = new StringBuilder();
			if (nextDiscColour>0) 
			{
				panel.append("next disc is "+DiscColours.lookup(nextDiscColour).shortName);
				panel.append("\n");
			}
			if (nextTileNumber>0) 
			{
				panel.append("next tile is "+getPlayerName(nextTileOwner)+nextTileNumber);
				panel.append("\n");
			}		

			for (int c = 1; c < discCounts.length; ++c) 
			{
				panel.append(DiscColours.lookup(c).shortName).append(" ").append(discCounts[c]).append("    ");
				panel.append("\n");
			}

			panel.append("\n");
			for (int p = 1; p <= numPlayers; ++p) 
			{
				panel.append(getPlayerName(p)).append(" ");
				// Each held tile is shown as its digit repeated by count, e.g. three 1s and one 2
				// show as 1112; 48 is the character code of '0'.
				for (int n=1; n<numberCounts[p].length; n++)	for (int x=0; x<numberCounts[p][n];x++)
				{
					panel.append((char)(48+n));
				}
				panel.append("\n");
			}

			// score display
			panel.append("\n");
			for (int q=1; q<=numPlayers; q++)
			{

				panel.append(getPlayerName(q)).append(" ");
				panel.append(totals[q]);
				panel.append("\n");
			}

			return getOwnerName() + " to move ("+totals[mover]+")\n"+panel.toString();
		}
	}

	/**
	 * Index 0 is empty, so up to six players have names.
	 */
	@Override
	public String getPlayerName(int playerId) 
	{
		return new String[]{"", "G", "P", "O", "W", "K", "E", }[playerId];
	}

	@Override
	public ActualSizeMayVary deepCopy()
	{
		return new ActualSizeMayVary(this);
	}

	@Override
	public List<Skin> skins() 
	{
		final List<Skin> skins = new ArrayList<>();
		skins.add(skin);

		if (pieceSkins!=null)
		{
			skins.addAll(pieceSkins);
		}
		skins.add(new DiscSkin());
		skins.add(new NumberSkin());
		return skins;
	}

	/**
	 * Rebuilds groupMutable and groupVulnerable, setting both flags for any group that has a
	 * next-door cell where some number still held by any player is legal for its colour.
	 */
	private void UpdateMutability()
	{
		groupMutable = new boolean[immutables.maxColour+1][];
		groupVulnerable = new boolean[immutables.maxColour+1][];

		// Tiles left across all players for each number; every player's row is assumed to have the
		// mover's length.
		int[] totalNumberCounts = new int[numberCounts[mover].length];

		for(int i= 1; i<numPlayers+1;i++)
		{
			for(int j=1; j<numberCounts[mover].length; j++) 
			{
				totalNumberCounts[j]+=numberCounts[i][j];
			}
		}

		IBitBoard2D scratchpad = context.createBitBoard2D();

		IBitBoard2D[] canExpand = new IBitBoard2D[immutables.maxColour+1];

		for (int c = 1; c < immutables.maxColour+1; c++) 
		{
			groupMutable[c] = new boolean[groupsBB[c].length];
			groupVulnerable[c] = new boolean[groupsBB[c].length];

			canExpand[c] = context.createBitBoard2D();

			// Only numbers someone still holds can extend a group.
			for (int n = 1; n < immutables.maxTile+1; n++) 
			{
				if (totalNumberCounts[n]>0) // only set to true if available numbers
					canExpand[c].or(legalColourNumberBB[c][n]);
			}

			for (int g = 0; g < groupsBB[c].length; g++) 
			{
				scratchpad = groupsBB[c][g].deepCopy();

				if (immutables.squareWorld)
				{
					scratchpad=scratchpad.allOrthAdjacent(context);
				}
				else
				{
					scratchpad=scratchpad.allHexAdjacentExclusive(context);
				}
				scratchpad.and(canExpand[c]);

				if (scratchpad.cardinality()>0)
				{
					groupMutable[c][g]=true;
					groupVulnerable[c][g]=true;
				} 
			}
		}
	}

	@Override
	public List<DrawableItem> drawables(final ViewerType viewerType, int viewer,  Object resolver)
	{
		return drawables(resolver);
	}

	protected List<DrawableItem> drawables(Object resolver)
	{
		// The resolver must be the Drawer, since drawText caches images in it.
		Drawer drawer = (Drawer)resolver;	 
		final List<DrawableItem> results = new ArrayList<>();
		for (final String s : skin.displayKeys(null))
		{
			results.add(new DrawableItem(-1, s));
		}

		// Disc images are drawn only for playing cells; the outside cells are left blank.
		for (int cell = 0; cell<cellColours.length;cell++)
		{
			if (freeCells.contains((Object)cell))
			{
				results.add(new DrawableItem(cell, DiscSkin.key(DiscColours.lookup(cellColours[cell]).index )));
			}
		}

		// Mutability and group slots must be fresh before the number colouring below.
		UpdateMutability();
		updateCellGroups();

		for (int cell = 0; cell<cellColours.length;cell++)
		{

			// A number shows in its owner's colour while play continues and its group can still
			// grow, or whenever its group is complete; otherwise it uses owner 0.
			if (cellNumbers[cell]!=0)
			{
				// owner's colour while the group can still grow or once it is complete
				if ((winner==0 && groupMutable[cellColours[cell]][cellGroups[cell]]) ||
						groupsBB[cellColours[cell]][cellGroups[cell]].cardinality()==cellNumbers[cell])
				{
					results.add(new DrawableItem(cell, NumberSkin.key(cellOwners[cell], (char)(48+cellNumbers[cell]))));
				}
				else
				{
					results.add(new DrawableItem(cell, NumberSkin.key(0,(char)(48+cellNumbers[cell]))));
				}
			}
		}

		// Positions past the board (myRows*myCols and up) form a side panel: the pending draw at
		// offset 0, then one disc stock per colour at offset c.
		if (nextDiscColour>0)
		{
			results.add(new DrawableItem(myRows*myCols, DiscSkin.key(DiscColours.lookup(nextDiscColour).index)));
		}

		if (nextTileNumber>0)
		{
			results.add(new DrawableItem(myRows*myCols,  NumberSkin.key(nextTileOwner,(char)(48+nextTileNumber))));
		}

		for (int c=1; c<immutables.maxColour+1; c++)
		{
			if (discCounts[c]>0)
			{
				results.add(new DrawableItem(myRows*myCols+c,  DiscSkin.key(DiscColours.lookup(c).index)));
			}
			else
			{
				results.add(new DrawableItem(myRows*myCols+c,  DiscSkin.key(DiscColours.lookup(-1).index)));
			}
			drawText(results, drawer, " "+String.valueOf(discCounts[c])+" ", myRows*myCols+c, Colours.WHITE.getColour());
		}

		for (int p = 1; p<numPlayers+1; p++)
		{
			// Each player's tile block starts 3*rowSkip past the board, e.g. with maxTile 6 player
			// 1 starts at offset 3 and player 2 at offset 9, with number n at start+n.
			int rowSkip=(immutables.maxTile+2)/3 * (p-1) +1;

			int blockStart=(myRows*myCols)+3*rowSkip;

			for (int n=1; n<immutables.maxTile+1; n++)
			{
				if (numberCounts[p][n]>0)
				{
					results.add(new DrawableItem(blockStart+n,  NumberSkin.key(p,(char)(48+n))));
				}
				else
				{
					results.add(new DrawableItem(blockStart+n,  NumberSkin.key(0, (char)(48+n))));
				}
				drawText(results, drawer, "  "+String.valueOf(numberCounts[p][n]), blockStart+n, Colours.WHITE.getColour());
			} 
		}

		for (int p = 1; p<numPlayers+1; p++)
		{
			// Scores go after every player's block, e.g. with maxTile 6 and two players rowSkip is
			// 6, so the scores start 18 past the board.
			int rowSkip=((immutables.maxTile+2)/3) * numPlayers+2;

			// scores go below the players' tile blocks
			int blockStart=myRows*myCols+3*rowSkip;
			results.add(new DrawableItem(blockStart+p,  NumberSkin.key(p,'+')));
			// getScoresLocked is recomputed for each player in this loop.
			drawText(results, drawer, "  "+String.valueOf(getScoresLocked()[p]), blockStart+p, Colours.WHITE.getColour());
		} 
		return results;
	}

	/**
	 * Counts cell colours as if they were owners: colours 1..numPlayers at their own index, and
	 * killed colours above numPlayers at index 0.
	 */
	@Override
	public int[] getOwnedPieceCounts() {
		return countPieces(this.cellColours);
	}

	@Override
	public void nullMove() 
	{
		defaultNullMove();
	}

	/**
	 * Reads a "start" list of {who, where} entries and passes each owner and position list to
	 * setPiecesForOwner.
	 */
	protected void processMglStartSection(final Object json) {

		Object section = JSONUtilities.searchValueForKey(json, "start");
		if (section == null || !(section instanceof List)) return;
		// our structure:
		// key:start;value:[[who:#,where:[square/positions/]],[who:#,where:[square/positions/]]]
		List<Object> locations = (List<Object>) section;
		for (final Object location : locations) {
			Map<String,Object> defn = (Map<String,Object>)location;
			this.setPiecesForOwner(JSONUtilities.findInt(defn, "who", -1),
					JSONUtilities.findList(defn, "where", null).toArray(new String[0]));
		}
	}

	protected void setPiecesForOwner(int owner, String... posns) 
	{
	}

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "game"), JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
	}

	/**
	 * @return a map of all of the safe defaults for interaction.
	 */
	@Override
	public Map<String, Object> mglDefaults()
	{
		final Map<String, Object> defaults = new HashMap<>();

		defaults.put("detail.name",    this.getClass().getSimpleName());
		defaults.put("type.movement",  "turnBased");
		defaults.put("debug",          Boolean.FALSE);

		defaults.put("type.realtime",  Boolean.FALSE);
		defaults.put("type.timeStep",  0);

		defaults.put("startPlayer",    1);
		defaults.put("numPlayers",     2);
		defaults.put("playoutMoveLimit", -1);
		defaults.put("search.gameMoveLimit",-1);

		return defaults;
	}

	@Override
	public int numAgents() 
	{
		return numPlayers;
	}

	/**
	 * Uses detail.name from the config, falling back to the class name.
	 */
	protected String defaultName()
	{
		String name = (String)JSONUtilities.objectFromPath(config, "detail.name", null);
		if (name == null) name = this.getClass().getSimpleName();
		return name;
	}

	@Override
	public String name() 
	{
		return defaultName();
	}

	@Override
	public int getOwner() 
	{
		return mover;
	}

	@Override
	public final String getOwnerName()
	{
		return getPlayerName(mover);
	}

	/**
	 * numActions, actionDescription and applyNthAction each fill the cache first so that indices
	 * match the current state.
	 */
	@Override
	public int numActions()
	{
		generateActions();
		return actions.size();
	}

	@Override
	public String actionDescription(int n) 
	{
		generateActions();
		return actions.get(n).notation(this);
	}

	@Override
	public void applyNthAction(int n) 
	{
		generateActions();
		final ActionInstance ai = actions.get(n);
		applyActionOrIndex(n, ai);
	}

	/**
	 * Applies one action and records its hash delta; if the action did not change the hash, its
	 * own relative hash is folded in unless it returns -1.
	 */
	@Override
	public void applyActionOrIndex(int n, ActionInstance action) 
	{
		try {
			long oldHash = hash;
			applyAction(action);
			if (oldHash == hash)
			{
				long temp = action.relativeHash(null);
				if (temp != -1) hash ^= temp;
			}

			histCount++;

			lastHashDelta = oldHash ^ hash;

			// Clearing the cache forces the next generateActions to rebuild for the new state.
			resetActions();
		} catch (Exception e)
		{
			System.out.println(stateDebug());
			e.printStackTrace();
			// Any exception ends the game with code -4 after printing the state.
			winner = -4;
		}
	}

	protected void resetActions() 
	{
		actions.clear();
		actionHashes = null;
	}

	@Override
	public void reify() 
	{
		// this implementation does nothing, but some may do lazy eval where they
		// cannot guarantee that the state of the objects in the game are needed so
		// then you can .reify() after the search terminates to turn them into objects.
	}

	@Override
	public long getSeed() 
	{
		return seed;
	}

	@Override
	public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> displayFlags) 
	{
		return new GameDrawer(this, width, height, displayFlags);
	}

	@Override
	public Controller getController(int realWidth, int realHeight)
	{
		return new GameController(this, realWidth, realHeight);
	}

	@Override
	public Topology topology() 
	{
		return this.topology;
	}

	/**
	 * Random playout until the game ends or maxMovesInPlayout moves have been made; the step
	 * counter only advances when a limit is set.
	 */
	@Override
	public void evaluate()
	{
		int stepCounter = 0;
		try {
			while (!isTerminal() && (maxMovesInPlayout<0 || (stepCounter++) < maxMovesInPlayout) ) 
			{
				final int numActions = numActions();
				if (numActions == 0) throw new UnsupportedOperationException("No moves available, but game not in terminal state." + stateDebug() + "\n" + toString());
				// Moves are chosen uniformly, draws included, without using randomActionWeights.
				final int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
				applyNthAction(moveIndex);
			}
		} catch (final Throwable t) 
		{
			// Errors are printed and swallowed, leaving the state wherever it stopped.
			System.out.println(stateDebug());
			t.printStackTrace();
			// carry on - this is random game evaluation, so it's not critical.
		}
	}

	/**
	 * Lists every current action, the move count and the hash; action errors are written into the
	 * text rather than thrown.
	 */
	public String stateDebug()
	{
		
		StringBuilder sb = new StringBuilder();
		sb.append("\nAvailable Moves {");
		
		try
		{
			int n = numActions();
			for (int i=0; i<n; i++)
			{
				sb.append(actionDescription(i)).append(",");
			}
		}
		catch (Throwable t)
		{
			sb.append("error - not available");
		}
		sb.append("}");
		sb.append("\nHistory: " + histCount + " moves");
		sb.append("\nHash: " + hash);
		return sb.toString();
	}

	protected void advancePlayer()
	{
		// In solo mode the mover never changes.
		if (immutables.soloMode==0)
		{
			lastPlayer = mover;
			mover = peekNextPlayer();
		}
	}

	/**
	 * Wraps from numPlayers back to 1, e.g. 2 of 2 gives 1.
	 */
	protected int peekNextPlayer() {
		return mover == numPlayers ? 1 : mover + 1;
	}

	/**
	 * Not a pure query: reaching a positive gameMoveLimit sets winner to -4.
	 */
	@Override
	public boolean isTerminal() 
	{
		if (winner != 0) return true;
		if (maxMoves > 0 && histCount >= maxMoves) 
		{
			winner = -4; // draw given
			return true;
		}
		return false;
	}

	/**
	 * Renders the text once per text and colour, caches it in the drawer under a key of text, '#'
	 * and RGB, and centres it on the cell through the negative half-size offsets.
	 */
	protected static void drawText(List<DrawableItem> result, Drawer drawer, String text, int cell, Color colour)
	{
		String key = text + '#' + colour.getRGB();

		if (!drawer.containsKey(key))
		{
			final BufferedImage bi = FontUtilities.createTextImage(text, 1.0, colour, drawer.cellSize(), drawer.cellSize()); // careful for unicode!
			drawer.add(key,  new ImageSet(-bi.getWidth()/2,-bi.getHeight()/2, 16, bi));
		}

		result.add(new DrawableItem(cell, key));
	}

	/**
	 * @return (long) a long calculated from board configuration and turn number (plus players etc.)
	 */
	@Override
	public long hash() 
	{
		return hash;
	}

	/**
	 * @param n (int) the nth Action 
	 * @return hash delta
	 */
	@Override
	public long relativeActionHash(int n) 
	{
		// An action's own relative hash is used when available; otherwise the delta is computed by
		// applying action n to a copy and XORing the two hashes, then cached.
		final long h = generateActions().get(n).relativeHash(this);
		if (h != -1) return h;
		// The cache is sized to the current action count and rebuilt if n falls outside it.
		if (actionHashes == null || n >= actionHashes.length) actionHashes = new long[numActions()];
		// A true delta of 0 looks uncomputed and is recomputed on each call.
		if (actionHashes[n] == 0) 
		{
			ActualSizeMayVary g = this.deepCopy();
			g.applyNthAction(n);
			actionHashes[n] = hash ^ g.hash();
		}
		return actionHashes[n];
	}

	@Override
	public boolean isHeuristic() 
	{
		return false;
	}

	@Override
	public Object config()
	{
		return config;
	}

	@Override
	public String getInitialStateDescription() 
	{
		return "";
	}

	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) 
	{
		return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
	}

	@Override
	public boolean shouldResign(int player)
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
		return this.lastHashDelta;
	}

	/**
	 * Only "OwnedPieceCounts" is answered, by reading an int[] field named "board" through
	 * reflection; any other property, a missing field or an error ends in
	 * UnsupportedOperationException.
	 */
	@Override
	public Object query(String property)
	{
		try 
		{
			switch(property)
			{
				case "OwnedPieceCounts":

				// read the piece counts from a "board" field, if the class has one
				Field f = ReflectionHelper.getNamedField(this.getClass(), "board");
				if (f != null)
				{
					f.setAccessible(true);
					int[] board = (int[])f.get(this);

					int[] pieceCounts = countPieces(board);		

					return pieceCounts;
				}

				break;
				default:
					// Do nothing
			}
		} catch (Exception e) {
			System.out.println(this.getClass() + " does not contain a board array");
			e.printStackTrace();
		}

		throw new UnsupportedOperationException();
	}

	@Override
	public final int historyCount() 
	{
		return histCount;
	}

	/**
	 * Passes the turn without touching the board: the player key is swapped in the hash, the move
	 * count rises and the action cache is cleared.
	 */
	protected final void defaultNullMove()
	{
		hash ^= immutables.playerHashes[mover];
		advancePlayer();
		hash ^= immutables.playerHashes[mover];
		histCount += 1; // record it
		resetActions();
	}

	/**
	 * @param board
	 * @return Array of int values, with each player's piece count at index player_number.
	 * Positive values greater than numPlayers are counted against index 0; zero values are not counted.
	 */
	protected int[] countPieces(int[] board)
	{
		int[] counts = new int[numPlayers+1];
		for (int val : board)
		{
			if (val > 0)
			{
				counts[val <= numPlayers ? val : 0]++;
			}
		}

		return counts;
	}

	@Override
	public boolean supportsZobristHashing()
	{
		return DomainUtils.isHashSafe(this);
	}

	public boolean isDebug()
	{
		return debug;
	}

	public static long getOrCreateSeed(Object config, long currentSeed)
	{
		long seed = currentSeed;

		// 0 and -1 both mean unset: the config's randomSeed is tried first, then
		// FastRandom.seed().
		if (seed == 0 || seed == -1)
			seed = JSONUtilities.findLong(config, "randomSeed", -1);
		if (seed == 0 || seed == -1)
			seed = FastRandom.seed();

		return seed;
	}

	/**
	 * CHOICE only when neither a disc draw nor a tile draw is due, e.g. nextDiscColour 2 with
	 * nextTileOwner -1; a 0 in either slot makes the turn RANDOM.
	 */
	@Override
	public TurnType getTurnType() 
	{
		return (this.nextDiscColour != 0 && this.nextTileOwner != 0) ? TurnType.CHOICE : TurnType.RANDOM;
	}

	@Override
	public String getTurnTypeDescription()
	{
		return (this.nextDiscColour != 0 && this.nextTileOwner != 0) ? "Place disc and tile" : "Draw random disc/tile";
	}
	@Override
	public boolean isFogOfWar()
	{
		return false;
	}

	/**
	 * During a draw phase, gives each draw action the chance of its stock over the remaining bag,
	 * in the same order generateActions lists them, e.g. colour stocks 5, 4 and 3 with a bag of 12
	 * give 5/12, 4/12 and 3/12. Outside draw phases every weight stays 0.
	 */
	@Override
	public double[] randomActionWeights() 
	{
		double[] result = new double[this.numActions()];

		if (this.nextDiscColour == 0)
		{
			int idx = 0;
			for (int c=1; c<discCounts.length; c++)
			{
				if (discCounts[c]>0)
					result[idx++] = (double)discCounts[c] / discBagCount;
			}
			return result;
		}

		// Tile draws are weighted the same way, owner by owner and number by number, over
		// tileBagCount.
		if (this.nextTileOwner == 0)
		{
			int idx = 0;
			for (int o=1; o<numPlayers+1; o++)
			{
				for (int n=1; n<immutables.maxTile+1; n++)
				{
					if (numberCounts[o][n]>0)
						result[idx++] = (double)numberCounts[o][n] / tileBagCount;
				}
			}
			return result;
		}
		return result;
	}
}
