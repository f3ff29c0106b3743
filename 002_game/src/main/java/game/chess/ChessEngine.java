/*
 * Holds the complete mutable position of a chess-variant game: a cell-indexed board, per-player
 * piece arrays, off-board reserve counts, incremental evaluation scores, XOR hashes and last-move
 * markers. Legal actions are generated lazily into a cached list, from ChessPlus, duck, drop or
 * per-piece generators, and each candidate is filtered by isLegalAction, which simulates it on a
 * deep copy. applyNthAction runs the chosen action through the pickUp/putDown primitives, which
 * keep hashes and scores in step with the board. It then advances the turn or step, rebuilds
 * threat maps, recomputes check, and runs end conditions. init must run first, because every other
 * method reads the tables it builds in data.
 */
package game.chess;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.ChessAlphaBetaGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ToolTipGenerator;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

import game.chess.actions.Add;
import game.chess.actions.AddDuck;
import game.chess.actions.Capture;
import game.chess.actions.Castle;
import game.chess.actions.ChessAction;
import game.chess.actions.MultiStep;
import game.chess.actions.Pass;
import game.chess.actions.PassPromote;
import game.chess.actions.PawnMultiMove;
import game.chess.actions.Resign;
import game.chess.actions.Translate;
import game.chess.consequences.Consequence;
import game.chess.constraint.Constraint;
import game.chess.end.EndCondition;
import game.chess.eval.SearchtimeEvaluator;
import game.chess.generator.Generator;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public final class ChessEngine implements ChessAlphaBetaGame, ToolTipGenerator
{
	/**
	 * Rules and precomputed tables built once in init from the JSON config; copies share this
	 * object by reference.
	 */
	public ChessImmutables data;

	// player statuses
	private int mover;
	/**
	 * The mover before the most recent turn change.
	 */
	public int lastPlayer;
	/**
	 * Number of actions applied so far. Duck chess uses its parity (odd means the neutral duck
	 * step), isTerminal compares it with maxMoves, and tracing uses it to index history.
	 */
	private int histCount;
	/**
	 * Advanced only when the turn changes, so it lags histCount when a turn contains several
	 * steps.
	 */
	private int turnCount;
	/**
	 * Steps taken inside the current turn; reset to 0 by advancePlayer.
	 */
	private int stepCount; // for turns with multiple actions
	public int stepCount() { return stepCount; } 
	private int consecutivePasses;
	/**
	 * 0 while undecided, a player number for a win, -1 for a draw, -4 when the move limit is
	 * exceeded or action handling throws.
	 */
	int winner;
	
	// transposition hashes
	private long fullHash;
	private long stateHash;
	/**
	 * XOR of fullHash before and after the last applied action, computed before end conditions
	 * run.
	 */
	private long lastHashDelta;
	
	/**
	 * Cached legal actions for the current position. An empty list means "not generated yet", and
	 * applyAction clears it after every move.
	 */
	private List<ChessAction> actions;
	/**
	 * First source cell moved from in the current turn, or -1; setMoveOrigin keeps the first value
	 * across multi-step turns.
	 */
	public int moveOrigin;
	private int lastFrom;
	public PieceState lastCapture;
	public PieceState penultimateCapture;
	/**
	 * Cells passed over by the last multi-cell pawn move, each hashed while stored; empty
	 * otherwise.
	 */
	private int[] lastVia;
	private int lastTo;
	/**
	 * Reset to -1 at the start of every action; explosion effects set it.
	 */
	private int lastExplosion; // for splodes
	private int lastAdd;
	private boolean lastMoveWasMultiPawn;
	
	/**
	 * Running per-player mid-game and end-game evaluations, indexed by player with 0 for neutral.
	 * pickUp and putDown adjust them, and so does updateOff when drops are enabled.
	 */
	double[] incrementalScoresMid;
	double[] incrementalScoresEnd;
	private boolean isInCheck;
	private boolean isThreatened;
	/**
	 * Per-player count of positions in which that player was found in check; it selects the
	 * checkHash key folded into fullHash.
	 */
	public int[] checks;
	/**
	 * Actions since the last pawn move or capture; it indexes boringTurnHashes.
	 */
	private int boredomCounter;
	/**
	 * How many times each stateHash has been reached after an applied action.
	 */
	private HashMap<Long, Integer> repetitions;
	/**
	 * Lazily computed fullHash deltas per action index; a 0 entry means not computed yet.
	 * applyAction discards the array.
	 */
	private long[] actionHashes;
	/**
	 * Reset to true at the start of generation and set false when a legal capture is added.
	 */
	private boolean isStable;
	
	/**
	 * Sum of end-game base values of every non-royal piece placed by putNewPieceOnBoard.
	 * currentPieceValues tracks those now on the board, and their ratio drives interpolate.
	 */
	double totalPieceValues;
	double currentPieceValues;
	/**
	 * Per-owner arrays indexed by pid, where pid always equals the array index; deletePiece keeps
	 * each array dense.
	 */
	public PieceState[][] pieceStates;
	/**
	 * Indexed by cell id, with null meaning empty; holds the same PieceState objects as
	 * pieceStates.
	 */
	private PieceState[] board;
	
	/** indexed first by player (0 = neutral) then piece type; holds the count. */
	private int[][] off;

	/**
	 * Shared marker for "no via cells", so lastVia is never null.
	 */
	private static final int[] EMPTY_INT_ARRAY = new int[] {};
	/**
	 * Total reserve pieces per player, kept in step with off by updateOff.
	 */
	int[] offCount; // indexed by player
	
	/** action indices chosen so far, recorded only when tracing */
	private int[] history; 
	
	/**
	 * Replaced as a whole by setThreatMaps after each action; a copy starts with the same holder
	 * reference.
	 */
	public ThreatMapHolder threatMaps;
	
	/** for debugging */
	String reason;
	
	public ChessEngine()
	{
	}
	
	/**
	 * Clones every array this engine writes in place, so moves on the copy leave the source's
	 * board, piece arrays, reserves, scores and check counts untouched. data, lastVia, the
	 * PieceState objects and threatMaps are shared.
	 */
	public ChessEngine(ChessEngine that)
	{
		this.data = that.data;
		this.histCount = that.histCount;
		this.stepCount = that.stepCount;
		this.turnCount = that.turnCount;
		this.mover = that.mover;
		this.consecutivePasses = that.consecutivePasses;
		this.winner = that.winner;
		this.stateHash = that.stateHash;
		this.fullHash = that.fullHash;
		this.lastHashDelta = that.lastHashDelta;
		this.lastPlayer = that.lastPlayer;
		this.isInCheck = that.isInCheck;
		this.isThreatened = that.isThreatened;
		this.isStable = that.isStable;
		// history exists only when tracing, so it is cloned only then.
		if(this.data.trace)
			this.history = that.history.clone();
		this.reason = that.reason;
		this.lastAdd = that.lastAdd;
		this.lastVia = that.lastVia;
		this.lastTo = that.lastTo;
		this.lastFrom = that.lastFrom;
		this.moveOrigin = that.moveOrigin;
		this.lastCapture = that.lastCapture;
		this.penultimateCapture = that.penultimateCapture;
		this.offCount = that.offCount.clone();
		this.boredomCounter = that.boredomCounter;
		
		this.pieceStates = new PieceState[that.pieceStates.length][];
		// Rows 0..numPlayers inclusive, so the neutral row 0 is copied too.
		for(int who = 0; who <= data.numPlayers; ++who)
			this.pieceStates[who] = that.pieceStates[who].clone();
		
		this.off = new int[that.getOff().length][];
		for(int who = 0; who <= data.numPlayers; ++who)
			this.getOff()[who] = that.getOff()[who].clone();
				
		this.board = that.board.clone();
		
		this.incrementalScoresMid = that.incrementalScoresMid.clone();
		this.incrementalScoresEnd = that.incrementalScoresEnd.clone();
		this.totalPieceValues = that.totalPieceValues;
		this.currentPieceValues = that.currentPieceValues;
		this.checks = that.checks.clone();
		this.lastExplosion = that.lastExplosion;
		this.lastMoveWasMultiPawn = that.lastMoveWasMultiPawn;

		this.threatMaps = that.threatMaps;
		// A fresh list, so generating or clearing actions on the copy does not touch this engine's
		// cache.
		this.actions = new ArrayList<>(that.actions);
    	this.repetitions = new HashMap<>(that.repetitions);
    	this.actionHashes = that.actionHashes == null ? null : that.actionHashes.clone();
	}

	/**
	 * Order matters. data must exist before anything else; piece generators are initialised before
	 * base values are computed; pieces are placed only after base values exist because their
	 * scores are read while placing; threat maps and the check flag come last, once the board is
	 * full.
	 */
	@Override
	public final void init(Object resolver, Object json) throws FactoryException 
	{
		data = new ChessImmutables(json);
		// Player 1 moves first unless the config names a startPlayer.
		mover = (int) JSONUtilities.findLong(json, "startPlayer", 1L);
		fullHash = 0;
		stateHash = 0;
		lastHashDelta = 0;
		offCount = new int[data.numPlayers + 1];
		lastCapture = null;
		lastAdd = -1;
		lastVia = EMPTY_INT_ARRAY;
		lastTo = -1;
		lastFrom = -1;
		moveOrigin = -1;
		if(data.trace)
			history = new int[1000];
		reason = "";
		lastExplosion = -1;
		lastMoveWasMultiPawn = false;
		board = new PieceState[topology().cellCount()];
		incrementalScoresMid = new double[data.numPlayers + 1];
		incrementalScoresEnd = new double[data.numPlayers + 1];
		checks = new int[data.numPlayers + 1];
		// One empty array per player plus the neutral owner 0; pieces are appended as they are
		// placed.
		pieceStates = new PieceState[data.numPlayers + 1][0];
		
		this.repetitions = new HashMap<>();
		this.actions = new ArrayList<>();
		this.setStable(true);
		
		this.off = new int[data.numPlayers + 1][data.pieceResolver.pieceCount()];
		
		// Each active piece type's generator is initialised with the shared rules and topology.
		this.intitalisePieceGenerators();
		
		this.calculateBaseValues();
		
		// Chess960 setup replaces the "onboard" list; reserves from "offboard" are still read in
		// both cases.
		if(this.data.isChess960)
			Utils960.chess960setup(this);
		else
			processOnboard(json);
		
		processOffboard(json);
		
		// Placing pieces changed boredomCounter's hash key only through setBoredomCounter, so it
		// is simply zeroed here before play.
		this.boredomCounter = 0;
		this.setThreatMaps();
		this.setInCheckFlag();
	}

	private void intitalisePieceGenerators() 
	{
		for(Piece piece: data.activePieces)
		{
			Generator generator = piece.generator();
			generator.init(data, topology());
		}
	}

	/**
	 * Builds side-1 value tables for each active piece, derives side 2 from them by the configured
	 * board symmetry (or recalculates when there is none), then finalises both sides. pieceScores
	 * holds each type's side-1 end value by ordinal and is passed to finalise. Only players 1 and
	 * 2 get tables.
	 */
	private final void calculateBaseValues() 
	{
		// pieceStates is still empty here, so this yields empty maps but guarantees threatMaps is
		// non-null during value calculation.
		this.setThreatMaps();
		double[] pieceScores = new double[this.data.pieceResolver.pieceCount()];
		long start = System.currentTimeMillis();
		for(Piece pieceType: this.data.activePieces)
		{
			// temporarily assign side-1 values to side-1
			BasePieceValues bpv = BasePieceValues.calcBasePieceValue(this, pieceType, 1);
			data.basePieceValues.get(1).put(pieceType, bpv);
			pieceScores[pieceType.ordinal()] = bpv.baseEndValue;
			if(data.trace)
				System.out.println(pieceType + " value = " + bpv.baseEndValue);
			
			// assign side-2 values
			switch(data.symmetry)
			{
			case ROTATE_180:
				data.basePieceValues.get(2).put(pieceType, bpv.rotate180());
				break;
			case MIRROR_X:
				data.basePieceValues.get(2).put(pieceType, bpv.mirrorX(topology()));
				break;
			case MIRROR_Y:
				data.basePieceValues.get(2).put(pieceType, bpv.mirrorY(topology()));
				break;
			default:
				data.basePieceValues.get(2).put(pieceType, BasePieceValues.calcBasePieceValue(this, pieceType, 2));
				break;
			}
		}
		
		// now finalise
		for(int who = 1; who <= 2; ++who)
			for(Piece pieceType: this.data.activePieces)
			{
				BasePieceValues bpv = data.basePieceValues.get(who).get(pieceType); 
				bpv.finalise(this, pieceType, who, pieceScores);
			}

		if(data.trace)
		{
			System.out.println("Tables initialised in " + (System.currentTimeMillis() - start) + "ms");
		}
	}

	/**
	 * Builds one map per owner, including neutral 0, by letting each piece's generator mark the
	 * cells it threatens. The holder then answers "mine" and "enemy" queries relative to a given
	 * player.
	 */
	public final void setThreatMaps() 
	{
		ThreatMap[] tms = new ThreatMap[data.numPlayers + 1];

		for(int who = 0; who < tms.length; ++who)
		{
			tms[who] = new ThreatMap(this, who);
			PieceState[] states = this.pieceStates[who];
			for(PieceState state: states)
			{
				Generator generator = state.pieceType.generator();
				generator.threaten(this, state, tms[who]);
			}
		}
		
		this.threatMaps = new ThreatMapHolder(this, tms);
	}

	/**
	 * Each element names an owner, a piece code and a list of cell descriptions. An unknown piece,
	 * an owner below 1 or an unknown cell throws. A missing "onboard" key places nothing.
	 */
	private final void processOnboard(Object json) 
	{
		Object onboard = JSONUtilities.searchValueForKey(json, "onboard");
		if(onboard == null)
			return;
		
		if(!(onboard instanceof List))
			throw new UnsupportedOperationException("'onboard' must be an array");
		
		for(Object element: (List<Object>)onboard)
		{
			//approx: [ { "who": "sente", "what": "r", "where": ["a7"]} ]
			String[] where = JSONUtilities.findStringArray(element, "where");
			String who = JSONUtilities.findString(element, "who", "");
			String what = JSONUtilities.findString(element, "what", "");
			Piece piece = data.pieceResolver.resolvePiece(what);
			
			// Owners below 1 are rejected here, so neutral pieces cannot be placed on the board
			// from this list.
			int player = ChessUtils.resolvePlayer(who);
			
			if((piece == null) || (player < 1))
				throw new UnsupportedOperationException("Couldn't convert to piece definition: " + JSONUtilities.objectToString(element));
			
			for (String s : where)
			{
				Cell cellRef = this.topology().descriptionToCell(s);
				if (cellRef == null)
					throw new UnsupportedOperationException("Invalid cell identifier: " + s + " in " + JSONUtilities.objectToString(element));

				int cell = cellRef.cellId;
				if (cell < 0)
					throw new UnsupportedOperationException("Invalid cell identifier: " + s + " in " + JSONUtilities.objectToString(element));

				putNewPieceOnBoard(piece, cell, player);
			}
		}
	}

	/**
	 * Like processOnboard but adds reserve counts; owner 0 is accepted here, so neutral reserves
	 * such as the duck come from this list. count defaults to 1.
	 */
	private final void processOffboard(Object json)
	{
		Object offboard = JSONUtilities.searchValueForKey(json, "offboard");
		if(offboard == null)
			return;
		
		if(!(offboard instanceof List))
			throw new UnsupportedOperationException("'offboard' must be an array");
		
		for(Object element: (List<Object>)offboard)
		{
			//approx: [ { "who": "sente", "what": "r", "count": 6} ]
			int count = (int)JSONUtilities.findInt(element, "count", 1);
			String who = JSONUtilities.findString(element, "who", "");
			String what = JSONUtilities.findString(element, "what", "");
			Piece piece = data.pieceResolver.resolvePiece(what);
			
			int player = ChessUtils.resolvePlayer(who);
			
			if((piece == null) || (player < 0))
				throw new UnsupportedOperationException("Couldn't convert to piece definition: " + JSONUtilities.objectToString(element));
			
			this.updateOff(piece, player, count);
		}
	}

	/**
	 * Returns the cached list when present. Otherwise ChessPlus or duck generation may claim the
	 * whole step; failing that, drops are generated before normal piece moves. The result is never
	 * empty, because a Resign stands in when nothing is legal.
	 */
	@Override
	public final List<ChessAction> generateActions() 
	{
		if(!this.actions.isEmpty())
			return this.actions;
		
		this.setStable(true);
		
		// chess plus generator
		if(generateChessPlus())
			return this.actions;
		
		// duck chess generator
		if(generateDuckMoves())
			return this.actions;
		
		// drop moves for drop chess
		if(data.hasDrops)
		{
			generateDrops(false);
		}
		
		// regular chess moves for the mover		
		this.generateMyMoves(false);
		
		if(this.actions.isEmpty())
			this.actions.add(new Resign("No legal moves!"));
		
		return this.actions;
	}
	
	/**
	 * called with justOne==true is used for calculating isTerminal and needs to be performant */
	private final void generateDrops(boolean justOne)
	{
		// Drops need at least one piece in the mover's reserve; the outer if guards the whole
		// check/no-check choice.
		if(offCount[mover] > 0)
		if(isInCheck)
		{
			// when in check, drop only on empty cells the enemy attacks
			IBitBoard2D dropSites = threatMaps.enemyThreatMap(mover).attackedCellsAll.deepCopy();
			dropSites.andNot(threatMaps.enemyThreatMap(mover).occupiedCells);
			dropSites.andNot(threatMaps.myThreatMap(mover).occupiedCells);
			for(int cell = dropSites.nextSetBit(0);
					cell >= 0;
					cell = dropSites.nextSetBit(cell+1))
			{
				for(Piece p: data.activePieces)
				{
					if(getOff()[mover][p.ordinal()] <= 0)
						continue;

					if(!isLegalPassiveEndpoint(p, cell))
						continue;

					this.addAdd(cell, p);

					if(justOne && !isEmptyActionsList())
						break;
				}
			}
		}
		else
		{
			// Not in check: every empty live cell is tried for every piece type with a positive
			// reserve.
			int[] liveCells = data.topology.liveCells();
			for(int cell: liveCells)
			{
				if(board[cell] != null)
					continue;

				for(Piece p: data.activePieces)
				{
					if(getOff()[mover][p.ordinal()] <= 0)
						continue;

					if(!isLegalPassiveEndpoint(p, cell))
						continue;

					this.addAdd(cell, p);

					if(justOne && !isEmptyActionsList())
						break;
				}
			}
		}
	}

	/** called with justOne==true is used for calculating isTerminal and needs to be performant. */
	private final void generateMyMoves(boolean justOne)
	{
		PieceState[] states = this.pieceStates[this.mover];
		for(PieceState state: states)
		{
			if(data.trace)
			System.out.println("Generating for " + state.toString(this));
			Generator generator = state.pieceType.generator();
			generator.generate(this, state, this.isInCheck(), justOne);
			if(justOne && !isEmptyActionsList())
				return;
		}
	}

	/**
	 * Returns true only when the variant is ChessPlus and ChessPlusUtils produced this step's
	 * actions; generateActions then skips all other generators.
	 */
	private final boolean generateChessPlus()
	{
		if(data.trace)
			System.out.println("ChessEngine.generateChessPlus.data.isChessPlus=="+data.isChessPlus);
		if(data.isChessPlus)
			if(ChessPlusUtils.generate(this))
			{
				if(data.trace)
					System.out.println("ChessEngine.generateChessPlus==true");
				return true;
			}

		if(data.trace)
			System.out.println("ChessEngine.generateChessPlus==false");
		return false;
	}

	/**
	 * In duck chess, odd histCount values are the neutral step. Existing neutral pieces (owner 0)
	 * move, and reserve ducks are placed on empty cells. Returns true so that normal moves are not
	 * generated for that step; even counts return false.
	 */
	private final boolean generateDuckMoves()
	{
		if(data.trace)
			System.out.println("ChessEngine.generateDuckMoves.data.isDuckChess=="+data.isDuckChess);
		if(data.isDuckChess && ((this.histCount & 1) == 1))
		{
			// duck chess - piece moves
			PieceState[] states = this.pieceStates[0];
			for(PieceState state: states)
			{
				if(data.trace)
				System.out.println("Generating for " + state.toString(this));
				Generator generator = state.pieceType.generator();
				generator.generate(this, state, false, false);
			}
			
			// duck chess - duck placement
			if(offCount[0] > 0)
			{
				int[] liveCells = data.topology.liveCells();
				int liveCount = liveCells.length;
				int cell;
				int i = 0;
				while(i < liveCount)
				{
					cell = liveCells[i];
					if(board[cell] != null)
					{
						i++;
						continue;
					}
					
					for(Piece p: data.activePieces)
					{
						if(getOff()[0][p.ordinal()] <= 0)
							continue;

						if(!isLegalPassiveEndpoint(p, cell))
							continue;

						this.addAddDuck(cell, p);
					}

					i++;
				}
			}
			
			return true;
		}
		
		if(data.trace)
			System.out.println("ChessEngine.generateDuckMoves==false");
		return false;
	}
	
	/**
	 * Recomputes isInCheck for the mover by OR-ing every end condition's isCheck. isThreatened is
	 * also set when an enemy merely threatens a royal cell. When in check, the old check-count key
	 * in fullHash is swapped for the new one; the index is capped at the table's last entry.
	 * Example: with a table of length 3 and checks at 5, both lookups use index 2 and cancel.
	 * stateHash is untouched, so check counts never affect repetition.
	 */
	public final void setInCheckFlag() 
	{
		isInCheck = false;
		
		// chess plus check suppressor
		if(this.data.isChessPlus)
			if(getOff()[mover][ChessPlusUtils.kingIdx()] > 0)
				return;

		// then check for royal threats
		for(EndCondition end: this.data.endConditions)
			isInCheck = isInCheck || end.isCheck(this, mover);

		isThreatened = isInCheck || threatMaps.myThreatMap(mover).royalCells.intersects(threatMaps.enemyThreatMap(mover).threatenedCells);
		if(isInCheck)
		{
			updateFullHash(data.checkHash[mover][Math.min(data.checkHash[mover].length - 1, checks[mover])]);
			checks[mover]++;
			updateFullHash(data.checkHash[mover][Math.min(data.checkHash[mover].length - 1, checks[mover])]);
		}
	}
	
	/**
	 * Only the mover's own pieces may move; neutral pieces (owner 0) never pass this test.
	 */
	public final boolean canMove(PieceState state) 
	{
		if(state.owner == mover)
			return true;
		
		return false;
	}

	/**
	 * Any exception during generation prints the state and stack trace, marks winner -4 and
	 * terminates the JVM; the final return is never reached after an exception.
	 */
	@Override
	public final int numActions() 
	{
		try
		{
			this.generateActions();
			return this.actions.size();
		}
		catch(Exception e)
		{
			System.out.println(this.stateDebug());
			
			e.printStackTrace();
			this.winner = -4;
			System.exit(1);
		}
		return 0;
	}
	
	/**
	 * Removes exactly the hash keys setMultiMoveFlags added, so the two must stay symmetric.
	 */
	private final void clearDoubleMoveFlags() 
	{
		if(lastMoveWasMultiPawn)
		{
			this.updateAllHashes(data.doublePawnHash);
			for(int cell: this.lastVia)
				this.updateAllHashes(data.lastViaHash[cell]);
			
			this.lastVia = EMPTY_INT_ARRAY;
			lastMoveWasMultiPawn = false;
		}
	}

	/**
	 * Stores via by reference and hashes the multi-move marker plus every via cell;
	 * clearDoubleMoveFlags undoes this at the next action.
	 */
	public final void setMultiMoveFlags(int[] via, int to) 
	{
		this.lastVia = via;
		this.lastMoveWasMultiPawn = true;
		this.updateAllHashes(data.doublePawnHash);
		
		for(int cell: this.lastVia)
			this.updateAllHashes(data.lastViaHash[cell]);
	}

	/**
	 * Resets every per-move marker, each with its hash key removed, before the action runs, so the
	 * action's own calls set fresh values. Afterwards it either ends the turn or counts a step,
	 * then rebuilds threat maps, bumps boredom, records the repetition of the new stateHash and
	 * recomputes check. The delta is taken before end conditions run, so a winner key they add is
	 * not part of lastHashDelta.
	 */
	private final void applyAction(ChessAction ai) 
	{
		if(data.trace)
		System.out.println(this.histCount + ". " + ai.notation(this));

		long oldHash = this.fullHash;

		this.lastExplosion = -1;
		this.setLastAdd(-1); // must be before the action
		this.clearDoubleMoveFlags(); // can be after or before the action
		this.setLast(-1, -1); // can be after or before the action
		this.setLastCapture(null);
		ai.apply(this);

		if (this.data.turnChanger.isChange(this))
		{
			// end turn
			this.advancePlayer();
		}
		else
		{
			this.stepCount++;
		}
		
		// update threat maps
		this.setThreatMaps();
		
		// Runs after the action, so a pawn move or capture that zeroed the counter leaves it at 1.
		this.setBoredomCounter(this.boredomCounter + 1);
		this.incrementRepetitions();
		this.setInCheckFlag();

		this.lastHashDelta = oldHash ^ this.fullHash;
		
		this.histCount++;

		// clear out current actions and remove ref to keep object size small
		this.actions.clear();
		this.actionHashes = null;
		
		// apply endconditions and set winners if relevant
		for (EndCondition end : this.data.endConditions)
		{
			// End conditions run last because they read the new threat maps, check flag and
			// repetition count.
			end.apply(this);
		}  
	}

	/**
	 * Shifts the previous capture into the penultimate slot. Each slot's key (type, owner, cell)
	 * is XORed out before the slot changes and XORed in afterwards, so the hash always reflects
	 * the current pair.
	 */
	private final void setLastCapture(PieceState cap) 
	{
		if(penultimateCapture != null)
			this.updateAllHashes(data.penultimateCaptureHash[this.penultimateCapture.pieceType.ordinal()][this.penultimateCapture.owner][this.penultimateCapture.cell]);
		this.penultimateCapture = this.lastCapture;
		if(penultimateCapture != null)
			this.updateAllHashes(data.penultimateCaptureHash[this.penultimateCapture.pieceType.ordinal()][this.penultimateCapture.owner][this.penultimateCapture.cell]);
		if(lastCapture != null)
			this.updateAllHashes(data.lastCaptureHash[this.lastCapture.pieceType.ordinal()][this.lastCapture.owner][this.lastCapture.cell]);
		this.lastCapture = cap;
		if(this.lastCapture != null)
			this.updateAllHashes(data.lastCaptureHash[this.lastCapture.pieceType.ordinal()][this.lastCapture.owner][this.lastCapture.cell]);
	}

	public void clearActions() 
	{
		this.actions.clear();
	}

	/**
	 * The supplied action instance is ignored; the index alone selects from the generated list.
	 */
	@Override
	public final void applyActionOrIndex(int n, ActionInstance action) 
	{
		this.applyNthAction(n);
	}

	/**
	 * Generates first so that n indexes the current position's list; failure handling matches
	 * numActions.
	 */
	@Override
	public final void applyNthAction(int n) 
	{
		try
		{
			if(data.trace)
			System.out.println("========== "+this.histCount+" ==========");
			if(data.trace)
			this.history[this.histCount] = n;
			this.generateActions();
			this.applyAction(actions.get(n));
		}
		catch(Exception e)
		{
			System.out.println(this.stateDebug());
			
			e.printStackTrace();
			this.winner = -4;
			System.exit(1);
		}
	}

	/**
	 * Random playout until terminal. A negative maxMovesInPlayout means no limit; with a limit of
	 * 3 the checks 0<3, 1<3, 2<3 pass, so at most 3 actions are applied.
	 */
	@Override
	public final void evaluate() 
	{
		int stepCounter = 0;
		while(!this.isTerminal() && (this.data.maxMovesInPlayout < 0 || stepCounter++ < this.data.maxMovesInPlayout))
		{
			int numActions = this.numActions();
			int moveIndex = ThreadLocalRandom.current().nextInt(numActions);

			this.applyNthAction(moveIndex);			
		}
	}

	@Override
	public final long getSeed() 
	{
		return this.data.seed;
	}

	@Override
	public final Topology topology() 
	{
		return this.data.topology;
	}

	/** called at the end of each turn */
	public final void advancePlayer() 
	{
		this.lastPlayer = this.mover;
		this.turnCount++;
		this.stepCount = 0;

		this.clearMoveOrigin();
		
		this.updateAllHashes(data.phashes[this.mover]);
		
		this.mover = this.peekNextPlayer();
		
		this.updateAllHashes(data.phashes[this.mover]);
	}

	/** annotates pieces that originate on the current move. */
	private final void clearMoveOrigin() 
	{
		if(this.moveOrigin != -1)
			this.updateAllHashes(data.lastOriginHash[this.moveOrigin]);
		this.moveOrigin = -1;
	}

	/** annotates pieces that originate on the current move. */
	private final void setMoveOrigin(int origin) 
	{
		if(this.moveOrigin != -1)
			return;
		this.moveOrigin = origin;
		if(moveOrigin != -1)
			this.updateAllHashes(data.lastOriginHash[this.moveOrigin]);
	}
	
	/**
	 * Round-robin: with 2 players, 1 becomes 2 and 2 becomes 1.
	 */
	private final int peekNextPlayer()
	{
		return this.mover == this.data.numPlayers ? 1 : this.mover + 1;
	}

	/**
	 * Has a side effect: once histCount exceeds a positive maxMoves, winner becomes -4. Example:
	 * with maxMoves 100, the position after action 101 is terminal.
	 */
	@Override
	public final boolean isTerminal()
	{
		if (this.winner != 0)
			return true;
		
		if(this.data.maxMoves > 0)
			if(histCount > this.data.maxMoves)
			{
				winner = -4;
				return true;
			}
		
		return false;
	}

	/**
	 * Draws (-1) and aborted games (-4) score 0; otherwise the winner gets 1 and every other
	 * player -1.
	 */
	@Override
	public final int mcScore(int player) 
	{
		if (winner <= 0)
			return 0;

		return (winner == player ? 1 : -1);
	}
	
	@Override
	public final Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> flags) 
	{
		return new ChessDrawer(this, width, height, flags);
	}
	
	@Override
	public final Controller getController(int width, int height) 
	{
		return new ChessController(this, width, height);
	}
	
	/**
	 * Available moves are appended to the returned text, but piece descriptions are printed
	 * directly to standard output.
	 */
	public final String stateDebug()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("\nAvailable Moves {");
		try
		{
			// this method is for debug use only, and this try-catch is to prevent faults from causing more faults
			int n = this.numActions();
			for(int i = 0; i < n; ++i)
				sb.append(this.actionDescription(i)).append(",");
		}
		catch(Throwable t)
		{
			sb.append("error - not available");
		}
		
		sb.append("}");
		sb.append("\nPieces {");
		for(int who = 1; who <= data.numPlayers; ++who)
		{
			PieceState[] states = this.pieceStates[who];
			for(PieceState s: states)
			{
				if(s != null)
					System.out.println(s.toString(this));
			}
		}
		sb.append("}\n");
		sb.append("lastTo="+lastTo+", lastVia="+lastVia);
		
		if(data.trace)
			sb.append("\nhistory: " + Arrays.toString(Arrays.copyOf(this.history, this.histCount)));
		return sb.toString();
	}
	
	@Override
	public final String stateDescription(ViewerType viewerType, int viewer)
	{
		return this.data.stateDisplay.stateDescription(this, viewerType, viewer);
	}
	
	@Override
	public final List<Skin> skins() 
	{
		List<Skin> skins = new ArrayList<>();
		
		skins.add(data.skin);
		skins.add(new ExplosionSkin());
		skins.add(new FoggedSkin());

		for(Piece pieceType: this.data.activePieces)
		{
			skins.add(pieceType.skin());
		}
		
		return skins;
	}

	/**
	 * Gives a virtual cell id past the board for a reserve slot. count is the number of active
	 * types before this piece that have a nonzero reserve. Players 0 and 1 count up from
	 * cellCount; player 2 counts down from the end of the extra area. Example: 64 cells, 8 rows, 1
	 * off column gives ALL_EXTRA 16, so player 2 with count 0 gets 79 and player 1 with count 2
	 * gets 66.
	 */
	public int offLocationForPiece(int who, Piece piece) 
	{
		// not very performant - use sparingly
		final int OFFSET = this.topology().cellCount();
		final int ROWS = data.topology.dimensions()[1];
		final int ALL_EXTRA = 2 * data.offColumns * ROWS;
		int count = 0;
		for (Piece p : data.activePieces)
		{
			if (p == piece)
				break;
			if (this.getOff()[who][p.ordinal()] > 0)
				count++;
		}
		
		switch(who)
		{
		case 0: return OFFSET + (count);
		case 1: return OFFSET + (count);
		case 2: return OFFSET + ((ALL_EXTRA - 1) - (count));
		default: return -1;
		}
	}

	/**
	 * Index 0 stays 0, so neutral pieces are not counted.
	 */
	@Override
	public final int[] getOwnedPieceCounts() 
	{
		int[] counts = new int[data.numPlayers + 1];
		for(int who = 1; who <= data.numPlayers; ++who)
			counts[who] += this.pieceStates[who].length;

		return counts;
	}

	@Override
	public final String getPlayerName(int who)
	{
		return this.data.playerNames[who];
	}

	@Override
	public final String getOwnerName()
	{
		return this.getPlayerName(this.mover);
	}

	@Override
	public final TurnType getTurnType()
	{
		return TurnType.CHOICE;
	}

	@Override
	public final String getTurnTypeDescription()
	{
		return TurnType.CHOICE.toString();
	}

	@Override
	public final double[] randomActionWeights() 
	{
		// flat distribution
		return FastMaths.flatDistribution(this.numActions());
	}

	@Override
	public final int historyCount() 
	{
		return this.histCount;
	}

	@Override
	public final String actionDescription(int n) 
	{
		return this.generateActions().get(n).notation(this);
	}

	@Override
	public final Object config() 
	{
		return this.data.config;
	}
	
	@Override
	public final String getInitialStateDescription() 
	{
		return "";
	}

	@Override
	public final boolean shouldResign(int player) 
	{
		// currently no option for resigning
		return false;
	}

	@Override
	public final Map<String, Object> mglDefaults() 
	{
		return new HashMap<String, Object>();
	}
	
	@Override
	public final int numAgents() 
	{
		return this.data.numPlayers;
	}

	@Override
	public final String name() 
	{
		if(this.data.isChess960)
			return this.data.name + " (#"+this.data.scharnaglNumber+")";
		else
			return this.data.name;
	}

	@Override
	public final int getOwner()
	{
		return this.mover;
	}

	@Override
	public final String describeMe() 
	{
		return JSONUtilities.stringObject(
				JSONUtilities.stringKV("type", "game"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
	}

	/** note this is NOT purely dependant on state, so can't be used as a robust transposition key */
	@Override
	public long hash() 
	{
		return this.fullHash;
	}
	
	@Override
	public long lastHashDelta()
	{
		return this.lastHashDelta;
	}

	/**
	 * Each delta is computed once per position by applying the action to a deep copy and XORing
	 * hashes. A delta that is itself 0 is recomputed on every call, because 0 marks an empty
	 * entry.
	 */
	@Override
	public final long relativeActionHash(int index) 
	{
		this.generateActions();
		if(this.actionHashes == null)
			this.actionHashes = new long[this.numActions()];
		
		// computed lazily by applying the action to a copy
		if(this.actionHashes[index] == 0L)
		{
			ChessEngine g = this.deepCopy();
			g.applyNthAction(index);
			this.actionHashes[index] = this.fullHash ^ g.hash();
		}
		
		return this.actionHashes[index];
	}

	/**
	 * A single action needs no ordering. Otherwise each action's priority is turned into an index
	 * order by FastMaths.weightSort.
	 */
	@Override
	public final int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) 
	{
		if(this.numActions() == 1)
			return new int[1];
		
		int[] weights = new int[this.actions.size()];
		for(int i = 0; i < weights.length; ++i)
			weights[i] = this.actions.get(i).priority(this);
		
		return FastMaths.weightSort(weights);
	}

	@Override
	public final void prepareForSearch() 
	{
	}

	@Override
	public final ChessEngine deepCopy() 
	{
		return new ChessEngine(this);
	}

	@Override
	public final boolean supportsZobristHashing() 
	{
		return true;
	}
	
	/**
	 * Applies a Pass directly, without the legality test, but with all of applyAction's
	 * bookkeeping, including the turn change and end conditions.
	 */
	@Override
	public final void nullMove() 
	{
		this.applyAction(new Pass());
	}

	@Override
	public final boolean isStable() 
	{
		return true;
	}

	@Override
	public final boolean isHeuristic() 
	{
		return true;
	}

	@Override
	public final void reify() 
	{
	}

	public final boolean isPassable(PieceState piece, int cell) 
	{
		if(this.board[cell] == null)
			return true;
		return false;
	}

	/**
	 * With restrictMovesWhenInCheck on and the mover in check, a non-royal piece may only land on
	 * cells the enemy attacks. The cell must be empty, and a royal piece may not land on an
	 * attacked cell while the restriction is on. Example: royal piece, restriction on, attacked
	 * empty cell gives false.
	 */
	public final boolean isLegalPassiveEndpoint(PieceState piece, int cell) 
	{
		if(this.data.restrictMovesWhenInCheck)
			if(!ChessEngine.isWinByCapture(piece))
				if(this.isInCheck())
					if(!this.isAttacked(cell))
						return false;
		
		if(this.board[cell] == null)
			if(!ChessEngine.isWinByCapture(piece) || !this.isAttacked(cell) || !this.data.restrictMovesWhenInCheck)
				return true;
		return false;
	}

	/**
	 * Used for drops. Unlike the PieceState version, the royal-on-attacked-cell rejection here
	 * applies whether or not restrictMovesWhenInCheck is set.
	 */
	public final boolean isLegalPassiveEndpoint(Piece pieceType, int cell) 
	{
		// just needed for add moves
		if(this.data.restrictMovesWhenInCheck)
		if(!pieceType.isRoyal())
			if(this.isInCheck())
				if(!this.isAttacked(cell))
					return false;
		
		if(this.board[cell] == null)
			if(!pieceType.isRoyal() || !this.isAttacked(cell))
				return true;
		return false;
	}

	/**
	 * The target must hold a piece owned by another positive player; while the restriction is on,
	 * a royal piece may not capture onto an attacked cell.
	 */
	public final boolean canCapture(PieceState piece, int to) 
	{
		if(this.isEnemy(piece.owner, to))
			if(!ChessEngine.isWinByCapture(piece) || !this.isAttacked(to) || !this.data.restrictMovesWhenInCheck)
				return true;
		return false;
	}

	/**
	 * Returns false for neutral pieces (owner == 0).
	 */
	private final boolean isEnemy(int who, int cell) 
	{
		if(this.board[cell] == null)
			return false;
		
		if(this.board[cell].owner != who)
		if(this.board[cell].owner > 0)
			return true;
		
		return false;
	}

	private final boolean isFriend(int who, int cell) 
	{
		if(this.board[cell] == null)
			return false;
		
		if(this.board[cell].owner == who)
			return true;
		
		return false;
	}

	public final boolean canAttack(PieceState piece, int to) 
	{
		return true;
	}

	public final boolean lastMoveWasMultiPawn()
	{
		return this.lastMoveWasMultiPawn;
	}

	public final PieceState pieceForCell(int cell) 
	{
		return this.board[cell];
	}

	/**
	 * Relative to the current mover: counts only attacks recorded in the enemy maps.
	 */
	public final boolean isAttacked(int cell) 
	{
		// every cell counts as attacked until the threat maps exist
		if(this.threatMaps == null)
			return true;
		
		if(threatMaps.enemyThreatMap(this.mover).cellAttacks[cell] > 0)
			return true;
		return false;
	}

	/** true if the enemy attacks or threatens the cell */
	public final boolean isThreatened(int cell) 
	{
		if(this.threatMaps == null)
			return false;
		
		ThreatMap map = threatMaps.enemyThreatMap(this.mover);
		if(map.cellAttacks[cell] > 0)
			return true;
		if(map.threatenedCells.get(cell))
			return true;
		return false;
	}
	
	@Override
	public final Object query(String property) 
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * The new piece takes pid equal to the old array length and is appended. Its hash, its scores
	 * and both the total and current piece values are updated before consequences run as a DROP
	 * with no source cell (-1). Throws if the cell is occupied.
	 */
	public final void putNewPieceOnBoard(Piece pieceType, int cell, int player) 
	{
		if(this.board[cell] != null)
			throw new IllegalStateException("Tried to add ("+getPlayerName(player)+","+pieceType+","+this.topology().cellToDescription(cell)+") to an occupied space.");
		
		PieceState state = new PieceState(pieceType, cell, player, false, this.pieceStates[player].length);
		this.pieceStates[player] = Arrays.copyOf(this.pieceStates[player], this.pieceStates[player].length + 1);
		this.pieceStates[player][state.pid] = state;
		this.updateAllHashes(state.hash(data));
		
		this.incrementalScoresMid[state.owner] += state.scoreMid(this);
		this.incrementalScoresEnd[state.owner] += state.scoreEnd(this);
		this.increaseAllPieceValues(state);
		
		this.board[cell] = state;
		
		data.consequence.applyConsequences(this, -1, cell, Consequence.MoveType.DROP);
	}

	/**
	 * setLast runs first so the markers describe this move. The pawn test must read the piece
	 * before pickUp empties the cell.
	 */
	public final void movePiece(int from, int to) 
	{
		this.setLast(from, to);
		
		// pawn moves reset the boredom counter
		if(this.pieceForCell(from).pieceType.isPawn())
			this.setBoredomCounter(0);
			
		PieceState state = this.pickUp(from);
		
		this.putDown(to, state.moveTo(to));
		
		data.consequence.applyConsequences(this, from, to, Consequence.MoveType.MOVE_NOPROMOTE);
	}

	private final void setLast(int from, int to) 
	{
		if(this.lastFrom >= 0)
			this.updateAllHashes(data.lastFromHash[this.lastFrom]);
		this.lastFrom = from;
		if(this.lastFrom >= 0)
			this.updateAllHashes(data.lastFromHash[this.lastFrom]);
		
		if(this.lastTo >= 0)
			this.updateAllHashes(data.lastToHash[this.lastTo]);
		this.lastTo = to;
		if(this.lastTo >= 0)
			this.updateAllHashes(data.lastToHash[this.lastTo]);
		
		this.setMoveOrigin(from);
	}

	/**
	 * Both pieces are lifted before either is placed, so an exchange where to1 equals from2 works.
	 * Example: swapping cells a and b leaves a null-free board. Move markers and the boredom
	 * counter are not touched.
	 */
	public final void simultaneousMove(int from1, int to1, int from2, int to2) 
	{
		PieceState state1 = this.pickUp(from1);
		PieceState state2 = this.pickUp(from2);
		
		this.putDown(to2, state2.moveTo(to2));
		this.putDown(to1, state1.moveTo(to1));
		
		data.consequence.applyConsequences(this, from1, to1, Consequence.MoveType.MOVE_NOPROMOTE);
		data.consequence.applyConsequences(this, from2, to2, Consequence.MoveType.MOVE_NOPROMOTE);
	}

	/**
	 * The target is removed before the mover is lifted, so putDown lands on an empty cell; the
	 * captured piece's owner array is compacted by deletePiece.
	 */
	public final void moveCapture(int from, int to) 
	{
		this.setLast(from, to);
		this.setBoredomCounter(0);
		
		this.deletePiece(to);

		PieceState state = this.pickUp(from);
		
		this.putDown(to, state.moveTo(to));
		
		data.consequence.applyConsequences(this, from, to, Consequence.MoveType.CAPTURE_NOPROMOTE);
	}

	/**
	 * cap may differ from to, as for a capture on another cell; cap < 0 means no capture, and a
	 * null newType means no promotion. The consequence type follows: cap 5 with newType null gives
	 * CAPTURE_NOPROMOTE, and cap -1 with a type gives MOVE_PROMOTE.
	 */
	public final void moveCapturePromote(int from, int to, int cap, Piece newType) 
	{
		this.setLast(from, to);
		if(this.pieceForCell(from).pieceType.isPawn())
			this.setBoredomCounter(0);
		
		if(cap >= 0)
		{
			this.setBoredomCounter(0);
			this.deletePiece(cap);
		}

		PieceState state = this.pickUp(from);
		
		if(newType == null)
		{
			this.putDown(to, state.moveTo(to));
			data.consequence.applyConsequences(this, from, to, cap >= 0 ? Consequence.MoveType.CAPTURE_NOPROMOTE : Consequence.MoveType.MOVE_NOPROMOTE);
		}
		else
		{
			this.putDown(to, state.promote(newType, to));
			data.consequence.applyConsequences(this, from, to, cap >= 0 ? Consequence.MoveType.CAPTURE_PROMOTE : Consequence.MoveType.MOVE_PROMOTE);
		}		
	}

	/**
	 * The mover is lifted first, then every occupied path cell, the destination included, is
	 * captured. Markers are set only after the captures, and the consequence is always reported as
	 * CAPTURE_PROMOTE.
	 */
	public final void multiMove(int from, int[] path, Piece newType) 
	{
		if(this.pieceForCell(from).pieceType.isPawn())
			this.setBoredomCounter(0);
		
		int to = path[path.length - 1];
		PieceState state = this.pickUp(from);
		
		for(int next: path)
		{
			if(this.pieceForCell(next) != null)
			{
				this.setBoredomCounter(0);
				this.deletePiece(next);
			}
		}
		
		this.setLast(from, to);
		
		this.putDown(to, newType == null ? state.moveTo(to) : state.promote(newType, to));

		data.consequence.applyConsequences(this, from, to, Consequence.MoveType.CAPTURE_PROMOTE);
	}

	/**
	 * Marks the same cell as both source and destination, then replaces the piece in place with
	 * its promoted state.
	 */
	public final void promoteOnly(int cell, Piece newType) 
	{
		this.setLast(cell, cell);
		
		PieceState state = this.pickUp(cell);
		
		this.putDown(cell, state.promote(newType, cell));

		data.consequence.applyConsequences(this, cell, cell, Consequence.MoveType.PROMOTE_ONLY);
	}

	/**
	 * The piece on cap is removed while the mover lands on a different cell, to.
	 */
	public final void indirectCapture(int from, int to, int cap) 
	{
		this.setLast(from, to);
		this.setBoredomCounter(0);
		
		
		this.deletePiece(cap);

		PieceState state = this.pickUp(from);
		
		this.putDown(to, state.moveTo(to));
		
		data.consequence.applyConsequences(this, from, to, Consequence.MoveType.CAPTURE_NOPROMOTE);
	}

	/**
	 * Royal pieces are left out of both sums, so their presence never shifts the mid/end
	 * interpolation.
	 */
	private final void increaseAllPieceValues(PieceState s) 
	{
		if(!isWinByCapture(s))
		{
			this.currentPieceValues += s.baseValueEnd(this);
			this.totalPieceValues += s.baseValueEnd(this);
		}
	}
	
	private void increaseCurrentPieceValues(PieceState state) 
	{
		if(!isWinByCapture(state))
			this.currentPieceValues += state.baseValueEnd(this);
	}

	private void decreaseCurrentPieceValues(PieceState state) 
	{
		if(!isWinByCapture(state))
			this.currentPieceValues -= state.baseValueEnd(this);
	}

	/**
	 * Anything hashed here also affects stateHash and therefore repetition counting.
	 */
	public final void updateAllHashes(long delta) 
	{
		this.fullHash ^= delta;
		this.stateHash ^= delta;
	}

	/**
	 * fullHash only, for check counts and boredom, which must not affect repetition.
	 */
	private final void updateFullHash(long delta) 
	{
		this.fullHash ^= delta;
	}

	/**
	 * The reserve hash is keyed by piece, owner and current count. The old count's key is removed
	 * before the change and the new count's key added after. Example: 2 pawns in reserve and delta
	 * +1 XORs the key for 2, then the key for 3. With drops, the sign of delta decides whether a
	 * base value plus offboardWt is added or subtracted.
	 */
	public final void updateOff(Piece piece, int who, int delta) 
	{
		final int pieceIndex = piece.ordinal();
		this.offCount[who] += delta;
		this.updateAllHashes(data.offboardHashes[pieceIndex][who][this.getOff()[who][pieceIndex]]);
		this.getOff()[who][pieceIndex] += delta;
		this.updateAllHashes(data.offboardHashes[pieceIndex][who][this.getOff()[who][pieceIndex]]);
		if(data.hasDrops)
		{
			BasePieceValues vals = data.basePieceValues.get(who).get(piece);
			if(delta > 0)
			{
				this.incrementalScoresMid[who] += vals.baseMidValue + data.offboardWt;
				this.incrementalScoresEnd[who] += vals.baseEndValue + data.offboardWt;
			}
			else
			{
				this.incrementalScoresMid[who] -= vals.baseMidValue + data.offboardWt;
				this.incrementalScoresEnd[who] -= vals.baseEndValue + data.offboardWt;
			}
		}
	}

	/**
	 * Royal pieces are the ones whose capture decides the game.
	 */
	public static final boolean isWinByCapture(PieceState s) 
	{
		return s.pieceType.isRoyal();
	}

	/**
	 * Lifts the piece, records it as the last capture and, under RECYCLE or CLAIM, adds its
	 * demoted type to its owner's or the mover's reserve. The owner's last entry is then moved
	 * into the freed pid so the array stays dense. When the removed piece was itself last, pickUp
	 * has already nulled that slot, so last is null and the array is just shortened.
	 */
	public final PieceState deletePiece(int from)
	{
		PieceState state = this.pickUp(from);

		this.setLastCapture(state);

		// captured pieces go off board, demoted, for drop chess
		switch (this.data.captureBehaviour)
		{
			case RECYCLE:
				this.updateOff(data.demotions.get(state.pieceType), state.owner, 1);
				break;
			case CLAIM:
				this.updateOff(data.demotions.get(state.pieceType), this.mover, 1);
				break;
		}

		PieceState last = this.pieceStates[state.owner][this.pieceStates[state.owner].length-1];
		if(last != null)
		{
			PieceState newState = last.changePid(state.pid);
			this.pieceStates[newState.owner][newState.pid] = newState; // frees up the entry that's passed in pickUp
			this.board[newState.cell] = newState;
		}
		this.pieceStates[state.owner] = Arrays.copyOf(this.pieceStates[state.owner], this.pieceStates[state.owner].length-1);

		return state;
	}

	/**
	 * The cell must hold a piece. Its hash key, scores and current value are removed; its
	 * pieceStates slot is nulled but the array keeps its length until putDown or deletePiece.
	 */
	private final PieceState pickUp(int from) 
	{
		PieceState state = this.board[from];
		this.updateAllHashes(state.hash(data));
		this.incrementalScoresMid[state.owner] -= state.scoreMid(this);
		this.incrementalScoresEnd[state.owner] -= state.scoreEnd(this);
		this.decreaseCurrentPieceValues(state);		
		this.board[from] = null;
		this.pieceStates[state.owner][state.pid] = null;
		return state;
	}

	/**
	 * Writes at newState.pid and overwrites the board cell, so the cell must already be empty.
	 */
	private final void putDown(int to, PieceState newState) 
	{
		this.pieceStates[newState.owner][newState.pid] = newState;
		this.updateAllHashes(newState.hash(data));
		
		this.incrementalScoresMid[newState.owner] += newState.scoreMid(this);
		this.incrementalScoresEnd[newState.owner] += newState.scoreEnd(this);
		this.increaseCurrentPieceValues(newState);
		
		this.board[to] = newState;
	}

	/**
	 * Fast path: when the mover is not threatened, no constraints exist, and either the
	 * restriction flag is on or the move is not by a royal piece, the action is accepted
	 * unsimulated. Otherwise it is applied to a copy without applyAction, so the copy's mover is
	 * unchanged and its check flag tests the mover's own royals. Constraints then judge the
	 * resulting copy.
	 */
	public final boolean isLegalAction(ChessAction action)
	{
		if (!isThreatened && data.constraints.length == 0 && (data.restrictMovesWhenInCheck || !isRoyalMove(action)))
		{
			if (data.trace)
				System.out.println("isLegalActions - testing skipped for " + action.notation(this) + " because not threatened");
			return true; // short-circuit
		}
		
		if(data.trace)
		System.out.println("Testing " + action.notation(this));
				
		ChessEngine copy = this.deepCopy();
		// Mirrors applyAction's marker resets so the copy's hash state matches what a real move
		// would produce.
		copy.setLastCapture(null);
		copy.setLastAdd(-1);
		action.apply(copy);
		copy.setThreatMaps();
		copy.setInCheckFlag();

		if (copy.isInCheck())
		{
			if(data.trace)
			System.out.println(action.notation(this) + " rejected - check!");
			return false;
		}
		
		for (Constraint constraint : this.data.constraints)
		{
			if (constraint.isForbidden(copy))
			{
				if(data.trace)
				System.out.println(action.notation(this) + " rejected - constraint!");
				return false;
			}
		}

		if(data.trace)
		System.out.println(action.notation(this) + " accepted!");
		return true;
	}

	/**
	 * Reports whether the action starts from a royal piece; drops and other actions whose source
	 * is off the board are never royal moves.
	 */
	private boolean isRoyalMove(ChessAction action)
	{
		int from = action.fromCell(this);

		// from must be a board cell before looking up its piece
		if ((from < 0) || (from >= this.data.topology.cellCount()))
			return false;

		PieceState p = this.pieceForCell(from);

		if (p == null)
			return false;

		return ChessEngine.isWinByCapture(p);
	}

	/**
	 * The promotion rule may add promoting versions itself and return true, in which case no plain
	 * capture is added. A direct capture uses to as the capture cell.
	 */
	public final void addCapture(PieceState state, int from, int to) 
	{
		if(this.data.promotionRule.addCapturePromotes(this, state, from, to, to))
			return;
		
		Capture action = new Capture(from, to, to);
		if(this.isLegalAction(action))
		{
			this.setStable(false);
			this.actions.add(action);
		}
	}

	public final void addIndirectCapture(PieceState state, int from, int to, int cap) 
	{
		if(this.data.promotionRule.addCapturePromotes(this, state, from, to, cap))
			return;
		
		Capture action = new Capture(from, to, cap);
		if(this.isLegalAction(action))
		{
			this.setStable(false);
			this.actions.add(action);
		}
	}

	/**
	 * As for captures, a promoting translation handled by the rule replaces the plain move.
	 */
	public final void addTranslate(PieceState state, int from, int to) 
	{
		if(this.data.promotionRule.addTranslatePromotes(this, state, from, to))
			return;
		
		Translate action = new Translate(from, to);
		if(this.isLegalAction(action))
			this.actions.add(action);
	}

	public final void addAdd(int to, Piece piece) 
	{
		Add action = new Add(to, piece);
		if(this.isLegalAction(action))
			this.actions.add(action);
	}

	public final void addAddDuck(int to, Piece piece) 
	{
		AddDuck action = new AddDuck(to, piece);
		if(this.isLegalAction(action))
			this.actions.add(action);
	}

	public final void addMultiMove(PieceState state, int from, int... path) 
	{
		if(this.data.promotionRule.addMultiMovePromotes(this, state, from, path))
			return;
		
		MultiStep action = new MultiStep(from, path, null);
		if(this.isLegalAction(action))
			this.actions.add(action);
	}

	public final void addPass()
	{
		Pass action = new Pass();
		if(this.isLegalAction(action))
			this.actions.add(action);
	}

	public final void addPassPromote(int cell, Piece newType)
	{
		ChessAction action = new PassPromote(cell, newType);
		if(this.isLegalAction(action))
			this.actions.add(action);
	}

	/**
	 * The promotion rule gets first chance; otherwise a non-promoting multi-cell pawn move is
	 * added if legal.
	 */
	public final void addMultiPawnMove(int from, int[] via, int to) 
	{
		if(this.data.promotionRule.addPawnMultimovePromotes(this, this.pieceForCell(from), from, via, to))
			return;
		
		PawnMultiMove action = new PawnMultiMove(from, via, to, null);
		if(this.isLegalAction(action))
			this.actions.add(action);
	}

	public final void addCastle(CastlingRequirements req) 
	{
		Castle action = new Castle(req);
		if(this.isLegalAction(action))
			this.actions.add(action);
	}

	/**
	 * winnerHash is offset by 10, so -1 uses entry 9.
	 */
	public final void setResultDraw()
	{
		winner = -1;
		this.updateAllHashes(data.winnerHash[10+winner]);
	}
	
	public final void setResultWin(int who)
	{
		winner = who;
		this.updateAllHashes(data.winnerHash[10+winner]);
	}
	
	/**
	 * who ^ 3 maps 1 to 2 and 2 to 1. If the other side has already won, the result becomes a
	 * draw; if who has already won, nothing changes.
	 */
	public final void setResultLoss(int who)
	{
		if(winner == 0)
		{
			// the other player wins
			winner = (who ^ 3);
			this.updateAllHashes(data.winnerHash[10+winner]);
		}
		else
		{
			if(winner == who)
			{
				//already a winner and trying to lose - set for both sides
			}
			else
			{
				//remove existing winloss flag for a draw
				this.updateAllHashes(data.winnerHash[10+winner]);
				winner = -1;
				this.updateAllHashes(data.winnerHash[10+winner]);
			}
		}
	}

	/**
	 * Counts come from incrementRepetitions, which applyAction calls once per applied action.
	 */
	public final int getRepetitions()
	{
		Integer count = repetitions.get(stateHash);
		return count;
	}
	
	private final void incrementRepetitions()
	{
		Long key = stateHash;
		Integer count = repetitions.get(key);
		if(count == null)
		{
			repetitions.put(key, 1);
		}
		else
		{
			int oldVal = (int)count;
			repetitions.put(key, oldVal+1);
		}
	}

	/** does not call updateAllHashes */
	public final void setBoredomCounter(int newVal) 
	{
		this.updateFullHash(data.boringTurnHashes[boredomCounter]);
		this.boredomCounter = newVal;
		this.updateFullHash(data.boringTurnHashes[boredomCounter]);
	}

	public final int getBoredomCounter() 
	{
		return boredomCounter;
	}
	
	/**
	 * With no cached list, this probes cheaply with justOne and then clears the partial list,
	 * because generateActions would otherwise return it as if complete. The probe covers piece
	 * moves and drops but not the ChessPlus or duck generators. With a cached list, a lone Resign
	 * means no legal moves.
	 */
	public final boolean hasLegalMoves()
	{
		if (this.actions.isEmpty())
		{
			generateMyMoves(true);
			if(this.actions.isEmpty() && this.data.hasDrops)
				generateDrops(true);

			// regain performance by not recording moves when we don't expect to reuse
			boolean hasLegal = !this.actions.isEmpty();
			this.actions.clear();
			return hasLegal; //short-circuit
		}

		// a lone Resign means no legal moves
		if ((this.actions.size() > 1) || ((this.actions.size() == 1) && !(this.actions.get(0) instanceof Resign)))
			return true;

		return false;
	}

	public final boolean allRoyalsInCheck(int who) 
	{
		// True when every royal cell of who lies inside the enemy's attacked cells.
		return this.threatMaps.enemyThreatMap(who).attackedCellsAll.contains(this.threatMaps.myThreatMap(who).royalCells);
	}

	public final boolean isInCheck()
	{
		return this.isInCheck;
	}

	/**
	 * alpha is the fraction of non-royal material still on the board. Example: total 40 and
	 * current 10 give 0.25 * mid + 0.75 * end. Full material, or nothing ever placed, returns mid.
	 */
	public final double interpolate(double mid, double end) 
	{
		if(this.currentPieceValues >= this.totalPieceValues)
			return mid;
		if(this.totalPieceValues == 0)
			return mid;
		
		double alpha = this.currentPieceValues / this.totalPieceValues;
		return alpha * mid + (1-alpha) * end;
	}

	/**
	 * True when the target cell holds a piece of the same owner.
	 */
	public final boolean isDefending(PieceState piece, int to)
	{
		return this.isFriend(piece.owner, to);
	}

	/**
	 * Any royal piece whose owner differs counts as an enemy royal, including owner 0.
	 */
	public final boolean isEnemyRoyalSquare(PieceState pieceState, int to)
	{
		PieceState piece = this.pieceForCell(to);
		if(piece == null)
			return false;
		if(!piece.pieceType.isRoyal())
			return false;
		if(piece.owner == pieceState.owner)
			return false;

		return true;
	}	

	/** for diagnostic use: */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		Topology t = this.topology();
		final int ROWS = t.dimensions()[1];
		final int COLS = t.dimensions()[0];
		
		sb.append("====== board ======\n");

		// top labels
		sb.append("    ");
		for(int c = 0; c < COLS; ++c)
			sb.append(" ").append((char)('a'+c)).append(" ");
		sb.append("\n");
		sb.append("   +");
		for(int c = 0; c < COLS; ++c)
			sb.append("---");
		sb.append("+\n");
		
		for(int r = ROWS-1; r >= 0; --r)
		{
			sb.append(String.format("%2d", r)).append(" |");
			
			for(int c = 0; c < COLS; ++c)
			{
				int cell = t.calcCellId(c,r);
				PieceState state = this.pieceForCell(cell);
				if(state == null)
					sb.append(" . ");
				else
				{
					String notation = state.pieceType.notation();
					
					if(state.owner == 1)
						sb.append(String.format("%2s",notation)).append(" ");
					else
						sb.append("#").append(notation).append("#");
				}
			}
			
			sb.append("|").append(String.format("%2d",r)).append("\n");
		}
		
		// bottom labels
		sb.append("   +");
		for(int c = 0; c < COLS; ++c)
			sb.append("---");
		sb.append("+\n");
		sb.append("    ");
		for(int c = 0; c < COLS; ++c)
			sb.append(" ").append((char)('a'+c)).append(" ");
		sb.append("\n");
		
		return sb.toString();
	}

	@Override
	public boolean isFogOfWar() 
	{
		return this.data.isFogOfWar;
	}

	@Override
	public String textForCell(ViewerType viewerType, int viewer, int cell) 
	{
		return this.data.stateDisplay.textForCell(this, viewerType, viewer, cell);
	}

	@Override
	public final List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) 
	{
		return this.data.stateDisplay.drawables(this, viewerType, viewer, resolver);
	}

	/**
	 * Uses the lastToHash table, so a drop on a cell shares its key with a move that ends there.
	 */
	public void setLastAdd(int cell) 
	{
		if(this.lastAdd >= 0)
			this.updateAllHashes(data.lastToHash[this.lastAdd]);
		this.lastAdd = cell;
		if(this.lastAdd >= 0)
			this.updateAllHashes(data.lastToHash[this.lastAdd]);
	}

	/**
	 * Starts from each side's interpolated incremental score; per-piece search-time evaluators and
	 * end conditions then add their terms. Scores are truncated to int, and the fixed size of 3
	 * covers players 1 and 2.
	 */
	@Override
	public final int[] calcHeuristics() 
	{
		double[] scores = new double[] {0.0, this.interpolate(incrementalScoresMid[1], incrementalScoresEnd[1]), this.interpolate(incrementalScoresMid[2], incrementalScoresEnd[2])};
		
		for(int who = 1; who <= this.data.numPlayers; ++who)
		{
			PieceState[] states = this.pieceStates[who];
			for(PieceState state: states)
			{
				SearchtimeEvaluator eval = state.pieceType.pieceEvaluationGenerator();
				eval.addToScores(this, state, scores);
			}
		}
		
		for (EndCondition end : this.data.endConditions)
		{
			end.addToScores(this, null, scores);
		}  

		int[] heuristics = new int[3];
		heuristics[1] = (int) scores[1];
		heuristics[2] = (int) scores[2];
		return heuristics;
	}

	public final boolean isEmptyActionsList() 
	{
		return this.actions.isEmpty();
	}

	public final void setLastExplosion(int lastExplosion) 
	{
		this.lastExplosion = lastExplosion;
	}

	public final int getLastExplosion() 
	{
		return lastExplosion;
	}
	
	public final int lastAdd()
	{
		return this.lastAdd;
	}

	public final int lastFrom() 
	{
		return this.lastFrom;
	}

	/**
	 * Linear scan of the via cells of the last multi-cell pawn move.
	 */
	public final boolean isLastVia(int cell)
	{
		for(int test: this.lastVia)
			if(test == cell)
				return true;
		
		return false;
	}

	public final int lastTo() 
	{
		return this.lastTo;
	}

	public int turnCount() 
	{
		return this.turnCount;
	}

	/**
	 * Returns the live array, so callers' writes change reserve counts without hash updates.
	 */
	public final int[][] getOff()
	{
		return off;
	}

	public final void setStable(boolean isStable) 
	{
		this.isStable = isStable;
	}

	/**
	 * Appends without running isLegalAction.
	 */
	public final void addAction(ChessAction action) 
	{
		this.actions.add(action);
	}

	public final void setReason(String reason) 
	{
		this.reason = reason;
	}
}
