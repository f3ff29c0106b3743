package game.Santorini;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.CompositeAction;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;
import game.Santorini.actions.Build;
import game.Santorini.actions.BuildDome;
import game.Santorini.actions.CheloneOptions;
import game.Santorini.actions.DirectionOptions;
import game.Santorini.actions.DoubleBuild;
import game.Santorini.actions.PlaceBuilder;
import game.Santorini.actions.PlaceToken;
import game.Santorini.actions.Push;
import game.Santorini.actions.RemoveTile;
import game.Santorini.actions.RemoveWorker;
import game.Santorini.actions.SelectWorker;
import game.Santorini.actions.SisyphusPush;
import game.Santorini.actions.SpecialTurn;
import game.Santorini.actions.Step;
import game.Santorini.actions.Swap;
import game.Santorini.state.SantoriniState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;
import java.util.function.LongSupplier;
import java.util.function.ToLongFunction;

import world.piece.skin.GoStoneSkin;

import static game.Santorini.SantoriniConstants.*;

/**
 * Santorini with god powers for 2 or 3 players on a 5x5 board. The general turn (place workers,
 * move one worker, build next to it, win by stepping up to level 3) is run here; the powers
 * change it through the hooks of {@link SantoriniPowers}.
 *
 * A board cell packs flags (bits 8 up; bits 0-3 of the flags are a token id), the piece index
 * (bits 5-7), the owner (bits 3-4) and the height (bits 0-2: 0-3 levels, 4-7 a dome on level 0-3).
 */
public class SantoriniGame extends BaseGame implements MinimaxGame {

	/** the basic powers that Chaos draws from */
	public static final SantoriniPowers[] CHAOS_POWERS = { SantoriniPowers.APOLLO, SantoriniPowers.ARTEMIS,
			SantoriniPowers.ATHENA, SantoriniPowers.ATLAS, SantoriniPowers.DEMETER, SantoriniPowers.HEPHAESTUS,
			SantoriniPowers.HERMES, SantoriniPowers.MINOTAUR, SantoriniPowers.PAN, SantoriniPowers.PROMETHEUS };

	/**
	 * The powers of a game that the rules both games share tell apart (null for one the game lacks): Chaos (drawing from its deck), Circe
	 * (who takes none of the kept powers), Nyx and Man; the Caryatids, Caryatids2, the Trojan horse, Europa's Talus and Charybdis
	 */
	public static final class Gods<T extends Enum<T>> {
		/**
		 * A power the game lacks is null, so comparing a real power with it never matches.
		 */
		final T chaos, circe, nyx, man, caryatids, caryatids2, trojan, talus, charybdis;
		final T[] deck;
		final List<T> kept;

		public Gods(T chaos,T[] deck,T circe,List<T> kept,T nyx,T man,T caryatids,T caryatids2,T trojan,T talus,T charybdis) {
			this.chaos = chaos;
			this.deck = deck;
			this.circe = circe;
			this.kept = kept;
			this.nyx = nyx;
			this.man = man;
			this.caryatids = caryatids;
			this.caryatids2 = caryatids2;
			this.trojan = trojan;
			this.talus = talus;
			this.charybdis = charybdis;
		}
	}

	/**
	 * The kept list names the powers that Circe never takes: Chaos, Philotes and Circe herself.
	 */
	static final Gods<SantoriniPowers> GODS = new Gods<>(SantoriniPowers.CHAOS,CHAOS_POWERS,SantoriniPowers.CIRCE,
			List.of(SantoriniPowers.CHAOS,SantoriniPowers.PHILOTES,SantoriniPowers.CIRCE),SantoriniPowers.NYX,SantoriniPowers.MAN,
			SantoriniPowers.CARYATIDS,SantoriniPowers.CARYATIDS2,SantoriniPowers.TROJAN_HORSE,SantoriniPowers.EUROPA_TALUS,SantoriniPowers.CHARYBDIS);

	/** the powers whose end of turn action, or pass, ends the turn with the player change, and not the build before it */
	static final List<SantoriniPowers> ENDING = List.of(SantoriniPowers.CADMUS_WORKER,SantoriniPowers.CENTAUR_EXTRA,SantoriniPowers.NEMESIS,
			SantoriniPowers.ARES,SantoriniPowers.POSEIDON,SantoriniPowers.POSEIDON2,SantoriniPowers.ASTERIA,SantoriniPowers.PHOBOS,SantoriniPowers.EUROPA_TALUS,
			SantoriniPowers.ARACHNE,SantoriniPowers.ARACHNE_OTHER,SantoriniPowers.EIRENE,SantoriniPowers.KHIONE_TOKENS,SantoriniPowers.ANTAEUS_BOTH,SantoriniPowers.ANTAEUS2,
			SantoriniPowers.CHARYBDIS,SantoriniPowers.GAEA,SantoriniPowers.GAEA_REPLACE,SantoriniPowers.POLYPHEMUS);

	/** setup phases: powers' early choices, placing workers, powers' late choices, then play */
	static final int EARLY = 0, WORKERS = 1, LATE = 2, PLAY = 3;

	public int[] board;
	public int[][] pieces;
	public int[] playerStateFlags;
	public int[][] extendedPlayerState;
	public long[][] fhashes, mhashes, thashes;
	public long[] lhashes;
	/**
	 * -1 means no worker has acted this turn; lhashes is indexed by last+1 so that -1 fits.
	 */
	public int last = -1;
	public SantoriniState state = SantoriniState.SETUP;
	public boolean onlyUp, onlyUpHeroic;
	public SantoriniPowers[] powers, originalPowers;
	public String positionAnnotation = "";
	public int turnNotes, workerOutOfPosition, dionysusPlayerToMove;

	/** heuristic weights, set from the "heuristics" section of the definition */
	int[] weights = DEFAULT_WEIGHTS;
	/**
	 * The order of these keys must match the order of the terms in calcHeuristics.
	 */
	static final String[] WEIGHT_KEYS = { "positionWt", "coverageWt", "partitionWt", "heightWt", "unreachableByOpponentWt", "pieceWt" };
	static final int[] DEFAULT_WEIGHTS = { 30, 27, 230, 209, 14, 93 };

	int setupPhase = EARLY;
	int setupDone;
	int firstPlayer = 1;
	int moves;
	int turnStart = -1;
	int lastFrom = -1;

	public SantoriniGame() {
	}

	/**
	 * The key tables, originalPowers and weights are shared with the source and not copied, so no
	 * copy may write into them.
	 */
	public SantoriniGame(SantoriniGame that) {
		super(that);
		board = that.board.clone();
		pieces = new int[that.pieces.length][];
		for (int p=0; p<pieces.length; p++) pieces[p] = that.pieces[p].clone();
		playerStateFlags = that.playerStateFlags.clone();
		extendedPlayerState = new int[that.extendedPlayerState.length][];
		for (int p=0; p<extendedPlayerState.length; p++)
			extendedPlayerState[p] = that.extendedPlayerState[p]==null ? null : that.extendedPlayerState[p].clone();
		fhashes = that.fhashes;
		mhashes = that.mhashes;
		thashes = that.thashes;
		lhashes = that.lhashes;
		last = that.last;
		state = that.state;
		onlyUp = that.onlyUp;
		onlyUpHeroic = that.onlyUpHeroic;
		// Cloned because Circe, Nyx, Chaos and Philotes replace entries during play.
		powers = that.powers.clone();
		originalPowers = that.originalPowers;
		positionAnnotation = that.positionAnnotation;
		turnNotes = that.turnNotes;
		workerOutOfPosition = that.workerOutOfPosition;
		dionysusPlayerToMove = that.dionysusPlayerToMove;
		setupPhase = that.setupPhase;
		weights = that.weights;
		setupDone = that.setupDone;
		firstPlayer = that.firstPlayer;
		moves = that.moves;
		turnStart = that.turnStart;
		lastFrom = that.lastFrom;
	}

	@Override
	public SantoriniGame deepCopy() {
		return new SantoriniGame(this);
	}

	// ---- cell packing

	public static int owner(int v) { return (v>>3)&3; }
	public static int height(int v) { return v&7; }
	/**
	 * The unsigned shift keeps the flags from ever being negative.
	 */
	public static int flags(int v) { return v>>>8; }
	public static int pieceIdx(int v) { return (v>>5)&7; }
	/**
	 * Example: value(0,1,2,3) = 32|16|3 = 51, and owner(51)=2, pieceIdx(51)=1, height(51)=3.
	 */
	public static int value(int flags,int pieceIdx,int owner,int height) {
		return flags<<8 | pieceIdx<<5 | owner<<3 | height;
	}

	static int withHeight(int v,int h) { return (v&~7)|h; }
	/**
	 * 0xf8 clears the owner and piece index (bits 3-7) and keeps the height and flags.
	 */
	static int withoutWorker(int v) { return v&~(0xf8); }
	static int withWorker(int v,int owner,int idx) { return withoutWorker(v)|idx<<5|owner<<3; }

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		List<Object> gods = JSONUtilities.findList(json, "namedGods", null);
		powers = new SantoriniPowers[numPlayers+1];
		for (int p=1; p<=numPlayers; p++) {
			SantoriniPowers power = null;
			// A missing or null name gives the player MAN.
			if (gods!=null && gods.size()>=p && gods.get(p-1)!=null) power = SantoriniPowers.toPower(gods.get(p-1).toString());
			powers[p] = power==null ? SantoriniPowers.MAN : power;
		}
		powers[0] = SantoriniPowers.MAN;
		originalPowers = powers.clone();
		// A fresh copy, so definition weights never change DEFAULT_WEIGHTS.
		weights = DEFAULT_WEIGHTS.clone();
		for (int k=0; k<WEIGHT_KEYS.length; k++) {
			Object w = JSONUtilities.objectFromPath(json, "heuristics."+WEIGHT_KEYS[k]);
			if (w instanceof Number) weights[k] = ((Number)w).intValue();
		}
		board = new int[CELLS];
		pieces = new int[numPlayers+1][];
		// Player 0 is the neutral slot and has no workers.
		pieces[0] = new int[0];
		for (int p=1; p<=numPlayers; p++) {
			pieces[p] = new int[powers[p].count];
			// -1 marks a worker slot not on the board.
			Arrays.fill(pieces[p],-1);
		}
		playerStateFlags = new int[numPlayers+1];
		extendedPlayerState = new int[numPlayers+1][];
		// the wind is unset
		playerStateFlags[0] = 8<<3;
		for (int p=1; p<=numPlayers; p++) {
			playerStateFlags[0] |= powers[p].globalFlag;
			// a power's rule bits (above the descriptor bits, except the hero bit) curse its opponents
			int curse = powers[p].flags & ~0x1f & ~(1<<13);
			for (int q=1; q<=numPlayers; q++) if (q!=p) playerStateFlags[q] |= curse;
		}
		// The mover is cleared so that setupGame can name a first player; if none does, the old
		// mover stays.
		int start = mover;
		mover = 0;
		for (int p=1; p<=numPlayers; p++) powers[p].setupGame(this,p);
		if (mover==0) mover = start;
		firstPlayer = mover;
		setupPhase = EARLY;
		setupDone = 0;
		state = SantoriniState.SETUP;
		// The full hash is taken only after every power's setup has run.
		hash = computeHash();
	}

	@Override
	protected void initHashes() {
		super.initHashes();
		Random r = HashGenerator.classRng(getClass());
		// Every table is drawn from one seeded stream, so reordering or adding a draw changes
		// every later key.
		r.nextLong();
		// Rows are heights 0-7.
		hashes = HashGenerator.hashArray2D(r, 8, CELLS);
		// Rows are players; columns are the 32 values of a player's low five flag bits.
		fhashes = HashGenerator.hashArray2D(r, numPlayers+1, 32);
		mhashes = HashGenerator.hashArray2D(r, numPlayers+1, CELLS);
		// Rows are token ids 0-15 (player plus 4 for the second style).
		thashes = HashGenerator.hashArray2D(r, 16, CELLS);
		// CELLS+1 entries: last+1 in computeHash, and the move count of 1 to CELLS in movesHash.
		lhashes = HashGenerator.hashArray1D(r, CELLS+1);
	}

	/** the hash of the whole position at the start (and after a null move); an action then changes it by its own relative hash */
	long computeHash() {
		long h = phashes[mover];
		for (int c=0; c<CELLS; c++) {
			int v = board[c];
			h ^= hashes[height(v)][c];
			if (owner(v)!=0) h ^= mhashes[owner(v)][c] ^ mix(pieceIdx(v)*31+c);
			// The low four flag bits are the token id.
			if (flags(v)!=0) h ^= thashes[flags(v)&15][c] ^ mix(flags(v)*977L+c);
		}
		for (int p=0; p<=numPlayers; p++) {
			h ^= mix(playerStateFlags[p]*7919L+p);
			if (p>0) h ^= fhashes[p][playerStateFlags[p]&31] ^ powerHash(p,powers[p]);
			if (extendedPlayerState[p]!=null) h ^= mix(Arrays.hashCode(extendedPlayerState[p])*31L+p+200000);
		}
		// Each term has its own offset so that equal values in different fields do not give the
		// same key.
		h ^= lhashes[last+1] ^ mix(state.ordinal()+300000L) ^ mix(setupPhase*1000L+setupDone+400000L)
				^ mix(moves+500000L) ^ mix(turnStart+600000L) ^ mix(lastFrom+700000L);
		return h;
	}

	static long mix(long z) {
		// These are the SplitMix64 finalising steps, which spread a small integer over all 64
		// bits.
		z = (z+0x9e3779b97f4a7c15L)*0xbf58476d1ce4e5b9L;
		z = (z^(z>>>27))*0x94d049bb133111ebL;
		return z^(z>>>31);
	}

	// ---- move generation

	@Override
	public List<ActionInstance> generateActions() {
		// A filled list is returned unchanged, and nothing is generated once the game is won.
		if (!actions.isEmpty() || winner!=0) return actions;
		// onlyUp holds only during generation, and last is restored because the powers' generators
		// may change it.
		onlyUp = state==SantoriniState.MOVE_BUILDER_UP;
		onlyUpHeroic = false;
		int savedLast = last;
		if (state==SantoriniState.SETUP && setupPhase==EARLY) powers[mover].setupActionsEarly(this,mover);
		else if (state==SantoriniState.SETUP) powers[mover].setupActionsLate(this,mover);
		else if (state==SantoriniState.ADD_BUILDER) addBasicMovements(mover);
		else powers[mover].generate(this);
		last = savedLast;
		// Reset after generation, which may have set onlyUp for Persephone.
		onlyUp = state==SantoriniState.MOVE_BUILDER_UP;
		// A player with nothing to do still gets Resign, so the list is never empty.
		if (actions.isEmpty()) addResign();
		return actions;
	}

	/** the actions of the player in the current state, before pruning */
	public void addBasicMovements(int p) {
		SantoriniPowers power = powers[p];
		switch (state) {
		case ADD_BUILDER:
			for (int c : allCells) {
				int v = board[c];
				// A worker is placed only on an empty, undomed cell that no opponent's token
				// shields.
				if (owner(v)!=0 || height(v)>=4 || protectedCell(p,c,true,false)) continue;
				// Bia and KhioneFreeze place only on the perimeter.
				if ((power==SantoriniPowers.BIA || power==SantoriniPowers.KHIONE_FREEZE) && !isPerimeter(c)) continue;
				actions.add(new PlaceBuilder(hashForPlaceBuilder(c,false),c,SantoriniState.ADD_BUILDER));
			}
			break;
		case MOVE_BUILDER: case MOVE_BUILDER_UP: case MOVE_BUILDER_NOT_UP: case EXTRA_TURN:
		case MNEMOSYNE_UNDO: case CASTOR_POLLUX_BUILD_OR_MOVE:
			// Castor and Pollux may build here instead of moving, as well as move.
			if (state==SantoriniState.CASTOR_POLLUX_BUILD_OR_MOVE) buildMoves(p,last,true,SantoriniState.END_OF_TURN);
			if (state==SantoriniState.MOVE_BUILDER_NOT_UP && power==SantoriniPowers.EPIMETHEUS && last!=-1) {
				// Epimetheus' worker moves (not up) after building
				stepWorker(p,last,SantoriniState.END_OF_TURN);
			} else if (state==SantoriniState.EXTRA_TURN) {
				int other = otherWorker(p,last);
				if (other!=-1) stepWorker(p,other,SantoriniState.BUILD);
			} else if (last!=-1 && moves>0) {
				// a further move of the worker that already moved, or its build
				if (moves<power.numMoves(this,p) && power.canMoveAgain(this,p,last)) stepWorker(p,last,SantoriniState.BUILD);
				// Under MOVE_BUILDER_UP the worker must still step up, so no build is offered.
				if (state!=SantoriniState.MOVE_BUILDER_UP) buildMoves(p,last,true,SantoriniState.END_OF_TURN);
			} else {
				// Persephone: a player who can step up must (powers that move oddly are pruned instead)
				if ((playerStateFlags[p]&(1<<7))!=0 && state==SantoriniState.MOVE_BUILDER && !power.needPersephonePruning(this,p) && power.canStepUp(this,p)) onlyUp = true;
				// Dionysus' extra turn moves an opponent's worker
				for (int man : movablePieces(dionysusPlayerToMove!=0 ? dionysusPlayerToMove : p)) stepWorker(p,man,SantoriniState.BUILD);
				if (dionysusPlayerToMove!=0) addPassAction(p,true,0,SantoriniState.END_OF_TURN);
				if (power==SantoriniPowers.GAEA || power==SantoriniPowers.GAEA_REPLACE) gaeaPlacements(p,state);
			}
			power.extraMoves(this,p);
			break;
		case MOVE_BUILDER_HERMES:
			// Hermes' free moves keep the level and stay in this state (at most 31, counted in the
			// low five bits); the power adds the others and the pass
			for (int man : pieces[p]) {
				// A counter at 31 allows no more free moves.
				if (man<0 || (playerStateFlags[p]&31)==31) continue;
				for (int c : moveTopology(p,man))
					if (height(board[c])==height(board[man]) && canStep(p,man,c,true,false))
						addMoveAction(man,c,false,false,SantoriniState.MOVE_BUILDER_HERMES);
			}
			power.extraMoves(this,p);
			break;
		case MOVE_ODYSSEUS:
			power.extraMoves(this,p);
			// Odysseus may stop banishing and go on to his normal move.
			addPassAction(p,false,fhashes[p][0],SantoriniState.MOVE_BUILDER);
			break;
		case BUILD: case BUILD_DOME:
			// Morpheus: each build costs a coin; build again or stop
			if (morpheus(power==SantoriniPowers.MORPHEUS && state==SantoriniState.BUILD,playerStateFlags[p],() -> buildMoves(p,last,false,SantoriniState.BUILD),
					() -> addPassAction(p,true,0,SantoriniState.END_OF_TURN))) break;
			// Graeae build with a worker other than the one that moved.
			if (power==SantoriniPowers.GRAEAE && last!=-1) {
				for (int man : pieces[p]) if (man>=0 && man!=last) buildMoves(p,man,true,SantoriniState.END_OF_TURN);
			} else if (last!=-1 && (owner(board[last])==p || dionysusPlayerToMove!=0)) {
				// Epimetheus' build does not end the turn: his step or pass after it does
				SantoriniState next = state!=SantoriniState.BUILD ? state : power==SantoriniPowers.EPIMETHEUS ? SantoriniState.MOVE_BUILDER_NOT_UP : SantoriniState.END_OF_TURN;
				buildMoves(p,last,next!=SantoriniState.MOVE_BUILDER_NOT_UP,next);
			} else buildMoves(p,-1,true,SantoriniState.END_OF_TURN);
			// The low bits are 31 before the first build and hold its cell after it (see
			// afterBuild), so the pass comes only before the second build.
			if (state==SantoriniState.BUILD && (power==SantoriniPowers.DEMETER || power==SantoriniPowers.HESTIA)
					&& (playerStateFlags[p]&31)!=31) addPassAction(p,true,0,SantoriniState.END_OF_TURN);
			power.extraBuilds(this,p);
			break;
		case CHELONE_BUILD_AFTER_PASS:
			for (int man : pieces[p]) if (man>=0) buildMoves(p,man,true,SantoriniState.END_OF_TURN);
			power.extraBuilds(this,p);
			break;
		case CASTOR_POLLUX_BUILD_OR_PASS:
			for (int man : pieces[p]) if (man>=0) buildMoves(p,man,true,SantoriniState.CASTOR_POLLUX_BUILD_OR_PASS);
			addPassAction(p);
			break;
		case ICARUS_CHOOSE:
			// The choice of 1 to 3 goes into the low five bits (see applyEffect).
			for (int n=1; n<=3; n++) actions.add(new CheloneOptions(fhashes[p][n],n,"Draw "+n,SantoriniState.ICARUS_THROW));
			break;
		case ICARUS_THROW: {
			// no move: Icarus' coins still build, his sun skips the turn
			int k = icarusMoves(new Random(seed^hash),icarusKind(power),playerStateFlags[p]&31);
			// the throw's key is no draw's (fhashes[p][1-3]); the turn that one sun skips ends with it (two suns lose the game)
			long skip = k==0 && power!=SantoriniPowers.ICARUS_COINS ? playerChangeHash() : 0;
			// Moves follow a throw that gives moves; Icarus' coins with none still build;
			// otherwise the turn ends, and two suns (-1) lose in applySpecial.
			actions.add(new SpecialTurn(fhashes[p][0]^skip,"Throw",k>0 ? SantoriniState.MOVE_BUILDER : k==0 && power==SantoriniPowers.ICARUS_COINS ? SantoriniState.BUILD : SantoriniState.END_OF_TURN));
			break;
		}
		case METIS:
			for (int man : pieces[p]) if (man>=0) addSelectWorker(p,man,false,SantoriniState.MOVE_BUILDER);
			break;
		case CHAOS_DRAW:
			// Uses the same seed^hash as applySpecial's "Draw", so the key swaps the current power
			// for the one that will be drawn.
			actions.add(new SpecialTurn(fhashes[p][2]^powerHash(p,power)^powerHash(p,chaosDraw(powers,extendedPlayerState,p,seed^hash,CHAOS_POWERS)),"Draw",SantoriniState.NEXT_SETUP));
			break;
		case MNEMOSYNE_WORKER_TOKEN:
			// The token goes on the cell the worker has just left.
			if (lastFrom>=0) actions.add(new PlaceToken(thashes[p][lastFrom],lastFrom,SantoriniState.BUILD));
			addPassAction(p,false,0,SantoriniState.BUILD);
			break;
		case SISYPHUS_PULL:
			sisyphusPullDome(p,false,lastFrom);
			addPassAction(p,false,0,SantoriniState.BUILD);
			break;
		case END_POWER:
			addEndPowers(p);
			// Hydra's end of turn is not optional
			if (power!=SantoriniPowers.HYDRA && power!=SantoriniPowers.HYDRA4) addPassAction(p,ENDING.contains(power),0,SantoriniState.END_OF_TURN);
			break;
		case START_OF_TURN_GERAS:
			addPassAction(p,true,fhashes[p][1],SantoriniState.END_OF_TURN);
			// "Play" goes on to the power's normal first state.
			actions.add(new SpecialTurn(fhashes[p][3],"Play",power.startState(this,p)));
			break;
		case PHILOTES: {
			// switch to a power of the hand not used yet, or take all of them back
			int[] hand = extendedPlayerState[p];
			// Bit i of hand[0] marks power i of the hand as used; hand[i] is that power's ordinal.
			for (int i=1; i<hand.length; i++) if ((hand[0]&(1<<i))==0)
				actions.add(new CheloneOptions(thashes[p][i]^powerHash(p,power)^powerHash(p,SantoriniPowers.VALUES[hand[i]]),i,"Switch to "+SantoriniPowers.VALUES[hand[i]].displayName,SantoriniPowers.VALUES[hand[i]].startState(this,p)));
			// Retrieval is offered only once some power has been used.
			if (hand[0]!=0) actions.add(new CheloneOptions(thashes[p][0],0,"Retrieve all",power.startState(this,p)));
			break;
		}
		default:
			addPassAction(p);
			break;
		}
	}

	/** the end of turn actions of Ares, Phobos, Poseidon, Theseus, Medea, Oceanus, Arachne, Asteria, Nemesis, Centaur, Polyphemus, Hydra, Oreads, Europa, Charybdis, Gaea, Caryatids, Aeolus and Cassandra */
	void addEndPowers(int p) {
		SantoriniPowers power = powers[p];
		// The worker that did not act this turn, or -1.
		int other = last>=0 ? otherWorker(p,last) : -1;
		// Bit 13 is the once-per-game hero bit.
		boolean heroUsed = (playerStateFlags[p]&(1<<13))!=0;
		// A bit mask of the cells already offered (25 fit an int), so a cell next to both workers
		// gives one action.
		int seen = 0;
		if (power==SantoriniPowers.ARES && other>=0) {
			for (int c : onboardNeighbours[other]) {
				int h = height(board[c]);
				// A block goes down by one; from END_POWER the action ends the turn, so the player
				// change is worked out at the lowered height.
				if (owner(board[c])==0 && h>0 && h<4) actions.add(new RemoveTile(hashes[h][c]^hashes[h-1][c]^(state==SantoriniState.END_POWER ? playerChangeHash(c,h-1,-1,-1) : 0),c,SantoriniState.END_OF_TURN));
			}
		} else if (power==SantoriniPowers.PHOBOS && other>=0) {
			// force a neighbouring opponent one space directly away
			for (int c : onboardNeighbours[other]) {
				int q = owner(board[c]), d = nextCell[other][c];
				// d is the next cell on the line from the unmoved worker through the opponent.
				if (q!=0 && q!=p && d>=0 && !obstructedCell(p,d)) actions.add(new Step(mhashes[q][c]^mhashes[q][d]^(state==SantoriniState.END_POWER ? playerChangeHash() : 0),c,d,true,SantoriniState.END_OF_TURN));
			}
		} else if ((power==SantoriniPowers.POSEIDON || power==SantoriniPowers.POSEIDON2) && other>=0 && height(board[other])==0 && (playerStateFlags[p]&31)>1) {
			buildMoves(p,other,false,SantoriniState.END_POWER);
		} else if ((power==SantoriniPowers.THESEUS || power==SantoriniPowers.MEDEA) && !heroUsed) {
			for (int man : pieces[p]) {
				if (man<0) continue;
				for (int c : onboardNeighbours[man]) {
					int q = owner(board[c]), h = height(board[c]);
					if (q==0 || (seen&(1<<c))!=0) continue;
					seen |= 1<<c;
					// Theseus removes an opponent's worker standing exactly two levels above his
					// worker.
					if (power==SantoriniPowers.THESEUS && q!=p && h-height(board[man])==2) actions.add(new RemoveWorker(mhashes[q][c],c,SantoriniState.END_OF_TURN));
					// RemoveTile lowers by one only; afterPowerAction then sets the space to level
					// 0, which this key already shows.
					if (power==SantoriniPowers.MEDEA && h>0 && h<4) actions.add(new RemoveTile(hashes[h][c]^hashes[0][c],c,SantoriniState.END_OF_TURN));
				}
			}
		} else if (power==SantoriniPowers.OCEANUS || (power==SantoriniPowers.ARACHNE_OTHER || power==SantoriniPowers.ARACHNE) && other>=0) {
			// a token on a lowest free space (Oceanus) or next to the unmoved worker, not higher (Arachne)
			int low = 4;
			for (int c : allCells) if (!obstructedCell(p,c) && (flags(board[c])&15)==0) low = Math.min(low,height(board[c]));
			for (int c : power==SantoriniPowers.OCEANUS ? allCells : onboardNeighbours[other]) {
				int h = height(board[c]);
				if (!obstructedCell(p,c) && (flags(board[c])&15)==0 && (power==SantoriniPowers.OCEANUS ? h==low : h<=height(board[other])))
					actions.add(new PlaceToken(thashes[p][c]^(state==SantoriniState.END_POWER && power!=SantoriniPowers.OCEANUS ? playerChangeHash() : 0),c,SantoriniState.END_OF_TURN));
			}
		} else if (power==SantoriniPowers.ASTERIA && (playerStateFlags[p]&1)!=0) {
			for (int c : allCells) {
				int h = height(board[c]);
				// Bit 0 is set when her worker moved down this turn (moveOwnWorker).
				if (!obstructedCell(p,c)) actions.add(new BuildDome(hashForBuild(c,h+4,-1,0,state==SantoriniState.END_POWER),c,-1,SantoriniState.END_OF_TURN,SantoriniState.END_OF_TURN));
			}
		} else if (power==SantoriniPowers.NEMESIS && pieces[p].length==2 && pieces[p][0]>=0 && pieces[p][1]>=0
				&& !nearOpponent(p,pieces[p][0]) && !nearOpponent(p,pieces[p][1])) {
			// swap both workers with two opponent workers
			int a = pieces[p][0], b = pieces[p][1];
			for (int c : allCells) for (int d : allCells) {
				int q = owner(board[c]), r = owner(board[d]);
				// c and d are two different opponent workers, which may belong to different
				// players.
				if (c==d || q==0 || q==p || r==0 || r==p) continue;
				List<ActionInstance> list = new ArrayList<>();
				list.add(new Swap(mhashes[p][a]^mhashes[p][c]^mhashes[q][a]^mhashes[q][c],a,c,SantoriniState.END_OF_TURN));
				list.add(new Swap(mhashes[p][b]^mhashes[p][d]^mhashes[r][b]^mhashes[r][d],b,d,SantoriniState.END_OF_TURN));
				// The player change is worked out with both swaps made.
				long change = state==SantoriniState.END_POWER ? nemesisChange(board,pieces,a,c,b,d,this::playerChangeHash) : 0;
				actions.add(new CompositeAction(list.get(0).relativeHash(null)^list.get(1).relativeHash(null)^change,list,new int[] { a,c,b,d },a,c,null,"&"));
			}
		} else if (power==SantoriniPowers.CENTAUR_EXTRA && !heroUsed) {
			// once, a further move (not up) after building
			for (int man : pieces[p]) {
				if (man<0) continue;
				for (int c : moveTopology(p,man))
					if (height(board[c])<=height(board[man]) && canStep(p,man,c,true,false)) actions.add(new Step(mhashes[p][man]^mhashes[p][c]
							^(state==SantoriniState.END_POWER ? moveMadeHash(c)^playerChangeHash(-1,0,man,c) : 0),man,c,false,SantoriniState.END_OF_TURN));
			}
		} else if (power==SantoriniPowers.POLYPHEMUS && (!heroUsed || (playerStateFlags[p]&1)!=0)) {
			// two domes: bit 0 marks the second one to come
			SantoriniState next = heroUsed ? SantoriniState.END_OF_TURN : SantoriniState.END_POWER;
			for (int c : allCells) {
				int h = height(board[c]);
				if (owner(board[c])==0 && h<4 && !protectedCell(p,c,false,true))
					actions.add(new BuildDome(hashForBuild(c,h+4,-1,0,heroUsed && state==SantoriniState.END_POWER),c,-1,next,next));
			}
		} else if (power==SantoriniPowers.HYDRA && owner(board[last])==p) {
			// a worker goes if two of them neighbour each other, else a new one comes next to the moved one, as low as possible
			boolean near = false;
			int low = 4;
			// A worker is never adjacent to itself, so a==b adds nothing.
			for (int a : pieces[p]) for (int b : pieces[p]) near |= a>=0 && b>=0 && isAdjacent[a][b];
			for (int c : onboardNeighbours[last]) if (!obstructedCell(p,c)) low = Math.min(low,height(board[c]));
			// With all workers already placed and none adjacent, nothing is offered.
			for (int c : near ? pieces[p] : placed(p)<pieces[p].length ? onboardNeighbours[last] : new int[0]) {
				if (near && c>=0) actions.add(new RemoveWorker(mhashes[p][c],c,SantoriniState.END_OF_TURN));
				else if (!near && !obstructedCell(p,c) && height(board[c])==low) actions.add(new PlaceBuilder(mhashes[p][c],c,SantoriniState.END_OF_TURN));
			}
		} else if (power==SantoriniPowers.HYDRA4 && owner(board[last])==p) {
			// a worker next to another is forced to a free ground space next to none of the others, else one goes
			int n = actions.size();
			for (int a : pieces[p]) for (int c : a>=0 && nearOwn(p,a,a) ? allCells : new int[0])
				if (level(p,c)==0 && !obstructedCell(p,c) && !nearOwn(p,c,a)) actions.add(new Step(mhashes[p][a]^mhashes[p][c],a,c,true,SantoriniState.END_OF_TURN));
			for (int a : actions.size()>n ? new int[0] : pieces[p]) if (a>=0 && nearOwn(p,a,a)) actions.add(new RemoveWorker(mhashes[p][a],a,SantoriniState.END_OF_TURN));
		} else if (power==SantoriniPowers.OREADS) {
			// the male worker moves only now
			stepWorker(p,pieces[p][1],SantoriniState.END_OF_TURN);
		} else if ((power==SantoriniPowers.EUROPA_TALUS || power==SantoriniPowers.CHARYBDIS && extendedPlayerState[p][1]==0 || (power.flags&(1<<17))!=0 && (playerStateFlags[p]&1)!=0) && owner(board[last])==p) {
			// Only Europa passes Talus' current space, so its key leaves that space.
			tokensNear(board,last,thashes,p,power==SantoriniPowers.EUROPA_TALUS ? playerStateFlags[p]&31 : -1,(power.flags&(1<<17))!=0,c -> !obstructedCell(p,c),
					(h,c,s,n) -> actions.add(new PlaceToken(h^(state==SantoriniState.END_POWER ? playerChangeHash() : 0),c,s,n,SantoriniState.END_OF_TURN)));
		} else if (power==SantoriniPowers.GAEA || power==SantoriniPowers.GAEA_REPLACE) {
			gaeaPlacements(p,SantoriniState.END_OF_TURN);
		} else if (power==SantoriniPowers.CARYATIDS || power==SantoriniPowers.CARYATIDS2 || power==SantoriniPowers.TROJAN_HORSE) {
			caryatids(board,p,power,GODS,c -> !obstructedCell(p,c),(t,c) -> new Step(mhashes[p][t]^mhashes[p][c],t,c,true,SantoriniState.END_OF_TURN),
					(t,c) -> new PlaceToken(thashes[p][t]^thashes[p][c],c,SantoriniState.END_OF_TURN),actions);
		} else if (power==SantoriniPowers.AEOLUS) {
			// set the wind source if unset (8), else unset it
			int wind = (playerStateFlags[0]>>3)&15;
			// With no wind (8), each direction may be set; otherwise only "Calm" back to 8. The
			// key swaps the old value for the new.
			for (int d=0; d<8; d++) if (wind==8 || d==wind) actions.add(new DirectionOptions(fhashes[0][wind]^fhashes[0][wind==8 ? d : 8],wind==8 ? d : 8,wind==8 ? topology.directionName(d) : "Calm",SantoriniState.END_OF_TURN));
		} else if (power==SantoriniPowers.CASSANDRA && !heroUsed) {
			// once, an opponent's worker that may not move until her next turn
			for (int q=1; q<=numPlayers; q++) for (int w : q==p ? new int[0] : pieces[q])
				if (w>=0) actions.add(new SelectWorker(thashes[p][w]^fhashes[p][0],w,SantoriniState.END_OF_TURN));
		} else if (power==SantoriniPowers.MANIAE && !heroUsed) {
			maniae(pieces,board,w -> actions.add(new SelectWorker(thashes[p][w]^fhashes[p][0],w,SantoriniState.END_OF_TURN)));
		} else if (power==SantoriniPowers.ADONIS && !heroUsed) {
			// once, one of his workers and an opponent's, which must end the opponent's next turn next to it if it can
			for (int a : pieces[p]) for (int q=1; a>=0 && q<=numPlayers; q++) for (int w : q==p ? new int[0] : pieces[q]) {
				if (w<0) continue;
				List<ActionInstance> list = new ArrayList<>();
				list.add(new SelectWorker(thashes[p][a],a,SantoriniState.END_OF_TURN));
				list.add(new SelectWorker(thashes[p][w]^fhashes[p][0],w,SantoriniState.END_OF_TURN));
				// The key of both selections together.
				actions.add(new CompositeAction(thashes[p][a]^thashes[p][w]^fhashes[p][0],list,new int[] { a,w },a,w,null,"&"));
			}
		} else if (power==SantoriniPowers.EIRENE && owner(board[last])==p) {
			// one more build by the worker, on a space that neighbours an opponent's worker
			int n = actions.size();
			buildMoves(p,last,state==SantoriniState.END_POWER,SantoriniState.END_OF_TURN);
			// Only the builds just added (from n) are filtered; earlier actions stay.
			actions.subList(n,actions.size()).removeIf(a -> !nearOpponent(p,a.toCell(this)));
		} else if ((power==SantoriniPowers.ANTAEUS2 || power==SantoriniPowers.ANTAEUS_BOTH) && moves==1 && owner(board[last])==p && (playerStateFlags[p]&1)!=0) {
			// Antaeus' worker that did not move again may build a second time
			buildMoves(p,last,state==SantoriniState.END_POWER,SantoriniState.END_OF_TURN);
		} else if (power==SantoriniPowers.CADMUS_WORKER) {
			// a Skeleton Worker may replace a Dragon's Tooth, which ends the turn
			for (int c : allCells)
				if ((flags(board[c])&15)==p && (flags(board[c])&(3<<8))==0 && owner(board[c])==0 && placed(p)<pieces[p].length)
					actions.add(new PlaceBuilder(mhashes[p][c]^thashes[p][c]^(state==SantoriniState.END_POWER ? playerChangeHash(-1,0,-1,c) : 0),c,SantoriniState.END_OF_TURN));
		}
	}

	/** does a worker of player p, other than the one on skip, neighbour the cell? */
	boolean nearOwn(int p,int c,int skip) {
		// The worker on skip and one standing on c itself do not count.
		for (int w : pieces[p]) if (w>=0 && w!=skip && w!=c && isAdjacent[w][c]) return true;
		return false;
	}

	/**
	 * Antaeus: may the worker (now on cell man) move again after moving to cell to? From ground level (the
	 * first three), if it began the turn there (Antaeus2), if every worker began it there (AntaeusBoth).
	 */
	boolean antaeusAgain(int p,int man,int to) {
		SantoriniPowers power = powers[p];
		// Before any move, the worker's own cell is where the turn starts.
		int start = moves==0 ? man : turnStart, other = otherWorker(p,man);
		if (power==SantoriniPowers.ANTAEUS2 || power==SantoriniPowers.ANTAEUS_BOTH)
			return start>=0 && height(board[start])==0 && (power==SantoriniPowers.ANTAEUS2 || other<0 || height(board[other])==0);
		// The other Antaeus powers may move again only onto the ground; other powers are not
		// limited here.
		return !power.name().startsWith("ANTAEUS") || power==SantoriniPowers.ANTAEUS_OTHER || height(board[to])==0;
	}

	/** Antaeus: does his extra turn follow his turn, the unmoved worker being on the ground? */
	boolean antaeusExtra(int p) {
		// A zero counter means the extra turn has not been taken this turn; settle sets bit 0 when
		// it starts.
		return powers[p]==SantoriniPowers.ANTAEUS_OTHER && (playerStateFlags[p]&31)==0 && last>=0 && otherWorker(p,last)>=0 && height(board[otherWorker(p,last)])==0;
	}

	/** Gaea: an extra worker on a ground space next to the dome built last, if she has one left */
	void gaeaPlacements(int p,SantoriniState next) {
		int n = playerStateFlags[p]&31;
		// The counter n is the number of extra workers placed; the key moves it from n to n+1.
		gaeaPlacements(extendedPlayerState[p],n<pieces[p].length,board,0,c -> !obstructedCell(p,c),c -> actions.add(new PlaceBuilder(hashForPlaceBuilder(c,false)^fhashes[p][n]^fhashes[p][n+1]
				^(state==SantoriniState.END_POWER ? playerChangeHash(-1,0,-1,c) : gaeaKey(extendedPlayerState[p])),c,next)));
	}

	/** Gaea (both games): an extra worker on a free ground space (height ground) next to the dome eps[0] built last, if she has one left */
	public static void gaeaPlacements(int[] eps,boolean left,int[] board,int ground,IntPredicate free,IntConsumer place) {
		// Nothing is offered without a remembered dome (null) or a worker to spare.
		for (int c : eps==null || !left ? new int[0] : onboardNeighbours[eps[0]]) if (height(board[c])==ground && free.test(c)) place.accept(c);
	}

	/**
	 * Caryatids (both games), at the end of player p's turn: the Caryatids may carry the piece of hers on them one space orthogonally,
	 * to level 2 at most and at most one up; Caryatids2 move so, in any direction, with no piece on them; the Trojan horse goes to any
	 * empty neighbour, with its rider. carry(t,c) is the rider's step from t to c, token(t,c) the token's; g: the game's powers.
	 */
	public static void caryatids(int[] board,int p,Enum<?> power,Gods<?> g,IntPredicate free,BiFunction<Integer,Integer,ActionInstance> carry,
			BiFunction<Integer,Integer,ActionInstance> token,List<ActionInstance> actions) {
		boolean trojan = power==g.trojan, one = power==g.caryatids;
		// t must hold p's own token, not a marker; for Caryatids one of p's workers stands on it,
		// for Caryatids2 nothing does.
		for (int t : allCells) for (int c : (flags(board[t])&15)==p && (flags(board[t])&(3<<8))==0 && (one ? owner(board[t])==p
				: power!=g.caryatids2 || owner(board[t])==0) ? onboardNeighbours[t] : new int[0]) {
			int h = height(board[c]);
			// Caryatids skip diagonals (even directions); the new space must be at most level 2
			// and at most one above. The Trojan horse skips these checks.
			if (!free.test(c) || (flags(board[c])&15)!=0 || !trojan && ((moveDirection[t][c]&1)==0 && one || h>2 || h>height(board[t])+1)) continue;
			List<ActionInstance> list = new ArrayList<>();
			// The rider steps only if p's own worker stands on the token.
			if (owner(board[t])==p) list.add(carry.apply(t,c));
			list.add(token.apply(t,c));
			// A lone token move, or rider and token together.
			actions.add(list.size()==1 ? list.get(0) : new CompositeAction(list.get(0).relativeHash(null)^list.get(1).relativeHash(null),list,new int[] { t,c },t,c,null,"&"));
		}
	}

	/** Maniae (both games): once, a piece not yet mad (bit 6) may be made mad: it moves only diagonally from then on */
	public static void maniae(int[][] pieces,int[] board,IntConsumer select) {
		// Flag bit 6 marks madness.
		for (int q=1; q<pieces.length; q++) for (int w : pieces[q]) if (w>=0 && (flags(board[w])&(1<<6))==0) select.accept(w);
	}

	/** a game's token action: its hash, space, style and name (null for a plain token) */
	public interface TokenAction { void add(long hash,int c,int style,String name); }

	/**
	 * Europa, Charybdis and KhioneTokens (both games): Talus (leaving its space talus, if on the board) or a whirlpool goes next
	 * to the worker w that acted, or, after building, a female (style 0) or male (1) token, on a free space with no token
	 */
	public static void tokensNear(int[] board,int w,long[][] thashes,int p,int talus,boolean kinds,IntPredicate free,TokenAction token) {
		for (int c : onboardNeighbours[w])
			for (int s=0; s<(kinds ? 2 : 1) && free.test(c) && (flags(board[c])&15)==0; s++)
				token.add(thashes[p|4*s][c]^(talus>=0 && talus<CELLS ? thashes[p][talus] : 0),c,s,kinds ? s==0 ? "Female" : "Male" : null);
	}

	/** Charybdis: the free whirlpool a worker moving onto the other one is forced on to, or -1 */
	int whirlpoolExit(int c) {
		for (int q=1; q<=numPlayers; q++) {
			// Only a Charybdis player's whirlpools count.
			int other = whirlpoolExit(powers[q]==SantoriniPowers.CHARYBDIS ? extendedPlayerState[q] : null,board,c);
			if (other>=0) return other;
		}
		return -1;
	}

	/** where the mover's worker moving from a cell to c ends: the whirlpool exit it is forced on to (from left free) unless the move fills it (full), else c */
	int moveEnd(int from,int c,int full) {
		int w = c;
		// Stops at the first player whose whirlpool changes the end.
		for (int q=1; q<=numPlayers && w==c; q++) w = whirlpoolEnd(powers[q]==SantoriniPowers.CHARYBDIS ? extendedPlayerState[q] : null,board,from,c);
		// If the exit is the cell the move fills (a push destination), the worker stays on c.
		return w!=full ? w : c;
	}

	/** Charybdis (both games): with both whirlpools w (cells+1) down, the other one if it is free and c is one, else -1 */
	public static int whirlpoolExit(int[] w,int[] board,int c) {
		// Cells are stored plus one, so 0 means not placed; both are needed. Example: w={7,13}
		// means cells 6 and 12, and onto 6 exits at 12.
		int other = w==null || w[1]==0 ? -1 : w[0]-1==c ? w[1]-1 : w[1]-1==c ? w[0]-1 : -1;
		// The exit must be empty and undomed.
		return other>=0 && owner(board[other])==0 && height(board[other])<4 ? other : -1;
	}

	/** could the player use an end of turn power now? */
	boolean endPowerAvailable(int p) {
		// Bit 12 marks a player out of the game.
		if (last<0 || (playerStateFlags[p]&(1<<12))!=0) return false;
		// Generates the end powers only to count them, then removes them, leaving the list as it
		// was.
		int n = actions.size();
		addEndPowers(p);
		boolean any = actions.size()>n;
		while (actions.size()>n) actions.remove(actions.size()-1);
		return any;
	}

	/** Cadmus: the Skeleton Workers go */
	void removeSkeletons(int p) {
		// Indices from 2 up are the Skeleton Workers.
		for (int i=2; i<pieces[p].length; i++)
			if (pieces[p][i]>=0) { board[pieces[p][i]] = withoutWorker(board[pieces[p][i]]); pieces[p][i] = -1; }
	}

	/** the bookkeeping of coins, counters and once-per-game bits for actions of the powers above and Morpheus */
	void afterPowerAction(int p,ActionInstance a,SantoriniState before,SantoriniState next) {
		boolean pass = a instanceof SpecialTurn;
		SantoriniPowers power = powers[p];
		// Each build costs Morpheus a coin; his pass does not.
		if (before==SantoriniState.BUILD && power==SantoriniPowers.MORPHEUS && !pass) playerStateFlags[p]--;
		// Cadmus: the Skeleton Workers go at the end of the turn
		if (power==SantoriniPowers.CADMUS_WORKER && next==SantoriniState.END_OF_TURN && before!=SantoriniState.END_POWER) removeSkeletons(p);
		if (before!=SantoriniState.END_POWER) return;
		if (!pass && (power==SantoriniPowers.POSEIDON || power==SantoriniPowers.POSEIDON2)) playerStateFlags[p]--;
		if (!pass && (power==SantoriniPowers.THESEUS || power==SantoriniPowers.MEDEA || power==SantoriniPowers.CENTAUR_EXTRA)) playerStateFlags[p] |= 1<<13;
		if (!pass && power==SantoriniPowers.MEDEA) {
			int c = ((RemoveTile)a).fromCell(this);
			board[c] = withHeight(board[c],0);
		}
		if (power==SantoriniPowers.ASTERIA) playerStateFlags[p] &= ~1;
		if (power==SantoriniPowers.POLYPHEMUS) {
			if (!pass && (playerStateFlags[p]&(1<<13))==0) playerStateFlags[p] |= 1<<13 | 1;
			else playerStateFlags[p] &= ~1;
		}
		// the power is spent for this turn
		if (next==SantoriniState.END_OF_TURN) last = -1;
	}

	int[] movablePieces(int p) {
		// A copy, so blanking entries leaves pieces unchanged.
		int[] result = pieces[p].clone();
		// Oreads' male worker moves only at the end of the turn
		if (powers[p]==SantoriniPowers.OREADS) result[1] = -1;
		// A Cassandra player's low bits hold player<<3 | piece index.
		for (int q=1; q<=numPlayers; q++) if (powers[q]==SantoriniPowers.CASSANDRA) prophecy(result,p,playerStateFlags[q]&31);
		if (powers[p]==SantoriniPowers.ORACLE && extendedPlayerState[p]!=null && extendedPlayerState[p][0]>=0) {
			int sel = extendedPlayerState[p][0];
			// Oracle moves only the selected worker.
			for (int i=0; i<result.length; i++) if (i!=sel) result[i] = -1;
		}
		if ((playerStateFlags[p]&(1<<9))!=0) {
			// Hypnus: the single highest worker may not move
			int best = -1, bestH = -1, count = 0;
			for (int i=0; i<result.length; i++) {
				if (result[i]<0) continue;
				int h = height(board[result[i]]);
				if (h>bestH) { bestH = h; best = i; count = 1; } else if (h==bestH) count++;
			}
			// Ties for highest block no one.
			if (count==1) result[best] = -1;
		}
		if ((playerStateFlags[p]&(1<<19))!=0) {
			// Deimos: the only worker neighbouring Deimos' unmoved worker may not move
			for (int q=1; q<=numPlayers; q++) {
				// A Deimos player's low bits hold his unmoved worker's cell; 31 means none.
				int t = playerStateFlags[q]&31, only = -1, count = 0;
				if (powers[q]!=SantoriniPowers.DEIMOS || t>=CELLS) continue;
				for (int i=0; i<result.length; i++) if (result[i]>=0 && isAdjacent[result[i]][t]) { only = i; count++; }
				// Blocks only a single neighbour; two or more block none.
				if (count==1) result[only] = -1;
			}
		}
		return result;
	}

	static boolean isPerimeter(int c) {
		int x = c%SIZE, y = c/SIZE;
		return x==0 || y==0 || x==SIZE-1 || y==SIZE-1;
	}

	// ---- rules that powers of Jotunheim share

	static int icarusKind(SantoriniPowers power) {
		return power==SantoriniPowers.ICARUS_UNLIMITED ? 0 : power==SantoriniPowers.ICARUS_COINS ? 1 : 2;
	}

	/**
	 * Icarus: the moves a throw of n gives. Kind 0: one more for each head before a tail; 1: n if
	 * all n coins agree, else none; 2: n more if the n tokens drawn from four blanks and two suns
	 * are blank, none for one sun, -1 (the game is lost) for two.
	 */
	public static int icarusMoves(Random r,int kind,int n) {
		int k = 1, suns = 0;
		// Kind 0 gives at most 8.
		if (kind==0) while (k<8 && r.nextBoolean()) k++;
		// Drawn for every kind, so later draws depend on it; the order of draws must stay as it
		// is.
		boolean first = r.nextBoolean();
		for (int i=1; i<n && kind==1; i++) if (r.nextBoolean()!=first) return 0;
		// Drawing without replacement from 4 blanks and 2 suns: the first draw is a sun with
		// chance 2/6.
		for (int i=0; i<n && kind==2; i++) if (r.nextInt(6-i)<2-suns) suns++;
		// Kind 2 gives 1+n for all blanks.
		return kind==0 ? k : kind==1 ? n : suns==0 ? 1+n : suns==1 ? 0 : -1;
	}

	/** Nyx: at night (an odd number of complete towers as her turn starts) the others play as man until her next turn */
	public static <T extends Enum<T>> void nyx(T[] powers,int[][] extendedPlayerState,int p,T man,int[] board) {
		T[] all = man.getDeclaringClass().getEnumConstants();
		int[] night = extendedPlayerState[p];
		int towers = 0;
		// First the powers saved last night come back.
		for (int q=1; night!=null && q<powers.length; q++) if (q!=p) powers[q] = all[night[q]];
		// Height 7 is a dome on level 3, a complete tower.
		for (int v : board) if (height(v)==7) towers++;
		// An even count ends the night: nothing is saved.
		extendedPlayerState[p] = towers%2==0 ? null : new int[powers.length];
		for (int q=1; towers%2==1 && q<powers.length; q++) {
			// Every power is saved, hers too, as an ordinal.
			extendedPlayerState[p][q] = powers[q].ordinal();
			if (q!=p) powers[q] = man;
		}
	}

	/** the hash of player p having a power (both games) */
	public static long powerHash(int p,Enum<?> power) {
		// The offset keeps these keys apart from the other mixed keys.
		return mix(power.ordinal()*131L+p+100000);
	}

	/** the hash of the powers changing from before to after (both games) */
	public static <T extends Enum<T>> long powersHash(T[] before,T[] after) {
		long h = 0;
		// Only players whose power changed contribute.
		for (int p=1; p<before.length; p++) if (before[p]!=after[p]) h ^= powerHash(p,before[p])^powerHash(p,after[p]);
		return h;
	}

	/** Chaos (both games): the index of the power drawn with the seed from the deck left (eps[1]) of n powers, or -1 */
	public static int chaosPick(int[] eps,long seed,int n) {
		// eps[1] is the deck as a bit mask of indices into the n powers.
		int deck = eps==null ? 0 : eps[1], pick = -1;
		Random r = new Random(seed);
		while (deck!=0 && (pick<0 || (deck&(1<<pick))==0)) pick = r.nextInt(n);
		return pick;
	}

	/** Chaos (both games): a new power is drawn (draw) after a turn in which a dome was built (eps[0] set) */
	public static void chaosRedraw(boolean chaos,int[] eps,Runnable draw) {
		if (chaos && eps[0]!=0) {
			eps[0] = 0;
			draw.run();
		}
	}

	/** Tyche (both games): draws from the cards left (6 marks her extra turn); the simple god gives another turn (7, which her endOfTurn makes 6) */
	public static boolean tyche(boolean tyche,int[] playerStateFlags,int p,long seed) {
		// With k in the low bits, the extra turn comes with chance 1/(k+1); none while it is 6.
		if (!tyche || (playerStateFlags[p]&31)==6 || new Random(seed).nextInt((playerStateFlags[p]&31)+1)!=0) return false;
		playerStateFlags[p] = (playerStateFlags[p]&~31) | 7;
		return true;
	}

	/** Tyche (both games): the player whose turn follows player p's, n but for her extra turn, drawn on copies as tyche will draw it at the turn's end */
	public static int tycheNext(boolean tyche,int[] playerStateFlags,int p,long seed,int n) { return tyche(tyche,playerStateFlags.clone(),p,seed) ? p : n; }

	/** Dionysus (both games): has player p built a dome (bit 0, cleared now)? Then an extra turn with an opponent's worker follows, in which no-one wins */
	public static boolean dionysusExtra(boolean dionysus,int[] playerStateFlags,int p) {
		if (!dionysus || (playerStateFlags[p]&1)==0) return false;
		// The bit is cleared so the extra turn comes once.
		playerStateFlags[p] &= ~1;
		return true;
	}

	/**
	 * Morpheus (both games), if he is to build (morpheus), with his coins in the low five bits of his flags: each build costs one, so while
	 * one is left he may build again (build); he stops with the pass that ends the turn (stop). Was it his build?
	 */
	public static boolean morpheus(boolean morpheus,int flags,Runnable build,Runnable stop) {
		if (!morpheus) return false;
		// Another build is offered only while a coin is left; the pass always is.
		if ((flags&31)>0) build.run();
		stop.run();
		return true;
	}

	/** Dionysus (both games): does his build to height h give him an extra turn (none in one, where other, the player moved for, is not 0)? */
	public static boolean dionysusDome(boolean dionysus,int other,int h) { return dionysus && other==0 && h>=4; }

	/**
	 * Nemesis (both games): the player change (change) worked out with the pieces on cells a and c, b and d swapped on the board and in
	 * pieces, as her end power does (then swapped back)
	 */
	public static long nemesisChange(int[] board,int[][] pieces,int a,int c,int b,int d,LongSupplier change) {
		swapPieces(board,pieces,a,c);
		swapPieces(board,pieces,b,d);
		long r = change.getAsLong();
		// Undone in reverse order, so board and pieces are exactly as before.
		swapPieces(board,pieces,b,d);
		swapPieces(board,pieces,a,c);
		return r;
	}

	/** the pieces on cells a and c change places, on the board and in pieces (both games) */
	public static void swapPieces(int[] board,int[][] pieces,int a,int c) {
		int va = board[a], vc = board[c];
		// Both cells must hold a worker: pieces[0] has no slots.
		board[a] = withWorker(va,owner(vc),pieceIdx(vc));
		board[c] = withWorker(vc,owner(va),pieceIdx(va));
		pieces[owner(va)][pieceIdx(va)] = c;
		pieces[owner(vc)][pieceIdx(vc)] = a;
	}

	/** Aeolus (both games): no-one moves toward the wind source (bits 3-6 of the shared flags) */
	public static boolean againstWind(int[] flags,int from,int to) { return moveDirection[from][to]>=0 && moveDirection[from][to]==((flags[0]>>3)&15); }

	/** Chaos (both games): the power that a draw from the deck now gives player p, the current one if the deck is empty */
	public static <T> T chaosDraw(T[] powers,int[][] eps,int p,long seed,T[] deck) {
		int pick = chaosPick(eps[p],seed,deck.length);
		return pick<0 ? powers[p] : deck[pick];
	}

	/** Bia and Fenrir: the space beyond a move from one cell to the next if another player's piece stands there, else -1 */
	public static int victim(int[] board,int p,int from,int to) {
		int d = nextCell[from][to];
		// d is the cell beyond to on the line of the move.
		return d>=0 && owner(board[d])!=0 && owner(board[d])!=p ? d : -1;
	}

	/** Cassandra and Volur: their prophecy f (a player in bits 3-4, a piece index in bits 0-2) keeps that piece of player p from moving */
	public static void prophecy(int[] movable,int p,int f) {
		// Example: f = 2<<3|1 = 17 holds player 2's piece 1; 0 holds nothing.
		if (f!=0 && f>>3==p) movable[f&7] = -1;
	}

	/**
	 * a token placed by player p with this power on c (both games): the Caryatids (and the Trojan horse) leave their old space, a
	 * whirlpool (Charybdis, whose spaces+1 eps keeps) marks its space but shields nothing; returns the space's flags f with it
	 */
	public static int placedToken(int[] board,Enum<?> power,Gods<?> g,int[] eps,int p,int c,int f) {
		// Clears p's old token wherever it lay, so only the new one remains.
		for (int old=0; old<CELLS && (power==g.caryatids || power==g.caryatids2 || power==g.trojan); old++) if ((flags(board[old])&15)==p) board[old] &= ~(15<<8);
		if (power!=g.charybdis) return f;
		// The first whirlpool goes in eps[0], the next in eps[1], each as cell+1.
		eps[eps[0]==0 ? 0 : 1] = c+1;
		// Flag bit 8 makes protectedCell treat it as a marker, so it shields nothing.
		return f | 1<<8;
	}

	/** Europa: Talus, a token whose space is held in the low five bits of its owner's flags, moves to a cell */
	public static void moveTalus(int[] board,int[] playerStateFlags,int p,int c) {
		int talus = playerStateFlags[p]&31;
		// Talus at CELLS or above is not on the board.
		if (talus<CELLS) board[talus] &= ~(15<<8);
		playerStateFlags[p] = (playerStateFlags[p]&~31) | c;
	}

	/** Daedalus', Ariadne's and KhioneTokens' marker (both games) of a style placed by player p on a space with flags f: its kind (bits 0-1 and 8-9) and its player (bits 10-11) */
	public static int marker(int f,int style,int p) { return f | 1<<(8+style) | 1<<style | p<<10; }

	/**
	 * the flags f of the space under player p's worker (both games), without the kind of a marker that p placed: that binds only the
	 * others; nor of a token that no-one placed (bits 10-11 clear), such as a Dragon's Tooth or a whirlpool, which is no marker
	 */
	public static int othersMarker(int f,int p) { return (f>>10&3)==p || (f>>10&3)==0 ? f&~3 : f; }

	/** the flags of a space with flags f once player p's Dragon's Tooth (Cadmus, both games) lies there: its id (bits 0-3), which replaces a marker (bits 8-11 too) */
	public static int tooth(int f,int p) { return f&~((f>>10&3)!=0 ? 0xf0f : 15) | p; }

	/** the key of laying it there, with the key of the marker it replaces (its player's, +4 for the second style); none on his own tooth */
	public static long toothKey(long[][] thashes,int f,int p,int c) { return tooth(f,p)==f ? 0 : thashes[p][c]^((f>>10&3)!=0 ? thashes[f>>10&3|f>>7&4][c] : 0); }

	/** the cells a worker may try to move to */
	public int[] moveTopology(int player,int man) {
		int[] n = onboardNeighbours[man];
		// Urania's workers wrap around the board edges.
		if (powers[player]==SantoriniPowers.URANIA) n = wrappedNeighbours(man);
		int f = othersMarker(flags(board[man]),player);
		// Daedalus' markers (bit 18 of the cursed player's flags) and KhioneTokens' (bit 17): diagonal or female (bit 0), orthogonal or male (bit 1)
		boolean diagOnly = powers[player]==SantoriniPowers.HIPPOLYTA && pieceIdx(board[man])!=0
				|| (playerStateFlags[player]&(3<<17))!=0 && (f&1)!=0
				|| (f&(1<<6))!=0;
		boolean orthOnly = (playerStateFlags[player]&(3<<17))!=0 && (f&2)!=0;
		if (!diagOnly && !orthOnly) return n;
		int r[] = new int[n.length], k = 0;
		for (int c : n) {
			int d = moveDirection[man][c];
			// A neighbour with no straight-line direction counts as not diagonal.
			boolean diagonal = d>=0 ? (d&1)==0 : false;
			if (diagOnly ? diagonal : !diagonal) r[k++] = c;
		}
		return Arrays.copyOf(r,k);
	}

	static int[] wrappedNeighbours(int c) {
		int r[] = new int[8], k = 0;
		int x = c%SIZE, y = c/SIZE;
		for (int d=0; d<8; d++) {
			int t = ((x+DX[d]+SIZE)%SIZE)+SIZE*((y+DY[d]+SIZE)%SIZE);
			// Each cell is kept once, and never the worker's own cell.
			boolean dup = t==c;
			for (int i=0; i<k; i++) dup |= r[i]==t;
			if (!dup) r[k++] = t;
		}
		return Arrays.copyOf(r,k);
	}

	/**
	 * Can player p's worker step from one cell to another?
	 * @param checkObstruction also require the destination to be empty and unprotected
	 * @param forced the step is forced, so the mover's height rules do not apply
	 */
	public boolean canStep(int p,int from,int to,boolean checkObstruction,boolean forced) {
		if (to<0 || from<0) return false;
		// level counts Caryatid tokens as blocks and the Trojan horse as level 2.
		int hf = level(p,from), ht = level(p,to);
		if (ht>=4) return false;
		if (checkObstruction && (owner(board[to])!=0 || protectedCell(p,to,false,false))) return false;
		// A forced step skips every rule below.
		if (forced) return true;
		// Arachne: opposing workers may not move out of her tokens
		int tk = flags(board[from])&3;
		// A plain token (no marker bits) of an Arachne player other than p keeps the worker in.
		if (tk!=0 && tk!=p && tk<=numPlayers && (flags(board[from])&(3<<8))==0 && powers[tk]==SantoriniPowers.ARACHNE) return false;
		if (againstWind(playerStateFlags,from,to)) return false;
		int flags = playerStateFlags[p];
		// Pegasus may go up three levels.
		int maxUp = powers[p]==SantoriniPowers.PEGASUS ? 3 : 1;
		// Bellerophon may go up two while his hero bit is clear.
		if (powers[p]==SantoriniPowers.BELLEROPHON && (flags&(1<<13))==0) maxUp = 2;
		if (ht-hf>maxUp) return false;
		if (ht>hf) {
			// Bits 0-1 of the shared flags hold the player of Athena who moved up.
			int athena = playerStateFlags[0]&3;
			if (athena!=0 && athena!=p) return false;
			// Bit 23: going up is allowed only from the perimeter or onto level 1.
			if ((flags&(1<<23))!=0 && !isPerimeter(from) && ht!=1) return false;
			// Hero bit: no going up from a space next to a Lotophagi tower.
			if ((flags&(1<<13))!=0 && lotophagiBlocked(from)) return false;
		}
		// Bit 6: no going down.
		if (ht<hf && (flags&(1<<6))!=0) return false;
		// after a free move Hermes' workers keep their level
		if (state==SantoriniState.MOVE_BUILDER_HERMES && ht!=hf && (flags&31)!=0) return false;
		// Bit 5: on the first move, a worker next to an Aphrodite worker must end next to one too.
		if ((flags&(1<<5))!=0 && moves==0 && nearPower(SantoriniPowers.APHRODITE,from,p) && !nearPower(SantoriniPowers.APHRODITE,to,p)) return false;
		// These powers may not go back to the space where the turn began.
		if (powers[p]==SantoriniPowers.ARTEMIS || powers[p]==SantoriniPowers.PHAETHON || powers[p].name().startsWith("ANTAEUS"))
			if (moves>0 && to==turnStart) return false;
		return true;
	}

	int level(int p,int c) { return level(board,powers,GODS,p,c); }

	/** the height of a cell for player p (both games): the Caryatids' own player (Caryatids2: every player) counts them as a block, the Trojan horse's as level 2 */
	public static int level(int[] board,Enum<?>[] powers,Gods<?> g,int p,int c) {
		// Only a plain token's id counts; markers count as no token.
		int t = (flags(board[c])&(3<<8))==0 ? flags(board[c])&15 : 0;
		if (t==p && powers[p]==g.trojan) return 2;
		// Example: height 1 under a Caryatids2 token gives level 2 to everyone.
		return height(board[c]) + (t>0 && t<powers.length && (t==p && powers[p]==g.caryatids || powers[t]==g.caryatids2) ? 1 : 0);
	}

	/** does a worker of another player with this power neighbour the cell (not counting the mover's own)? */
	boolean nearPower(SantoriniPowers power,int c,int p) {
		for (int q=1; q<=numPlayers; q++)
			if (q!=p && powers[q]==power)
				for (int man : pieces[q]) if (man>=0 && man!=c && isAdjacent[man][c]) return true;
		return false;
	}

	boolean nearOpponent(int p,int c) {
		for (int d : onboardNeighbours[c]) if (owner(board[d])!=0 && owner(board[d])!=p) return true;
		return false;
	}

	boolean lotophagiBlocked(int from) {
		for (int q=1; q<=numPlayers; q++) {
			if (powers[q]!=SantoriniPowers.LOTOPHAGI) continue;
			// A Lotophagi player's low bits hold the last complete tower; CELLS or above means
			// none.
			int t = playerStateFlags[q]&31;
			if (t<CELLS && isAdjacent[from][t]) return true;
		}
		return false;
	}

	/**
	 * @return the destination of a step of man towards cell, or -1 if it is not allowed
	 */
	public int stepDest(int p,int man,int cell,boolean checkObstruction,boolean anyLevel,boolean forced,boolean unused,int extra) {
		if (cell<0) return -1;
		if (anyLevel) {
			// anyLevel only checks that the cell is undomed and, if asked, empty and unshielded.
			if (height(board[cell])>=4 || (checkObstruction && (owner(board[cell])!=0 || protectedCell(p,cell,false,false)))) return -1;
		} else if (!canStep(p,man,cell,checkObstruction,forced)) return -1;
		// Under the duty to step up, level and downward steps are dropped.
		if (onlyUp && height(board[cell])<=height(board[man])) return -1;
		if (state==SantoriniState.MOVE_BUILDER_NOT_UP && height(board[cell])>height(board[man])) return -1;
		return cell;
	}

	/** offer the steps of one worker */
	public void stepWorker(int p,int man,SantoriniState next) {
		if (man<0) return;
		// Cerberus' own workers use his joined-worker cells.
		for (int c : owner(board[man])==p && powers[p]==SantoriniPowers.CERBERUS ? cerberusCells(p,man) : moveTopology(p,man)) {
			int dest = stepDest(p,man,c,true,false,false,false,0);
			if (dest!=-1) addMoveAction(man,dest,false,false,next);
		}
	}

	/** before moving another player's pieces: the steps are still checked with the mover's curse flags (flags), so only the step-up duty is set here */
	public void prepareForStep(int p,int flags,SantoriniState next) {
		onlyUp = next==SantoriniState.MOVE_BUILDER_UP;
	}

	public int dionysusFlags(int player,int other) {
		return playerStateFlags[player];
	}

	/** is the cell shielded from player p by another player's token? */
	public boolean protectedCell(int p,int c) {
		return protectedCell(p,c,false,false);
	}

	public boolean protectedCell(int p,int c,boolean forPlacement,boolean forBuild) {
		// An off-board cell counts as shielded.
		if (c<0) return true;
		int f = flags(board[c]);
		int token = f&3;
		// tokens 1-3 belong to a player, markers of Daedalus/Ariadne (bits 8, 9) protect nothing; Talus is a dome to everyone, no-one builds on
		// Caryatids or the Trojan horse; Caryatids2 are a block to everyone and Arachne's tokens keep workers in, not out
		if (token==0 || (f&(3<<8))!=0 || token>numPlayers) return false;
		return shields(powers[token],GODS,token==p,forBuild,SantoriniPowers.ARACHNE);
	}

	/** the tail of protectedCell (both games), for a token with this power: see there; open is Santorini's Arachne (none in Jotunheim) */
	public static boolean shields(Enum<?> power,Gods<?> g,boolean own,boolean forBuild,Enum<?> open) {
		// Builds never go on a Caryatid or Trojan horse token, whoever's it is.
		if (forBuild && (power==g.caryatids || power==g.caryatids2 || power==g.trojan)) return true;
		// Talus shields everyone, its owner too; other tokens shield only from opponents, and
		// Caryatids2 and open never do.
		return !own && power!=g.caryatids2 && power!=open || power==g.talus;
	}

	public boolean obstructedCell(int p,int c) {
		if (c<0) return true;
		int v = board[c];
		// A token counts only if it shields the cell from p; isObstructed below counts any token.
		return owner(v)!=0 || height(v)>=4 || protectedCell(p,c);
	}

	public boolean isObstructed(int p,int c) {
		if (c<0) return true;
		int v = board[c];
		return owner(v)!=0 || height(v)>=4 || (flags(v)&15)!=0;
	}

	/** a Limus opponent's worker neighbours the cell */
	public boolean limusCell(int p,int c) {
		if ((playerStateFlags[p]&(1<<8))==0) return false;
		for (int q=1; q<=numPlayers; q++) {
			if (q==p || powers[q]!=SantoriniPowers.LIMUS) continue;
			// The Limus worker's own cell counts as well.
			for (int man : pieces[q]) if (man>=0 && (isAdjacent[man][c] || man==c)) return true;
		}
		return false;
	}

	public boolean isDomed(int p,int c) {
		return height(board[c])>=4;
	}

	/** must the player still pass a turn for Geras before winning? */
	public boolean gerasNeedPass(int p) {
		if ((playerStateFlags[p]&(1<<15))==0) return false;
		for (int q=1; q<=numPlayers; q++)
			if (q!=p && powers[q]==SantoriniPowers.GERAS && (playerStateFlags[q]&31)>0) return true;
		return false;
	}

	/** the Adonis lure is not met although it could be */
	public boolean failedAdonis(int p) {
		if ((playerStateFlags[p]&(1<<21))==0) return false;
		for (int q=1; q<=numPlayers; q++) {
			if (q==p || powers[q]!=SantoriniPowers.ADONIS || extendedPlayerState[q]==null) continue;
			int v = extendedPlayerState[q][0];
			int theirs = pieces[p][v&7], ours = pieces[q][(v>>3)&7];
			if (theirs>=0 && ours>=0 && !isAdjacent[theirs][ours]) return true;
		}
		return false;
	}

	/** Odysseus: send neighbouring opponents to unobstructed corners */
	public boolean odysseusBanishWorker(int p,boolean justCheck) {
		// Corners 0, 4, 20 and 24.
		int corners[] = { 0, SIZE-1, CELLS-SIZE, CELLS-1 };
		for (int q=1; q<=numPlayers; q++) {
			if (q==p) continue;
			for (int w : pieces[q]) {
				// Only unshielded opponents next to one of p's workers.
				if (w<0 || protectedCell(p,w) || !neighboursPlayer(p,w)) continue;
				for (int corner : corners) {
					if (obstructedCell(p,corner)) continue;
					if (justCheck) return true;
					addMoveAction(w,corner,false,true,SantoriniState.MOVE_ODYSSEUS);
				}
			}
		}
		// Outside check mode the result is always false; the added actions are the output.
		return false;
	}

	boolean neighboursPlayer(int p,int c) {
		for (int man : pieces[p]) if (man>=0 && isAdjacent[man][c]) return true;
		return false;
	}

	/** Sisyphus: pull the dome beyond the vacated cell into it */
	public boolean sisyphusPullDome(int p,boolean justCheck,int from) {
		if (from<0) return false;
		int to = justCheck ? -1 : last;
		for (int d : onboardNeighbours[from]) {
			// Only a dome on level 1-3 (above 4) moves; outside check mode it must lie straight on
			// from the worker's new cell through the cell it left.
			if (justCheck ? height(board[d])<=4 : (to<0 || nextCell[to][from]!=d || height(board[d])<=4)) continue;
			if (justCheck) return true;
			// Key: the dome leaves d and lands on the vacated cell.
			long h = hashes[height(board[d])][d]^hashes[height(board[d])-4][d]^hashes[height(board[from])][from]^hashes[height(board[from])+4][from];
			actions.add(new SpecialTurn(h,"Pull Dome",SantoriniState.BUILD));
		}
		return false;
	}

	/** the cells Cerberus may move a worker to, as a bit mask */
	public int cerberusNeighbours(int p,int man) {
		int mask = 0;
		// A bit mask of up to 25 cells fits in an int.
		for (int w : pieces[p]) if (w>=0) for (int c : onboardNeighbours[w]) if (c!=man && owner(board[c])==0) mask |= 1<<c;
		return mask;
	}

	/** Cerberus: the cells next to any of his workers that keep them as joined as they were (joined, if they were) */
	int[] cerberusCells(int p,int man) {
		int mask = cerberusNeighbours(p,man), r[] = new int[CELLS], k = 0;
		// The move must keep as many adjacent pairs as now, capped at placed-1. Example: three in
		// a row have 2 pairs, so they must keep 2.
		for (int c=0; c<CELLS; c++) if ((mask&(1<<c))!=0 && joins(p,man,c)>=Math.min(joins(p,man,man),placed(p)-1)) r[k++] = c;
		return Arrays.copyOf(r,k);
	}

	/** the pairs of the player's workers that neighbour each other, with the one on man standing on c */
	int joins(int p,int man,int c) {
		int n = 0;
		// a<b counts each pair once.
		for (int a : pieces[p]) for (int b : pieces[p]) if (a>=0 && b>=0 && a<b && isAdjacent[a==man ? c : a][b==man ? c : b]) n++;
		return n;
	}

	/** another worker of the player, not on cell, or -1 */
	public int otherWorker(int p,int cell) {
		for (int man : pieces[p]) if (man>=0 && man!=cell) return man;
		return -1;
	}

	/**
	 * @return the fewest steps (1 to moves) after which the worker stands higher than it started, 0 if never
	 */
	public int multiStepWorker(int p,int man,int moves,boolean checkUp,int[] ref) {
		int start = height(board[man]);
		// The search never looks past four steps.
		int limit = Math.min(moves,4);
		long frontier = 1L<<man, seen = frontier;
		int saved = board[man];
		// The worker is lifted off so its own cell does not block its path; finally puts it back
		// even on an exception.
		board[man] = withoutWorker(saved);
		try {
			for (int depth=1; depth<=limit; depth++) {
				long next = 0;
				for (int c=0; c<CELLS; c++) {
					if ((frontier&(1L<<c))==0) continue;
					for (int t : moveTopology(p,c)) {
						if ((seen&(1L<<t))!=0 || !canStep(p,c,t,true,false)) continue;
						if (height(board[t])>start) {
							// ref, when given, receives the first higher cell found.
							if (ref!=null && ref.length>0) ref[0] = t;
							return depth;
						}
						next |= 1L<<t;
					}
				}
				seen |= next;
				frontier = next;
				if (frontier==0) break;
			}
		} finally {
			board[man] = saved;
		}
		return 0;
	}

	/** Medusa: opponent workers neighbouring the player's workers on a lower level */
	public int[] medusaPetrifications(int p) {
		int r[] = new int[CELLS], k = 0;
		for (int q=1; q<=numPlayers; q++) {
			if (q==p) continue;
			for (int w : pieces[q]) {
				if (w<0 || protectedCell(p,w)) continue;
				for (int man : pieces[p]) {
					// Each opponent worker is listed once.
					if (man>=0 && isAdjacent[man][w] && height(board[w])<height(board[man])) { r[k++] = w; break; }
				}
			}
		}
		return Arrays.copyOf(r,k);
	}

	public long playerChangeHash() {
		return playerChangeHash(-1,0,-1,-1);
	}

	/**
	 * The player change, for the hash of the action that ends the turn (see turnChange), with its side effects; none for Dionysus' dome,
	 * after which his extra turn comes (only the worker that moved, which his extra turn does not keep, is taken off), nor for the action
	 * before Antaeus' extra turn (its move count taken off, the flag set for it keyed). CadmusWorker's Skeleton Workers go with his build;
	 * worked out with the build made (and afterBuild) and them gone (then undone), an end power of a power in ENDING, if one is left, ends
	 * the turn instead of the build.
	 */
	long playerChangeHash(int cell,int h,int from,int to) {
		int p = mover;
		// Dionysus' extra turn follows, so only the moved worker's key is taken off.
		if (dionysusDome(powers[p]==SantoriniPowers.DIONYSUS,dionysusPlayerToMove,h)) return movesHash(moves,last)^movesHash(moves,-1);
		if (antaeusExtra(p)) return movesHash(moves,last)^fhashes[p][0]^fhashes[p][1];
		// Powers outside ENDING, or an action already in END_POWER, end the turn at once.
		if (!ENDING.contains(powers[p]) || state==SantoriniState.END_POWER) return turnPassHash(cell,h,from,to);
		// A snapshot: the build, afterBuild and removeSkeletons below must be undone.
		int[] b = board.clone(), pc = pieces[p].clone(), f = playerStateFlags.clone();
		int[][] e = extendedPlayerState.clone();
		// p's row is replaced by a copy, so that changes land in the copy and the original row
		// comes back below.
		if (e[p]!=null) extendedPlayerState[p] = e[p].clone();
		long r = 0;
		if (powers[p]==SantoriniPowers.CADMUS_WORKER) {
			for (int i=2; i<pc.length; i++) if (pc[i]>=0) r ^= mhashes[p][pc[i]];
			removeSkeletons(p);
		}
		if (cell>=0) { board[cell] = withHeight(board[cell],h); afterBuild(p,cell); }
		// With an end power left, this action does not end the turn; only the skeletons' keys
		// count.
		if (!endPowerAvailable(p)) r ^= turnPassHash(cell,h,from,to);
		System.arraycopy(b,0,board,0,b.length);
		System.arraycopy(f,0,playerStateFlags,0,f.length);
		System.arraycopy(e,0,extendedPlayerState,0,e.length);
		// pc was never written, so it holds p's pieces as they were.
		pieces[p] = pc;
		return r;
	}

	/**
	 * the players' change (none for Tyche's extra turn, drawn in play only) with the moves made undone and the powers changing as the turn
	 * passes (see turnChange); none where the game is won as the turn ends (Helios', Iris', ArachnePattern's endOfTurn, another's Chronus'
	 * five towers, worked out with the build made, then undone), only the keys of the turn's end (turnEndKeys): no turn starts
	 */
	long turnPassHash(int cell,int h,int from,int to) {
		int p = mover, v = cell>=0 ? board[cell] : 0;
		String a = positionAnnotation;
		// The build is made only while these powers' endOfTurn checks for a win, then undone with
		// the winner and annotation.
		if (cell>=0) board[cell] = withHeight(v,h);
		if (setupPhase==PLAY && (powers[p]==SantoriniPowers.HELIOS || powers[p]==SantoriniPowers.IRIS_N_IN_A_ROW || powers[p]==SantoriniPowers.ARACHNE_PATTERN)) powers[p].endOfTurn(this,p);
		int w = winner!=0 || setupPhase!=PLAY ? winner : chronusWinner(p);
		if (cell>=0) board[cell] = v;
		winner = 0;
		positionAnnotation = a;
		// With n equal to p, athenaKey gives 0.
		if (w!=0) return turnEndKeys(p,p);
		int n = tycheNext(powers[mover]==SantoriniPowers.TYCHE && setupPhase==PLAY,playerStateFlags,mover,seed^hash,peekNextPlayer());
		// A step adds one move, ending on to.
		return turnPassHash(powers,originalPowers,extendedPlayerState,playerStateFlags,pieces,board,phashes,movesHash(from>=0 ? moves+1 : moves,from>=0 ? to : last),mover,
				n,cell,h,from,to,setupPhase,setupDone,seed^hash,GODS,after -> 0)^turnEndKeys(mover,n);
	}

	/**
	 * the keys of what the end of player p's turn in play changes (endTurn): Deimos' unmoved worker, Medusa's petrifications, Antaeus'
	 * extra turn over, Gaea's dome gone; and Athena's lock as the turn passes to player n (athenaKey)
	 */
	long turnEndKeys(int p,int n) {
		long r = athenaKey(playerStateFlags,p,n);
		if (setupPhase!=PLAY) return r;
		// Deimos' low bits go from the old value to the unmoved worker, or 31 for none.
		if (powers[p]==SantoriniPowers.DEIMOS) r ^= fhashes[p][playerStateFlags[p]&31]^fhashes[p][last>=0 && otherWorker(p,last)>=0 ? otherWorker(p,last) : 31];
		if (powers[p]==SantoriniPowers.ANTAEUS_OTHER) r ^= fhashes[p][playerStateFlags[p]&31]^fhashes[p][0];
		if (powers[p]==SantoriniPowers.GAEA || powers[p]==SantoriniPowers.GAEA_REPLACE) r ^= gaeaKey(extendedPlayerState[p]);
		// Each petrified worker leaves the board and its space rises one level.
		for (int w : powers[p]==SantoriniPowers.MEDUSA ? medusaPetrifications(p) : new int[0]) r ^= mhashes[owner(board[w])][w]^hashes[height(board[w])][w]^hashes[height(board[w])+1][w];
		return r;
	}

	/**
	 * The hash of the turn passing from player p to n (both games), for the action that ends it: the players' keys, the key m of the moves
	 * made undone, the powers changing (see turnChange, whose arguments the others are) and what the game's rules do with the powers after
	 * (sides)
	 */
	public static <T extends Enum<T>> long turnPassHash(T[] powers,T[] originalPowers,int[][] eps,int[] flags,int[][] pieces,int[] board,long[] phashes,long m,
			int p,int n,int cell,int h,int from,int to,int phase,int done,long seed,Gods<T> g,ToLongFunction<T[]> sides) {
		T[] after = turnChange(powers,originalPowers,eps,flags,pieces,board,p,n,cell,h,from,to,phase,done,seed,g);
		return phashes[p]^phashes[n]^m^powersHash(powers,after)^sides.applyAsLong(after);
	}

	/** is the setup (in phase, with done players through it, of players) over for a turn's change (both games)? */
	public static boolean setupOver(int phase,int done,int players) { return phase==PLAY || phase==LATE && done==players-1; }

	/**
	 * The powers once the turn passes from player p to n (both games), worked out on copies for the hash of the action that ends it, when
	 * the setup (phase, with done players through it) is over: Chaos draws (with the seed) in play after a dome, then Circe and Nyx swap
	 * powers as n's turn starts, with the board and pieces as the action leaves them (a build of cell to height h, -1 for none; a step of
	 * p's piece from one cell to another, or its placing there from -1; to -1 for none); g names the game's powers
	 */
	public static <T extends Enum<T>> T[] turnChange(T[] powers,T[] originalPowers,int[][] eps,int[] flags,int[][] pieces,int[] board,int p,int n,
			int cell,int h,int from,int to,int phase,int done,long seed,Gods<T> g) {
		// Returns the same array, not a copy, when no Chaos draw, Circe or Nyx can act; callers
		// must not write into it.
		if (!setupOver(phase,done,powers.length-1) || originalPowers[p]!=g.chaos && originalPowers[n]!=g.circe && powers[n]!=g.nyx) return powers;
		T[] after = powers.clone();
		int[] b = board.clone();
		// A shallow copy; only p's row is copied because only p's pieces change.
		int[][] pc = pieces.clone();
		if (cell>=0) b[cell] = withHeight(b[cell],h);
		pc[p] = pieces[p].clone();
		for (int i=0; to>=0 && i<pc[p].length; i++) if (pc[p][i]==from) { pc[p][i] = to; break; }
		// A dome built earlier this turn (eps[p][0]) or by this action starts the draw.
		if (phase==PLAY && originalPowers[p]==g.chaos && (eps[p][0]!=0 || h>=4)) after[p] = chaosDraw(powers,eps,p,seed,g.deck);
		// Run on copies of the arrays, with the board and pieces as the action leaves them.
		turnStartSwaps(after,originalPowers,eps.clone(),flags.clone(),pc,b,n,g);
		return after;
	}

	/**
	 * the hash of the count of n moves made this turn, so that a position in mid-turn differs from one at a turn's start, and of the cell c
	 * of the worker that made the last (last, keyed in mhashes[0]), which must build
	 */
	long movesHash(int n,int c) {
		// Example: 1 move by the worker now on 7 gives lhashes[1]^mhashes[0][7]; no moves gives 0.
		return n==0 ? 0 : (n<=CELLS ? lhashes[n] : mix(n+800000L))^(c<0 ? 0 : mhashes[0][c]);
	}

	/** the change of movesHash as the worker that moves to c makes this turn's next move */
	long moveMadeHash(int c) {
		return movesHash(moves,last)^movesHash(moves+1,c);
	}

	public long hashForBuild(int cell,int h,int worker,int extra,boolean changePlayer) {
		// The key swaps the old height for the new.
		long r = hashes[height(board[cell])][cell]^hashes[h][cell];
		// Clio's coin on the block, a Gaea's dome (see afterBuild)
		int k = playerStateFlags[mover]&31;
		// Clio spends a coin and puts her token on the block, unless hers is already there (see
		// afterBuild).
		if (powers[mover]==SantoriniPowers.CLIO && (k&3)!=0 && h<4) r ^= fhashes[mover][k]^fhashes[mover][k-1]^((flags(board[cell])&15)!=mover ? thashes[mover][cell] : 0);
		// Every Gaea's remembered dome moves to this cell.
		for (int q=1; q<=numPlayers && h>=4; q++) if (powers[q]==SantoriniPowers.GAEA || powers[q]==SantoriniPowers.GAEA_REPLACE) r ^= gaeaKey(extendedPlayerState[q])^gaeaKey(new int[] { cell });
		return changePlayer ? r^playerChangeHash(cell,h,-1,-1) : r;
	}

	public long hashForPlaceBuilder(int cell,boolean heroic) {
		long r = mhashes[mover][cell];
		// A heroic placement also sets the hero key.
		return heroic ? r^fhashes[mover][1] : r;
	}

	/** Procrustes: the hash of setting opposing workers to level 1 (and doing it if apply) */
	public long procrustesHeightChange(int p,boolean apply) {
		long h = 0;
		for (int q=1; q<=numPlayers; q++) {
			if (q==p) continue;
			for (int w : pieces[q]) {
				if (w<0 || protectedCell(p,w)) continue;
				int ht = height(board[w]);
				// Workers already on level 1, and any under a dome, are left alone.
				if (ht==1 || ht>=4) continue;
				h ^= hashes[ht][w]^hashes[1][w];
				if (apply) board[w] = withHeight(board[w],1);
			}
		}
		return h;
	}

	/** Procrustes: force opposing workers not on level 1 to neighbouring level 1 spaces */
	public void procrustesMoves(int p) {
		for (int q=1; q<=numPlayers; q++) {
			if (q==p) continue;
			for (int w : pieces[q]) {
				if (w<0 || height(board[w])==1 || protectedCell(p,w)) continue;
				for (int c : onboardNeighbours[w])
					if (height(board[c])==1 && !obstructedCell(p,c)) addMoveAction(w,c,false,true,SantoriniState.MOVE_BUILDER);
			}
		}
	}

	public String generatePrompt(boolean forUI) {
		if (winner!=0) return null;
		StringBuilder sb = new StringBuilder(getPlayerName(mover)).append(" (").append(powers[mover].displayName).append(")");
		if (state==SantoriniState.MOVE_BUILDER && last!=-1) sb.append(" to move again or build");
		else sb.append(" ").append(state.prompt);
		return sb.toString();
	}

	/**
	 * Harpies: after a move the opponent's worker is forced on in the same direction while it
	 * does not leave the board, hit an obstruction or go up.
	 */
	public ActionInstance applyHarpies(int p,int man,int cell,int dir,ActionInstance move,SantoriniState next) {
		// Bit 16 is the Harpies' curse; a move with no straight-line direction does not slide.
		if ((playerStateFlags[p]&(1<<16))==0 || dir<0) return move;
		// it slides on from where it stands after the move: a Charybdis whirlpool's exit for the mover's own step or push (moveOwnWorker), not a swap
		int pushDest = move instanceof Push ? ((Push)move).pushDest : -1, start = move instanceof Swap || p!=mover ? cell : moveEnd(man,cell,pushDest), end = start;
		// the cell it leaves, and the one it enters if whirled on, are empty by then
		int v = board[man], u = board[cell];
		// Both cells are emptied so the sliding worker is not blocked by itself; they are restored
		// at once.
		board[man] = withoutWorker(v);
		board[cell] = withoutWorker(u);
		// The slide stops at the edge, an obstruction, a push destination, or a space higher than
		// the last.
		for (int c=nextCellInDirection[dir][end]; c>=0 && !obstructedCell(p,c) && c!=pushDest && height(board[c])<=height(board[end]); c=nextCellInDirection[dir][end])
			end = c;
		board[man] = v;
		board[cell] = u;
		if (end==start) return move;
		List<ActionInstance> list = new ArrayList<>();
		// the worker that slid must build: last (keyed in mhashes[0]) goes with it
		long slide = mhashes[p][start]^mhashes[p][end]^mhashes[0][start]^mhashes[0][end];
		// a move that wins ends the game before the slide, whose board a move that does not win may reach: the win is keyed
		SantoriniGame won = deepCopy();
		won.applyEffect(move);
		if (won.winner!=0) slide ^= mix(1200000L);
		list.add(move);
		list.add(new Step(slide,start,end,true,next));
		return new CompositeAction(move.relativeHash(null)^slide,list,new int[] { man,cell,end },man,end,null,"&");
	}

	// ---- adding actions

	public void addMoveAction(int from,int to,boolean noHarpies,boolean forced,SantoriniState next) {
		// p is the worker's owner, who differs from the mover in Dionysus' turn or a forced move.
		int p = owner(board[from]), end = !forced && p==mover ? moveEnd(from,to,-1) : to;
		// A forced move counts no move.
		long h = mhashes[p][from]^mhashes[p][end]^(forced ? 0 : moveMadeHash(end));
		int v = !forced && p==mover && powers[p]==SantoriniPowers.BIA ? victim(board,p,from,to) : -1;
		// Bia's victim leaves, unless it is shielded.
		if (v>=0 && !protectedCell(p,v)) h ^= mhashes[owner(board[v])][v];
		// the Dragon's Tooth that Cadmus' worker leaves where it moves from
		if (!forced && p==mover && (powers[p]==SantoriniPowers.CADMUS || powers[p]==SantoriniPowers.CADMUS_WORKER && pieceIdx(board[from])<2)) h ^= toothKey(thashes,flags(board[from]),p,from);
		SantoriniState n = forced ? next : powers[mover].stepNextState(this,mover,from,to,next);
		// A step that does not go up keeps the duty rather than leading to the build.
		if (onlyUp && !forced && n==SantoriniState.BUILD && height(board[to])<=height(board[from])) n = SantoriniState.MOVE_BUILDER_UP;
		// Another move needs a move left; Triton must end on the perimeter, and Comus next to his
		// other worker.
		if (!forced && n==SantoriniState.BUILD && moves+1<powers[mover].numMoves(this,mover) && powers[mover].canMoveAgain(this,mover,from)
				&& (powers[mover]!=SantoriniPowers.TRITON || isPerimeter(to)) && antaeusAgain(mover,from,to)
				&& (powers[mover]!=SantoriniPowers.COMUS || otherWorker(mover,from)>=0 && isAdjacent[to][otherWorker(mover,from)]))
			n = SantoriniState.MOVE_BUILDER;
		// Epimetheus' step after building ends the turn, and so does Helios' forced step instead of building, which counts no move
		if (!forced && state==SantoriniState.MOVE_BUILDER_NOT_UP && powers[mover]==SantoriniPowers.EPIMETHEUS) h ^= playerChangeHash(-1,0,from,end);
		// A forced step of the mover's own that ends the turn counts as a move and carries the
		// player change.
		if (forced && p==mover && next==SantoriniState.END_OF_TURN) h ^= moveMadeHash(to)^playerChangeHash(-1,0,from,to);
		ActionInstance step = new Step(h,from,to,forced,n);
		SantoriniPowers power = powers[p];
		if (p==mover && !forced && (power==SantoriniPowers.PROTEUS || power==SantoriniPowers.SCYLLA || power==SantoriniPowers.PEITHO)) {
			// a neighbouring worker follows into the vacated space (own: Proteus must, opponent: Scylla may, any: Peitho may)
			boolean any = false;
			for (int w : onboardNeighbours[from]) {
				int q = owner(board[w]);
				// Proteus takes only his own workers, Scylla only opponents, Peitho anyone.
				if (q==0 || (power==SantoriniPowers.PROTEUS ? q!=p : power==SantoriniPowers.SCYLLA && q==p)) continue;
				List<ActionInstance> list = new ArrayList<>();
				list.add(step);
				list.add(new Step(mhashes[q][w]^mhashes[q][from],w,from,true,n));
				actions.add(new CompositeAction(h^mhashes[q][w]^mhashes[q][from],list,new int[] { from,to,w },from,to,null,"&"));
				any = true;
			}
			// Proteus must take a follower, so with one available the plain step is not offered.
			if (any && power==SantoriniPowers.PROTEUS) return;
		}
		actions.add(forced || noHarpies ? step : applyHarpies(p,from,to,moveDirection[from][to],step,n));
	}

	public void addPassAction(int p) {
		addPassAction(p,false,fhashes[p][0],SantoriniState.END_OF_TURN);
	}

	public void addPassAction(int p,boolean changePlayer,long hash,SantoriniState next) {
		// a pass that changes nothing else still changes the hash
		if (hash==0) hash = fhashes[p][0];
		// Only a pass that ends the turn carries the player change.
		actions.add(new SpecialTurn(changePlayer ? hash^playerChangeHash() : hash,"Pass",next));
	}

	public void addBuildAction(int worker,int cell,int h,int extra,boolean changePlayer,SantoriniState next) {
		actions.add(new Build(hashForBuild(cell,h,worker,extra,changePlayer),cell,worker,next));
	}

	public void addBuildDomeAction(int worker,int cell,int h,int extra,SantoriniState normalNext,boolean changePlayer,SantoriniState next) {
		actions.add(new BuildDome(hashForBuild(cell,h,worker,extra,changePlayer),cell,worker,normalNext,next));
	}

	public void addSelectWorker(int p,int cell,boolean last,SantoriniState next) {
		long h = thashes[p][cell]^(last ? playerChangeHash() : 0);
		actions.add(new SelectWorker(h,cell,next));
	}

	public void addResign() {
		actions.add(new SpecialTurn(fhashes[mover][0]^phashes[mover],"Resign",SantoriniState.END_OF_TURN));
	}

	/**
	 * The builds of a worker (of every worker when worker is -1).
	 * @param changePlayer the build may end the turn, so its hash includes the player change
	 */
	public void buildMoves(int p,int worker,boolean changePlayer,SantoriniState next) {
		if (worker<0) {
			for (int man : pieces[p]) if (man>=0) buildMoves(p,man,changePlayer,next);
			return;
		}
		SantoriniPowers power = powers[p];
		boolean domesOnly = state==SantoriniState.BUILD_DOME;
		int[] around = power==SantoriniPowers.URANIA ? wrappedNeighbours(worker) : onboardNeighbours[worker];
		for (int c : around) {
			int v = board[c];
			int h = height(v);
			// Aloadae may build under a worker below level 3.
			if (owner(v)!=0 && !(power==SantoriniPowers.ALOADAE && h<3) || h>=4 || protectedCell(p,c,false,true)) continue;
			// Bit 26: no build on a space more than one above the worker.
			if ((playerStateFlags[p]&(1<<26))!=0 && h>height(board[worker])+1) continue;
			if (state==SantoriniState.BUILD && (power==SantoriniPowers.DEMETER || power==SantoriniPowers.HESTIA)
					&& (playerStateFlags[p]&31)!=31) {
				// the second build: not the same space (Demeter), not the perimeter (Hestia)
				if (power==SantoriniPowers.DEMETER ? c==(playerStateFlags[p]&31) : isPerimeter(c)) continue;
			}
			SantoriniState n = next;
			if (next==SantoriniState.END_OF_TURN && state==SantoriniState.BUILD
					&& (power==SantoriniPowers.DEMETER || power==SantoriniPowers.HESTIA) && (playerStateFlags[p]&31)==31) {
				// the first build: the second one or the pass ends the turn
				n = SantoriniState.BUILD;
				// The condition does not depend on c, so changePlayer stays false for every cell
				// of the loop.
				changePlayer = false;
			}
			if (domesOnly) {
				addBuildDomeAction(worker,c,h+4,0,n,changePlayer,n);
				continue;
			}
			// On level 3 the only build is a dome, giving height 7.
			if (h==3) {
				addBuildDomeAction(worker,c,7,0,n,changePlayer,n);
				continue;
			}
			// Limus blocks only plain blocks; domes are still offered.
			if (!limusCell(p,c)) {
				addBuildAction(worker,c,h+1,0,changePlayer,n);
				// Hephaestus' second block stays below a dome (at most level 3); AntaeusDouble
				// builds two from the ground.
				if (power==SantoriniPowers.HEPHAESTUS && h<2 || power==SantoriniPowers.ANTAEUS_DOUBLE && h==0 && height(board[worker])==0)
					actions.add(new DoubleBuild(hashForBuild(c,h+2,worker,0,changePlayer),c,n));
			}
			if (power==SantoriniPowers.ATLAS || power==SantoriniPowers.SELENE && worker==pieces[p][0] || power==SantoriniPowers.ANTAEUS_DOME && height(board[worker])==0)
				addBuildDomeAction(worker,c,h+4,0,n,changePlayer,n);
		}
	}

	/** Athena's lock on stepping up ends */
	public void athenaUnlock(int p) {
		// Only Athena's own player lifts the lock.
		if ((playerStateFlags[0]&3)==p) playerStateFlags[0] &= ~3;
	}

	/** Castor and Pollux: build with all workers instead of moving */
	public void castorPolluxBuilds(int p) {
		for (int man : pieces[p]) if (man>=0) buildMoves(p,man,false,SantoriniState.CASTOR_POLLUX_BUILD_OR_PASS);
	}

	/** Ourea: builds must neighbour an Ourea worker when any such build exists */
	public void oureaActionFilter(int p) {
		boolean any = false;
		// Filters only if some build qualifies; actions that are not builds always stay.
		for (ActionInstance a : actions) if (isBuild(a) && nearOurea(p,a.toCell(this))) any = true;
		if (!any) return;
		actions.removeIf(a -> isBuild(a) && !nearOurea(p,a.toCell(this)));
	}

	static boolean isBuild(ActionInstance a) {
		return a instanceof Build || a instanceof BuildDome || a instanceof DoubleBuild;
	}

	boolean nearOurea(int p,int c) {
		for (int q=1; q<=numPlayers; q++)
			if (q!=p && powers[q]==SantoriniPowers.OUREA)
				for (int man : pieces[q]) if (man>=0 && isAdjacent[man][c]) return true;
		return false;
	}

	/** the player is out of the game */
	public void lose(int p) {
		if ((playerStateFlags[p]&(1<<12))!=0) {
			// A player already out who loses again as mover ends the game with winner -1.
			if (winner==0 && p==mover) winner = -1;
			return;
		}
		playerStateFlags[p] |= 1<<12;
		for (int i=0; i<pieces[p].length; i++) {
			int man = pieces[p][i];
			// The player's workers leave the board.
			if (man>=0) board[man] = withoutWorker(board[man]);
			pieces[p][i] = -1;
		}
		powers[p].lose(this,p);
		int alive = 0, who = 0;
		for (int q=1; q<=numPlayers; q++) if ((playerStateFlags[q]&(1<<12))==0) { alive++; who = q; }
		// The last player in wins; with none left the winner is -1.
		if (alive==1) winner = who;
		else if (alive==0) winner = -1;
	}

	// ---- applying actions

	static SantoriniState nextState(ActionInstance a) {
		if (a instanceof Step) return ((Step)a).nextState;
		if (a instanceof Build) return ((Build)a).nextState;
		if (a instanceof BuildDome) return ((BuildDome)a).nextState;
		if (a instanceof DoubleBuild) return ((DoubleBuild)a).nextState;
		if (a instanceof Push) return ((Push)a).nextState;
		if (a instanceof SisyphusPush) return ((SisyphusPush)a).nextState;
		if (a instanceof Swap) return ((Swap)a).nextState;
		if (a instanceof PlaceToken) return ((PlaceToken)a).nextState;
		if (a instanceof PlaceBuilder) return ((PlaceBuilder)a).nextState;
		if (a instanceof SelectWorker) return ((SelectWorker)a).nextState;
		if (a instanceof RemoveWorker) return ((RemoveWorker)a).nextState;
		if (a instanceof RemoveTile) return ((RemoveTile)a).nextState;
		if (a instanceof SpecialTurn) return ((SpecialTurn)a).nextState;
		if (a instanceof CheloneOptions) return ((CheloneOptions)a).nextState;
		if (a instanceof DirectionOptions) return ((DirectionOptions)a).nextState;
		if (a instanceof CompositeAction) {
			List<ActionInstance> list = ((CompositeAction)a).actions();
			// A composite's last part decides the state.
			return nextState(list.get(list.size()-1));
		}
		// Unknown actions end the turn.
		return SantoriniState.END_OF_TURN;
	}

	@Override
	protected void applyAction(ActionInstance a) {
		positionAnnotation = "";
		SantoriniState next = nextState(a), before = state;
		applyEffect(a);
		// After a win the state is neither advanced nor settled.
		if (winner==0) afterPowerAction(mover,a,before,next);
		if (winner==0) {
			state = next;
			settle();
		}
	}

	void applyEffect(ActionInstance a) {
		int p = mover;
		if (a instanceof CompositeAction) {
			for (ActionInstance sub : ((CompositeAction)a).actions()) applyEffect(sub);
		} else if (a instanceof Push) {
			Push push = (Push)a;
			// The pushed worker moves first, to free the space for the mover.
			moveWorker(push.getTo(),push.pushDest);
			moveOwnWorker(push.getFrom(),push.getTo());
		} else if (a instanceof SisyphusPush) {
			SisyphusPush push = (SisyphusPush)a;
			// The dome moves from the mover's target to pushDest, capped at height 7.
			board[push.pushDest] = withHeight(board[push.pushDest],Math.min(7,height(board[push.pushDest])+4));
			board[push.getTo()] = withHeight(board[push.getTo()],height(board[push.getTo()])-4);
			moveOwnWorker(push.getFrom(),push.getTo());
		} else if (a instanceof Step) {
			Step step = (Step)a;
			// A forced step, or a step of another player's worker, moves without a win check.
			if (step.isForced() || owner(board[step.getFrom()])!=p) {
				moveWorker(step.getFrom(),step.getTo());
				// Eris' and Dionysus' step of another player's worker is their move; the worker that must build takes last along (the Harpies' slide)
				if (dionysusPlayerToMove!=0 || !step.isForced() || step.getFrom()==last) last = step.getTo();
				if (!step.isForced()) moves++;
				if (powers[p]==SantoriniPowers.CHARON || powers[p]==SantoriniPowers.CHARON_NOT_HIGHER) playerStateFlags[p] |= 1;
				if (state==SantoriniState.MOVE_ODYSSEUS || powers[p]==SantoriniPowers.PROCRUSTES) playerStateFlags[p] |= 1<<13;
				if (powers[p]==SantoriniPowers.SIREN) markLured(step.getTo());
			} else {
				moveOwnWorker(step.getFrom(),step.getTo());
			}
		} else if (a instanceof Swap) {
			Swap swap = (Swap)a;
			int from = swap.getFrom(), to = swap.getTo();
			if (owner(board[to])!=0) {
				swapPieces(board,pieces,from,to);
				last = to;
				moves++;
				if (state!=SantoriniState.END_POWER) checkMoveWin(p,from,to);
			} else {
				// Pygmalion: the worker becomes a dome and the tower becomes the worker on one block
				int idx = pieceIdx(board[from]);
				int h = height(board[from]);
				// The old space becomes a plain dome with its flags cleared.
				board[from] = value(0,0,0,h+4);
				// The worker now stands on one block.
				board[to] = value(0,idx,p,1);
				pieces[p][idx] = to;
				last = to;
			}
		} else if (a instanceof DoubleBuild) {
			int c = ((DoubleBuild)a).toCell(this);
			board[c] = withHeight(board[c],height(board[c])+2);
		} else if (a instanceof Build) {
			int c = ((Build)a).toCell(this);
			int h = height(board[c]);
			// From level 3 or above a build gives a complete tower (7).
			board[c] = withHeight(board[c],h>=3 ? 7 : h+1);
			afterBuild(p,c);
		} else if (a instanceof BuildDome) {
			int c = ((BuildDome)a).toCell(this);
			board[c] = withHeight(board[c],Math.min(7,height(board[c])+4));
			// A build in BUILD_DOME uses the hero bit.
			if (state==SantoriniState.BUILD_DOME) playerStateFlags[p] |= 1<<13;
			afterBuild(p,c);
		} else if (a instanceof PlaceToken) {
			PlaceToken t = (PlaceToken)a;
			int c = t.toCell(this);
			int f = flags(board[c]);
			if (powers[p]==SantoriniPowers.DAEDALUS || powers[p]==SantoriniPowers.ARIADNE || powers[p]==SantoriniPowers.KHIONE_TOKENS)
				f = marker(f,t.style,p);
			else
				f = (f&~15) | p;
			if (powers[p]==SantoriniPowers.EUROPA_TALUS) moveTalus(board,playerStateFlags,p,c);
			// The low byte (height, owner, piece) is kept and the flags are replaced.
			board[c] = (board[c]&0xff) | placedToken(board,powers[p],GODS,extendedPlayerState[p],p,c,f)<<8;
			// During setup the low bits count the tokens placed.
			if (state==SantoriniState.SETUP) playerStateFlags[p]++;
		} else if (a instanceof PlaceBuilder) {
			int c = ((PlaceBuilder)a).toCell(this);
			for (int i=0; i<pieces[p].length; i++) {
				// The first empty slot; outside ADD_BUILDER, a slot with its flag bit set is
				// skipped.
				if (pieces[p][i]==-1 && (state==SantoriniState.ADD_BUILDER || (playerStateFlags[p]&(1<<i))==0)) {
					pieces[p][i] = c;
					board[c] = withWorker(board[c],p,i);
					break;
				}
			}
			if (state!=SantoriniState.ADD_BUILDER) {
				// The Skeleton Worker replaces the tooth under it.
				if (powers[p]==SantoriniPowers.CADMUS_WORKER) board[c] &= ~(15<<8);
				else if (powers[p]==SantoriniPowers.GAEA || powers[p]==SantoriniPowers.GAEA_REPLACE) { playerStateFlags[p]++; extendedPlayerState[p] = null; }
				else if (state!=SantoriniState.END_POWER) { playerStateFlags[p] |= 1<<13; last = c; }
			}
		} else if (a instanceof SelectWorker) {
			int c = ((SelectWorker)a).toCell(this);
			int q = owner(board[c]);
			if (state==SantoriniState.METIS) {
				// Metis keeps the selected worker's index.
				if (extendedPlayerState[p]!=null) extendedPlayerState[p][0] = pieceIdx(board[c]);
			} else if (powers[p]==SantoriniPowers.MANIAE) {
				board[c] |= (1<<6)<<8;
				playerStateFlags[p] |= 1<<13;
			} else if (powers[p]==SantoriniPowers.ADONIS) {
				// his own worker (bits 3-5), then the lured one (bits 0-2), whose player must follow the lure
				if (q==p) extendedPlayerState[p] = new int[] { pieceIdx(board[c])<<3 };
				else { extendedPlayerState[p][0] |= pieceIdx(board[c]); playerStateFlags[q] |= 1<<21; playerStateFlags[p] |= 1<<13; }
			} else if (powers[p]==SantoriniPowers.CASSANDRA) {
				// Bits 3-4 hold the player and 0-2 the index, as prophecy reads them.
				playerStateFlags[p] = (playerStateFlags[p]&~31) | q<<3 | pieceIdx(board[c]) | 1<<13;
			} else {
				// Flag bit 7 blocks a win on that space (checkMoveWin).
				board[c] |= (1<<7)<<8;
				playerStateFlags[p] = (playerStateFlags[p]&~31) | q;
			}
		} else if (a instanceof RemoveWorker) {
			int c = ((RemoveWorker)a).fromCell(this);
			int q = owner(board[c]);
			// A piece slot is cleared only when a worker stood there.
			if (q!=0) pieces[q][pieceIdx(board[c])] = -1;
			board[c] = withoutWorker(board[c]);
		} else if (a instanceof RemoveTile) {
			int c = ((RemoveTile)a).fromCell(this);
			int h = height(board[c]);
			// A dome leaves its level; a block goes down by one.
			if (h>0) board[c] = withHeight(board[c],h>=4 ? h-4 : h-1);
		} else if (a instanceof CheloneOptions) {
			int choice = ((CheloneOptions)a).choice();
			if (state==SantoriniState.ICARUS_CHOOSE) playerStateFlags[p] = (playerStateFlags[p]&~31) | choice;
			else if (state==SantoriniState.PHILOTES && choice==0) extendedPlayerState[p][0] = 0;
			else if (state==SantoriniState.PHILOTES) {
				// Philotes plays the power switched to
				extendedPlayerState[p][0] |= 1<<choice;
				powers[p] = SantoriniPowers.VALUES[extendedPlayerState[p][choice]];
				playerStateFlags[p] &= ~31;
				// Counters are cleared before the new power's setup.
				powers[p].setupGame(this,p);
			}
			else playerStateFlags[p] += choice;
		} else if (a instanceof DirectionOptions) {
			// Bits 3-6 (0x78) of the shared flags hold the wind.
			if (powers[p]==SantoriniPowers.AEOLUS) playerStateFlags[0] = (playerStateFlags[0]&~0x78) | ((DirectionOptions)a).choice()<<3;
			else playerStateFlags[p] = (playerStateFlags[p]&~31) | ((DirectionOptions)a).choice();
		} else if (a instanceof SpecialTurn) {
			// Dispatched on the action's notation text.
			applySpecial(p,a.notation(this));
		}
	}

	void markLured(int cell) {
		int q = owner(board[cell]);
		// Per opponent q, a bit mask of lured piece indices in row q-1.
		if (q!=0 && extendedPlayerState[mover]!=null && extendedPlayerState[mover].length>=q)
			extendedPlayerState[mover][q-1] |= 1<<pieceIdx(board[cell]);
	}

	void applySpecial(int p,String what) {
		switch (what) {
		case "Resign":
			lose(p);
			break;
		case "Pass":
			if (state==SantoriniState.START_OF_TURN_GERAS)
				for (int q=1; q<=numPlayers; q++)
					if (q!=p && powers[q]==SantoriniPowers.GERAS && (playerStateFlags[q]&31)>0) playerStateFlags[q]--;
			break;
		case "Heroic Build":
			playerStateFlags[p] |= 1<<13;
			break;
		case "Open Box":
			playerStateFlags[p] |= 1<<13;
			for (int c=0; c<CELLS; c++) {
				int h = height(board[c]);
				// Example: 6 (dome on 2) becomes 2, 2 becomes 1; level 0, a ground dome and p's
				// own workers' spaces stay.
				if (!protectedCell(p,c) && h!=0 && h!=4 && owner(board[c])!=p) board[c] = withHeight(board[c],h-(h>4 ? 4 : 1));
			}
			break;
		case "Adjust Height":
			playerStateFlags[p] |= 1<<13;
			procrustesHeightChange(p,true);
			break;
		case "Pull Dome":
			for (int d : onboardNeighbours[lastFrom]) {
				// The same line rule as sisyphusPullDome.
				if (last>=0 && nextCell[last][lastFrom]==d && height(board[d])>4) {
					board[d] = withHeight(board[d],height(board[d])-4);
					board[lastFrom] = withHeight(board[lastFrom],height(board[lastFrom])+4);
					break;
				}
			}
			break;
		case "Throw": {
			// Icarus: the moves thrown, drawn from the game's seed and the position; two suns lose
			int n = icarusMoves(new Random(seed^hash),icarusKind(powers[p]),playerStateFlags[p]&31);
			if (n<0) lose(p);
			else playerStateFlags[p] = (playerStateFlags[p]&~31) | n;
			break;
		}
		case "Draw": {
			int eps[] = extendedPlayerState[p];
			int pick = chaosPick(eps,seed^hash,CHAOS_POWERS.length);
			if (pick>=0) {
				eps[1] &= ~(1<<pick);
				// An empty deck is refilled from eps[2].
				if (eps[1]==0) eps[1] = eps[2];
				powers[p] = CHAOS_POWERS[pick];
				playerStateFlags[p] &= ~31;
				powers[p].setupGame(this,p);
			}
			break;
		}
		default:
			break;
		}
	}

	/** a worker (of any player) is moved without counting as the mover's move */
	void moveWorker(int from,int to) {
		int v = board[from];
		int q = owner(v), idx = pieceIdx(v);
		board[from] = withoutWorker(v);
		board[to] = withWorker(board[to],q,idx);
		// Only a real worker's slot moves.
		if (q!=0) pieces[q][idx] = to;
		// a curse mark (or Maniae's madness) on the worker travels with it
		int curse = flags(v)&(3<<6);
		if (curse!=0) { board[from] &= ~(curse<<8); board[to] |= curse<<8; }
	}

	/** the mover's own move, which may win */
	void moveOwnWorker(int from,int to) {
		int p = mover;
		// The first move records where the turn began.
		if (moves==0) turnStart = from;
		// Antaeus2, AntaeusBoth: bit 0 tells if the turn began on the ground
		if (moves==0 && (powers[p]==SantoriniPowers.ANTAEUS2 || powers[p]==SantoriniPowers.ANTAEUS_BOTH)) playerStateFlags[p] = (playerStateFlags[p]&~1) | (antaeusAgain(p,from,to) ? 1 : 0);
		moveWorker(from,to);
		// Charybdis: a worker moving onto a whirlpool goes on to the other, as if it had moved there
		int whirl = whirlpoolExit(to);
		if (whirl>=0) { moveWorker(to,whirl); to = whirl; }
		// Cadmus leaves a Dragon's Tooth behind
		if (powers[p]==SantoriniPowers.CADMUS || powers[p]==SantoriniPowers.CADMUS_WORKER && pieceIdx(board[to])<2) board[from] = (board[from]&0xff) | tooth(flags(board[from]),p)<<8;
		// Moving down lets Asteria build her dome at the end of the turn.
		if (powers[p]==SantoriniPowers.ASTERIA && height(board[to])<height(board[from])) playerStateFlags[p] |= 1;
		// Index+1, so 0 means none; checkMoveWin subtracts 1.
		if (powers[p]==SantoriniPowers.ERINYES) playerStateFlags[p] = (playerStateFlags[p]&~31) | (pieceIdx(board[to])+1);
		lastFrom = from;
		last = to;
		moves++;
		// Hermes counts his level moves.
		if (state==SantoriniState.MOVE_BUILDER_HERMES && height(board[from])==height(board[to])) playerStateFlags[p]++;
		if (height(board[to])>height(board[from])) {
			if (powers[p]==SantoriniPowers.ATHENA) playerStateFlags[0] = (playerStateFlags[0]&~3) | p;
			if (powers[p]==SantoriniPowers.BELLEROPHON && height(board[to])-height(board[from])==2) playerStateFlags[p] |= 1<<13;
		}
		// The win is checked before Bia's removal and Eros.
		checkMoveWin(p,from,to);
		int v = powers[p]==SantoriniPowers.BIA ? victim(board,p,from,to) : -1;
		if (v>=0 && !protectedCell(p,v)) {
			// Bia removes the opponent in the next space
			pieces[owner(board[v])][pieceIdx(board[v])] = -1;
			board[v] = withoutWorker(board[v]);
		}
		if (powers[p]==SantoriniPowers.EROS && winner==0 && !gerasNeedPass(p)) {
			// Eros: the two workers side by side on the first level (3 players: on the same level)
			int a = pieces[p][0], b = pieces[p][1];
			if (a>=0 && b>=0 && isAdjacent[a][b] && height(board[a])==height(board[b]) && (numPlayers>2 || height(board[a])==1)) {
				winner = p;
				positionAnnotation = "Eros victory";
			}
		}
	}

	void checkMoveWin(int p,int from,int to) {
		int hf = level(p,from), ht = level(p,to);
		// A level of 4 or more on the start space has 4 taken off before the climb test.
		if (hf>=4) hf -= 4;
		boolean win = ht==3 && hf<3;
		if (powers[p]==SantoriniPowers.PEGASUS && ht-hf>1) win = false;
		// Pan also wins by going down two or more levels.
		if (powers[p]==SantoriniPowers.PAN && hf-ht>=2) win = true;
		// Phaethon's first move does not win.
		if (powers[p]==SantoriniPowers.PHAETHON && moves==1) win = false;
		if (!win || gerasNeedPass(p)) return;
		// Agamemnon's female (even) workers do not win by moving
		if (powers[p]==SantoriniPowers.AGAMEMNON && pieceIdx(board[to])%2==0) return;
		if (powers[p]==SantoriniPowers.GAIA) {
			// two men on the third level
			int high = 0;
			for (int man : pieces[p]) if (man>=0 && height(board[man])==3) high++;
			if (high<2) return;
		}
		int f = playerStateFlags[p];
		// Bit 22: no win next to the Erinyes worker marked in their low bits.
		if ((f&(1<<22))!=0)
			for (int q=1; q<=numPlayers; q++) {
				int idx = (playerStateFlags[q]&31)-1;
				if (powers[q]==SantoriniPowers.ERINYES && idx>=0 && idx<pieces[q].length && pieces[q][idx]>=0 && isAdjacent[pieces[q][idx]][to]) return;
			}
		// Central means the inner 3x3.
		boolean central = to%SIZE>0 && to%SIZE<SIZE-1 && to/SIZE>0 && to/SIZE<SIZE-1;
		// Bit 10: wins only in the centre; bit 24: wins only off it.
		if ((f&(1<<10))!=0 && !central) return;
		if ((f&(1<<24))!=0 && central) return;
		if ((flags(board[to])&(1<<7))!=0) return;
		// Bit 11: wins only next to an OldHera worker.
		if ((f&(1<<11))!=0) {
			boolean near = false;
			for (int q=1; q<=numPlayers; q++)
				if (q!=p && powers[q]==SantoriniPowers.OLDHERA && neighboursPlayer(q,to)) near = true;
			if (!near) return;
		}
		winner = p;
		positionAnnotation = "Moved up to the third level";
	}

	void afterBuild(int p,int c) {
		SantoriniPowers power = powers[p];
		// The first build of Demeter or Hestia records its cell in place of 31.
		if (state==SantoriniState.BUILD && (power==SantoriniPowers.DEMETER || power==SantoriniPowers.HESTIA)
				&& (playerStateFlags[p]&31)==31)
			playerStateFlags[p] = (playerStateFlags[p]&~31) | c;
		// Marks the dome that makes Chaos draw at the end of the turn.
		if (height(board[c])>=4 && originalPowers[p]==SantoriniPowers.CHAOS) extendedPlayerState[p][0] = 1;
		// Dionysus' dome outside his extra turn, and any build of a flag bit 17 power, set bit 0.
		if (height(board[c])>=4 && power==SantoriniPowers.DIONYSUS && dionysusPlayerToMove==0 || (power.flags&(1<<17))!=0) playerStateFlags[p] |= 1;
		for (int q=1; q<=numPlayers; q++)
			if (height(board[c])>=4 && (powers[q]==SantoriniPowers.GAEA || powers[q]==SantoriniPowers.GAEA_REPLACE)) extendedPlayerState[q] = new int[] { c };
		if (height(board[c])==7) {
			for (int q=1; q<=numPlayers; q++) {
				// Geras counts complete towers, capped at 31.
				if (powers[q]==SantoriniPowers.GERAS && (playerStateFlags[q]&31)<31) playerStateFlags[q]++;
				if (powers[q]==SantoriniPowers.LOTOPHAGI) playerStateFlags[q] = (playerStateFlags[q]&~31) | c;
			}
		}
		if (power==SantoriniPowers.CLIO && (playerStateFlags[p]&3)!=0 && height(board[c])<4) {
			// Clio spends a coin and puts her token on the block.
			playerStateFlags[p]--;
			board[c] = (board[c]&0xff) | ((flags(board[c])&~15) | p)<<8;
		}
	}

	/** run the transient states: finish a setup step or a turn */
	void settle() {
		// The guard bounds the loop: each transient step must reach a stable state.
		for (int guard=0; guard<4*numPlayers+8 && winner==0; guard++) {
			if (state==SantoriniState.NEXT_SETUP) {
				nextSetup();
			} else if (state==SantoriniState.ADD_BUILDER && placed(mover)>=powers[mover].deploy && setupPhase==WORKERS) {
				nextSetup();
			} else if (state==SantoriniState.END_OF_TURN && endPowerAvailable(mover)) {
				state = SantoriniState.END_POWER;
			} else if (state==SantoriniState.END_OF_TURN && dionysusExtra(powers[mover]==SantoriniPowers.DIONYSUS,playerStateFlags,mover)) {
				dionysusPlayerToMove = peekNextPlayer();
				state = SantoriniState.MOVE_BUILDER;
				// No worker has acted yet in Dionysus' extra turn.
				last = -1;
				moves = 0;
			} else if (state==SantoriniState.END_OF_TURN && antaeusExtra(mover)) {
				// Antaeus: the unmoved worker on the ground may move and build too
				playerStateFlags[mover] |= 1;
				state = SantoriniState.EXTRA_TURN;
				moves = 0;
				turnStart = -1;
			} else if (state==SantoriniState.END_OF_TURN) {
				endTurn();
			} else {
				return;
			}
		}
	}

	int placed(int p) {
		int n = 0;
		for (int man : pieces[p]) if (man>=0) n++;
		return n;
	}

	void nextSetup() {
		setupDone++;
		// The next living player does the next setup step.
		advanceLiving();
		if (setupDone>=numPlayers) {
			setupDone = 0;
			setupPhase++;
			mover = firstPlayer;
		}
		if (setupPhase==WORKERS) state = SantoriniState.ADD_BUILDER;
		else if (setupPhase<PLAY) state = SantoriniState.SETUP;
		else startTurn();
	}

	void advanceLiving() {
		// At most numPlayers steps, so it ends even if every player is out.
		for (int i=0; i<numPlayers; i++) {
			advancePlayer();
			if ((playerStateFlags[mover]&(1<<12))==0) return;
		}
	}

	void endTurn() {
		int p = mover;
		if (powers[p]==SantoriniPowers.DEIMOS) {
			int other = last>=0 ? otherWorker(p,last) : -1;
			playerStateFlags[p] = (playerStateFlags[p]&~31) | (other>=0 ? other : 31);
		}
		// Gaea's chance to place next to a dome passes with her turn
		if (powers[p]==SantoriniPowers.GAEA || powers[p]==SantoriniPowers.GAEA_REPLACE) extendedPlayerState[p] = null;
		// Drawn before endOfTurn, which turns Tyche's 7 into 6.
		boolean tyche = tyche(powers[p]==SantoriniPowers.TYCHE,playerStateFlags,p,seed^hash);
		powers[p].endOfTurn(this,p);
		// an Adonis lure lasts for one turn
		playerStateFlags[p] &= ~(1<<21);
		chaosRedraw(originalPowers[p]==SantoriniPowers.CHAOS,extendedPlayerState[p],() -> applySpecial(p,"Draw"));
		if (winner!=0) return;
		int chronus = chronusWinner(p);
		if (chronus!=0) { winner = chronus; positionAnnotation = "Chronus victory"; return; }
		// Tyche's extra turn keeps the mover.
		if (!tyche) advanceLiving();
		startTurn();
	}

	/** Chronus: the player other than p holding him, not eliminated, who wins with five or more complete towers on the board, else 0 */
	int chronusWinner(int p) {
		int towers = 0;
		// Height 7 is a complete tower.
		for (int c=0; c<CELLS; c++) if (height(board[c])==7) towers++;
		for (int q=1; q<=numPlayers && towers>=5; q++) if (q!=p && (playerStateFlags[q]&(1<<12))==0 && powers[q]==SantoriniPowers.CHRONUS) return q;
		return 0;
	}

	void startTurn() {
		int p = mover;
		dionysusPlayerToMove = 0;
		last = -1;
		lastFrom = -1;
		moves = 0;
		turnStart = -1;
		// Athena's lock ends as her next turn starts.
		athenaUnlock(p);
		turnStartSwaps(powers,originalPowers,extendedPlayerState,playerStateFlags,pieces,board,p,GODS);
		if (powers[p]==SantoriniPowers.HERMES || powers[p]==SantoriniPowers.CASSANDRA) playerStateFlags[p] &= ~31;
		if (powers[p]==SantoriniPowers.ASTERIA || powers[p]==SantoriniPowers.KHIONE_TOKENS) playerStateFlags[p] &= ~1;
		if (powers[p]==SantoriniPowers.SIREN && extendedPlayerState[p]!=null) Arrays.fill(extendedPlayerState[p],0);
		// A player whose power deploys workers but has none left loses, and the next living player
		// starts.
		if (placed(p)==0 && powers[p].deploy>0) {
			lose(p);
			if (winner==0) { advanceLiving(); startTurn(); }
			return;
		}
		state = gerasNeedPass(p) && powers[p]!=SantoriniPowers.ICARUS_UNLIMITED ? SantoriniState.START_OF_TURN_GERAS : powers[p].startState(this,p);
		// Philotes first chooses a power, unless Geras' pass comes first.
		if (originalPowers[p]==SantoriniPowers.PHILOTES && state!=SantoriniState.START_OF_TURN_GERAS) state = SantoriniState.PHILOTES;
	}

	/** Circe's and Nyx' power swaps as player p's turn starts (both games), on the game's arrays or on copies; g names the game's powers */
	public static <T extends Enum<T>> void turnStartSwaps(T[] pw,T[] originalPowers,int[][] eps,int[] flags,int[][] pieces,int[] b,int p,Gods<T> g) {
		if (originalPowers[p]==g.circe) circe(pw,originalPowers,eps,flags,pieces,p,g.man,g.kept);
		if (pw[p]==g.nyx) nyx(pw,eps,p,g.man,b);
	}

	/**
	 * Circe (both games) gives back the power she took, then takes the power of an opponent whose workers do not
	 * neighbour each other until her next turn (with its state: the extended state, counter and hero bit); she
	 * takes none of the kept powers (her own among them).
	 */
	public static <T extends Enum<T>> void circe(T[] powers,T[] originalPowers,int[][] extendedPlayerState,int[] playerStateFlags,int[][] pieces,int p,T man,List<T> kept) {
		T circe = originalPowers[p];
		for (int q=1; q<powers.length; q++) {
			if (q==p) continue;
			boolean joined = false, placed = false;
			// A worker is never adjacent to itself, so joined needs two workers.
			for (int w : pieces[q]) for (int v : pieces[q]) joined |= w>=0 && v>=0 && isAdjacent[w][v];
			for (int w : pieces[q]) placed |= w>=0;
			// Circe first gives back the power she took.
			if (powers[p]!=circe && powers[q]==man && originalPowers[q]!=man) {
				circeSwap(powers,extendedPlayerState,playerStateFlags,p,q);
				powers[p] = circe;
			}
			// She takes only from a living player with workers placed, none of them adjacent.
			if (powers[p]==circe && !joined && placed && powers[q]!=man && !kept.contains(originalPowers[q]) && (playerStateFlags[q]&(1<<12))==0) {
				circeSwap(powers,extendedPlayerState,playerStateFlags,p,q);
				powers[q] = man;
			}
		}
	}

	static <T> void circeSwap(T[] powers,int[][] extendedPlayerState,int[] playerStateFlags,int p,int q) {
		T t = powers[p];
		powers[p] = powers[q];
		powers[q] = t;
		int[] e = extendedPlayerState[p];
		extendedPlayerState[p] = extendedPlayerState[q];
		extendedPlayerState[q] = e;
		// The low five bits and the hero bit go with the power.
		int m = 31|1<<13, f = playerStateFlags[p]&m;
		playerStateFlags[p] = playerStateFlags[p]&~m | playerStateFlags[q]&m;
		playerStateFlags[q] = playerStateFlags[q]&~m | f;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		int[] counts = new int[numPlayers+1];
		for (int p=1; p<=numPlayers; p++) counts[p] = placed(p);
		return counts;
	}

	/** the mover gives up the rest of the turn (used by searches) */
	@Override
	public void nullMove() {
		if (setupPhase==PLAY) {
			// In play the turn passes; in setup the setup step ends.
			advanceLiving();
			startTurn();
		} else {
			state = SantoriniState.NEXT_SETUP;
			settle();
		}
		// The full hash is taken again, since no action's key covers this.
		hash = computeHash();
		histCount++;
		resetActions();
	}

	// ---- heuristics

	/**
	 * Per player: central workers, open steps, spaces nearer to them than to any opponent, worker
	 * height, climbs no opponent can contest, and workers on the board, each with its weight.
	 */
	@Override
	public int[] calcHeuristics() {
		int[] scores = new int[numPlayers+1];
		int[][] dist = new int[numPlayers+1][CELLS];
		for (int p=1; p<=numPlayers; p++) {
			Arrays.fill(dist[p],99);
			for (int man : pieces[p]) if (man>=0) for (int c=0; c<CELLS; c++)
				dist[p][c] = Math.min(dist[p][c],Math.max(Math.abs(c%SIZE-man%SIZE),Math.abs(c/SIZE-man/SIZE)));
		}
		for (int p=1; p<=numPlayers; p++) {
			int position = 0, coverage = 0, partition = 0, height = 0, unreachable = 0, count = 0;
			for (int i=0; i<pieces[p].length; i++) {
				int man = pieces[p][i];
				if (man<0) continue;
				count++;
				int h = height(board[man]);
				height += h;
				// 2 in the centre, 1 on the inner ring, 0 on the edge.
				position += 2-Math.max(Math.abs(man%SIZE-2),Math.abs(man/SIZE-2));
				for (int c : onboardNeighbours[man]) {
					int hc = height(board[c]);
					// A space counts if it is empty, undomed and at most one level up.
					if (owner(board[c])!=0 || hc>=4 || hc>h+1) continue;
					coverage++;
					if (hc==h+1) {
						boolean contested = false;
						// An opponent within one step can contest the climb.
						for (int q=1; q<=numPlayers; q++) if (q!=p && dist[q][c]<=1) contested = true;
						if (!contested) unreachable++;
					}
				}
			}
			for (int c=0; c<CELLS; c++) {
				boolean nearest = dist[p][c]<99;
				// Ties with an opponent do not count.
				for (int q=1; q<=numPlayers; q++) if (q!=p && dist[q][c]<=dist[p][c]) nearest = false;
				if (nearest && height(board[c])<4) partition++;
			}
			int[] terms = { position, coverage, partition, height, unreachable, count };
			for (int k=0; k<terms.length; k++) scores[p] += weights[k]*terms[k];
		}
		return scores;
	}

	@Override
	public boolean isStable() {
		return true;
	}

	// ---- reports for the error tests

	/** do both games hold the same position? */
	public boolean isSamePosition(SantoriniGame that) {
		return reportPositionDifferences(that).isEmpty();
	}

	/** a line for each part of the position that differs, empty if the same */
	public String reportPositionDifferences(SantoriniGame that) {
		StringBuilder sb = new StringBuilder();
		for (int c=0; c<CELLS; c++)
			if (board[c]!=that.board[c]) sb.append("board[").append(topology.cellToDescription(c)).append("] ").append(board[c]).append("!=").append(that.board[c]).append('\n');
		for (int p=0; p<pieces.length; p++)
			if (!Arrays.equals(pieces[p],that.pieces[p])) sb.append("pieces[").append(p).append("] ").append(Arrays.toString(pieces[p])).append("!=").append(Arrays.toString(that.pieces[p])).append('\n');
		if (!Arrays.equals(playerStateFlags,that.playerStateFlags)) sb.append("playerStateFlags ").append(Arrays.toString(playerStateFlags)).append("!=").append(Arrays.toString(that.playerStateFlags)).append('\n');
		for (int p=0; p<extendedPlayerState.length; p++)
			if (!Arrays.equals(extendedPlayerState[p],that.extendedPlayerState[p])) sb.append("extendedPlayerState[").append(p).append("] ").append(Arrays.toString(extendedPlayerState[p])).append("!=").append(Arrays.toString(that.extendedPlayerState[p])).append('\n');
		if (!Arrays.equals(powers,that.powers)) sb.append("powers ").append(Arrays.toString(powers)).append("!=").append(Arrays.toString(that.powers)).append('\n');
		if (state!=that.state) sb.append("state ").append(state).append("!=").append(that.state).append('\n');
		if (mover!=that.mover) sb.append("mover ").append(mover).append("!=").append(that.mover).append('\n');
		if (last!=that.last) sb.append("last ").append(last).append("!=").append(that.last).append('\n');
		if (winner!=that.winner) sb.append("winner ").append(winner).append("!=").append(that.winner).append('\n');
		if (moves!=that.moves || setupPhase!=that.setupPhase || setupDone!=that.setupDone) sb.append("turn counters differ\n");
		if (hash!=that.hash) sb.append("hash ").append(hash).append("!=").append(that.hash).append('\n');
		return sb.toString();
	}

	// ---- display

	@Override
	protected String stateDescription() {
		if (winner>0) return getPlayerName(winner)+" ("+powers[winner].displayName+") won"+(positionAnnotation.isEmpty() ? "" : ": "+positionAnnotation);
		if (winner!=0) return super.stateDescription();
		String prompt = state==SantoriniState.MOVE_BUILDER && last!=-1 ? "to move again or build" : state.prompt;
		StringBuilder sb = new StringBuilder(getPlayerName(mover)).append(" ").append(prompt);
		powers[mover].modifyPrompt(this,mover,state,sb);
		return sb.toString();
	}

	@Override
	public String getInitialStateDescription() {
		StringBuilder sb = new StringBuilder();
		for (int p=1; p<=numPlayers; p++) {
			if (p>1) sb.append(", ");
			sb.append(getPlayerName(p)).append(": ").append(powers[p].displayName);
			String s = powers[p].inspectState(this,p,false);
			if (!s.isEmpty()) sb.append(" [").append(s).append("]");
		}
		return sb.toString();
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> result = super.drawables(resolver);
		Drawer drawer = resolver instanceof Drawer ? (Drawer)resolver : null;
		for (int c=0; c<CELLS; c++) {
			int v = board[c];
			if (owner(v)!=0) result.add(new DrawableItem(c, GoStoneSkin.key(owner(v))));
			if (drawer==null) continue;
			int h = height(v);
			// Blocks show their level; domes show "D" and the level below them.
			String label = h==0 ? "" : h<4 ? Integer.toString(h) : "D"+(h-4);
			int token = flags(v)&15;
			if (token!=0) {
				// Token ids above the player count are reduced to their low two bits and capped at
				// numPlayers.
				SantoriniTokenStyles[] styles = powers[Math.min(token&3,numPlayers)].styleOwnedBlocks();
				if (styles.length>0 && styles[0]!=SantoriniTokenStyles.NONE) label += "*";
			}
			if (!label.isEmpty()) drawText(result,drawer,label,c,owner(v)!=0 ? java.awt.Color.WHITE : java.awt.Color.BLACK);
		}
		return result;
	}

	/**
	 * Athena (both games): the key of her moved-up bit (her player in flags[0] bits 0-1, which keeps the others from moving up), for the
	 * hash of the turn passing from player p to n: it comes as her turn ends with it set, and goes as her next turn starts (athenaUnlock)
	 */
	public static long athenaKey(int[] flags,int p,int n) { return (flags[0]&3)!=0 && ((flags[0]&3)==p)!=((flags[0]&3)==n) ? mix((flags[0]&3)+1000000L) : 0; }

	/** the key of the dome Gaea may place next to (her extendedPlayerState e, null for none), whoever holds her power */
	static long gaeaKey(int[] e) { return e==null ? 0 : mix(e[0]+1100000L); }

	/** Charybdis (both games): where a worker moving from a cell onto c ends, with the whirlpools w (as whirlpoolExit, the cell it leaves free) */
	public static int whirlpoolEnd(int[] w,int[] board,int from,int c) {
		int v = board[from];
		// The mover's worker is lifted, so the cell it leaves counts as free for the exit.
		board[from] = withoutWorker(v);
		int e = whirlpoolExit(w,board,c);
		board[from] = v;
		return e>=0 ? e : c;
	}
}
