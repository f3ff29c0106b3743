/*
 * Turns a JSON game configuration into one read-only bundle of chess rules, lookup tables,
 * evaluation weights and Zobrist-style random hash tables, all built once in the constructor. The
 * constructor reads the topology and player count first, then collects the pieces in play, seeds
 * the hash tables from a class-specific generator, and then parses castling, double moves, named
 * zones, promotions, demotions, end conditions, constraints and weights. The order of these calls
 * matters: promotion targets such as "all_pieces" read the active piece set that the earlier piece
 * scan filled. Every piece in play gets a final callback to adjust the rules once everything else
 * is set. Per-player tables are indexed 0..numPlayers, with slot 0 used for the neutral side.
 */
package game.chess;

import aiai.core.domain.GenericFactory;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.utility.random.FastRandom;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Topology;

import game.chess.consequences.Consequence;
import game.chess.consequences.ConsequenceFactory;
import game.chess.consequences.NoOp;
import game.chess.constraint.Constraint;
import game.chess.constraint.ConstraintFactory;
import game.chess.end.EndCondition;
import game.chess.end.EndConditionFactory;
import game.chess.piece.Piece;
import game.chess.piece.PieceMap;
import game.chess.piece.PieceResolver;
import game.chess.piece.PieceResolverFactory;
import game.chess.piece.PieceSet;
import game.chess.promotion.PromotionFactory;
import game.chess.promotion.PromotionRule;
import game.chess.promotion.PromotionZone;
import game.chess.turn.TurnChangeFactory;
import game.chess.turn.TurnChanger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the configuration-derived data for one game definition; most fields are final and assigned
 * exactly once in the constructor.
 */
public final class ChessImmutables
{
	//hashes 
	public final static int WINNER_HASH_OFFSET = 10;

	/**
	 * Index 0 is the neutral side, so player numbers 1 and 2 line up with array slots in the
	 * per-player tables.
	 */
	private static final String[] DEFAULT_NAMES =  new String[] { "Neutral", "White", "Black" };
	/**
	 * Repetition hashes cover counts 0..10, giving 11 entries.
	 */
	private static final int MAX_MAX_REPS = 10;
	/**
	 * Boring-turn hashes cover counts 0..10000, giving 10001 entries.
	 */
	private static final int MAX_BORING_TURNS = 10000;
	
	/**
	 * Sample JSON appended to error messages when the "rules.doubleMoves" section is malformed.
	 */
	private static final String PAWN_MOVEMENT_EXAMPLE = "			\"doubleMoves\": \r\n" + 
			"			[\r\n" + 
			"				{\r\n" + 
			"					\"who\":\"White\", \r\n" + 
			"					\"what\":\"Pawn\", \r\n" + 
			"					\"zone\" : [ \"a2\", \"b2\", \"c2\", \"d2\", \"e2\", \"f2\", \"g2\", \"h2\"],\r\n" + 
			"				},\r\n" + 
			"				{ \r\n" + 
			"					\"who\":\"Black\", \r\n" + 
			"					\"what\":\"Pawn\", \r\n" + 
			"					\"zone\" : [ \"a7\", \"b7\", \"c7\", \"d7\", \"e7\", \"f7\", \"g7\", \"h7\"],\r\n" + 
			"				},\r\n" + 
			"			],";
	
	
	/**
	 * Sample JSON shown when a castling entry is malformed or names no valid player.
	 */
	private static final String CASTLING_EXAMPLE = "\"who\":\"White\", \"label\":\"O-O-O\", \"king\": { \"from\":\"e1\", \"to\":\"b1\" }, \"rook\": { \"from\":\"a1\", \"to\":\"c1\" }, \"via\": [ \"c1\", \"d1\" ] }";
	/**
	 * Sample JSON shown when the promotion or demotion sections are not arrays.
	 */
	private static final String PROMOTION_ZONE_EXAMPLE = "{ \"who\":\"White\", \"piece\":\"Pawn\", \"type\" : \"must\", \"zone\" : [ \"a8\", \"b8\", \"c8\", \"d8\", \"e8\", \"f8\", \"g8\", \"h8\"] }";
	private static final String END_CONDITION_EXAMPLE = "TODO";
	
	/**
	 * Maps piece names to Piece objects and creates the empty PieceSet and PieceMap containers
	 * used throughout.
	 */
	public final PieceResolver pieceResolver;
	//order: piece, player, pipOrCheck, cell.
	public final long[][][][] onboardHashes;
	/**
	 * Indexed by piece, player, then an auxiliary count sized at twice the board's first dimension
	 * (16 on an 8-wide board).
	 */
	public final long[][][] offboardHashes;
	/**
	 * One hash per piece, selected by piece index.
	 */
	public final long[] deferredPromotionHash;
	public final long[][][] lastCaptureHash;		//last captureHash
	public final long[][][] penultimateCaptureHash;	//penultimate captureHash
	/**
	 * Selected by a count in 0..MAX_BORING_TURNS.
	 */
	public final long[] boringTurnHashes;
	/**
	 * One hash per player slot, including neutral slot 0.
	 */
	public final long[] phashes;
	/**
	 * Selected by a repetition count in 0..MAX_MAX_REPS.
	 */
	public final long[] repetitionHashes;
	/**
	 * A single value, drawn as the only element of a one-entry array.
	 */
	public final long doublePawnHash;
	/**
	 * The next four tables each hold one hash per board cell.
	 */
	public final long[] lastToHash;
	public final long[] lastViaHash;
	public final long[] lastFromHash;
	public final long[] lastOriginHash;
	/**
	 * Four entries, so it can encode a count of 0..3.
	 */
	public final long[] continuationCountHash;	//2^2
	/**
	 * Sized WINNER_HASH_OFFSET + 1 + numPlayers; with 2 players this gives 13 entries.
	 */
	public final long[] winnerHash; 
	/**
	 * Indexed by player slot, then by a count of 0..9.
	 */
	public final long[][] checkHash;
	
	public final int numPlayers;
	public final int offColumns;
	public final String name;
	/**
	 * -1 is the default when "playoutMoveLimit" is absent; likewise for maxMoves and
	 * "gameMoveLimit".
	 */
	public final int maxMovesInPlayout;
	public final int maxMoves;

	//These members never change so are not in state
	public final long seed;
	public final Topology topology;
	public final BoardSkin skin;
	public final boolean debug;
	public final Object config;
	public final Context2D bbContext;
	/**
	 * One array of castling options per player slot; each starts empty and grows by one per
	 * configured entry.
	 */
	public CastlingRequirements[][] castling;
	public final TurnChanger turnChanger;
	/**
	 * Per player: piece to the cells from which that piece may make a double move.
	 */
	public final List<PieceMap<IBitBoard2D>> pieceDMZ;
	/**
	 * Per player: zone name to cell set; promotion, double-move and named-zone cell lists can
	 * refer to these names.
	 */
	public final List<Map<String,IBitBoard2D>> namedZones;
	/**
	 * Per player: piece to its list of Promotion entries, with optional ("may") entries added
	 * before mandatory ("must") ones.
	 */
	public final List<PieceMap<List<Promotion>>> promotions;
	/**
	 * Maps every piece to itself unless "rules.demotions" overrides it.
	 */
	public final PieceMap<Piece> demotions;
	/**
	 * Per player: the union of all "may" and "must" promotion cells for that player.
	 */
	public final IBitBoard2D[] allPromotionCells;
	public final PieceSet promotablePieces;
	public final PieceSet activePieces;
	/**
	 * Slot 0..numPlayers each holds the pieces that the on-board and off-board lists assign to
	 * that player.
	 */
	public final PieceSet[] activePiecesByPlayer;
	/**
	 * One empty map per player slot is created here; nothing in this class fills them.
	 */
	public final List<PieceMap<BasePieceValues>> basePieceValues;
	public final EndCondition [] endConditions;
	public final Constraint [] constraints;
	public final PromotionRule promotionRule;
	public final String[] playerNames;
	public final int attackWt, moveWt, kingNotMovedWt, rookNotMovedWt, kingXRayThreatPenalty, kingEscapeWt, inCheckPenalty, 
						passedPawnWt, flankedPawnWt, doubledPawnPenalty, pawnIsolationPenalty, pawnSafetyWt, backwardPawnPenalty,
						pieceSafetyWt, undefendedPiecePenalty, moveMinorPiecesEarlyWt, moveMajorPiecesLateWt, outpostWt, trappedPiecePenalty,
						attackedByPawnPenalty;
	public final boolean promoteToOffboardOnly;
	public final boolean promoteWhenLeavingZone;
	public final boolean isChess960;
	public int scharnaglNumber;
	public final boolean isChessPlus;
	public final boolean isDuckChess;
	public final boolean showOffPieces;
	public final boolean isFogOfWar;
	public final boolean hasDrops;
	/**
	 * Parsed from "captureBehaviour", upper-cased, so any case of "destroy" matches; an unknown
	 * name makes valueOf throw IllegalArgumentException.
	 */
	public final CaptureBehaviour captureBehaviour;
	public final Consequence consequence;
	/**
	 * Mutable side table open to any code; it is not filled from the configuration.
	 */
	public final Map<Object,Object> extras = new HashMap<>();
	public final int kingGoodEarlyCellWt;			//Bonus for any king not in centre in early game
	public final int kingCastledCellWt;				//Bonus for any king that's been casled (or could, but hasn't yet..)
	public final int kingBadEarlyCellPenalty;		//Penalty for a moving king that hasn't yet castled
	public final int kingFreedomWt;					//Multiplier of count of useful king moves
	public final int threeCheckPenalty;				//Three_check: if side has > 3 checks, penalty for each further check
	public final int uniquePiecePenalty;			//Penalty for having single unique piece of that type
	public final int offboardWt;					//Bonus for offboard pieces available to drop
	public final int pieceImageIndex;
	public final boolean showPriority = false; //For Testing: Display a piece of each player's priority each turn under each cell. Don't use in production
	public final boolean trace;
	public final Symmetry symmetry;
	public final boolean showAttacked;
	public final boolean showHeuristics;
	public final boolean allowKeyCellSelection;
	public final boolean makeAllImageIndexes;
	public boolean restrictMovesWhenInCheck;
	public final StateDisplay stateDisplay;
	
	/**
	 * Builds every table from the parsed JSON config; a missing or non-list "rules.endCondition"
	 * ends construction with an exception after the earlier sections are parsed.
	 */
	public ChessImmutables(Object config) throws FactoryException
	{
		this.config = config;
		
		name = JSONUtilities.objectFromPath(config, "detail.name").toString();
		// Passing -1 forces the "randomSeed" lookup, and a fresh seed is used when that is absent,
		// 0 or -1.
		seed = getOrCreateSeed(config, -1);
		Object topMap = JSONUtilities.searchValueForKey(config,"topology");
		// Falls back to the "topology.SquareAll" type when the config names none; the skin below
		// uses its own default the same way.
		topology = (Topology) GenericFactory.instance(null,topMap,"topology.SquareAll");
		// Bitboards made from this context are sized to the topology's dimensions, so it must
		// exist before any zone or promotion parsing.
		bbContext = new Context2D(topology.dimensions());
		Object skinMap = JSONUtilities.searchValueForKey(config, "skin");
		skin = (BoardSkin)GenericFactory.instance(topology,skinMap,"skin.RectangleBoard");
		numPlayers = JSONUtilities.findInt(config,"numPlayers", 2);
		debug = JSONUtilities.findBoolean(config,"debug", false);
		maxMovesInPlayout = JSONUtilities.findInt(config, "playoutMoveLimit", -1);
		maxMoves = JSONUtilities.findInt(config, "gameMoveLimit", -1);

		pieceResolver = PieceResolverFactory.create(config);
		System.out.println("Resolver: " + pieceResolver.getClass().getCanonicalName());
		// activePieces is filled by findPieces, then by promotion targets, so it must be created
		// empty here first.
		this.activePieces = pieceResolver.emptySet();
		this.activePiecesByPlayer = new PieceSet[numPlayers+1];
		for (int who = 0; who <= numPlayers; ++who)
		{
			activePiecesByPlayer[who] = pieceResolver.emptySet();
		}

		// Must run before the hash tables and promotions, since promotion targets such as
		// "all_pieces" read the pieces found here.
		findPieces(config);

		int maxPieces = pieceResolver.pieceCount();
		// Draws from a generator keyed to this class, so the hash tables do not depend on the game
		// seed.
		Random r = HashGenerator.classRng(this.getClass());
	
		// The draws below all come from one generator in a fixed order; reordering or resizing any
		// call changes every table after it.
		onboardHashes = HashGenerator.hashArray4D(r, maxPieces,numPlayers+1,2,topology.cellCount());				//piece, player, pipOrCheck, cell.
		offboardHashes = HashGenerator.hashArray3D(r, maxPieces,numPlayers+1,2*topology.dimensions()[0]);				//piece, player, auxilliaryCount
		deferredPromotionHash = HashGenerator.hashArray1D(r, maxPieces);			//piece
		phashes = HashGenerator.hashArray1D(r, numPlayers+1);						//player
		repetitionHashes = HashGenerator.hashArray1D(r, MAX_MAX_REPS+1);
		boringTurnHashes = HashGenerator.hashArray1D(r, MAX_BORING_TURNS + 1);
		doublePawnHash = HashGenerator.hashArray1D(r, 1)[0];				//last double pawn push
		lastToHash = HashGenerator.hashArray1D(r,  topology.cellCount());
		lastViaHash = HashGenerator.hashArray1D(r,  topology.cellCount());
		lastFromHash = HashGenerator.hashArray1D(r,  topology.cellCount());
		lastOriginHash = HashGenerator.hashArray1D(r,  topology.cellCount());
		continuationCountHash = HashGenerator.hashArray1D(r,  4);
		winnerHash = HashGenerator.hashArray1D(r, WINNER_HASH_OFFSET+1+numPlayers);
		checkHash = HashGenerator.hashArray2D(r, numPlayers+1, 10);
		lastCaptureHash = HashGenerator.hashArray3D(r, maxPieces,numPlayers+1,topology.cellCount());				//piece, player, cell.
		penultimateCaptureHash = HashGenerator.hashArray3D(r, maxPieces,numPlayers+1,topology.cellCount());	

		// Creates numPlayers+1 empty arrays so processCastleRules can append to any player's list.
		castling = new CastlingRequirements[numPlayers+1][0];
		processCastleRules(config);
		
		pieceDMZ = new ArrayList<>();
		// Runs before the named zones exist, so its cell lists are matched against cells and "all"
		// only.
		processsPawnMovement(config);
		
		namedZones = new ArrayList<>();
		// Zones must be parsed before promotions, because promotion cell lists may name a zone.
		processNamedZones(config);
		this.promotions = new ArrayList<>();
		allPromotionCells = new IBitBoard2D[numPlayers+1];
		for (int i = 0; i <= numPlayers; ++i)
		{
			allPromotionCells[i] = bbContext.createBitBoard2D();
		}
		this.promotablePieces = pieceResolver.emptySet();
		processPromotionZones(config);

		// Promotable pieces join the active set, so resets and loops over active pieces also cover
		// them.
		activePieces.addAll(promotablePieces);  //ensure activePieces includes all possible pieces for resets etc

		turnChanger = TurnChangeFactory.changer(JSONUtilities.objectFromPath(config, "rules.turnChanger"), topology);
		
		demotions = pieceResolver.emptyMap();
		processDemotions(config);
		
		Object o = JSONUtilities.objectFromPath(config, "rules.endCondition");
		// An instanceof test is already false for null, so only a JSON array lets construction
		// continue.
		if (o !=null && o instanceof List<?>)
		{
			@SuppressWarnings("unchecked")
			List<Object> temp = (List<Object>)o;
			endConditions = new EndCondition[temp.size()];
			for (int i = 0; i < endConditions.length; ++i)
			{
				Object element = temp.get(i);
				endConditions[i] = EndConditionFactory.endCondition(pieceResolver, element, topology);
			}
			
			// Constraints are optional; without a "rules.constraints" array an empty array is
			// used, so callers can loop without a null check.
			Object co=JSONUtilities.objectFromPath(config, "rules.constraints");
			if (co !=null && co instanceof List<?>)
			{
				@SuppressWarnings("unchecked")
				List<Object> ctemp = (List<Object>)co;
				constraints = new Constraint[ctemp.size()];
				for (int i = 0; i < constraints.length; ++i)
				{
					Object element = ctemp.get(i);
					constraints[i] = ConstraintFactory.createConstraint(element, topology);
				}
			}
			else
			{
				constraints = new Constraint[0];
			}
			
			Object pr=JSONUtilities.objectFromPath(config, "rules.promotionRule");
			// With no explicit "rules.promotionRule", a PromotionZone is built from the whole
			// config.
			if (pr == null)
			{
				//use default
				promotionRule = new PromotionZone(config, topology);
			}
			else
			{
				promotionRule	= PromotionFactory.promotionRule(pr, topology);
			}
			
			Object con=JSONUtilities.objectFromPath(config, "rules.consequenceRule");
			// With no "rules.consequenceRule" the NoOp consequence is used, so consequence is
			// never null.
			if (con == null)
			{
				//use default
				consequence = new NoOp();
			}
			else
			{
				consequence=ConsequenceFactory.create(con, topology);
			}
			
			attackWt = JSONUtilities.findInt(config, "attackWt", 10);
			moveWt = JSONUtilities.findInt(config, "moveWt", 10);
			rookNotMovedWt = JSONUtilities.findInt(config,"rookNotMovedWt", 20);
			inCheckPenalty = JSONUtilities.findInt(config,"inCheckPenalty", 100);
			kingXRayThreatPenalty = JSONUtilities.findInt(config, "kingXRayThreatPenalty", 50);
			kingEscapeWt = JSONUtilities.findInt(config,"kingEscapeWt", 10);
			kingNotMovedWt = JSONUtilities.findInt(config, "kingNotMovedWt", 20);
			kingGoodEarlyCellWt = JSONUtilities.findInt(config, "kingGoodEarlyCellWt", 30);
			kingCastledCellWt = JSONUtilities.findInt(config, "kingCastledCellWt", 50);
			kingBadEarlyCellPenalty = JSONUtilities.findInt(config, "kingBadEarlyCellPenalty", 20);
			kingFreedomWt = JSONUtilities.findInt(config, "kingFreedomWt", 1);
			threeCheckPenalty = JSONUtilities.findInt(config, "threeCheckPenalty", 1000);
			uniquePiecePenalty = JSONUtilities.findInt(config, "uniquePiecePenalty", 100);
			passedPawnWt = JSONUtilities.findInt(config, "passedPawnWt", 100);
			flankedPawnWt = JSONUtilities.findInt(config, "flankedPawnWt", 30);
			doubledPawnPenalty = JSONUtilities.findInt(config, "doubledPawnPenalty", 30);
			pawnIsolationPenalty = JSONUtilities.findInt(config, "pawnIsolationPenalty", 10);
			pawnSafetyWt = JSONUtilities.findInt(config, "pawnSafetyWt", 10);
			undefendedPiecePenalty = JSONUtilities.findInt(config, "undefendedPiecePenalty", 100);	
			moveMinorPiecesEarlyWt = JSONUtilities.findInt(config, "moveMinorPiecesEarlyWt", 100);	
			moveMajorPiecesLateWt = JSONUtilities.findInt(config, "moveMajorPiecesLateWt", 100);	
			outpostWt = JSONUtilities.findInt(config, "outpostWt", 7);
			// Read from the key "trappedPieceWt" even though the field is named as a penalty.
			trappedPiecePenalty = JSONUtilities.findInt(config, "trappedPieceWt", 150);
			backwardPawnPenalty = JSONUtilities.findInt(config, "backwardPawnPenalty", 10);
			pieceSafetyWt = JSONUtilities.findInt(config, "pieceSafetyWt", 100);
			attackedByPawnPenalty = JSONUtilities.findInt(config, "attackedByPawnPenalty", 100);
			offboardWt = JSONUtilities.findInt(config, "offboardWt", 40);
			
			// Defaults to true, and the chosen value is printed to the console.
			restrictMovesWhenInCheck=JSONUtilities.findBoolean(config,"restrictMovesWhenInCheck", true);
			System.out.println("restrictMovesWhenInCheck: " + restrictMovesWhenInCheck);

			promoteToOffboardOnly=JSONUtilities.findBoolean(config,"promoteToOffboardOnly", false);
			promoteWhenLeavingZone=JSONUtilities.findBoolean(config, "promoteWhenLeavingZone", false);
			isChess960 = JSONUtilities.findBoolean(config, "isChess960",false);
			scharnaglNumber = JSONUtilities.findInt(config,"ScharnaglNumber",-1);
			isChessPlus = JSONUtilities.findBoolean(config, "isChessPlus", false);
			isDuckChess = JSONUtilities.findBoolean(config, "isDuckChess", false);
			hasDrops = JSONUtilities.findBoolean(config, "hasDrops",false);
			// The default depends on isChessPlus and hasDrops, so those two must be read first.
			showOffPieces = JSONUtilities.findBoolean(config, "showOffPieces",isChessPlus || hasDrops);
			trace = JSONUtilities.findBoolean(config, "trace",false);
			showAttacked = JSONUtilities.findBoolean(config, "showAttacked",false);
			showHeuristics = JSONUtilities.findBoolean(config, "showHeuristics",false);
			allowKeyCellSelection = JSONUtilities.findBoolean(config, "allowKeyCellSelection",false);
			makeAllImageIndexes = JSONUtilities.findBoolean(config, "makeAllImageIndexes",false);
			isFogOfWar = JSONUtilities.findBoolean(config, "isFogOfWar",false);
			offColumns = JSONUtilities.findInt(config,"extraBoardColumns",0);
			pieceImageIndex = JSONUtilities.findInt(config,"pieceImageIndex",0);

			captureBehaviour = CaptureBehaviour.valueOf(JSONUtilities.findString(config, "captureBehaviour","DESTROY").toUpperCase());
			// Parsed from "symmetry" and upper-cased; "NONE" is used when the key is absent.
			symmetry = Symmetry.valueOf( JSONUtilities.findString(config, "symmetry","NONE").toUpperCase());
			
			this.basePieceValues = new ArrayList<>();
			for (int who = 0; who <= numPlayers; ++who)
			{
				basePieceValues.add(pieceResolver.emptyMap());
			}
			

			String[] tempNames = JSONUtilities.findStringArray(config, "playerNames");
			// A missing or empty "playerNames" array falls back to the three default names,
			// neutral first.
			if (tempNames == null || tempNames.length == 0)
			{
				playerNames = DEFAULT_NAMES;
			}
			else
			{
				playerNames = tempNames;
			}
			
			// Fog-of-war games get a display that can hide parts of the state; all other games use
			// the default display.
			stateDisplay = isFogOfWar ? new FoggyStateDisplay() : new DefaultStateDisplay();
			
			// Runs last so each piece sees every field already set when it adjusts the rules.
			for (Piece p : activePieces)
			{
				p.modifyRules(this);
			}
		}
		else
		{
			throw new UnsupportedOperationException("Expected array. End condition is " + END_CONDITION_EXAMPLE);
		}
	}
	
	/**
	 * Creates one empty zone map per player slot, then fills it from "rules.zones"; the list is
	 * kept even when no zones are given.
	 */
	private void processNamedZones(Object json)
	{
		for (int who = 0; who <= numPlayers; ++who)
		{
			namedZones.add(new HashMap<>());
		}
		Object o = JSONUtilities.objectFromPath(json, "rules.zones");
		if (o != null)
		{
			@SuppressWarnings("unchecked")
			List<Object> temp = (List<Object>)o;
			for (Object element : temp)
			{
				// A missing "who" is passed on as an empty string, and the zone is filed under
				// whatever index resolvePlayer returns.
				int who = ChessUtils.resolvePlayer(JSONUtilities.findString(element, "who", ""));
				String zname = JSONUtilities.findString(element, "name", "");
				IBitBoard2D zone = bbContext.createBitBoard2D();
				String[] zoneCells = JSONUtilities.findStringArray(element, "zone");
				// A zone's cells may themselves be "all" or the name of an earlier zone of the
				// same player.
				setBitboard(zone, who, zoneCells);
				// A repeated name for the same player replaces the earlier zone.
				namedZones.get(who).put(zname, zone);
			}
		}
	}
	
	/**
	 * Gathers pieces from the "onboard" and "offboard" lists, which are found anywhere in the JSON
	 * by key search, into the active sets.
	 */
	private void findPieces(Object json)
	{
		@SuppressWarnings("unchecked")
		List<Object> onboard = (List<Object>)JSONUtilities.searchValueForKey(json,"onboard");
		if (onboard != null)
		{
			for (Object element : onboard)
			{
				int who = ChessUtils.resolvePlayer(JSONUtilities.findString(element, "who", ""));
				String what = JSONUtilities.findString(element, "what", "");
				Piece piece = pieceResolver.resolvePiece(what);
				if (piece == null)
				{
					// The message is HTML so it can be shown in a UI with line breaks between
					// valid piece names.
					throw new IllegalArgumentException("<html><p>Can't find " + what + ".</p><p>ValidPieces are:</p><p>" + pieceListWithBreaks() + "</p></html>");
				}
				activePieces.add(piece);
				// who indexes straight into the per-player array, so a value outside 0..numPlayers
				// throws.
				activePiecesByPlayer[who].add(piece);
			}
		}
		@SuppressWarnings("unchecked")
		List<Object> offboard = (List<Object>)JSONUtilities.searchValueForKey(json,"offboard");
		if (offboard != null)
		{
			for (Object element : offboard)
			{
				int who = ChessUtils.resolvePlayer(JSONUtilities.findString(element, "who", ""));
				String what = JSONUtilities.findString(element, "what", "");
				Piece piece = pieceResolver.resolvePiece(what);
				if (piece == null)
				{
					throw new IllegalArgumentException("<html><p>Can't find " + what + ".</p><p>ValidPieces are:</p><p>" + pieceListWithBreaks() + "</p></html>");
				}
				activePieces.add(piece);
				activePiecesByPlayer[who].add(piece);
			}
		}
	}

	
	/**
	 * Creates one empty promotion map per player slot, then adds entries from "rules.promotions"
	 * and from the pair list inside "rules.promotionRule".
	 */
	private void processPromotionZones(Object json)
	{
		for (int who = 0; who <= numPlayers; ++who)
		{
			promotions.add(pieceResolver.emptyMap());
		}

		Object o = JSONUtilities.objectFromPath(json, "rules.promotions");
		if (o != null)
		{
			if (o instanceof List<?>)
			{
				@SuppressWarnings("unchecked")
				List<Object> temp = (List<Object>)o;
				for (Object element : temp)
				{
					System.out.println(JSONUtilities.objectToString(element));
					int who = ChessUtils.resolvePlayer(JSONUtilities.findString(element, "who", ""));
					// The promoted piece defaults to "PAWN" when "what" is absent.
					Piece piece = pieceResolver.resolvePiece(JSONUtilities.findString(element, "what", "PAWN"));
	
					IBitBoard2D may = bbContext.createBitBoard2D();
					IBitBoard2D must = bbContext.createBitBoard2D();

					// Each list may be a set of cells, a single "all", or a single zone name.
					setBitboard(must, who, JSONUtilities.findStringArray(element, "must"));
					setBitboard(may, who, JSONUtilities.findStringArray(element, "may"));
					
					String[] targetNames = JSONUtilities.findStringArray(element, "targets");
					PieceSet targets = pieceResolver.emptySet();
					for (String t : targetNames)
					{
						// "all_pieces" means every piece active at this point except royal pieces,
						// pawns and the piece being promoted; pieces added by later entries are
						// not included.
						if (t.equalsIgnoreCase("all_pieces"))
						{
							for (Piece p : activePieces)
							{
								if (!p.isRoyal() && !p.isPawn() && p != piece) targets.add(p);  //Can't promote to a King or Pawn or the unpromoted piece
							}
						}
						else if (t.equalsIgnoreCase("owned_pieces"))
						{
							// "owned_pieces" narrows the same rule to pieces listed for this
							// player.
							for (Piece p : activePiecesByPlayer[who])
							{
								if (!p.isRoyal() && !p.isPawn() && p != piece) targets.add(p);  //Can't promote to a King or Pawn or the unpromoted piece
							}
						}
						else
						{
							Piece targetPiece = pieceResolver.resolvePiece(t);
							if (targetPiece == null)
							{
								System.out.println("Can't resolve " + t + " as a piece");
							}
							targets.add(targetPiece);
						}
					}
					
					
					// Several entries for the same player and piece add to one shared list instead
					// of replacing it.
					List<Promotion> plist = promotions.get(who).get(piece);
					if (plist == null)
					{
						plist = new ArrayList<>();
						promotions.get(who).put(piece, plist);
					}
					
					// Empty cell sets make no Promotion entry, so an entry with only "must" cells
					// yields one mandatory promotion.
					if (!may.isEmpty())
					{
						Promotion promo = new Promotion(piece, may, false, targets);
						plist.add(promo);
					}
		
					if (!must.isEmpty())
					{
						Promotion promo = new Promotion(piece, must, true, targets);
						plist.add(promo);
					}
					
					allPromotionCells[who].or(must);
					allPromotionCells[who].or(may);
					promotablePieces.add(piece);
					// Targets become active pieces too, so pieces that appear only through
					// promotion still exist at reset.
					activePieces.addAll(targets);
				}
			}
			else
			{
				throw new UnsupportedOperationException("Expected array. Promotion zone format is " + PROMOTION_ZONE_EXAMPLE);
			}
		}
		
		Object p = JSONUtilities.objectFromPath(json, "rules.promotionRule");
		if (p != null)
		{
			// Each row is a pair: the first name is the piece that promotes and the second is what
			// it becomes; both must resolve or construction stops.
			String[][] parray = JSONUtilities.find2DStringArray(p, "promotions");
			if (parray != null)
			{
				for (String[] kv : parray)
				{
					Piece key = pieceResolver.resolvePiece(kv[0]);
					Piece value = pieceResolver.resolvePiece(kv[1]);
					if (key == null || value == null)
					{
						String list = pieceListWithBreaks();
						throw new IllegalArgumentException("Can't find promotion (" + kv[0] + ","+kv[1]+").\nValidPieces are:\n" + list);
					}
					promotablePieces.add(key);
					activePieces.add(value);
				}
			}
		}
	}

	/**
	 * Joins all piece names, each followed by a comma, and starts a new line once the running
	 * width passes 100 characters; for example, names adding up to 101 characters trigger a break
	 * and the count restarts at 0.
	 */
	private String pieceListWithBreaks()
	{
		StringBuilder full = new StringBuilder();
		int count = 0;
		for (Piece p : pieceResolver.values())
		{
			full.append(p.name());
			full.append(",");
			count += p.name().length() + 1;
			if (count > 100)
			{
				full.append("\n");
				count = 0;
			}
		}
		return full.toString();
	}

	/**
	 * Adds cells to the given bitboard from a list of cell descriptions, or from a single keyword
	 * or zone name.
	 */
	private void setBitboard(IBitBoard2D must, int who, String[] mustCells)
	{
		// a single entry that is not a cell is either "all" or a named zone
		if (mustCells.length == 1 && topology.descriptionToCell(mustCells[0]) == null)
		{
			if ("all".equalsIgnoreCase(mustCells[0]))
			{
				// flip inverts every cell, so on a fresh board it selects the whole board.
				must.flip(bbContext);
			}
			else
			{
				// Zone names are looked up in this player's zones only.
				must.or(namedZones.get(who).get(mustCells[0]));
			}
			return;
		}
		for (String cell : mustCells)
		{
			// Each description is converted to its cell and that cell's id bit is set.
			must.set(topology.descriptionToCell(cell).cellId);
		}
	}
	
	/**
	 * Starts with every known piece mapped to itself, then applies the "from"/"to" overrides, so a
	 * piece without an entry demotes to itself.
	 */
	private void processDemotions(Object json)
	{
		for (Piece p : pieceResolver.values())
		{
			demotions.put(p,p);
		}

		Object o = JSONUtilities.objectFromPath(json, "rules.demotions");
		if (o != null)
		{
			if (o instanceof List<?>)
			{
				@SuppressWarnings("unchecked")
				List<Object> temp = (List<Object>)o;
				for (Object element : temp)
				{
					Piece from = pieceResolver.resolvePiece(JSONUtilities.findString(element, "from", ""));
					Piece to = pieceResolver.resolvePiece(JSONUtilities.findString(element, "to", ""));
					
					// A later entry for the same "from" piece replaces an earlier one.
					demotions.put(from, to);
				}
			}
			else
			{
				throw new UnsupportedOperationException("Expected array. Promotion zone format is " + PROMOTION_ZONE_EXAMPLE);
			}
		}
	}

	/**
	 * Creates one empty map per player slot, then gathers, for each player and piece, the cells
	 * where a double move is allowed.
	 */
	private void processsPawnMovement(Object json)
	{
		for (int who = 0; who <= numPlayers; ++who)
		{
			pieceDMZ.add(pieceResolver.emptyMap());
		}
		
		Object o = JSONUtilities.objectFromPath(json, "rules.doubleMoves");
		if (o != null)
		{
			if (o instanceof List<?>)
			{
				@SuppressWarnings("unchecked")
				List<Object> temp = (List<Object>)o;
				
				for (Object element : temp)
				{
					// The piece defaults to "PAWN" when "what" is absent.
					Piece piece = pieceResolver.resolvePiece(JSONUtilities.findString(element, "what", "PAWN"));
					int who = ChessUtils.resolvePlayer(JSONUtilities.findString(element, "who", ""));
					// A negative player index means the "who" name was not recognised.
					if (who < 0)
					{
						throw new UnsupportedOperationException("Expected valid player. Pawn movement format is " + PAWN_MOVEMENT_EXAMPLE);
					}
					PieceMap<IBitBoard2D> map = pieceDMZ.get(who);
					IBitBoard2D cells = map.get(piece);
					// Repeated entries for the same player and piece add to one shared bitboard.
					if (cells == null)
					{
						cells = bbContext.createBitBoard2D();
						map.put(piece, cells);
					}
					String[] zone = JSONUtilities.findStringArray(element,"zone");
					setBitboard(cells, who, zone);
				}
			}
			else
			{
				throw new UnsupportedOperationException("Expected array. Pawn movement format is " + PAWN_MOVEMENT_EXAMPLE);
			}
		}
	}
	

	
	/**
	 * Appends one CastlingRequirements per "rules.castle" entry to that player's array; no section
	 * means no castling for anyone.
	 */
	private void processCastleRules(Object json)
	{
		Object o = JSONUtilities.objectFromPath(json, "rules.castle");
		if (o != null)
		{
			if (o instanceof List<?>)
			{
				@SuppressWarnings("unchecked")
				List<Object> temp = (List<Object>)o;
				for (Object element : temp)
				{
					int player = ChessUtils.resolvePlayer(JSONUtilities.findString(element, "who", ""));
					if (player < 0)
					{
						throw new UnsupportedOperationException("Expected valid player. Castling format is " + CASTLING_EXAMPLE);
					}
					// Grows the array by one slot and fills the new last slot, so entries keep
					// their configuration order.
					castling[player] = Arrays.copyOf(castling[player], castling[player].length+1);
					castling[player][castling[player].length - 1] = new CastlingRequirements(element, topology);
				}
			}
			else
			{
				throw new UnsupportedOperationException("Expected array. Castling format is " + CASTLING_EXAMPLE);
			}
		}
		
	}
    /**
     * Returns currentSeed unless it is 0 or -1; in that case it tries "randomSeed", and if that is
     * also 0, -1 or absent it uses a fresh FastRandom seed. Example: a config with randomSeed 42
     * yields 42, while one without it yields a generated seed.
     */
    private static long getOrCreateSeed(Object config, long currentSeed)
    {
    	long seed = currentSeed;
    	if (seed == 0 || seed == -1)
    	{
    		seed = JSONUtilities.findLong(config,"randomSeed",-1);
    	}
    	if (seed == 0 || seed == -1)
    	{
    		seed = FastRandom.seed();
    	}
    	return seed;
    }

	/**
	 * Returns the zone of that name for the owner, or null if none was configured; owner must be
	 * in 0..numPlayers.
	 */
	public IBitBoard2D namedZone(int owner, String zoneName)
	{
		return (namedZones.get(owner).get(zoneName));
	}
}
