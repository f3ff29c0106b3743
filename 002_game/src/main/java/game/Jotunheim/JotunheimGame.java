package game.Jotunheim;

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
import game.Santorini.SantoriniGame;
import game.Jotunheim.actions.Build;
import game.Jotunheim.actions.BuildDome;
import game.Jotunheim.actions.CheloneOptions;
import game.Jotunheim.actions.DoubleBuild;
import game.Jotunheim.actions.JotunheimCompositeAction;
import game.Jotunheim.actions.PlaceBuilder;
import game.Jotunheim.actions.PlaceToken;
import game.Jotunheim.actions.Push;
import game.Jotunheim.actions.RemoveTile;
import game.Jotunheim.actions.RemoveWorker;
import game.Jotunheim.actions.SelectWorker;
import game.Jotunheim.actions.SisyphusPush;
import game.Jotunheim.actions.SpecialTurn;
import game.Jotunheim.actions.Step;
import game.Jotunheim.actions.Swap;
import game.Jotunheim.state.JotunheimState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import world.piece.skin.GoStoneSkin;

import static game.Jotunheim.JotunheimConstants.*;

/**
 * Jotunheim with god powers for 2 players on a 5x5 board of ground spaces (height 1; 0 is an
 * excavated space). Each player has a prize (piece 0) and rescuers. A turn is: move the prize one
 * space, which leaves a block in the space it vacates; move a rescuer; then build or excavate next
 * to it. A piece stepping up onto level 3 wins, and a player who cannot move loses. The powers
 * change this through the hooks of {@link JotunheimPowers}.
 *
 * A board cell packs flags (bits 8 up; bits 0-3 of the flags are a token id), the piece index
 * (bits 5-7), the owner (bits 3-4) and the height (bits 0-2: 0-3 levels, 4-7 a dome on level 0-3).
 */
public class JotunheimGame extends BaseGame implements MinimaxGame {

	/** the basic powers that Chaos draws from, but Thor's goats, which would keep their rescuer where Chaos keeps its deck */
	public static final JotunheimPowers[] CHAOS_POWERS = basicPowers();

	static JotunheimPowers[] basicPowers() {
		List<JotunheimPowers> list = new ArrayList<>();
		// The list keeps the enum's order and a Chaos draw is an index into it, so reordering the
		// enum changes which power a draw gives.
		for (JotunheimPowers p : JotunheimPowers.values()) if (p.descriptors().contains("Basic") && p!=JotunheimPowers.THORS_GOATS) list.add(p);
		return list.toArray(new JotunheimPowers[0]);
	}

	static final SantoriniGame.Gods<JotunheimPowers> GODS = new SantoriniGame.Gods<>(JotunheimPowers.CHAOS,CHAOS_POWERS,JotunheimPowers.CIRCE,
			List.of(JotunheimPowers.CHAOS,JotunheimPowers.CIRCE),JotunheimPowers.NYX,JotunheimPowers.MAN,
			JotunheimPowers.CARYATIDS,JotunheimPowers.CARYATIDS2,null,JotunheimPowers.EUROPA_TALUS,JotunheimPowers.CHARYBDIS);

	/** the powers whose end of turn action, or pass, ends the turn with the player change, and not the build or excavation before it */
	static final List<JotunheimPowers> ENDING = List.of(JotunheimPowers.NEMESIS,JotunheimPowers.ARES,JotunheimPowers.POSEIDON,JotunheimPowers.POLYPHEMUS,
			JotunheimPowers.EUROPA_TALUS,JotunheimPowers.CHARYBDIS);

	/** setup phases: powers' early choices, placing workers, powers' late choices, then play */
	static final int EARLY = 0, WORKERS = 1, LATE = 2, PLAY = 3;

	public int[] board;
	/**
	 * pieces[p][i] is the cell of player p's piece i (0 the prize, 1 up the rescuers), -1 while it
	 * is off the board; row 0 is empty.
	 */
	public int[][] pieces;
	/**
	 * Index 0 is shared: Athena's lock in bits 0-1 and the wind in bits 3-6. Each player's row
	 * keeps a counter in bits 0-4, bit 12 for out of the game, bit 13 for a once-only power spent,
	 * and rule bits above.
	 */
	public int[] playerStateFlags;
	public int[][] extendedPlayerState;
	public long[][] fhashes, mhashes, thashes;
	/**
	 * The cell of the piece that moved last and may still act, -1 when none.
	 */
	public int last = -1;
	public JotunheimState state = JotunheimState.SETUP;
	public boolean onlyUp, onlyUpHeroic;
	public JotunheimPowers[] powers, originalPowers;
	public String positionAnnotation = "";
	public int workerOutOfPosition, dionysusPlayerToMove;

	/** heuristic weights, set from the "heuristics" section of the definition */
	int[] weights = DEFAULT_WEIGHTS;
	static final String[] WEIGHT_KEYS = { "positionWt", "coverageWt", "partitionWt", "heightWt", "unreachableByOpponentWt", "pieceWt" };
	static final int[] DEFAULT_WEIGHTS = { 30, 27, 230, 209, 14, 93 };

	int setupPhase = EARLY;
	int setupDone;
	int firstPlayer = 1;
	/**
	 * Moves made this turn by the piece now moving; 0 at the start of a turn.
	 */
	int moves;
	/**
	 * The cell the turn's first move started from, -1 until a piece moves.
	 */
	int turnStart = -1;
	/**
	 * The cell vacated by the latest move, -1 at the start of a turn.
	 */
	int lastFrom = -1;

	public JotunheimGame() {
	}

	public JotunheimGame(JotunheimGame that) {
		super(that);
		// The mutable arrays are cloned row by row; the key tables, originalPowers and weights are
		// shared with the source and must stay unchanged after init.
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
		last = that.last;
		state = that.state;
		onlyUp = that.onlyUp;
		onlyUpHeroic = that.onlyUpHeroic;
		// Cloned because a Chaos draw replaces the power in place.
		powers = that.powers.clone();
		originalPowers = that.originalPowers;
		positionAnnotation = that.positionAnnotation;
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
	public JotunheimGame deepCopy() {
		return new JotunheimGame(this);
	}

	// ---- cell packing

	public static int owner(int v) { return (v>>3)&3; }
	public static int height(int v) { return v&7; }
	public static int flags(int v) { return v>>>8; }
	public static int pieceIdx(int v) { return (v>>5)&7; }
	public static int value(int flags,int pieceIdx,int owner,int height) {
		return flags<<8 | pieceIdx<<5 | owner<<3 | height;
	}

	static int withHeight(int v,int h) { return (v&~7)|h; }
	static int withoutWorker(int v) { return v&~(0xf8); }
	static int withWorker(int v,int owner,int idx) { return withoutWorker(v)|idx<<5|owner<<3; }

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		List<Object> gods = JSONUtilities.findList(json, "namedGods", null);
		// powers[0] is MAN so that index 0 can be read like a player's.
		powers = new JotunheimPowers[numPlayers+1];
		for (int p=1; p<=numPlayers; p++) {
			JotunheimPowers power = null;
			// A missing, short or null list entry, or a name for which toPower gives null, falls
			// back to MAN.
			if (gods!=null && gods.size()>=p && gods.get(p-1)!=null) power = JotunheimPowers.toPower(gods.get(p-1).toString());
			powers[p] = power==null ? JotunheimPowers.MAN : power;
		}
		powers[0] = JotunheimPowers.MAN;
		originalPowers = powers.clone();
		// Cloned so that a definition's overrides never change the shared defaults, which the
		// no-argument constructor points at.
		weights = DEFAULT_WEIGHTS.clone();
		for (int k=0; k<WEIGHT_KEYS.length; k++) {
			Object w = JSONUtilities.objectFromPath(json, "heuristics."+WEIGHT_KEYS[k]);
			// A non-numeric entry is ignored and keeps its default.
			if (w instanceof Number) weights[k] = ((Number)w).intValue();
		}
		board = new int[CELLS];
		// Every space starts as ground, height 1, with no piece, owner or flags.
		Arrays.fill(board,1);
		pieces = new int[numPlayers+1][];
		pieces[0] = new int[0];
		for (int p=1; p<=numPlayers; p++) {
			pieces[p] = new int[powers[p].count];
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
		int start = mover;
		// mover is zeroed so that a power's setup can claim the first turn by setting it; if none
		// does, the old first player is put back.
		mover = 0;
		for (int p=1; p<=numPlayers; p++) powers[p].setupGame(this,p);
		// Aeolus' wind marker leaves its space on the ground
		for (int c=0; c<CELLS; c++) if (height(board[c])==0) board[c] |= 1;
		if (mover==0) mover = start;
		firstPlayer = mover;
		setupPhase = EARLY;
		setupDone = 0;
		state = JotunheimState.SETUP;
		hash = computeHash();
	}

	@Override
	protected void initHashes() {
		super.initHashes();
		Random r = HashGenerator.classRng(getClass());
		// The draw order fixes every key: adding, dropping or reordering a draw here changes all
		// the tables after it.
		r.nextLong();
		// Replaces the base table: rows are the heights 0-7, columns the cells.
		hashes = HashGenerator.hashArray2D(r, 8, CELLS);
		// 32 keys per player, one for each value of a five-bit counter.
		fhashes = HashGenerator.hashArray2D(r, numPlayers+1, 32);
		mhashes = HashGenerator.hashArray2D(r, numPlayers+1, CELLS);
		// 16 rows, one for each value of the four-bit token id.
		thashes = HashGenerator.hashArray2D(r, 16, CELLS);
	}

	/** the hash of the whole position at the start (and after a null move); an action then changes it by its own relative hash */
	long computeHash() {
		long h = phashes[mover];
		for (int c=0; c<CELLS; c++) {
			int v = board[c];
			h ^= hashes[height(v)][c];
			// The piece index is keyed as well as the owner, so two pieces of one player swapping
			// cells change the hash.
			if (owner(v)!=0) h ^= mhashes[owner(v)][c] ^ mix(pieceIdx(v)*31+c);
			if (flags(v)!=0) h ^= thashes[flags(v)&15][c] ^ mix(flags(v)*977L+c);
		}
		for (int p=0; p<=numPlayers; p++) {
			h ^= mix(playerStateFlags[p]*7919L+p);
			// Only the low five bits of a player's flags have a table key; the whole value goes in
			// through mix above.
			if (p>0) h ^= fhashes[p][playerStateFlags[p]&31] ^ SantoriniGame.powerHash(p,powers[p]);
			if (extendedPlayerState[p]!=null) h ^= mix(Arrays.hashCode(extendedPlayerState[p])*31L+p+200000);
		}
		// The offsets keep the fields' inputs to mix apart; e.g. last -1 gives mix(899999) and
		// moves 0 gives mix(500000).
		h ^= mix(last+900000L) ^ mix(state.ordinal()+300000L) ^ mix(setupPhase*1000L+setupDone+400000L)
				^ mix(moves+500000L) ^ mix(turnStart+600000L) ^ mix(lastFrom+700000L);
		return h;
	}

	/**
	 * Spreads a small integer over all 64 bits, so neighbouring inputs give unrelated keys.
	 */
	static long mix(long z) {
		z = (z+0x9e3779b97f4a7c15L)*0xbf58476d1ce4e5b9L;
		z = (z^(z>>>27))*0x94d049bb133111ebL;
		return z^(z>>>31);
	}

	// ---- move generation

	@Override
	public List<ActionInstance> generateActions() {
		// The list is kept until the actions are reset; a decided game offers nothing more.
		if (!actions.isEmpty() || winner!=0) return actions;
		onlyUp = state==JotunheimState.MOVE_BUILDER_UP;
		onlyUpHeroic = false;
		// Generation must leave last as it found it, so it is put back below.
		int savedLast = last;
		if (state==JotunheimState.SETUP && setupPhase==EARLY) powers[mover].setupActionsEarly(this,mover);
		else if (state==JotunheimState.SETUP) powers[mover].setupActionsLate(this,mover);
		else if (state==JotunheimState.ADD_BUILDER) addBasicMovements(mover);
		else powers[mover].generate(this);
		// The filters run after generation, as each keeps or drops actions by looking at the whole
		// list.
		if ((playerStateFlags[mover]&(1<<14))!=0) oureaActionFilter(mover);
		if ((playerStateFlags[mover]&(1<<21))!=0) adonisFilter(mover);
		last = savedLast;
		// Reset from the state, because Persephone's rule may have set onlyUp while generating.
		onlyUp = state==JotunheimState.MOVE_BUILDER_UP;
		// A player with no legal action still has Resign, so the list is never empty here.
		if (actions.isEmpty()) addResign();
		return actions;
	}

	/** Ourea: builds must neighbour an Ourea piece when any such build exists */
	void oureaActionFilter(int p) {
		Predicate<ActionInstance> far = a -> {
			// Actions other than builds count as near, so the filter never drops them.
			if (!(a instanceof Build || a instanceof BuildDome || a instanceof DoubleBuild)) return false;
			for (int q=1; q<=numPlayers; q++) if (q!=p && powers[q]==JotunheimPowers.OUREA && neighboursPlayer(q,a.toCell(this))) return false;
			return true;
		};
		// Far builds are dropped only when some build is next to Ourea; otherwise all builds stay.
		if (actions.stream().anyMatch(a -> (a instanceof Build || a instanceof BuildDome || a instanceof DoubleBuild) && !far.test(a))) actions.removeIf(far);
	}

	/** the actions of the player in the current state, before pruning */
	public void addBasicMovements(int p) {
		JotunheimPowers power = powers[p];
		switch (state) {
		case ADD_BUILDER:
			for (int c : allCells) {
				int v = board[c];
				// A placement needs an empty space without a dome that the player is not shielded
				// from.
				if (owner(v)!=0 || height(v)>=4 || protectedCell(p,c,true,false)) continue;
				// Bifrost's prize, the first piece placed while pieces[p][0] is -1, must start in
				// its own end rows.
				if (power==JotunheimPowers.BIFROST && pieces[p][0]==-1 && !inEndRows(p,c,false)) continue;
				// Eros' rescuers start on opposite edges
				if (power==JotunheimPowers.EROS && pieces[p][0]>=0 && (pieces[p][1]<0 ? !isPerimeter(c) : Math.abs(c%SIZE-pieces[p][1]%SIZE)<SIZE-1 && Math.abs(c/SIZE-pieces[p][1]/SIZE)<SIZE-1)) continue;
				actions.add(new PlaceBuilder(hashForPlaceBuilder(c,false),c,JotunheimState.ADD_BUILDER));
			}
			break;
		case MOVE_PRIZE:
			// The prize steps until it has made all the moves its power allows; with moves 0 it
			// must step, as a pass is only offered once it has moved.
			if (pieces[p][0]>=0 && !(moves>0 && moves>=power.numPrizeMoves(this,p))) stepWorker(p,pieces[p][0],true,power.afterPrizeState(this,p));
			if (moves>0) addPassAction(p,false,fhashes[p][0],power.afterPrizeState(this,p));
			// Bit 13 marks Vithar's once-only power as spent.
			if (power==JotunheimPowers.VITHAR && moves==0 && (playerStateFlags[p]&(1<<13))==0) vitharMoves(p,pieces[p][0],power.afterPrizeState(this,p));
			if (power==JotunheimPowers.GAEA && moves==0) gaeaPlacements(p,state);
			if (pieces[p][0]>=0) power.extraPrizeMoves(this,p);
			break;
		case ANYTHING:
			// Loki: prize move, rescuer move and action in any order (bits 0, 1, 2 mark those done)
			if ((playerStateFlags[p]&1)==0 && pieces[p][0]>=0) stepWorker(p,pieces[p][0],true,JotunheimState.ANYTHING);
			if ((playerStateFlags[p]&2)==0) for (int i=1; i<pieces[p].length; i++) if (pieces[p][i]>=0) stepWorker(p,pieces[p][i],false,JotunheimState.ANYTHING);
			if ((playerStateFlags[p]&4)==0 && last>=0) buildMoves(p,last,true,JotunheimState.ANYTHING);
			break;
		case MOVE_BUILDER: case MOVE_BUILDER_UP: case MOVE_BUILDER_NOT_UP: case MOVE_BUILDER_2: case EXTRA_TURN:
		case MNEMOSYNE_UNDO: case CASTOR_POLLUX_BUILD_OR_MOVE:
			// Castor and Pollux may build instead of moving, which ends the turn.
			if (state==JotunheimState.CASTOR_POLLUX_BUILD_OR_MOVE) buildMoves(p,last,true,JotunheimState.END_OF_TURN);
			if (state==JotunheimState.MOVE_BUILDER_NOT_UP && power==JotunheimPowers.EPIMETHEUS && last!=-1) {
				// Epimetheus' rescuer moves (not up) after building
				stepWorker(p,last,false,JotunheimState.END_OF_TURN);
			} else if (state==JotunheimState.EXTRA_TURN) {
				int other = otherRescuer(p,last);
				if (other!=-1) stepWorker(p,other,false,JotunheimState.BUILD_OR_REMOVE);
				if (power==JotunheimPowers.THIALFI || power==JotunheimPowers.ARION) addPassAction(p);
			} else if (last!=-1 && moves>0) {
				// a further move of the rescuer that already moved, or its action
				if (moves<power.numRescuerMoves(this,p) && power.canMoveAgain(this,p,last)) stepWorker(p,last,false,JotunheimState.BUILD_OR_REMOVE);
				// In MOVE_BUILDER_UP the rescuer still owes a climb, so it may not act yet.
				if (state!=JotunheimState.MOVE_BUILDER_UP) { buildMoves(p,last,true,JotunheimState.END_OF_TURN); removeMoves(p,last,JotunheimState.END_OF_TURN); }
			} else {
				// Persephone: a player whose rescuer can step up must
				if ((playerStateFlags[p]&(1<<7))!=0 && state==JotunheimState.MOVE_BUILDER && power.canStepUp(this,p)) onlyUp = true;
				// Dionysus' extra turn moves an opponent's rescuer
				int[] movable = movablePieces(dionysusPlayerToMove!=0 ? dionysusPlayerToMove : p);
				// Index 0, the prize, is skipped: only rescuers move in this state.
				for (int i=1; i<movable.length; i++) if (movable[i]>=0) stepWorker(p,movable[i],false,JotunheimState.BUILD_OR_REMOVE);
				// During Dionysus' extra turn the player may decline, which ends the turn.
				if (dionysusPlayerToMove!=0) addPassAction(p,true,0,JotunheimState.END_OF_TURN);
			}
			power.extraRescuerMoves(this,p);
			break;
		case MOVE_BUILDER_HERMES:
			// Hermes' free moves keep the level and stay in this state (at most 31, counted in the
			// low five bits); the power adds the others and the pass
			for (int i=1; i<pieces[p].length; i++) {
				int man = pieces[p][i];
				// A full counter, 31, stops the free moves.
				if (man<0 || (playerStateFlags[p]&31)==31) continue;
				for (int c : moveTopology(p,man))
					if (height(board[c])==height(board[man]) && canStep(p,man,c,true,false))
						addMoveAction(man,c,false,false,false,JotunheimState.MOVE_BUILDER_HERMES);
			}
			power.extraRescuerMoves(this,p);
			break;
		case MOVE_ODYSSEUS: case MOVE_ODYSSEUS_UP:
			power.extraRescuerMoves(this,p);
			addPassAction(p,false,fhashes[p][0],JotunheimState.MOVE_BUILDER);
			break;
		case BUILD: case BUILD_DOME: case BUILD_OR_REMOVE:
			// The builder is the piece that moved last, or under Dionysus whichever piece he
			// moved; -1 lets every rescuer build.
			int builder = last!=-1 && (owner(board[last])==p || dionysusPlayerToMove!=0) ? last : -1;
			// Morpheus: each build costs a coin; build again, excavate instead of the first, or stop
			if (SantoriniGame.morpheus(power==JotunheimPowers.MORPHEUS && state!=JotunheimState.BUILD_DOME,playerStateFlags[p],() -> buildMoves(p,builder,false,JotunheimState.BUILD),() -> {
				if (state==JotunheimState.BUILD_OR_REMOVE && builder>=0) removeMoves(p,builder,JotunheimState.END_OF_TURN);
				addPassAction(p,true,0,JotunheimState.END_OF_TURN);
			})) break;
			// Epimetheus' rescuer may step or pass after building, which ends the turn, so the build does not
			JotunheimState next = state==JotunheimState.BUILD_DOME ? state : power==JotunheimPowers.EPIMETHEUS && builder>=0 ? JotunheimState.MOVE_BUILDER_NOT_UP : JotunheimState.END_OF_TURN;
			// When the build leads to Epimetheus' step, that step carries the player change, so
			// the build's key leaves it out.
			buildMoves(p,builder,next!=JotunheimState.MOVE_BUILDER_NOT_UP,next);
			if (state==JotunheimState.BUILD_OR_REMOVE) {
				if (builder>=0) removeMoves(p,builder,JotunheimState.END_OF_TURN);
				else for (int i=1; i<pieces[p].length; i++) if (pieces[p][i]>=0) removeMoves(p,pieces[p][i],JotunheimState.END_OF_TURN);
				power.extraRemoves(this,p);
			}
			// the pass after Hestia's first build, or instead of Svadilfari's or Hel's build after the action, ends the turn: it carries the player change
			if (state==JotunheimState.BUILD && (power==JotunheimPowers.SVADILFARI || power==JotunheimPowers.HEL || power==JotunheimPowers.HESTIA)) addPassAction(p,true,0,JotunheimState.END_OF_TURN);
			power.extraBuilds(this,p);
			break;
		case REMOVE:
			if (last>=0) removeMoves(p,last,JotunheimState.END_OF_TURN);
			power.extraRemoves(this,p);
			addPassAction(p);
			break;
		case CHELONE_BUILD_AFTER_PASS:
			for (int i=1; i<pieces[p].length; i++) if (pieces[p][i]>=0) buildMoves(p,pieces[p][i],true,JotunheimState.END_OF_TURN);
			power.extraBuilds(this,p);
			break;
		case CASTOR_POLLUX_BUILD_OR_PASS:
			for (int i=1; i<pieces[p].length; i++) if (pieces[p][i]>=0) buildMoves(p,pieces[p][i],true,JotunheimState.CASTOR_POLLUX_BUILD_OR_PASS);
			addPassAction(p);
			break;
		case ICARUS_CHOOSE:
			// The choices 1-3 use fhashes[p][1] to [3], so each draw has its own key.
			for (int n=1; n<=3; n++) actions.add(new CheloneOptions(fhashes[p][n],n,"Draw "+n,JotunheimState.ICARUS_THROW));
			break;
		case ICARUS_THROW:
			// Icarus: no moves at all (the coins differ) go straight to the action
			// the throw's key is no draw's (fhashes[p][1-3])
			actions.add(new SpecialTurn(fhashes[p][0],"Throw",SantoriniGame.icarusMoves(new Random(seed^hash),power==JotunheimPowers.ICARUS ? 1 : 0,playerStateFlags[p]&31)>0 ? JotunheimState.MOVE_PRIZE : JotunheimState.BUILD_OR_REMOVE));
			break;
		case CHAOS_DRAW:
			// The key swaps the current power's key for the one the draw will give, worked out
			// ahead from the same seed^hash as the draw itself.
			actions.add(new SpecialTurn(fhashes[p][2]^SantoriniGame.powerHash(p,power)^SantoriniGame.powerHash(p,SantoriniGame.chaosDraw(powers,extendedPlayerState,p,seed^hash,CHAOS_POWERS)),"Draw",JotunheimState.NEXT_SETUP));
			break;
		case MNEMOSYNE_WORKER_TOKEN:
			if (lastFrom>=0) actions.add(new PlaceToken(thashes[p][lastFrom],lastFrom,JotunheimState.BUILD_OR_REMOVE));
			addPassAction(p,false,0,JotunheimState.BUILD_OR_REMOVE);
			break;
		case SISYPHUS_PULL:
			sisyphusPullDome(p,false,lastFrom);
			addPassAction(p,false,0,JotunheimState.BUILD_OR_REMOVE);
			break;
		case END_POWER:
			addEndPowers(p);
			// For the ENDING powers the pass ends the turn and carries the player change;
			// Poseidon's count key goes back to 4 with it.
			addPassAction(p,ENDING.contains(power),fhashes[p][0]^poseidonCount(true),JotunheimState.END_OF_TURN);
			break;
		case START_OF_TURN_GERAS:
			addPassAction(p,true,fhashes[p][1],JotunheimState.END_OF_TURN);
			actions.add(new SpecialTurn(fhashes[p][3],"Play",power.startState(this,p)));
			break;
		default:
			addPassAction(p);
			break;
		}
	}

	/** Vithar, once: the prize passes through a neighbouring opposing piece and moves on from its space */
	void vitharMoves(int p,int prize,JotunheimState next) {
		// A bit set of destination cells (25 fit in an int), so two opposing pieces leading to one
		// cell give one action.
		int seen = 0;
		for (int o : prize<0 ? new int[0] : onboardNeighbours[prize]) {
			if (owner(board[o])==0 || owner(board[o])==p || !canStep(p,prize,o,false,false)) continue;
			// Cells next to the prize are left out, since an ordinary step reaches them.
			for (int d : onboardNeighbours[o])
				if (d!=prize && !isAdjacent[prize][d] && (seen&(1<<d))==0 && canStep(p,o,d,true,false)) { seen |= 1<<d; addMoveAction(prize,d,true,false,false,next); }
		}
	}

	/** the optional end of turn actions of Ares, Theseus, Oceanus, Polyphemus, Odin, Europa, Volur and Sigyn */
	void addEndPowers(int p) {
		JotunheimPowers power = powers[p];
		// The rescuer that did not act this turn, -1 if none.
		int other = last>=0 ? otherRescuer(p,last) : -1;
		boolean heroUsed = (playerStateFlags[p]&(1<<13))!=0;
		if (power==JotunheimPowers.ARES && other>=0) {
			removeMoves(p,other,JotunheimState.END_OF_TURN);
		} else if (power==JotunheimPowers.THESEUS && !heroUsed) {
			int seen = 0;
			for (int man : pieces[p]) {
				if (man<0) continue;
				for (int c : onboardNeighbours[man]) {
					int q = owner(board[c]);
					// Theseus removes an opposing rescuer that stands exactly two levels above his
					// piece; prizes are left.
					if (q==0 || q==p || pieceIdx(board[c])==0 || (seen&(1<<c))!=0 || height(board[c])-height(board[man])!=2) continue;
					seen |= 1<<c;
					actions.add(new RemoveWorker(moveKey(board[c],c,-1),c,JotunheimState.END_OF_TURN));
				}
			}
		} else if (power==JotunheimPowers.OCEANUS) {
			// 4 is above any free space's level, so if no space qualifies low stays 4 and nothing
			// is offered.
			int low = 4;
			for (int c : allCells) if (!obstructedCell(p,c) && (flags(board[c])&15)==0) low = Math.min(low,height(board[c]));
			for (int c : allCells)
				if (!obstructedCell(p,c) && (flags(board[c])&15)==0 && height(board[c])==low) actions.add(new PlaceToken(thashes[p][c],c,JotunheimState.END_OF_TURN));
		} else if (power==JotunheimPowers.POLYPHEMUS && (!heroUsed || (playerStateFlags[p]&1)!=0)) {
			// two domes: bit 0 marks the second one to come
			JotunheimState next = heroUsed ? JotunheimState.END_OF_TURN : JotunheimState.END_POWER;
			for (int c : allCells) {
				int h = height(board[c]);
				// A dome over level h has height h+4; the key swaps the two heights, and after the
				// hero bit it also ends the turn.
				if (owner(board[c])==0 && h<4 && !protectedCell(p,c,false,true)) actions.add(new BuildDome(hashes[h][c]^hashes[h+4][c]^(heroUsed ? playerChangeHash(c,h+4,-1,-1) : 0),c,h+4,-1,next,next));
			}
		} else if (power==JotunheimPowers.ODIN) {
			// excavate all blocks under a raised rescuer (bit 0 marks it done), then move a piece
			for (int i=1; i<pieces[p].length && (playerStateFlags[p]&1)==0; i++) {
				int r = pieces[p][i], h = r<0 ? 0 : height(board[r]);
				// A rescuer on level 2 or 3 goes down to 0 in one action; e.g. on level 3 all
				// three blocks go, and the key swaps heights 3 and 0.
				if (h>1 && h<4) actions.add(new RemoveTile(hashes[h][r]^hashes[0][r]^fhashes[p][0],r,r,h,JotunheimState.END_POWER));
			}
			// Once the excavation is done (bit 0), any of Odin's pieces, prize included, may step
			// to end the turn.
			for (int i=0; i<pieces[p].length && (playerStateFlags[p]&1)!=0; i++) stepWorker(p,pieces[p][i],i==0,JotunheimState.END_OF_TURN);
		} else if ((power==JotunheimPowers.EUROPA_TALUS || power==JotunheimPowers.CHARYBDIS && extendedPlayerState[p][1]==0 || (power.flags&(1<<17))!=0 && (playerStateFlags[p]&1)!=0) && owner(board[last])==p) {
			// In END_POWER the token of an ENDING power is the turn's last act, so its key carries
			// the player change.
			long change = state==JotunheimState.END_POWER && ENDING.contains(power) ? playerChangeHash(-1,0,-1,-1) : 0;
			SantoriniGame.tokensNear(board,last,thashes,p,power==JotunheimPowers.EUROPA_TALUS ? playerStateFlags[p]&31 : -1,(power.flags&(1<<17))!=0,c -> !obstructedCell(p,c),
					(h,c,s,n) -> actions.add(new PlaceToken(h^change,c,s,n,JotunheimState.END_OF_TURN)));
		} else if (power==JotunheimPowers.NEMESIS && pieces[p][1]>=0 && pieces[p][2]>=0 && !neighboursOpponent(p,pieces[p][1]) && !neighboursOpponent(p,pieces[p][2])) {
			// swap both rescuers with two opposing rescuers
			int a = pieces[p][1], b = pieces[p][2];
			// Every ordered pair is offered, so the same two opponents come up twice, matched to
			// the rescuers both ways.
			for (int c : allCells) for (int d : allCells) {
				int q = owner(board[c]), r = owner(board[d]);
				if (c==d || q==0 || q==p || r==0 || r==p || pieceIdx(board[c])==0 || pieceIdx(board[d])==0) continue;
				List<ActionInstance> list = new ArrayList<>();
				list.add(new Swap(moveKey(board[a],a,c)^moveKey(board[c],c,a),a,c,JotunheimState.END_OF_TURN));
				list.add(new Swap(moveKey(board[b],b,d)^moveKey(board[d],d,b),b,d,JotunheimState.END_OF_TURN));
				long change = state==JotunheimState.END_POWER ? SantoriniGame.nemesisChange(board,pieces,a,c,b,d,() -> playerChangeHash(-1,0,-1,-1)) : 0;
				// The composite's key is both swaps' keys together with the player change.
				actions.add(new CompositeAction(list.get(0).relativeHash(null)^list.get(1).relativeHash(null)^change,list,new int[] { a,c,b,d },a,c,null,"&"));
			}
		} else if (power==JotunheimPowers.CARYATIDS || power==JotunheimPowers.CARYATIDS2) {
			SantoriniGame.caryatids(board,p,power,GODS,c -> !obstructedCell(p,c),(t,c) -> new Step(moveKey(board[t],t,c),t,c,pieceIdx(board[t])==0,true,JotunheimState.END_OF_TURN),
					(t,c) -> new PlaceToken(thashes[p][t]^thashes[p][c],c,JotunheimState.END_OF_TURN),actions);
		} else if (power==JotunheimPowers.GAEA) {
			gaeaPlacements(p,JotunheimState.END_OF_TURN);
		} else if (power==JotunheimPowers.ADONIS && !heroUsed) {
			// once, an opponent's piece, which must end its player's next turn next to one of his if it can
			for (int q=1; q<=numPlayers; q++) for (int w : q==p ? new int[0] : pieces[q])
				if (w>=0) actions.add(new SelectWorker(thashes[p][w]^fhashes[p][0],w,JotunheimState.END_OF_TURN));
		} else if (power==JotunheimPowers.VOLUR && !heroUsed) {
			// once, an opponent's rescuer that may not move until her next turn
			for (int q=1; q<=numPlayers; q++) for (int i=1; q!=p && i<pieces[q].length; i++)
				if (pieces[q][i]>=0) actions.add(new SelectWorker(thashes[p][pieces[q][i]]^fhashes[p][0],pieces[q][i],JotunheimState.END_OF_TURN));
		} else if (power==JotunheimPowers.MANIAE && !heroUsed) {
			SantoriniGame.maniae(pieces,board,w -> actions.add(new SelectWorker(thashes[p][w]^fhashes[p][0],w,JotunheimState.END_OF_TURN)));
		} else if (power==JotunheimPowers.POSEIDON && other>=0 && height(board[other])==1 && (playerStateFlags[p]&31)>1) {
			buildMoves(p,other,(playerStateFlags[p]&31)<=2,(playerStateFlags[p]&31)>2 ? JotunheimState.END_POWER : JotunheimState.END_OF_TURN);
		} else if (power.name().startsWith("AEOLUS")) {
			// set the wind source (Aeolus), set it if unset (8) else unset it (Lull) or turn it 45 degrees (Turn)
			int wind = (playerStateFlags[0]>>3)&15;
			// e.g. wind 2 (NE): Turn offers 3 and 1, Lull only 8, Aeolus every other direction
			// 0-7; with no wind (8) each offers 0-7.
			for (int d=0; d<=8; d++)
				if (wind==8 ? d<8 : power==JotunheimPowers.AEOLUS ? d!=wind && d<8 : power==JotunheimPowers.AEOLUS_LULL ? d==8 : d==(wind+1)%8 || d==(wind+7)%8)
					actions.add(new CheloneOptions(fhashes[0][wind]^fhashes[0][d],d,d==8 ? "Calm" : topology.directionName(d),JotunheimState.END_OF_TURN));
		} else if (power==JotunheimPowers.SIGYN && (playerStateFlags[p]&1)!=0) {
			// after building a cap (bit 0), an action next to the opponent's prize
			for (int q=1; q<=numPlayers; q++) if (q!=p && pieces[q][0]>=0) {
				buildMoves(p,pieces[q][0],false,JotunheimState.END_OF_TURN);
				removeMoves(p,pieces[q][0],JotunheimState.END_OF_TURN);
			}
		}
	}

	/** Gaea: an extra rescuer on a ground space (level 1) next to the dome built last, if she has one left */
	void gaeaPlacements(int p,JotunheimState next) {
		// n counts Gaea's extra rescuers placed so far; the placement's key moves the counter from
		// n to n+1.
		int n = playerStateFlags[p]&31;
		SantoriniGame.gaeaPlacements(extendedPlayerState[p],n<pieces[p].length,board,1,c -> !obstructedCell(p,c),c -> actions.add(new PlaceBuilder(hashForPlaceBuilder(c,false)^fhashes[p][n]^fhashes[p][n+1],c,next)));
	}

	/** Adonis: the lured piece must end the turn next to one of his pieces if it can, so the other actions go when one does */
	void adonisFilter(int p) {
		for (int i=1; i<=numPlayers; i++) {
			// Adonis keeps the lured piece's index in his low three bits; it indexes the mover's
			// own pieces.
			int q = i, lured = q!=p && powers[q]==JotunheimPowers.ADONIS ? pieces[p][playerStateFlags[q]&7] : -1;
			// For a step or composite of the lured piece its destination is judged, for any other
			// action the cell it stands on.
			Predicate<ActionInstance> far = a -> !neighboursPlayer(q,(a instanceof Step || a instanceof CompositeAction) && a.fromCell(this)==lured ? a.toCell(this) : lured);
			// The far actions go only when at least one action leaves the lured piece near.
			if (lured>=0 && actions.stream().anyMatch(far.negate())) actions.removeIf(far);
		}
	}

	/** could the player use an end of turn power now? */
	boolean endPowerAvailable(int p) {
		// Bit 12 marks a player out of the game.
		if (last<0 || (playerStateFlags[p]&(1<<12))!=0) return false;
		int n = actions.size();
		// The end powers are generated into the live list to test them and then taken off, so the
		// list holds what it held before.
		addEndPowers(p);
		boolean any = actions.size()>n;
		while (actions.size()>n) actions.remove(actions.size()-1);
		return any;
	}

	/** the once-per-game bits of the end of turn powers */
	void afterPowerAction(int p,ActionInstance a,JotunheimState before,JotunheimState next) {
		boolean pass = a instanceof SpecialTurn;
		// Each of Morpheus' builds costs one from his counter.
		if ((before==JotunheimState.BUILD || before==JotunheimState.BUILD_OR_REMOVE) && powers[p]==JotunheimPowers.MORPHEUS && (a instanceof Build || a instanceof BuildDome)) playerStateFlags[p]--;
		if (before!=JotunheimState.END_POWER) return;
		// Each of Poseidon's builds takes one from the count he has left.
		if (!pass && powers[p]==JotunheimPowers.POSEIDON) playerStateFlags[p]--;
		if (!pass && powers[p]==JotunheimPowers.THESEUS) playerStateFlags[p] |= 1<<13;
		if (powers[p]==JotunheimPowers.ODIN && a instanceof RemoveTile) playerStateFlags[p] |= 1;
		if (powers[p]==JotunheimPowers.POLYPHEMUS) {
			// The first dome sets the hero bit and bit 0 for the second; the second dome, or a
			// pass, clears bit 0.
			if (!pass && (playerStateFlags[p]&(1<<13))==0) playerStateFlags[p] |= 1<<13 | 1;
			else playerStateFlags[p] &= ~1;
		}
		// the power is spent for this turn
		if (next==JotunheimState.END_OF_TURN) last = -1;
	}

	/** excavations (removing one block) next to a rescuer */
	void removeMoves(int p,int worker,JotunheimState next) {
		for (int c : onboardNeighbours[worker]) {
			int v = board[c];
			int h = height(v);
			// Only Gefion may excavate under pieces; level 0 has no block to remove and a dome
			// cannot be excavated.
			if (owner(v)!=0 && powers[p]!=JotunheimPowers.GEFION || h==0 || h>=4 || protectedCell(p,c,false,true)) continue;
			// Only an excavation that ends the turn carries the player change; in END_POWER that
			// holds just for the ENDING powers.
			long hash = hashes[h][c]^hashes[h-1][c]^(next==JotunheimState.END_OF_TURN && (state!=JotunheimState.END_POWER || ENDING.contains(powers[p])) ? playerChangeHash(c,h-1,-1,-1) : 0);
			actions.add(new RemoveTile(hash,c,worker,next));
		}
	}

	/** Bifrost's end rows: the player's own two (or the opponent's) */
	boolean inEndRows(int p,int c,boolean opponents) {
		int row = rowNumber[c];
		// Player 1's end rows are rows 0-1 and every other player's rows 3-4; asking for the
		// opponent's rows swaps them, e.g. p 2 with opponents gives rows 0-1.
		boolean low = (p==1)!=opponents;
		return low ? row<2 : row>=SIZE-2;
	}

	int[] movablePieces(int p) {
		// A copy, so blocking a piece here never changes pieces.
		int[] result = pieces[p].clone();
		for (int q=1; q<=numPlayers; q++) if (powers[q]==JotunheimPowers.VOLUR) SantoriniGame.prophecy(result,p,playerStateFlags[q]&31);
		if ((playerStateFlags[p]&(1<<9))!=0) {
			// Hypnus: the single highest rescuer may not move
			int best = -1, bestH = -1, count = 0;
			for (int i=1; i<result.length; i++) {
				if (result[i]<0) continue;
				int h = height(board[result[i]]);
				if (h>bestH) { bestH = h; best = i; count = 1; } else if (h==bestH) count++;
			}
			// A tie for the highest level blocks no rescuer.
			if (count==1) result[best] = -1;
		}
		return result;
	}

	static boolean isPerimeter(int c) {
		int x = c%SIZE, y = c/SIZE;
		return x==0 || y==0 || x==SIZE-1 || y==SIZE-1;
	}

	/** the cells a piece may try to move to */
	public int[] moveTopology(int player,int man) {
		int[] n = onboardNeighbours[man];
		// Jormungand's prize may move across the edges, which wrap round.
		if (powers[player]==JotunheimPowers.JORMUNGAND && man==pieces[player][0]) n = wrappedNeighbours(man);
		int f = SantoriniGame.othersMarker(flags(board[man]),player);
		// Ate: every piece but her female one carries her curse mask's mark (bit 6, only diagonally, as Maniae's madness)
		for (int q=1; q<=numPlayers; q++) if (powers[q]==JotunheimPowers.ATE && man!=pieces[q][0]) f |= ~powers[q].boardCurseMask();
		// Daedalus' markers (bit 18 of the cursed player's flags) and KhioneTokens' (bit 17): diagonal or female (bit 0), orthogonal or male (bit 1)
		boolean diagOnly = (playerStateFlags[player]&(3<<17))!=0 && (f&1)!=0 || (f&(1<<6))!=0;
		boolean orthOnly = (playerStateFlags[player]&(3<<17))!=0 && (f&2)!=0;
		if (!diagOnly && !orthOnly) return n;
		int r[] = new int[n.length], k = 0;
		for (int c : n) {
			int d = moveDirection[man][c];
			boolean diagonal = d>=0 ? (d&1)==0 : false;
			// Even directions are diagonal; a wrapped neighbour off a straight line has direction
			// -1 and counts as orthogonal.
			if (diagOnly ? diagonal : !diagonal) r[k++] = c;
		}
		return Arrays.copyOf(r,k);
	}

	/**
	 * e.g. cell 0 gives 24, 20, 21, 1, 6, 5, 9, 4, wrapping both ways.
	 */
	static int[] wrappedNeighbours(int c) {
		int r[] = new int[8], k = 0;
		int x = c%SIZE, y = c/SIZE;
		for (int d=0; d<8; d++) {
			int t = ((x+DX[d]+SIZE)%SIZE)+SIZE*((y+DY[d]+SIZE)%SIZE);
			// Duplicates arise only on boards under 3 wide; on 5x5 the eight cells always differ.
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
		// Charybdis: a step onto a whirlpool climbs as if to the other one
		int whirl = SantoriniGame.whirlpoolExit(powers[p]==JotunheimPowers.CHARYBDIS ? extendedPlayerState[p] : null,board,to);
		// A step onto a whirlpool is judged by the level of its exit.
		int hf = level(p,from), ht = level(p,whirl>=0 ? whirl : to);
		// A height of 4 or more is a dome, which no step enters, forced or not.
		if (ht>=4) return false;
		if (checkObstruction && (owner(board[to])!=0 || protectedCell(p,to,false,false))) return false;
		// A forced step skips every rule below, the climb limit included.
		if (forced) return true;
		if (SantoriniGame.againstWind(playerStateFlags,from,to)) return false;
		int flags = playerStateFlags[p];
		// Paul-Arachne: a piece flanked by two of hers on opposite sides may not move
		for (int a : (flags&(1<<19))!=0 ? onboardNeighbours[from] : new int[0])
			if (owner(board[a])!=0 && owner(board[a])!=p && powers[owner(board[a])]==JotunheimPowers.PAUL_ARACHNE && nextCell[a][from]>=0 && owner(board[nextCell[a][from]])==owner(board[a])) return false;
		// Ratatosk's prize may climb two levels until it has done so once (bit 13).
		int maxUp = powers[p]==JotunheimPowers.RATATOSK && from==pieces[p][0] && (flags&(1<<13))==0 ? 2 : 1;
		// e.g. a step from level 1 to 3 is refused unless maxUp is 2.
		if (ht-hf>maxUp) return false;
		if (ht>hf) {
			// Athena's lock names the one player who may still climb; everyone else may not step
			// up.
			int athena = playerStateFlags[0]&3;
			if (athena!=0 && athena!=p) return false;
		}
		// Bit 6 forbids stepping down.
		if (ht<hf && (flags&(1<<6))!=0) return false;
		// Surt: not out of underground spaces; Heimdall: the prize not into his prize's view; Freya: a rescuer starting by her prize ends by it
		if ((flags&(1<<22))!=0 && hf==0) return false;
		if ((flags&(1<<23))!=0 && from==pieces[p][0] && inViewOf(JotunheimPowers.HEIMDALL2,p,to)) return false;
		if ((flags&(1<<5))!=0 && from!=pieces[p][0] && moves==0 && nextToPrizeOf(JotunheimPowers.FREYA_APHRODITE,p,from) && !nextToPrizeOf(JotunheimPowers.FREYA_APHRODITE,p,to)) return false;
		// after a free move Hermes' rescuers keep their level
		if (state==JotunheimState.MOVE_BUILDER_HERMES && ht!=hf && (flags&31)!=0) return false;
		// Fenrir's prize moves again only straight on, to kill the piece beyond
		if (powers[p]==JotunheimPowers.FENRIR && from==pieces[p][0] && moves>0 && (to!=nextCell[lastFrom][from] || SantoriniGame.victim(board,p,from,to)<0)) return false;
		// Ull moves on only in the same direction
		if (powers[p]==JotunheimPowers.ULL2 && moves>0 && moveDirection[from][to]!=moveDirection[lastFrom][from]) return false;
		if (powers[p]==JotunheimPowers.ARTEMIS || powers[p]==JotunheimPowers.PHAETHON || powers[p]==JotunheimPowers.SLEIPNIR || powers[p]==JotunheimPowers.FALCON_CLOAK || powers[p]==JotunheimPowers.HEL || powers[p].name().startsWith("ANTAEUS"))
			if (moves>0 && to==turnStart) return false;
		return true;
	}


	/** can a piece on a see b along a row, column or diagonal, past no piece or dome? */
	boolean inView(int a,int b) {
		int dx = b%SIZE-a%SIZE, dy = b/SIZE-a/SIZE;
		if (a<0 || b<0 || a==b || dx!=0 && dy!=0 && Math.abs(dx)!=Math.abs(dy)) return false;
		// One cell along the line in flat index; e.g. from 0 to 12 the step is 6 (1+5).
		int step = Integer.signum(dx)+SIZE*Integer.signum(dy);
		for (int c=a+step; c!=b; c+=step) if (owner(board[c])!=0 || height(board[c])>=4) return false;
		return true;
	}

	/** does the prize of another player with this power see the cell? */
	boolean inViewOf(JotunheimPowers power,int p,int c) {
		for (int q=1; q<=numPlayers; q++) if (q!=p && powers[q]==power && inView(pieces[q][0],c)) return true;
		return false;
	}

	/** does the prize of another player with this power neighbour the cell? */
	boolean nextToPrizeOf(JotunheimPowers power,int p,int c) {
		for (int q=1; q<=numPlayers; q++) if (q!=p && powers[q]==power && pieces[q][0]>=0 && isAdjacent[pieces[q][0]][c]) return true;
		return false;
	}

	/**
	 * @return the destination of a step of man towards cell, or -1 if it is not allowed
	 */
	public int stepDest(int p,int man,int cell,boolean checkObstruction,boolean anyLevel,boolean forced,boolean unused,int extra) {
		if (cell<0) return -1;
		// anyLevel ignores the climb rules and keeps only the dome test and, if asked, the empty
		// and unshielded tests.
		if (anyLevel) {
			if (height(board[cell])>=4 || (checkObstruction && (owner(board[cell])!=0 || protectedCell(p,cell,false,false)))) return -1;
		} else if (!canStep(p,man,cell,checkObstruction,forced)) return -1;
		// The climb duties compare raw heights, not the levels canStep uses.
		if (onlyUp && height(board[cell])<=height(board[man])) return -1;
		if (state==JotunheimState.MOVE_BUILDER_NOT_UP && height(board[cell])>height(board[man])) return -1;
		return cell;
	}

	/** offer the steps of one piece */
	public void stepWorker(int p,int man,boolean isPrize,JotunheimState next) {
		if (man<0) return;
		for (int c : moveTopology(p,man)) {
			int dest = stepDest(p,man,c,true,false,false,false,0);
			if (dest!=-1) addMoveAction(man,dest,isPrize,false,false,next);
		}
	}

	/** before moving another player's pieces: the steps are still checked with the mover's curse flags (flags), so only the step-up duty is set here */
	public void prepareForStep(int p,int flags,boolean isPrize,JotunheimState next) {
		onlyUp = next==JotunheimState.MOVE_BUILDER_UP;
	}

	public int dionysusFlags(int player,int other) {
		return playerStateFlags[player];
	}

	/** is the cell shielded from player p by another player's token? */
	public boolean protectedCell(int p,int c) {
		return protectedCell(p,c,false,false);
	}

	public boolean protectedCell(int p,int c,boolean forPlacement,boolean forBuild) {
		if (c<0) return true;
		int f = flags(board[c]);
		// Only bits 0-1 name the token's owner here; 0, or a value above numPlayers, shields
		// nothing.
		int token = f&3;
		// tokens 1-3 belong to a player, markers of Daedalus/Ariadne (bits 8, 9) protect nothing; Talus is a dome to everyone,
		// no-one builds on Caryatids, and Caryatids2 are a block to everyone
		if (token==0 || (f&(3<<8))!=0 || token>numPlayers) return false;
		return SantoriniGame.shields(powers[token],GODS,token==p,forBuild,null);
	}

	int level(int p,int c) { return SantoriniGame.level(board,powers,GODS,p,c); }

	public boolean obstructedCell(int p,int c) {
		if (c<0) return true;
		int v = board[c];
		return owner(v)!=0 || height(v)>=4 || protectedCell(p,c);
	}

	public boolean isObstructed(int p,int c) {
		if (c<0) return true;
		int v = board[c];
		// Unlike obstructedCell, any token in the low four flag bits obstructs, whoever owns it.
		return owner(v)!=0 || height(v)>=4 || (flags(v)&15)!=0;
	}

	/** a Limus opponent's worker neighbours the cell */
	public boolean limusCell(int p,int c) {
		if ((playerStateFlags[p]&(1<<8))==0) return false;
		for (int q=1; q<=numPlayers; q++) {
			if (q==p || powers[q]!=JotunheimPowers.LIMUS) continue;
			// The Limus piece's own cell counts as well as its neighbours.
			for (int man : pieces[q]) if (man>=0 && (isAdjacent[man][c] || man==c)) return true;
		}
		return false;
	}


	/** must the player still pass a turn for Geras before winning? */
	public boolean gerasNeedPass(int p) {
		if ((playerStateFlags[p]&(1<<15))==0) return false;
		for (int q=1; q<=numPlayers; q++)
			if (q!=p && powers[q]==JotunheimPowers.GERAS && (playerStateFlags[q]&31)>0) return true;
		return false;
	}


	/** Odysseus: send neighbouring opponents to unobstructed corners */
	public boolean odysseusBanishWorker(int p,boolean justCheck) {
		// The four corners, cells 0, 4, 20 and 24.
		int corners[] = { 0, SIZE-1, CELLS-SIZE, CELLS-1 };
		for (int q=1; q<=numPlayers; q++) {
			if (q==p) continue;
			for (int w : pieces[q]) {
				if (w<0 || protectedCell(p,w) || !neighboursPlayer(p,w)) continue;
				for (int corner : corners) {
					if (obstructedCell(p,corner)) continue;
					// justCheck returns at the first possible banishment and adds no action.
					if (justCheck) return true;
					addMoveAction(w,corner,false,false,true,JotunheimState.MOVE_ODYSSEUS);
				}
			}
		}
		return false;
	}

	/** does a piece of an opponent of p neighbour the cell? */
	boolean neighboursOpponent(int p,int c) {
		for (int q=1; q<=numPlayers; q++) if (q!=p && neighboursPlayer(q,c)) return true;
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
			// Only a dome over a block (height 5-7) is pulled; a dome on level 0, height 4, stays.
			if (justCheck ? height(board[d])<=4 : (to<0 || nextCell[to][from]!=d || height(board[d])<=4)) continue;
			if (justCheck) return true;
			// The key takes the dome off d (height h to h-4) and puts it over from (h to h+4).
			long h = hashes[height(board[d])][d]^hashes[height(board[d])-4][d]^hashes[height(board[from])][from]^hashes[height(board[from])+4][from];
			actions.add(new SpecialTurn(h,"Pull Dome",JotunheimState.BUILD_OR_REMOVE));
		}
		return false;
	}


	/** another rescuer of the player, not on cell, or -1 */
	public int otherRescuer(int p,int cell) {
		for (int i=1; i<pieces[p].length; i++) if (pieces[p][i]>=0 && pieces[p][i]!=cell) return pieces[p][i];
		return -1;
	}

	/** Thor's goats: put the removed rescuer back next to the prize */
	public void placeBuilder(int p,JotunheimState next) {
		int prize = pieces[p][0];
		if (prize<0) return;
		for (int c : onboardNeighbours[prize]) {
			if (obstructedCell(p,c)) continue;
			actions.add(new PlaceBuilder(hashForPlaceBuilder(c,false),c,next));
		}
	}

	@Override
	public int peekNextPlayer() {
		return super.peekNextPlayer();
	}

	/** the height after building on a space: a block, or a cap on the top level */
	public static int heightAfterBuild(int h) {
		// e.g. 0 gives 1, 2 gives 3, 3 gives 7 (a dome on level 3); a dome keeps its height.
		return h<3 ? h+1 : h==3 ? 7 : h;
	}

	/**
	 * @return the fewest steps (1 to moves) after which the worker stands higher than it started, 0 if never
	 */
	public int multiStepWorker(int p,int man,boolean isPrize,int moves,boolean checkUp,int[] ref) {
		int start = height(board[man]);
		// At most four steps, and a long holds the 25 cells as a bit set.
		int limit = Math.min(moves,4);
		long frontier = 1L<<man, seen = frontier;
		int saved = board[man];
		// The worker is lifted off its cell so the search may pass back over it; the finally puts
		// it back even when a rule throws.
		board[man] = withoutWorker(saved);
		try {
			for (int depth=1; depth<=limit; depth++) {
				long next = 0;
				for (int c=0; c<CELLS; c++) {
					if ((frontier&(1L<<c))==0) continue;
					for (int t : moveTopology(p,c)) {
						if ((seen&(1L<<t))!=0 || !canStep(p,c,t,true,false)) continue;
						// The search is breadth first, so the first higher cell found is at the
						// smallest depth.
						if (height(board[t])>start) {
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


	/**
	 * The player change, for the hash of the action that ends the turn (see SantoriniGame.turnChange; all -1 for no build, excavation
	 * or step), with its side effects: Medusa builds over pieces as her turn ends, the powers change, then Odin's wolves kill and Athena's
	 * moved-up bit comes or goes (athenaKey) as the next turn starts, Tyche's again if she draws her extra turn (in play, not as a setup
	 * pass ends her setup turn). None where the turn goes on: after Dionysus' dome, Svadilfari's and Hel's rescuer action with a build
	 * to come, and a build or excavation before an end power of the ENDING powers, worked out with it made (then undone); none either
	 * where Arachne, Gleipnir or Naglfar wins as the turn ends (the endOfTurn, worked out the same way): the game ends, not the turn
	 */
	long playerChangeHash(int cell,int h,int from,int to) {
		int p = mover;
		if (SantoriniGame.dionysusDome(powers[p]==JotunheimPowers.DIONYSUS,dionysusPlayerToMove,h) || buildAfterAction(p)) return 0;
		if (powers[p]==JotunheimPowers.ARACHNE || powers[p]==JotunheimPowers.GLEIPNIR || powers[p]==JotunheimPowers.NAGLFAR) {
			// The build or excavation is made with withHeight so endOfTurn sees the board after
			// the action, then undone; winner and the annotation are put back too.
			int v = cell>=0 ? board[cell] : 0;
			String a = positionAnnotation;
			if (cell>=0) board[cell] = withHeight(v,h);
			powers[p].endOfTurn(this,p);
			int w = winner;
			if (cell>=0) board[cell] = v;
			winner = 0;
			positionAnnotation = a;
			// A win ends the game, so no turn change is keyed.
			if (w!=0) return 0;
		}
		if (ENDING.contains(powers[p]) && state!=JotunheimState.END_POWER) {
			// as in END_POWER, where the end power's actions work out their own change without coming back here
			JotunheimState s = state;
			int v = cell>=0 ? board[cell] : 0;
			if (cell>=0) board[cell] = withHeight(v,h);
			state = JotunheimState.END_POWER;
			// endPowerAvailable adds and removes actions, leaving the list as it was.
			boolean end = endPowerAvailable(p);
			state = s;
			if (cell>=0) board[cell] = v;
			if (end) return 0;
		}
		// Tyche's extra turn is drawn only in play, not while a setup turn passes.
		int n = SantoriniGame.tycheNext(powers[p]==JotunheimPowers.TYCHE && setupPhase==PLAY,playerStateFlags,p,seed^hash,peekNextPlayer());
		// A step counts one more move and makes its destination last; a build or pass keeps both.
		return SantoriniGame.turnPassHash(powers,originalPowers,extendedPlayerState,playerStateFlags,pieces,board,phashes,movesHash(from>=0 ? moves+1 : moves,from>=0 ? to : last),p,
				n,cell,h,from,to,setupPhase,setupDone,seed^hash,GODS,after -> wolvesKill(after,n))^SantoriniGame.athenaKey(playerStateFlags,p,n)^(powers[p]==JotunheimPowers.MEDUSA ? medusaKey(p) : 0);
	}

	/** Medusa's end of turn (her endOfTurn, made then undone): the keys of the opposing pieces she builds over, gone, and their spaces a level up */
	long medusaKey(int p) {
		int[] b = board.clone();
		// Each row is copied because endOfTurn writes into the rows; pc keeps the old rows, which
		// are put back below.
		int[][] pc = pieces.clone();
		for (int q=1; q<=numPlayers; q++) pieces[q] = pc[q].clone();
		powers[p].endOfTurn(this,p);
		long r = 0;
		// For each changed cell the piece that stood there leaves, and the height key swaps the
		// old height for the new.
		for (int c=0; c<CELLS; c++) if (board[c]!=b[c]) r ^= moveKey(b[c],c,-1)^hashes[height(b[c])][c]^hashes[height(board[c])][c];
		System.arraycopy(b,0,board,0,CELLS);
		System.arraycopy(pc,0,pieces,0,pc.length);
		return r;
	}

	/** the hash of Odin's wolves killing as the next player n's turn starts, if n has them among the powers after the turn passes */
	long wolvesKill(JotunheimPowers[] after,int n) {
		long r = 0;
		// Keyed only when n will hold Odin's wolves and setup is over, the same test as the kill
		// at the start of n's turn.
		for (int q=1; q<=numPlayers && after[n]==JotunheimPowers.ODINS_WOLVES && SantoriniGame.setupOver(setupPhase,setupDone,numPlayers); q++)
			for (int i=1; q!=n && i<pieces[q].length; i++) if (wolvesPrey(n,q,i)) r ^= moveKey(board[pieces[q][i]],pieces[q][i],-1);
		return r;
	}

	/**
	 * the hash of the count of n rescuer moves made this turn, so that a position in mid-turn differs from one at a turn's start, and of the
	 * cell c of the rescuer that made the last (last, keyed in mhashes[0]), which acts
	 */
	long movesHash(int n,int c) {
		// e.g. n 2 with c 7 gives fhashes[0][2]^mhashes[0][7]; counts above 31 share key 31, and n
		// 0 gives 0, the key of a fresh turn.
		return n==0 ? 0 : fhashes[0][Math.min(n,31)]^(c<0 ? 0 : mhashes[0][c]);
	}

	/** the change of movesHash as the rescuer that moves to c makes this turn's next move */
	long moveMadeHash(int c) {
		return movesHash(moves,last)^movesHash(moves+1,c);
	}

	public long hashForBuild(int cell,int h,int worker,boolean changePlayer) {
		long r = hashes[height(board[cell])][cell]^hashes[h][cell]^poseidonCount(false);
		return changePlayer ? r^playerChangeHash(cell,h,-1,-1) : r;
	}

	/**
	 * Poseidon's builds at the end of the turn: the key of the count of those he has left, which the rules read, going down by one, or
	 * back to 4 as the turn ends (end, or his last build)
	 */
	long poseidonCount(boolean end) {
		int k = playerStateFlags[mover]&31;
		// e.g. k 3: the key moves the count from 3 to 2; k 2, or at the turn's end, moves it back
		// to 4.
		return state!=JotunheimState.END_POWER || powers[mover]!=JotunheimPowers.POSEIDON ? 0 : fhashes[mover][k]^fhashes[mover][end || k<=2 ? 4 : k-1];
	}

	/** the key of the piece v (its space's value) moved from one cell to another (to -1: taken off the board), which piece it is included */
	long moveKey(int v,int from,int to) {
		long r = mhashes[owner(v)][from]^mix(pieceIdx(v)*31+from);
		return to<0 ? r : r^mhashes[owner(v)][to]^mix(pieceIdx(v)*31+to);
	}

	public long hashForPlaceBuilder(int cell,boolean heroic) {
		// placedIdx gives the index of the piece being placed, so the key tells the prize from a
		// rescuer.
		long r = mhashes[mover][cell]^mix(placedIdx(mover)*31+cell);
		return heroic ? r^fhashes[mover][1] : r;
	}




	/**
	 * Harpies: after a move the opponent's worker is forced on in the same direction while it
	 * does not leave the board, hit an obstruction or go up.
	 */
	public ActionInstance applyHarpies(int p,int man,int cell,int at,int dir,ActionInstance move,JotunheimState next) {
		// Bit 16 on the player marks the Harpies' curse.
		return (playerStateFlags[p]&(1<<16))==0 ? move : slide(p,man,cell,at,dir,move,next,true);
	}

	/**
	 * the move from man to cell, then forced on in its direction from at, where the piece stands after it (Charybdis' whirlpool exit),
	 * until the board's edge or an obstruction (or a step up, for the Harpies); man, which it has left (a whirl may send it back that way), stops it
	 * only by the block that the mover's prize leaves there
	 */
	ActionInstance slide(int p,int man,int cell,int at,int dir,ActionInstance move,JotunheimState next,boolean notUp) {
		if (dir<0) return move;
		int v = board[man], end = at;
		// The mover's prize leaves a block where it was, so the slide sees that cell raised; any
		// other piece just leaves it empty.
		board[man] = p==mover && pieceIdx(v)==0 && powers[p]!=JotunheimPowers.UTGARD_LOKI ? withHeight(withoutWorker(v),heightAfterBuild(height(v))) : withoutWorker(v);
		// The piece slides on while the next cell is on the board, empty and unshielded, and, when
		// notUp, not higher than the cell it is on.
		for (int c=nextCellInDirection[dir][end]; c>=0 && !obstructedCell(p,c) && (!notUp || height(board[c])<=height(board[end])); c=nextCellInDirection[dir][end])
			end = c;
		board[man] = v;
		if (end==at) return move;
		List<ActionInstance> list = new ArrayList<>();
		// the mover's rescuer that slid must act: last (keyed in mhashes[0]) goes with it
		long slide = moveKey(v,at,end)^(p==mover && pieceIdx(v)!=0 ? mhashes[0][at]^mhashes[0][end] : 0);
		// a move that wins ends the game before the slide, whose board a move that does not win may reach: the win is keyed
		JotunheimGame won = deepCopy();
		// The move is tried on a copy to learn whether it wins on its own.
		won.applyEffect(move);
		if (won.winner!=0) slide ^= mix(1200000L);
		list.add(move);
		list.add(new Step(slide,at,end,false,true,next));
		return new CompositeAction(move.relativeHash(null)^slide,list,new int[] { man,cell,end },man,end,null,"&");
	}

	// ---- adding actions

	public void addMoveAction(int from,int to,boolean isPrize,boolean noHarpies,boolean forced,JotunheimState next) {
		// Only the mover's own step that is not forced follows Charybdis' whirlpools; end is where
		// the piece lands.
		int p = owner(board[from]), end = forced || p!=mover ? to : SantoriniGame.whirlpoolEnd(powers[p]==JotunheimPowers.CHARYBDIS ? extendedPlayerState[p] : null,board,from,to);
		int k = pieceIdx(board[from]);
		// A forced move, the prize's step or a step of another player's piece makes no counted
		// move; a rescuer's own step moves the count and last.
		long h = mhashes[p][from]^mhashes[p][end]^mix(k*31+from)^mix(k*31+end)^(forced || isPrize || p!=mover ? 0 : moveMadeHash(end));
		// the Dragon's Tooth that Cadmus' piece leaves where it moves from
		if (!forced && p==mover && powers[p]==JotunheimPowers.CADMUS) h ^= SantoriniGame.toothKey(thashes,flags(board[from]),p,from);
		// the prize's own step leaves a block behind
		if (isPrize && !forced && p==mover && powers[p]!=JotunheimPowers.UTGARD_LOKI) h ^= hashes[height(board[from])][from]^hashes[heightAfterBuild(height(board[from]))][from];
		// Fenrir's prize kills the piece in the next space
		int v = isPrize && !forced && p==mover && powers[p]==JotunheimPowers.FENRIR ? SantoriniGame.victim(board,p,from,to) : -1;
		if (v>=0) h ^= moveKey(board[v],v,-1);
		JotunheimState n = forced ? next : powers[mover].stepNextState(this,mover,from,to,next);
		// A step that does not climb while a climb is owed leads back to MOVE_BUILDER_UP, not to
		// the action.
		if (onlyUp && !forced && !isPrize && n==JotunheimState.BUILD_OR_REMOVE && height(board[to])<=height(board[from])) n = JotunheimState.MOVE_BUILDER_UP;
		// Triton moves again only after moving onto the perimeter
		boolean again = !isPerimeter(to) ? powers[mover]!=(isPrize ? JotunheimPowers.TRITON_PRIZE : JotunheimPowers.TRITON_RESCUER) : true;
		// the Falcon cloak's rescuer moves on only if it started next to the prize
		if (powers[mover]==JotunheimPowers.FALCON_CLOAK && (pieces[mover][0]<0 || !isAdjacent[moves==0 ? from : turnStart][pieces[mover][0]])) again = false;
		// only Hel's female rescuer moves again; Vithar's prize moves on only as it passes through a piece
		if (powers[mover]==JotunheimPowers.HEL && pieceIdx(board[from])!=2 || powers[mover]==JotunheimPowers.VITHAR) again = false;
		// The prize moves again while moves+1 is below its allowed count; e.g. with two prize
		// moves the first step leads back to MOVE_PRIZE.
		if (!forced && isPrize && moves+1<powers[mover].numPrizeMoves(this,mover) && again) n = JotunheimState.MOVE_PRIZE;
		if (!forced && !isPrize && n==JotunheimState.BUILD_OR_REMOVE && moves+1<powers[mover].numRescuerMoves(this,mover) && powers[mover].canMoveAgain(this,mover,from) && again)
			n = JotunheimState.MOVE_BUILDER;
		// the step of Epimetheus' rescuer after its build ends the turn, and so does Helios' forced step instead of building, which counts no move
		if (!forced && state==JotunheimState.MOVE_BUILDER_NOT_UP && powers[mover]==JotunheimPowers.EPIMETHEUS) h ^= playerChangeHash(-1,0,from,to);
		// A forced step of the mover's own piece that ends the turn carries the move count and the
		// player change itself.
		if (forced && p==mover && next==JotunheimState.END_OF_TURN) h ^= moveMadeHash(to)^playerChangeHash(-1,0,from,to);
		ActionInstance step = new Step(h,from,to,isPrize,forced,n);
		JotunheimPowers power = powers[p];
		if (p==mover && !forced && isPrize && power==JotunheimPowers.UTGARD_LOKI) {
			// Utgard-Loki's prize builds next to its new space instead of leaving a block
			boolean any = false;
			for (int c : onboardNeighbours[to]) {
				int hc = height(board[c]);
				if (owner(board[c])!=0 && c!=from || hc>=4 || protectedCell(p,c,false,true)) continue;
				List<ActionInstance> list = new ArrayList<>();
				list.add(step);
				list.add(new Build(hashes[hc][c]^hashes[heightAfterBuild(hc)][c],c,to,n));
				actions.add(new CompositeAction(h^hashes[hc][c]^hashes[heightAfterBuild(hc)][c],list,new int[] { from,to,c },from,to,null,"&"));
				any = true;
			}
			// When some build exists the plain step is not offered; with none the prize steps on
			// its own.
			if (any) return;
		}
		if (p==mover && !forced && !isPrize && (power==JotunheimPowers.PROTEUS || power==JotunheimPowers.SCYLLA || power==JotunheimPowers.VALKYRIES || power==JotunheimPowers.FREYA)) {
			// a neighbouring piece follows into the vacated space: own rescuer (Proteus must), opponent rescuer (Scylla),
			// any rescuer (Valkyries), own prize (Freya)
			boolean any = false;
			for (int w : onboardNeighbours[from]) {
				int q = owner(board[w]), idx = pieceIdx(board[w]);
				if (q==0 || (power==JotunheimPowers.FREYA ? q!=p || idx!=0 : idx==0)
						|| power==JotunheimPowers.PROTEUS && q!=p || power==JotunheimPowers.SCYLLA && q==p) continue;
				List<ActionInstance> list = new ArrayList<>();
				list.add(step);
				long f = mhashes[q][w]^mhashes[q][from]^mix(idx*31+w)^mix(idx*31+from);
				list.add(new Step(f,w,from,idx==0,true,n));
				actions.add(new CompositeAction(h^f,list,new int[] { from,to,w },from,to,null,"&"));
				any = true;
			}
			// Proteus' follow is compulsory when possible; for the others the plain step is also
			// offered.
			if (any && power==JotunheimPowers.PROTEUS) return;
		}
		// The Harpies may turn the step into a slide, which replaces it.
		actions.add(forced || noHarpies ? step : applyHarpies(p,from,to,end,moveDirection[from][to],step,n));
		// Skadi may slide on in the same direction
		ActionInstance slid = p==mover && !forced && power==JotunheimPowers.SKADI ? slide(p,from,to,to,moveDirection[from][to],step,n,false) : step;
		// Skadi's slide is offered beside the plain step.
		if (slid!=step) actions.add(slid);
	}

	public void addPassAction(int p) {
		addPassAction(p,false,fhashes[p][0],JotunheimState.END_OF_TURN);
	}

	public void addPassAction(int p,boolean changePlayer,long hash,JotunheimState next) {
		// a pass that changes nothing else still changes the hash
		if (hash==0) hash = fhashes[p][0];
		actions.add(new SpecialTurn(changePlayer ? hash^playerChangeHash(-1,0,-1,-1) : hash,"Pass",next));
	}

	public void addBuildAction(int worker,int cell,int h,boolean changePlayer,JotunheimState next) {
		actions.add(new Build(hashForBuild(cell,h,worker,changePlayer),cell,worker,next));
	}

	public void addBuildDomeAction(int worker,int cell,int h,JotunheimState normalNext,boolean changePlayer,JotunheimState next) {
		actions.add(new BuildDome(hashForBuild(cell,h,worker,changePlayer),cell,h,worker,normalNext,next));
	}

	public void addSelectWorker(int p,int cell,boolean last,JotunheimState next) {
		long h = thashes[p][cell]^(last ? playerChangeHash(-1,0,-1,-1) : 0);
		actions.add(new SelectWorker(h,cell,next));
	}

	public void addResign() {
		// Unlike a pass, Resign's key also takes in phashes[mover].
		actions.add(new SpecialTurn(fhashes[mover][0]^phashes[mover],"Resign",JotunheimState.END_OF_TURN));
	}

	/**
	 * The builds of a rescuer (of every rescuer when worker is -1).
	 * @param changePlayer the build may end the turn, so its hash includes the player change
	 */
	public void buildMoves(int p,int worker,boolean changePlayer,JotunheimState next) {
		buildMoves(p,worker,changePlayer,-1,next);
	}

	/** as above, only on the cells in the bit mask */
	public void buildMoves(int p,int worker,boolean changePlayer,int mask,JotunheimState next) {
		// worker -1 means every placed rescuer, each offering its own builds.
		if (worker<0) {
			for (int i=1; i<pieces[p].length; i++) if (pieces[p][i]>=0) buildMoves(p,pieces[p][i],changePlayer,mask,next);
			return;
		}
		JotunheimPowers power = powers[p];
		boolean domesOnly = state==JotunheimState.BUILD_DOME;
		// Hestia may build a second time, not on the perimeter
		if (power==JotunheimPowers.HESTIA && state==JotunheimState.BUILD_OR_REMOVE && next==JotunheimState.END_OF_TURN && (playerStateFlags[p]&31)==31) { next = JotunheimState.BUILD; changePlayer = false; }
		for (int c : onboardNeighbours[worker]) {
			// The default mask -1 allows every cell.
			if ((mask&(1<<c))==0 || power==JotunheimPowers.HESTIA && state==JotunheimState.BUILD && isPerimeter(c)) continue;
			int v = board[c];
			int h = height(v);
			// Only Frey may build under pieces.
			if (owner(v)!=0 && power!=JotunheimPowers.FREY || h>=4 || protectedCell(p,c,false,true)) continue;
			// Bit 26 forbids building on a space more than one level above the builder.
			if ((playerStateFlags[p]&(1<<26))!=0 && h>height(board[worker])+1) continue;
			if (domesOnly) {
				addBuildDomeAction(worker,c,h+4,next,changePlayer,next);
				continue;
			}
			// A level 3 space only takes a dome, height 7.
			if (h==3) {
				addBuildDomeAction(worker,c,7,next,changePlayer,next);
				continue;
			}
			// Next to a Limus piece only domes are built.
			if (!limusCell(p,c)) {
				addBuildAction(worker,c,h+1,changePlayer,next);
				// Hephaestus may add two blocks at once on level 0 or 1, e.g. 1 to 3.
				if (power==JotunheimPowers.HEPHAESTUS && h<2)
					actions.add(new DoubleBuild(hashForBuild(c,h+2,worker,changePlayer),c,next));
			}
			// Atlas may dome any level, Mjolnir any but level 0.
			if (power==JotunheimPowers.ATLAS || power==JotunheimPowers.MJOLNIR && h>0)
				addBuildDomeAction(worker,c,h+4,next,changePlayer,next);
		}
	}

	/** Athena's lock on stepping up ends */
	public void athenaUnlock(int p) {
		if ((playerStateFlags[0]&3)==p) playerStateFlags[0] &= ~3;
	}

	/** Castor and Pollux: build with all workers instead of moving */
	public void castorPolluxBuilds(int p) {
		for (int man : pieces[p]) if (man>=0) buildMoves(p,man,false,JotunheimState.CASTOR_POLLUX_BUILD_OR_PASS);
	}




	/** the player is out of the game */
	public void lose(int p) {
		if ((playerStateFlags[p]&(1<<12))!=0) {
			// A player already out who loses again on his own turn ends the game with winner -1.
			if (winner==0 && p==mover) winner = -1;
			return;
		}
		playerStateFlags[p] |= 1<<12;
		for (int i=0; i<pieces[p].length; i++) {
			int man = pieces[p][i];
			// The pieces come off the board before the power's own lose runs.
			if (man>=0) board[man] = withoutWorker(board[man]);
			pieces[p][i] = -1;
		}
		powers[p].lose(this,p);
		int alive = 0, who = 0;
		for (int q=1; q<=numPlayers; q++) if ((playerStateFlags[q]&(1<<12))==0) { alive++; who = q; }
		// The last player left wins; with none left winner is -1.
		if (alive==1) winner = who;
		else if (alive==0) winner = -1;
	}

	// ---- applying actions

	static JotunheimState nextState(ActionInstance a) {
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
		if (a instanceof JotunheimCompositeAction) return ((JotunheimCompositeAction)a).nextState;
		if (a instanceof CompositeAction) {
			List<ActionInstance> list = ((CompositeAction)a).actions();
			// A composite takes the next state of its last part.
			return nextState(list.get(list.size()-1));
		}
		// Any other action ends the turn.
		return JotunheimState.END_OF_TURN;
	}

	@Override
	protected void applyAction(ActionInstance a) {
		positionAnnotation = "";
		JotunheimState next = nextState(a), before = state;
		applyEffect(a);
		// A win freezes the position: no power bookkeeping or settling follows it.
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
			boolean prize = push.getFrom()==pieces[p][0];
			// The pushed piece moves first, so the space is empty when the pusher steps in.
			moveWorker(push.getTo(),push.pushDest);
			moveOwnWorker(push.getFrom(),push.getTo());
			if (prize && winner==0) {
				// Thor's prize, as its step, leaves a block in the space it vacates and the rescuers move next
				board[push.getFrom()] = withHeight(board[push.getFrom()],heightAfterBuild(height(board[push.getFrom()])));
				moves = 0; last = -1;
			}
		} else if (a instanceof SisyphusPush) {
			SisyphusPush push = (SisyphusPush)a;
			// The dome goes onto pushDest, capped at 7, and leaves the cell the piece steps into.
			board[push.pushDest] = withHeight(board[push.pushDest],Math.min(7,height(board[push.pushDest])+4));
			board[push.getTo()] = withHeight(board[push.getTo()],height(board[push.getTo()])-4);
			moveOwnWorker(push.getFrom(),push.getTo());
		} else if (a instanceof Step) {
			Step step = (Step)a;
			// A forced step, or a step of another player's piece, does not count as the mover's
			// move.
			if (step.isForced() || owner(board[step.getFrom()])!=p) {
				moveWorker(step.getFrom(),step.getTo());
				// Dionysus' step of another player's worker is his move, and the rescuer that slid, which must act, takes last along
				if (dionysusPlayerToMove!=0 || step.getFrom()==last) last = step.getTo();
				if (powers[p]==JotunheimPowers.CHARON_RR || powers[p]==JotunheimPowers.CHARON_PA) playerStateFlags[p] |= 1;
				if (state==JotunheimState.MOVE_ODYSSEUS || state==JotunheimState.MOVE_ODYSSEUS_UP) playerStateFlags[p] |= 1<<13;
				if (powers[p]==JotunheimPowers.SIREN) markLured(step.getTo());
			} else {
				boolean prize = step.getFrom()==pieces[p][0];
				// Capturing first leaves the cell empty for the piece that arrives.
				capture(p,step.getTo());
				moveOwnWorker(step.getFrom(),step.getTo());
				if (prize && winner==0) {
					// the prize leaves a block in the space it vacates
					if (powers[p]!=JotunheimPowers.UTGARD_LOKI) {
						int h = height(board[step.getFrom()]);
						board[step.getFrom()] = withHeight(board[step.getFrom()],heightAfterBuild(h));
					}
					if (powers[p]==JotunheimPowers.TROLL) playerStateFlags[p] &= ~1;
					if (powers[p]==JotunheimPowers.VITHAR && !isAdjacent[step.getFrom()][step.getTo()]) playerStateFlags[p] |= 1<<13;
					if (powers[p]==JotunheimPowers.BIFROST && inEndRows(p,step.getTo(),true)) { winner = p; positionAnnotation = "Bifrost crossed"; }
					if (state==JotunheimState.ANYTHING) playerStateFlags[p] |= 1;
					// Fenrir kills the piece in the next space
					int v = powers[p]==JotunheimPowers.FENRIR ? SantoriniGame.victim(board,p,step.getFrom(),step.getTo()) : -1;
					if (v>=0) capture(p,v);
					// Once the prize's moves are over, the count starts again for the rescuers.
					if (step.nextState!=JotunheimState.MOVE_PRIZE) { moves = 0; last = -1; }
				} else if (state==JotunheimState.ANYTHING) playerStateFlags[p] |= 2;
				else if (state==JotunheimState.EXTRA_TURN && powers[p]==JotunheimPowers.THIALFI) playerStateFlags[p] |= 1<<13;
			}
		} else if (a instanceof Swap) {
			Swap swap = (Swap)a;
			int from = swap.getFrom(), to = swap.getTo();
			if (owner(board[to])!=0) {
				SantoriniGame.swapPieces(board,pieces,from,to);
				last = to;
				moves++;
				checkMoveWin(p,from,to);
			} else {
				// Pygmalion: the worker becomes a dome and the tower becomes the worker on one block
				int idx = pieceIdx(board[from]);
				int h = height(board[from]);
				// The dome keeps the level below it; e.g. a worker on level 2 leaves height 6.
				board[from] = value(0,0,0,h+4);
				board[to] = value(0,idx,p,1);
				pieces[p][idx] = to;
				last = to;
			}
		} else if (a instanceof DoubleBuild) {
			int c = ((DoubleBuild)a).toCell(this);
			// No cap is needed: a double build is only offered on level 0 or 1.
			board[c] = withHeight(board[c],height(board[c])+2);
		} else if (a instanceof Build) {
			int c = ((Build)a).toCell(this);
			board[c] = withHeight(board[c],heightAfterBuild(height(board[c])));
			if (state==JotunheimState.ANYTHING) playerStateFlags[p] |= 4;
			afterBuild(p,c);
		} else if (a instanceof BuildDome) {
			int c = ((BuildDome)a).toCell(this);
			board[c] = withHeight(board[c],Math.min(7,((BuildDome)a).height));
			if (state==JotunheimState.BUILD_DOME) playerStateFlags[p] |= 1<<13;
			afterBuild(p,c);
		} else if (a instanceof PlaceToken) {
			PlaceToken t = (PlaceToken)a;
			int c = t.toCell(this);
			int f = flags(board[c]);
			if (powers[p]==JotunheimPowers.DAEDALUS || powers[p]==JotunheimPowers.ARIADNE || powers[p]==JotunheimPowers.KHIONE_TOKENS)
				f = SantoriniGame.marker(f,t.style,p);
			else
				f = (f&~15) | p;
			if (powers[p]==JotunheimPowers.EUROPA_TALUS) SantoriniGame.moveTalus(board,playerStateFlags,p,c);
			// The low byte (piece, owner and height) stays, and all the flags are replaced.
			board[c] = (board[c]&0xff) | SantoriniGame.placedToken(board,powers[p],GODS,extendedPlayerState[p],p,c,f)<<8;
			// During setup the low counter counts the tokens placed.
			if (state==JotunheimState.SETUP) playerStateFlags[p]++;
		} else if (a instanceof PlaceBuilder) {
			int c = ((PlaceBuilder)a).toCell(this), i = placedIdx(p);
			// With no free piece index the placement leaves the board unchanged.
			if (i>=0) {
				pieces[p][i] = c;
				board[c] = withWorker(board[c],p,i);
			}
			if (state!=JotunheimState.ADD_BUILDER) {
				if (powers[p]==JotunheimPowers.THORS_GOATS) { extendedPlayerState[p] = null; playerStateFlags[p] |= 1; }
				else if (powers[p]==JotunheimPowers.GAEA) { playerStateFlags[p]++; extendedPlayerState[p] = null; }
				else { playerStateFlags[p] |= 1<<13; last = c; }
			}
		} else if (a instanceof SelectWorker) {
			int c = ((SelectWorker)a).toCell(this);
			int q = owner(board[c]);
			// Volur keeps the target as owner<<3 | index in her low five bits; e.g. player 2's
			// rescuer 1 is 17.
			if (powers[p]==JotunheimPowers.VOLUR) playerStateFlags[p] = (playerStateFlags[p]&~31) | q<<3 | pieceIdx(board[c]) | 1<<13;
			else if (powers[p]==JotunheimPowers.MANIAE) { board[c] |= (1<<6)<<8; playerStateFlags[p] |= 1<<13; }
			else if (powers[p]==JotunheimPowers.ADONIS) { playerStateFlags[p] = (playerStateFlags[p]&~7) | pieceIdx(board[c]) | 1<<13; playerStateFlags[q] |= 1<<21; }
			else {
				// Flag bit 7 marks the piece: no win on that cell, and the mark travels with the
				// piece.
				board[c] |= (1<<7)<<8;
				playerStateFlags[p] = (playerStateFlags[p]&~31) | q;
			}
		} else if (a instanceof RemoveWorker) {
			int c = ((RemoveWorker)a).fromCell(this);
			int q = owner(board[c]);
			if (q!=0) pieces[q][pieceIdx(board[c])] = -1;
			// Thor's goats remember the removed rescuer
			if (q==p) { extendedPlayerState[p] = new int[] { pieceIdx(board[c]) }; playerStateFlags[p] |= 1; }
			board[c] = withoutWorker(board[c]);
		} else if (a instanceof RemoveTile) {
			RemoveTile t = (RemoveTile)a;
			int c = t.cell();
			for (int n=0; n<t.count; n++) {
				int h = height(board[c]);
				// A dome goes first (h-4) before any block; level 0 stays as it is.
				if (h>0) board[c] = withHeight(board[c],h>=4 ? h-4 : h-1);
			}
			if (state==JotunheimState.ANYTHING) playerStateFlags[p] |= 4;
		} else if (a instanceof CheloneOptions) {
			int choice = ((CheloneOptions)a).choice();
			if (state==JotunheimState.ICARUS_CHOOSE) playerStateFlags[p] = (playerStateFlags[p]&~31) | choice;
			else if (powers[p].name().startsWith("AEOLUS")) {
				// the wind marker moves to the new direction's cell
				board[directionCells[(playerStateFlags[0]>>3)&15]] ^= 0x20<<8;
				// The marker is flag bit 5, toggled off the old direction's cell and on at the new
				// one.
				board[directionCells[choice]] ^= 0x20<<8;
				playerStateFlags[0] = (playerStateFlags[0]&~0x78) | choice<<3;
			}
			else playerStateFlags[p] += choice;
		} else if (a instanceof SpecialTurn) {
			applySpecial(p,a.notation(this));
		}
	}

	/** the index of the piece that player p places now, -1 if none */
	int placedIdx(int p) {
		// While placing workers any free index is taken; otherwise only a free index whose own bit
		// (1<<i) in the flags is clear.
		for (int i=0; i<pieces[p].length; i++) if (pieces[p][i]==-1 && (state==JotunheimState.ADD_BUILDER || (playerStateFlags[p]&(1<<i))==0)) return i;
		return -1;
	}

	/** a piece moved onto an opponent's piece kills it; taking the prize wins */
	void capture(int p,int cell) {
		int q = owner(board[cell]);
		if (q==0 || q==p) return;
		int idx = pieceIdx(board[cell]);
		pieces[q][idx] = -1;
		board[cell] = withoutWorker(board[cell]);
		if (idx==0) { winner = p; positionAnnotation = "Prize taken"; }
	}

	void markLured(int cell) {
		int q = owner(board[cell]);
		// Siren keeps a row per opponent (q-1) with one bit for each piece index.
		if (q!=0 && extendedPlayerState[mover]!=null && extendedPlayerState[mover].length>=q)
			extendedPlayerState[mover][q-1] |= 1<<pieceIdx(board[cell]);
	}

	void applySpecial(int p,String what) {
		switch (what) {
		case "Resign":
			lose(p);
			break;
		case "Pass":
			// Thialfi declines the extra activation; the prize stops moving
			if (state==JotunheimState.EXTRA_TURN) last = -1;
			if (state==JotunheimState.MOVE_PRIZE) { moves = 0; last = -1; }
			if (state==JotunheimState.START_OF_TURN_GERAS)
				for (int q=1; q<=numPlayers; q++)
					if (q!=p && powers[q]==JotunheimPowers.GERAS && (playerStateFlags[q]&31)>0) playerStateFlags[q]--;
			break;
		case "Heroic Build":
			playerStateFlags[p] |= 1<<13;
			break;
		case "Open Box":
			playerStateFlags[p] |= 1<<13;
			for (int c=0; c<CELLS; c++) {
				int h = height(board[c]);
				// Every unshielded space without the player's own piece loses a block or its dome;
				// level 0 and a dome on level 0 are left.
				if (!protectedCell(p,c) && h!=0 && h!=4 && owner(board[c])!=p) board[c] = withHeight(board[c],h-(h>4 ? 4 : 1));
			}
			break;
		case "Sound Horn":
			playerStateFlags[p] |= 1<<13;
			break;
		case "Skip Prize Move":
			playerStateFlags[p] |= 1;
			break;
		case "Pull Dome":
			for (int d : onboardNeighbours[lastFrom]) {
				// The dome beyond the vacated cell, on the line from where the rescuer now stands.
				if (last>=0 && nextCell[last][lastFrom]==d && height(board[d])>4) {
					board[d] = withHeight(board[d],height(board[d])-4);
					board[lastFrom] = withHeight(board[lastFrom],height(board[lastFrom])+4);
					break;
				}
			}
			break;
		case "Throw": {
			// Icarus: the rescuer moves thrown, drawn from the game's seed and the position
			playerStateFlags[p] = (playerStateFlags[p]&~31) | SantoriniGame.icarusMoves(new Random(seed^hash),powers[p]==JotunheimPowers.ICARUS ? 1 : 0,playerStateFlags[p]&31);
			break;
		}
		case "Draw": {
			int eps[] = extendedPlayerState[p];
			int pick = SantoriniGame.chaosPick(eps,seed^hash,CHAOS_POWERS.length);
			if (pick>=0) {
				// eps[1] is the bit set of powers left to draw, filled again from eps[2] when it
				// runs out.
				eps[1] &= ~(1<<pick);
				if (eps[1]==0) eps[1] = eps[2];
				powers[p] = CHAOS_POWERS[pick];
				// The low counter is cleared so the new power starts from 0.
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
		// Owner 0 has no pieces row, so only the board changes.
		if (q!=0) pieces[q][idx] = to;
		// a curse mark (or Maniae's madness) on the worker travels with it
		int curse = flags(v)&(3<<6);
		if (curse!=0) { board[from] &= ~(curse<<8); board[to] |= curse<<8; }
	}

	/** the mover's own move, which may win */
	void moveOwnWorker(int from,int to) {
		int p = mover;
		// turnStart keeps where the turn's first move began.
		if (moves==0) turnStart = from;
		moveWorker(from,to);
		// Charybdis: her piece moving onto a whirlpool goes on to the other, as if it had moved there
		int whirl = SantoriniGame.whirlpoolExit(powers[p]==JotunheimPowers.CHARYBDIS ? extendedPlayerState[p] : null,board,to);
		// to becomes the exit, so last, the win check and the heights below use it.
		if (whirl>=0) { moveWorker(to,whirl); to = whirl; }
		// Cadmus leaves a Dragon's Tooth behind
		if (powers[p]==JotunheimPowers.CADMUS) board[from] = (board[from]&0xff) | SantoriniGame.tooth(flags(board[from]),p)<<8;
		// Hrimthursar may cap the space the rescuer vacates (held in the low five bits)
		if (powers[p]==JotunheimPowers.HRIMTHURSAR && pieceIdx(board[to])!=0) playerStateFlags[p] = (playerStateFlags[p]&~31) | from;
		lastFrom = from;
		last = to;
		moves++;
		// Each level move in Hermes' free state adds one to his counter.
		if (state==JotunheimState.MOVE_BUILDER_HERMES && height(board[from])==height(board[to])) playerStateFlags[p]++;
		if (height(board[to])>height(board[from])) {
			if (powers[p]==JotunheimPowers.ATHENA) playerStateFlags[0] = (playerStateFlags[0]&~3) | p;
			if (powers[p]==JotunheimPowers.RATATOSK && height(board[to])-height(board[from])==2) playerStateFlags[p] |= 1<<13;
		}
		checkMoveWin(p,from,to);
		int a = pieces[p][1], b = pieces[p].length>2 ? pieces[p][2] : -1;
		// e.g. with 2 players, rescuers on cells 6 and 7, both on level 1, win.
		if (powers[p]==JotunheimPowers.EROS && winner==0 && !gerasNeedPass(p) && a>=0 && b>=0 && isAdjacent[a][b] && height(board[a])==height(board[b]) && (numPlayers>2 || height(board[a])==1)) {
			// Eros: the two rescuers side by side on the first level (3 players: on the same level)
			winner = p;
			positionAnnotation = "Eros victory";
		}
	}

	void checkMoveWin(int p,int from,int to) {
		int hf = level(p,from), ht = level(p,to);
		// A start of 4 or more counts as the level under the dome.
		if (hf>=4) hf -= 4;
		// Only stepping onto level 3 from below wins; moving along level 3 does not.
		boolean win = ht==3 && hf<3;
		if (powers[p]==JotunheimPowers.PHAETHON && moves==1) win = false;
		// Pan also wins by dropping two or more levels.
		if (powers[p]==JotunheimPowers.PAN && hf-ht>=2) win = true;
		if (!win || gerasNeedPass(p)) return;
		int f = playerStateFlags[p];
		boolean central = to%SIZE>0 && to%SIZE<SIZE-1 && to/SIZE>0 && to/SIZE<SIZE-1;
		// Bit 10 allows the win only in the central 3x3, bit 24 only on the edge.
		if ((f&(1<<10))!=0 && !central) return;
		if ((f&(1<<24))!=0 && central) return;
		if ((flags(board[to])&(1<<7))!=0) return;
		// Bit 11: the win also needs an Old Hera piece next to the destination.
		if ((f&(1<<11))!=0) {
			boolean near = false;
			for (int q=1; q<=numPlayers; q++)
				if (q!=p && powers[q]==JotunheimPowers.OLDHERA && neighboursPlayer(q,to)) near = true;
			if (!near) return;
		}
		winner = p;
		positionAnnotation = "Moved up to the third level";
	}

	void afterBuild(int p,int c) {
		JotunheimPowers power = powers[p];
		if ((power==JotunheimPowers.SIGYN || power==JotunheimPowers.DIONYSUS && dionysusPlayerToMove==0) && height(board[c])>=4 || (power.flags&(1<<17))!=0) playerStateFlags[p] |= 1;
		// Hestia's first build keeps its space in the low five bits
		if (power==JotunheimPowers.HESTIA && state!=JotunheimState.BUILD) playerStateFlags[p] = (playerStateFlags[p]&~31) | c;
		if (height(board[c])>=4 && originalPowers[p]==JotunheimPowers.CHAOS) extendedPlayerState[p][0] = 1;
		for (int q=1; q<=numPlayers; q++) if (height(board[c])>=4 && powers[q]==JotunheimPowers.GAEA) extendedPlayerState[q] = new int[] { c };
		if (height(board[c])==7) {
			for (int q=1; q<=numPlayers; q++) {
				// Geras' counter counts towers with a dome on level 3, stopping at 31.
				if (powers[q]==JotunheimPowers.GERAS && (playerStateFlags[q]&31)<31) playerStateFlags[q]++;
			}
		}
		if (power==JotunheimPowers.CLIO && (playerStateFlags[p]&3)!=0 && height(board[c])<4) {
			playerStateFlags[p]--;
			// Clio spends one of her low two bits for each build below a dome and puts her token
			// on that space.
			board[c] = (board[c]&0xff) | ((flags(board[c])&~15) | p)<<8;
		}
	}

	/** run the transient states: finish a setup step or a turn */
	void settle() {
		// The guard bounds the chain of passing states, so one that never settles cannot loop
		// forever; e.g. 2 players allow 16 rounds.
		for (int guard=0; guard<4*numPlayers+8 && winner==0; guard++) {
			if (state==JotunheimState.NEXT_SETUP) {
				nextSetup();
			} else if (state==JotunheimState.ADD_BUILDER && placed(mover)>=powers[mover].deploy && setupPhase==WORKERS) {
				nextSetup();
			} else if (state==JotunheimState.END_OF_TURN && endPowerAvailable(mover)) {
				state = JotunheimState.END_POWER;
			} else if (state==JotunheimState.END_OF_TURN && buildAfterAction(mover)) {
				// Svadilfari may build after the rescuer's action, Hel's male rescuer after its own
				if (powers[mover]==JotunheimPowers.SVADILFARI) playerStateFlags[mover] &= ~31;
				else playerStateFlags[mover] |= 1;
				state = JotunheimState.BUILD;
			} else if (state==JotunheimState.END_OF_TURN && powers[mover]==JotunheimPowers.HEIMDALL && (playerStateFlags[mover]&1)!=0
					&& last>=0 && owner(board[last])==mover && otherRescuer(mover,last)!=-1) {
				// Heimdall: the other rescuer may act too, as the prizes began the turn on one half
				playerStateFlags[mover] &= ~1;
				state = JotunheimState.EXTRA_TURN;
				moves = 0;
				turnStart = -1;
			} else if (state==JotunheimState.END_OF_TURN && SantoriniGame.dionysusExtra(powers[mover]==JotunheimPowers.DIONYSUS,playerStateFlags,mover)) {
				dionysusPlayerToMove = peekNextPlayer();
				state = JotunheimState.MOVE_BUILDER;
				last = -1;
				moves = 0;
			} else if (state==JotunheimState.END_OF_TURN && powers[mover]==JotunheimPowers.ARION && (playerStateFlags[mover]&31)>=2 && (playerStateFlags[mover]&31)<31
					&& last>=0 && owner(board[last])==mover && otherRescuer(mover,last)!=-1) {
				// Arion: after every 3 turns (counted by its endOfTurn, which then wraps 31 to 0) the unmoved rescuer takes an extra turn
				playerStateFlags[mover] |= 31;
				state = JotunheimState.EXTRA_TURN;
				moves = 0;
				turnStart = -1;
			} else if (state==JotunheimState.END_OF_TURN && thialfiExtra(mover)) {
				// Thialfi: once, the other rescuer may be activated too
				state = JotunheimState.EXTRA_TURN;
				moves = 0;
				turnStart = -1;
			} else if (state==JotunheimState.END_OF_TURN) {
				endTurn();
			} else {
				// A state that waits for a player's choice stops the settling.
				return;
			}
		}
	}

	/** may player p build after the action of the rescuer last moved, as Svadilfari may once a turn, and Hel's male rescuer? */
	boolean buildAfterAction(int p) {
		return last>=0 && owner(board[last])==p && (powers[p]==JotunheimPowers.SVADILFARI && (playerStateFlags[p]&31)==31
				|| powers[p]==JotunheimPowers.HEL && (playerStateFlags[p]&1)==0 && pieceIdx(board[last])==1);
	}

	boolean thialfiExtra(int p) {
		return powers[p]==JotunheimPowers.THIALFI && (playerStateFlags[p]&(3<<12))==0 && last>=0 && owner(board[last])==p && otherRescuer(p,last)!=-1;
	}

	int placed(int p) {
		int n = 0;
		for (int man : pieces[p]) if (man>=0) n++;
		return n;
	}

	void nextSetup() {
		setupDone++;
		advanceLiving();
		// After every player has had this phase, the next phase starts again with the first
		// player.
		if (setupDone>=numPlayers) {
			setupDone = 0;
			setupPhase++;
			mover = firstPlayer;
		}
		if (setupPhase==WORKERS) state = JotunheimState.ADD_BUILDER;
		else if (setupPhase<PLAY) state = JotunheimState.SETUP;
		else startTurn();
	}

	void advanceLiving() {
		// At most one full round; if every player is out, mover ends where it began.
		for (int i=0; i<numPlayers; i++) {
			advancePlayer();
			if ((playerStateFlags[mover]&(1<<12))==0) return;
		}
	}

	void endTurn() {
		int p = mover;
		// Tyche's extra turn is drawn before endOfTurn changes the position.
		boolean tyche = SantoriniGame.tyche(powers[p]==JotunheimPowers.TYCHE,playerStateFlags,p,seed^hash);
		powers[p].endOfTurn(this,p);
		// Gaea's chance to place next to a dome passes with her turn; an Adonis lure lasts for one turn
		if (powers[p]==JotunheimPowers.GAEA) extendedPlayerState[p] = null;
		playerStateFlags[p] &= ~(1<<21);
		SantoriniGame.chaosRedraw(originalPowers[p]==JotunheimPowers.CHAOS,extendedPlayerState[p],() -> applySpecial(p,"Draw"));
		if (winner!=0) return;
		for (int q=1; q<=numPlayers; q++) if (q!=p && (playerStateFlags[q]&(1<<12))==0 && powers[q]==JotunheimPowers.CHRONUS) {
			int towers = 0;
			for (int c=0; c<CELLS; c++) if (height(board[c])==7) towers++;
			// Chronus, if still in, wins with 8 or more towers domed on level 3.
			if (towers>=8) { winner = q; positionAnnotation = "Chronus victory"; return; }
		}
		// An extra turn for Tyche keeps the same mover.
		if (!tyche) advanceLiving();
		startTurn();
	}

	void startTurn() {
		int p = mover;
		dionysusPlayerToMove = 0;
		last = -1;
		lastFrom = -1;
		moves = 0;
		turnStart = -1;
		athenaUnlock(p);
		SantoriniGame.turnStartSwaps(powers,originalPowers,extendedPlayerState,playerStateFlags,pieces,board,p,GODS);
		if (powers[p]==JotunheimPowers.HERMES || powers[p]==JotunheimPowers.VOLUR) playerStateFlags[p] &= ~31;
		// Odin may excavate, Thor's goats may come or go, Hel's male rescuer build after acting, Sigyn act by the prize after a cap, KhioneTokens place one after building, again
		if (powers[p]==JotunheimPowers.ODIN || powers[p]==JotunheimPowers.THORS_GOATS || powers[p]==JotunheimPowers.HEIMDALL || powers[p]==JotunheimPowers.HEL || powers[p]==JotunheimPowers.SIGYN || powers[p]==JotunheimPowers.KHIONE_TOKENS) playerStateFlags[p] &= ~1;
		for (int q=1; q<=numPlayers; q++) {
			if (q==p) continue;
			int prize = pieces[q][0];
			// Heimdall: both prizes on the same half (below or above the middle row) at the start of the turn
			int row = pieces[p][0]<0 || prize<0 ? 2 : rowNumber[pieces[p][0]];
			// Row 2 is the middle; e.g. prizes on rows 0 and 1 share the lower half and set bit 0.
			// A missing prize makes row 2, which fails before rowNumber[prize] is read.
			if (powers[p]==JotunheimPowers.HEIMDALL && row!=2 && (row<2)==(rowNumber[prize]<2) && rowNumber[prize]!=2) playerStateFlags[p] |= 1;
			// Gungnir: the prize sees the other prize, not higher than itself
			if (powers[p]==JotunheimPowers.GUNGNIR && !gerasNeedPass(p) && inView(pieces[p][0],prize) && height(board[prize])<=height(board[pieces[p][0]])) {
				winner = p;
				positionAnnotation = "Gungnir thrown";
				return;
			}
			// Odin's wolves: opposing rescuers next to both rescuers die
			for (int i=1; i<pieces[q].length && powers[p]==JotunheimPowers.ODINS_WOLVES; i++)
				if (wolvesPrey(p,q,i)) capture(p,pieces[q][i]);
		}
		if (powers[p]==JotunheimPowers.SIREN && extendedPlayerState[p]!=null) Arrays.fill(extendedPlayerState[p],0);
		// A player with no pieces left loses at once, and the next living player starts.
		if (placed(p)==0 && powers[p].deploy>0) {
			lose(p);
			if (winner==0) { advanceLiving(); startTurn(); }
			return;
		}
		state = gerasNeedPass(p) && powers[p]!=JotunheimPowers.ICARUS_UNLIMITED ? JotunheimState.START_OF_TURN_GERAS : powers[p].startState(this,p);
	}

	/** Odin's wolves (player p): does rescuer i of player q neighbour both of theirs? */
	boolean wolvesPrey(int p,int q,int i) {
		int r = pieces[q][i];
		return r>=0 && pieces[p][1]>=0 && pieces[p][2]>=0 && isAdjacent[r][pieces[p][1]] && isAdjacent[r][pieces[p][2]];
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
			advanceLiving();
			startTurn();
		} else {
			state = JotunheimState.NEXT_SETUP;
			settle();
		}
		// The state changes without an action's key, so the hash is worked out whole.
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
			// Only rescuers score here; the prize counts only in the distances.
			for (int i=1; i<pieces[p].length; i++) {
				int man = pieces[p][i];
				if (man<0) continue;
				count++;
				int h = height(board[man]);
				height += h;
				// 2 in the centre, 1 on the inner ring, 0 on the edge.
				position += 2-Math.max(Math.abs(man%SIZE-2),Math.abs(man/SIZE-2));
				for (int c : onboardNeighbours[man]) {
					int hc = height(board[c]);
					// A reachable neighbour is empty, without a dome and at most one level up.
					if (owner(board[c])!=0 || hc>=4 || hc>h+1) continue;
					coverage++;
					if (hc==h+1) {
						boolean contested = false;
						// A climb counts as unreachable when no opponent has a piece within one
						// step of it.
						for (int q=1; q<=numPlayers; q++) if (q!=p && dist[q][c]<=1) contested = true;
						if (!contested) unreachable++;
					}
				}
			}
			for (int c=0; c<CELLS; c++) {
				boolean nearest = dist[p][c]<99;
				// A tie in distance goes to nobody.
				for (int q=1; q<=numPlayers; q++) if (q!=p && dist[q][c]<=dist[p][c]) nearest = false;
				if (nearest && height(board[c])<4) partition++;
			}
			int[] terms = { position, coverage, partition, height, unreachable, count };
			// e.g. with the default weights a central rescuer on level 2 adds 30*2 + 209*2 + 93 =
			// 571 before coverage, partition and climbs.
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
	public boolean isSamePosition(JotunheimGame that) {
		return reportPositionDifferences(that).isEmpty();
	}

	/** a line for each part of the position that differs, empty if the same */
	public String reportPositionDifferences(JotunheimGame that) {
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
		// The turn counters are reported together, without values.
		if (moves!=that.moves || setupPhase!=that.setupPhase || setupDone!=that.setupDone) sb.append("turn counters differ\n");
		if (hash!=that.hash) sb.append("hash ").append(hash).append("!=").append(that.hash).append('\n');
		return sb.toString();
	}

	// ---- display

	@Override
	protected String stateDescription() {
		// A positive winner is named with his power; other non-zero values fall to the base text.
		if (winner>0) return getPlayerName(winner)+" ("+powers[winner].displayName+") won"+(positionAnnotation.isEmpty() ? "" : ": "+positionAnnotation);
		if (winner!=0) return super.stateDescription();
		String prompt = state==JotunheimState.MOVE_BUILDER && last!=-1 ? "to move again or build" : state.prompt;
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
			// Levels show as 1-3, domes as D and the level under them (e.g. 6 shows D2); level 0
			// shows nothing.
			String label = h==0 ? "" : h<4 ? Integer.toString(h) : "D"+(h-4);
			int token = flags(v)&15;
			if (token!=0) {
				// Token bits 0-1 pick the owner, capped at numPlayers so the id always reads a
				// real power.
				JotunheimTokenStyles[] styles = powers[Math.min(token&3,numPlayers)].styleOwnedBlocks();
				if (styles.length>0 && styles[0]!=JotunheimTokenStyles.NONE) label += "*";
			}
			if (!label.isEmpty()) drawText(result,drawer,label,c,owner(v)!=0 ? java.awt.Color.WHITE : java.awt.Color.BLACK);
		}
		return result;
	}
}
