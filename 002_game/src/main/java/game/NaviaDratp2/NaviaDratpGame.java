package game.NaviaDratp2;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Pass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;
import game.NaviaDratp2.actions.DratpAction;
import game.NaviaDratp2.actions.NaviaCapture;
import game.NaviaDratp2.actions.NaviaDratpAction;
import game.NaviaDratp2.actions.NaviaLineOverAction;
import game.NaviaDratp2.actions.NaviaTranslate;
import game.NaviaDratp2.actions.SummonAction;
import game.NaviaDratp2.grid.Grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static game.NaviaDratp2.Constants.*;

/**
 * Navia Dratp on a 7x7 board. Each player has a Navia, an army of up to 7 Maseitai (off the board
 * until summoned to a free space of the home row, once the Navia has moved), 6 Black Gulled and a
 * Red Gulled. A turn is one action: move a piece by its pattern (capturing an enemy on the
 * destination), dratp a Maseitai (pay gyullas to turn it over or use its special), invoke a
 * Maseitai's power, or summon. Captures earn gyullas. A player wins by capturing the enemy Navia
 * or by declaring line over with their Navia on the enemy home row.
 */
public class NaviaDratpGame extends BaseGame {
	static final int START_GYULLAS = 3;

	public PieceDetails[] pieceDetails;
	/** cell to piece index plus one, 0 empty */
	public int[] board;
	public boolean[] naviaHasMoved;
	public int[] gyullas;
	/** [player] a piece whose effect is active (Oriondober's summoning ban), -1 none */
	public int[] activeEffect;
	/** [player] was the player's Navia threatened when they last moved */
	public boolean[] inCheck;
	String reason = "";

	public NaviaDratpGame() {
	}

	/**
	 * Each PieceDetails is copied too, because moves change a piece's cell and state in place.
	 */
	public NaviaDratpGame(NaviaDratpGame that) {
		super(that);
		pieceDetails = new PieceDetails[that.pieceDetails.length];
		for (int i=0; i<pieceDetails.length; i++) pieceDetails[i] = new PieceDetails(that.pieceDetails[i]);
		board = that.board.clone();
		naviaHasMoved = that.naviaHasMoved.clone();
		gyullas = that.gyullas.clone();
		activeEffect = that.activeEffect.clone();
		inCheck = that.inCheck.clone();
		reason = that.reason;
	}

	@Override
	public NaviaDratpGame deepCopy() {
		return new NaviaDratpGame(this);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		// Per-player arrays have size 3 and are indexed by player 1 or 2.
		numPlayers = 2;
		board = new int[CELLS];
		naviaHasMoved = new boolean[3];
		gyullas = new int[] { 0, START_GYULLAS, START_GYULLAS };
		activeEffect = new int[] { -1, -1, -1 };
		inCheck = new boolean[3];
		pieceDetails = new PieceDetails[NUM_PIECES];
		// Seeded, so the same seed always draws the same Navias and armies.
		Random r = new Random(seed);
		Object uniqueness = JSONUtilities.objectFromPath(json, "start.uniqueness");
		// Shared by both players, so "global" uniqueness keeps player 2 from drawing player 1's
		// Maseitai.
		List<PieceDefinitions> used = new ArrayList<>();
		for (int p=1; p<=2; p++) {
			PieceDefinitions navia;
			List<PieceDefinitions> army = new ArrayList<>();
			if (uniqueness!=null) {
				navia = randomNavia(r);
				army = randomArmy(r, uniqueness.toString(), intAt(json, "start.minVal"), intAt(json, "start.maxVal"), used);
			} else {
				Object n = JSONUtilities.objectFromPath(json, "start.p"+p+".navia");
				// Without a configured Navia the player gets Estelle. An unknown name makes
				// valueOf throw IllegalArgumentException.
				navia = PieceDefinitions.valueOf(n==null ? "Estelle" : n.toString());
				Object names = JSONUtilities.objectFromPath(json, "start.p"+p+".maseitai");
				if (names instanceof List<?>)
					for (Object m : (List<?>)names) if (army.size()<MASEITAI_PER_ARMY) army.add(PieceDefinitions.valueOf(m.toString()));
			}
			setUpArmy(p, navia, army);
		}
	}

	static int intAt(Object json, String path) {
		Object o = JSONUtilities.objectFromPath(json, path);
		// A missing or non-numeric value defaults to 7.
		return o instanceof Number ? ((Number)o).intValue() : MASEITAI_PER_ARMY;
	}

	static PieceDefinitions randomNavia(Random r) {
		List<PieceDefinitions> navias = new ArrayList<>();
		for (PieceDefinitions d : PieceDefinitions.values()) if (d.type==PieceType.Navia) navias.add(d);
		return navias.get(r.nextInt(navias.size()));
	}

	/**
	 * A random army of minVal to maxVal Maseitai (at most 7). Uniqueness "global" allows no
	 * Maseitai in both armies (used holds those taken), "army" none twice in one army, "off" repeats.
	 */
	public static List<PieceDefinitions> randomArmy(Random r,String uniqueness,int minVal,int maxVal,List<PieceDefinitions> used) {
		// Bounds are clamped to 1..7 with hi at least lo; e.g. min 0 and max 10 give 1 to 7
		// Maseitai.
		int lo = Math.max(1, Math.min(minVal, MASEITAI_PER_ARMY));
		int hi = Math.max(lo, Math.min(maxVal, MASEITAI_PER_ARMY));
		int n = lo+r.nextInt(hi-lo+1);
		List<PieceDefinitions> pool = new ArrayList<>();
		for (PieceDefinitions d : PieceDefinitions.values())
			if (d.type==PieceType.Maseitai && !("global".equals(uniqueness) && used.contains(d))) pool.add(d);
		List<PieceDefinitions> army = new ArrayList<>();
		// The pool can run dry first under "global" or "army", giving a shorter army.
		while (army.size()<n && !pool.isEmpty()) {
			PieceDefinitions d = pool.get(r.nextInt(pool.size()));
			army.add(d);
			if (!"off".equals(uniqueness)) pool.remove(d);
		}
		// Every pick is recorded whatever the uniqueness mode.
		used.addAll(army);
		return army;
	}

	void setUpArmy(int p, PieceDefinitions navia, List<PieceDefinitions> army) {
		// forward points from the home row towards the enemy: row 5 for player 1, row 1 for player
		// 2.
		int home = HOME_ROW[p], forward = p==1 ? -1 : 1;
		place(I_NAVIA[p], new PieceDetails(navia, p, cell(3, home), PieceState.NORMAL));
		for (int i=0; i<MASEITAI_PER_ARMY; i++) {
			int pidx = I_MASEITAI[p][i];
			pieceDetails[pidx] = i<army.size() ? new PieceDetails(army.get(i), p, -1, PieceState.OFF)
					: new PieceDetails(PieceDefinitions.values()[0], p, -1, PieceState.UNUSED);
		}
		int x = 0;
		// The six Black Gulled take x 0,1,2,4,5,6; x=3 is left for the Red Gulled in front of the
		// Navia.
		for (int i=0; i<6; i++, x++) {
			if (x==3) x++;
			place(I_BP[p][i], new PieceDetails(PieceDefinitions.BlackGulled, p, cell(x, home+forward), PieceState.NORMAL));
		}
		place(I_RED[p], new PieceDetails(PieceDefinitions.RedGulled, p, cell(3, home+forward), PieceState.NORMAL));
	}

	void place(int pidx, PieceDetails pd) {
		pieceDetails[pidx] = pd;
		if (pd.cell>=0) board[pd.cell] = pidx+1;
	}

	@Override
	protected void initHashes() {
		// board values run 0..30, so the piece dimension needs NUM_PIECES+1 entries.
		initHashes(NUM_PIECES+1, CELLS, 3);
	}

	long computeHash() {
		long h = phashes[mover];
		for (int c=0; c<CELLS; c++) if (board[c]!=0) h ^= hashes[board[c]][c];
		// Off-board state is hashed separately, since the board hash alone misses dead, off and
		// dratped pieces.
		for (int i=0; i<NUM_PIECES; i++) h ^= mix(pieceDetails[i].state.ordinal()*64L+i+1000);
		for (int p=1; p<=2; p++) h ^= mix(gyullas[p]*8L+p+5000) ^ (naviaHasMoved[p] ? mix(p+9000) : 0) ^ mix(activeEffect[p]*4L+p+20000);
		return h ^ mix(consecutivePasses+30000L);
	}

	/**
	 * SplitMix64's finaliser, spreading small inputs over all 64 bits.
	 */
	static long mix(long z) {
		z = (z+0x9e3779b97f4a7c15L)*0xbf58476d1ce4e5b9L;
		z = (z^(z>>>27))*0x94d049bb133111ebL;
		return z^(z>>>31);
	}

	// ---- queries used by the actions and pieces

	/** the pieces of a player on the board */
	public List<Integer> piecesOf(int player) {
		List<Integer> r = new ArrayList<>();
		for (int i=0; i<NUM_PIECES; i++) if (pieceDetails[i].controller==player && pieceDetails[i].isOnBoard()) r.add(i);
		return r;
	}

	/** the live cells at most dist (king steps) from the cell, not the cell itself */
	public List<Integer> cellsWithin(int cell, int dist) {
		// Distance is in king steps; e.g. a corner cell with dist 1 gives 3 cells.
		List<Integer> r = new ArrayList<>();
		int cx = x(cell), cy = y(cell);
		for (int dy=-dist; dy<=dist; dy++)
			for (int dx=-dist; dx<=dist; dx++) {
				int c = Constants.cell(cx+dx, cy+dy);
				if ((dx!=0 || dy!=0) && c>=0 && Constants.x(c)==cx+dx) r.add(c);
			}
		return r;
	}

	/** a special costing this many gyullas may be paid by the piece's controller */
	public boolean canAfford(int pidx, int baseCost) {
		// A negative cost means the piece has no such action, e.g. invokeCost -1.
		if (baseCost<0) return false;
		PieceDetails pd = pieceDetails[pidx];
		return gyullas[pd.controller]>=calcInvokeCost(pd.cell, baseCost);
	}

	/** the cost of a dratp or invoke from a cell: one less in the enemy half (never below 0) */
	public int calcInvokeCost(int cell, int baseCost) {
		int p = mover;
		// The discount follows the owner of the piece on the cell; an empty cell uses the mover.
		if (cell>=0 && board[cell]>0) p = pieceDetails[board[cell]-1].controller;
		// Row 3 is in neither player's enemy half.
		boolean enemyHalf = p==1 ? y(cell)<ROWS/2 : y(cell)>ROWS/2;
		// E.g. cost 3 from the enemy half is 2; cost 0 stays 0.
		return Math.max(0, enemyHalf ? baseCost-1 : baseCost);
	}

	public void updateGyullasPool(int player, int delta) {
		// The pool never goes below 0; a larger debit just empties it.
		gyullas[player] = Math.max(0, gyullas[player]+delta);
	}

	/** records whether the moving player's Navia stands attacked before their piece moves */
	public void checkChecksBeforeMove(int pidx) {
		int p = pieceDetails[pidx].controller;
		// 3-p is the opponent.
		inCheck[p] = attacked(pieceDetails[I_NAVIA[p]].cell, 3-p);
	}

	/** can a piece of the player reach the cell? */
	boolean attacked(int cell, int byPlayer) {
		// A dead Navia, at cell -1, is never attacked.
		if (cell<0) return false;
		for (int i : piecesOf(byPlayer))
			for (int dest : destinations(i)) if (dest==cell) return true;
		return false;
	}

	/**
	 * This moves without capturing, so the caller must clear the destination first. Otherwise the
	 * piece there leaves the board array but keeps its cell.
	 */
	public void movePiece(int from, int to) {
		int v = board[from];
		board[from] = 0;
		board[to] = v;
		if (v>0) pieceDetails[v-1].cell = to;
	}

	public void capturePieceAt(int cell) {
		destroy(cell);
	}

	/** the piece on the cell dies; a lost Navia loses the game */
	public void destroy(int cell) {
		int v = board[cell];
		// An empty cell is a no-op.
		if (v==0) return;
		board[cell] = 0;
		PieceDetails pd = pieceDetails[v-1];
		pd.state = PieceState.DEAD;
		pd.cell = -1;
		// A dying piece's active effect ends with it.
		if (activeEffect[pd.controller]==v-1) activeEffect[pd.controller] = -1;
		// Only the first Navia death decides the game.
		if (pd.piece.type==PieceType.Navia && winner==0) setWinner(3-pd.controller, " won: the enemy Navia was destroyed");
	}

	/**
	 * The target cell isn't checked, so the caller must pass an empty one.
	 */
	public void resurrect(int pidx, int cell) {
		PieceDetails pd = pieceDetails[pidx];
		pd.state = PieceState.NORMAL;
		pd.cell = cell;
		board[cell] = pidx+1;
	}

	public void summon(int pidx, int cell) {
		resurrect(pidx, cell);
	}

	public void swapPiecesAt(int c1, int c2) {
		// Either cell may be empty; only pieces that are present get a new cell.
		int v1 = board[c1], v2 = board[c2];
		board[c1] = v2;
		board[c2] = v1;
		if (v1>0) pieceDetails[v1-1].cell = c2;
		if (v2>0) pieceDetails[v2-1].cell = c1;
	}

	public void setPieceState(int pidx, PieceState state) {
		pieceDetails[pidx].state = state;
	}

	public void setActiveEffect(int pidx) {
		activeEffect[pieceDetails[pidx].controller] = pidx;
	}

	public void setWinner(int player, String reason) {
		winner = player;
		this.reason = reason;
	}

	public String pieceDescriptor(int pidx) {
		PieceDetails pd = pieceDetails[pidx];
		return pd.piece.tilename+(pd.cell>=0 ? "@"+topology.cellToDescription(pd.cell) : "");
	}

	// ---- moves

	/** the cells the piece's pattern reaches (empty or enemy-held) */
	public List<Integer> destinations(int pidx) {
		PieceDetails pd = pieceDetails[pidx];
		List<Integer> r = new ArrayList<>();
		// A dratped piece uses its post pattern if it has one, otherwise its pre pattern.
		Grid g = pd.isDratped() && pd.piece.post!=null ? pd.piece.post : pd.piece.pre;
		if (g==null || pd.cell<0) return r;
		// Grid rows are drawn from player 1's view; fy mirrors the vertical offsets for player 2.
		int fy = pd.controller==1 ? 1 : -1;
		int cx = x(pd.cell), cy = y(pd.cell);
		for (int dy=-2; dy<=2; dy++) {
			for (int dx=-2; dx<=2; dx++) {
				char m = g.mark(dx, dy);
				if (m!=Grid.STEP && m!=Grid.SLIDE) continue;
				int steps = m==Grid.SLIDE ? SIZE : 1;
				// A step mark two away reaches its cell directly, jumping over whatever lies
				// between.
				for (int k=1; k<=steps; k++) {
					int c = cell(cx+dx*k, cy+dy*fy*k);
					if (c<0) break;
					int v = board[c];
					// A slide continues through empty cells and stops at the first occupied one,
					// which it may capture if it's an enemy.
					if (v==0) { r.add(c); continue; }
					if (pieceDetails[v-1].controller!=pd.controller && !untouchable(v-1)) r.add(c);
					break;
				}
			}
		}
		return r;
	}

	/** a dratped Oriondober can't be taken */
	boolean untouchable(int pidx) {
		PieceDetails pd = pieceDetails[pidx];
		return pd.piece==PieceDefinitions.Oriondober && pd.isDratped();
	}

	@Override
	public List<ActionInstance> generateActions() {
		// The list is a cache filled once per position; a finished game adds nothing to it.
		if (!actions.isEmpty() || winner!=0) return actions;
		int p = mover;
		for (int i : piecesOf(p)) {
			PieceDetails pd = pieceDetails[i];
			for (int c : destinations(i)) actions.add(board[c]==0 ? new NaviaTranslate(i, c) : new NaviaCapture(i, c));
			// The Navia may declare line over once it stands on the enemy home row.
			if (pd.piece.type==PieceType.Navia && y(pd.cell)==HOME_ROW[3-p]) actions.add(new NaviaLineOverAction(i));
			if (pd.piece.type==PieceType.Maseitai) {
				if (pd.piece.hasPlainDratp() && !pd.isDratped() && canAfford(i, pd.piece.dratpCost)) actions.add(new DratpAction(i));
				for (NaviaDratpAction a : pd.piece.specials(this, i)) actions.add((ActionInstance)a);
			}
		}
		// Summoning opens only after the player's own Navia has moved; each Maseitai in the keep
		// may go to each empty home-row cell.
		if (naviaHasMoved[p]) {
			for (int i : I_MASEITAI[p]) {
				if (!pieceDetails[i].isOff()) continue;
				for (int x=0; x<SIZE; x++) {
					int c = cell(x, HOME_ROW[p]);
					if (board[c]==0 && !summonBanned(p, c, pieceDetails[i].piece)) actions.add(new SummonAction(i, c));
				}
			}
		}
		// Pass is offered only when nothing else is legal.
		if (actions.isEmpty()) actions.add(new Pass());
		return actions;
	}

	/** an active enemy Oriondober bans summoning within two (diamond) of it, except for guards */
	boolean summonBanned(int p, int c, PieceDefinitions piece) {
		int e = activeEffect[3-p];
		// The ban is off once the Oriondober is off the board; destroy also clears the active
		// effect.
		if (e<0 || piece.isGuard || !pieceDetails[e].isOnBoard()) return false;
		int ec = pieceDetails[e].cell;
		// A diamond of radius 2: up to 13 cells, counting the Oriondober's own.
		return Math.abs(x(ec)-x(c))+Math.abs(y(ec)-y(c))<=2;
	}

	@Override
	protected void applyAction(ActionInstance ai) {
		// Anything other than a NaviaDratpAction counts as a pass.
		if (ai instanceof NaviaDratpAction) {
			NaviaDratpAction a = (NaviaDratpAction)ai;
			consecutivePasses = 0;
			a.apply(this);
			// This is checked before advancePlayer, so mover is still the player who moved.
			if ((a instanceof NaviaTranslate || a instanceof NaviaCapture) && pieceDetails[a.getPieceIndex()].piece.type==PieceType.Navia)
				naviaHasMoved[mover] = true;
		} else {
			consecutivePasses++;
			// Two passes in a row draw the game, with winner -1.
			if (consecutivePasses>=2 && winner==0) setWinner(-1, "Draw: both players passed");
		}
		if (winner==0) advancePlayer();
		// The hash is computed after the turn passes, so it includes the new mover.
		hash = computeHash();
	}

	@Override
	public void nullMove() {
		// The turn passes without an action; the cached actions are dropped because they were the
		// old mover's.
		advancePlayer();
		hash = computeHash();
		histCount++;
		resetActions();
	}

	@Override
	public int[] getOwnedPieceCounts() {
		int[] counts = new int[3];
		for (PieceDetails pd : pieceDetails) if (pd.isOnBoard()) counts[pd.controller]++;
		return counts;
	}

	@Override
	protected String stateDescription() {
		if (winner>0) return getPlayerName(winner)+reason;
		// A draw (negative winner) shows the stored reason if there is one.
		if (winner!=0) return reason.isEmpty() ? super.stateDescription() : reason;
		return getPlayerName(mover)+" to move ("+gyullas[mover]+" gyullas"+(inCheck[mover] ? ", Navia threatened" : "")+")";
	}

	@Override
	public String getInitialStateDescription() {
		StringBuilder sb = new StringBuilder();
		for (int p=1; p<=2; p++) {
			if (p>1) sb.append("; ");
			sb.append(getPlayerName(p)).append(": ").append(pieceDetails[I_NAVIA[p]].piece.name());
			for (int i : I_MASEITAI[p]) if (pieceDetails[i].state!=PieceState.UNUSED) sb.append(' ').append(pieceDetails[i].piece.name());
		}
		return sb.toString();
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> result = super.drawables(resolver);
		Drawer drawer = resolver instanceof Drawer ? (Drawer)resolver : null;
		int[] keep = new int[3], grave = new int[3];
		for (int i=0; i<NUM_PIECES; i++) {
			PieceDetails pd = pieceDetails[i];
			int cell = pd.cell;
			// Off-board pieces are drawn in side-column slots in piece-index order; e.g. the
			// second kept Maseitai takes slot 1.
			if (pd.isOff()) cell = KEEP_CELLS[pd.controller][keep[pd.controller]++];
			else if (pd.isDead() && pd.piece==PieceDefinitions.BlackGulled) cell = GRAVEYARD_CELLS[pd.controller][grave[pd.controller]++];
			// Dead pieces other than Black Gulled, and UNUSED ones, have cell -1 and are not
			// drawn.
			if (cell<0 || drawer==null) continue;
			String key = NaviaDratpPieceSkin.key(pd.piece, pd.controller, pd.isDratped());
			// Images are made once per piece, owner and dratp key, and then reused from the
			// drawer.
			if (!drawer.containsKey(key)) drawer.add(key, NaviaDratpPieceSkin.makeImage(drawer.cellSize(), pd.piece, pd.controller, pd.isDratped()));
			result.add(new DrawableItem(cell, key));
		}
		return result;
	}

	/** same position: used by tests */
	public boolean isSamePosition(NaviaDratpGame that) {
		// naviaHasMoved, activeEffect, inCheck and the pass count are not compared.
		return Arrays.equals(board, that.board) && Arrays.equals(pieceDetails, that.pieceDetails) && Arrays.equals(gyullas, that.gyullas)
				&& mover==that.mover && winner==that.winner;
	}
}
