package game.hermetica;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;
import game.hermetica.actions.AddAdept;
import game.hermetica.actions.AddEarth;
import game.hermetica.actions.AddFire;
import game.hermetica.actions.AddShield;
import game.hermetica.actions.AddWall;
import game.hermetica.actions.AddWater;
import game.hermetica.actions.EarthCapture;
import game.hermetica.actions.EarthPush;
import game.hermetica.actions.EarthPushShield;
import game.hermetica.actions.FireShoot;
import game.hermetica.actions.HermeticaAction;
import game.hermetica.actions.MoveAdept;
import game.hermetica.actions.MoveEarth;
import game.hermetica.actions.MoveFireAll;
import game.hermetica.actions.MoveFireOnly;
import game.hermetica.actions.MoveShield;
import game.hermetica.actions.MoveWater;
import game.hermetica.actions.WaterRelocate;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Hermetica: each player has an Adept, a Shield and three each of Water, Fire and Earth, all
 * starting in reserve, and the players share a reserve of Walls. A turn is two actions (the very
 * first turn one). An action is one of:
 * <ul>
 * <li>placing the Adept on the home row, or another piece next to the Adept (a Wall anywhere,
 * which ends the turn);</li>
 * <li>the Adept: two steps, each a move to an empty neighbour, or placing/moving the Shield next to
 * the Adept;</li>
 * <li>Water: one step, then the piece just beyond it (in the same direction) is relocated to an
 * empty cell next to it;</li>
 * <li>Fire: up to three steps through empty cells and barriers (walls and shields), carrying its
 * own Shield along or leaving it, or a shot along a line at the first piece, which burns;</li>
 * <li>Earth: one step, capturing a piece there or pushing it (or its own Shield) one cell on.</li>
 * </ul>
 * A piece acts once a turn. Moving a barrier away burns a Fire on it. Whoever takes the enemy
 * Adept wins.
 * <p>
 * A cell value holds the piece index + 1 in bits 0-4, a wall in bit 5 and the shield owner in bits
 * 6-7. Off-board reserve cells follow the board, one column per player, one cell per piece type.
 */
public class Hermetica extends BaseGame {
	/**
	 * Piece indices per player, with index 0 unused. Player 1 owns 0 to 10 and player 2 owns 11 to
	 * 21 in the same layout.
	 */
	public static final int[] ADEPT_IDX = { -1, 0, 11 };
	public static final int[] SHIELD_IDX = { -1, 1, 12 };
	public static final int[][] WATER_IDX = { {}, { 2, 3, 4 }, { 13, 14, 15 } };
	public static final int[][] FIRE_IDX = { {}, { 5, 6, 7 }, { 16, 17, 18 } };
	public static final int[][] EARTH_IDX = { {}, { 8, 9, 10 }, { 19, 20, 21 } };

	static final int NUM_PIECES = 22;
	/**
	 * Bit 5 of a cell value.
	 */
	static final int WALL = 32;
	/**
	 * Values in pieces[] for a piece in reserve and a piece removed from play.
	 */
	static final int OFF = -1, GONE = -2;
	/** Steps of an action by kind: fire, water, adept, earth */
	static final int[] STEPS = { 3, 1, 2, 1 };
	static final int ACTIONS_PER_TURN = 2;
	/**
	 * Size of the shared wall reserve at the start.
	 */
	static final int WALLS = 6;
	/** Reserve slot of each piece index: 1 Adept, 2 Water, 3 Fire, 4 Earth, 5 Shield */
	static final int[] SLOT = { 1, 5, 2, 2, 2, 3, 3, 3, 4, 4, 4 };

	public int[] board;
	public int[] pieces;
	/**
	 * Set while an Adept action has placed or moved the Shield; it keeps that action open, and
	 * phashes[0] marks it in the hash.
	 */
	public boolean isShieldDeployed;
	/**
	 * Steps left in the current action.
	 */
	public int stepsRemaining;
	public long[] wallOffHashes;
	public int wallsOff;
	/**
	 * Cell whose piece must be relocated after a Water move, or -1.
	 */
	public int waterTarget = -1;

	/**
	 * The piece acting in the current action, or -1 between actions.
	 */
	int activePiece = -1;
	/**
	 * Starts at 1, so the first turn has a single action.
	 */
	int actionsLeft = 1;
	/** Pieces that have acted this turn, by bit */
	int moved;

	public Hermetica() {
	}

	public Hermetica(Hermetica that) {
		super(that);
		board = that.board.clone();
		pieces = that.pieces.clone();
		isShieldDeployed = that.isShieldDeployed;
		stepsRemaining = that.stepsRemaining;
		// The wall keys never change after init, so copies share them.
		wallOffHashes = that.wallOffHashes;
		wallsOff = that.wallsOff;
		waterTarget = that.waterTarget;
		activePiece = that.activePiece;
		actionsLeft = that.actionsLeft;
		moved = that.moved;
	}

	@Override
	public Hermetica deepCopy() {
		return new Hermetica(this);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		board = new int[topology.cellCount()];
		pieces = new int[NUM_PIECES];
		Arrays.fill(pieces, OFF);
		// One key per count of walls in reserve, 0 to WALLS, from a seed separate from the main
		// hashes.
		wallOffHashes = HashGenerator.hashArray1D(new Random(HashGenerator.classRng(getClass()).nextLong() ^ 1L), WALLS + 1);
		wallsOff = WALLS;
		hash = phashes[mover] ^ wallOffHashes[wallsOff];
		actionsLeft = 1;
	}

	@Override
	protected void initHashes() {
		// 256 rows cover every 8-bit cell value.
		initHashes(256, topology.cellCount(), numPlayers + 1);
	}

	// ---------------------------------------------------------------- encoding

	public static int toCellValue(int flags, int shieldOwner, int pieceIdx) {
		// E.g. a player 2 shield under Fire index 16 gives 0 | 2<<6 | 17 = 145.
		return flags | (shieldOwner << 6) | (pieceIdx + 1);
	}

	public static int toPieceIndex(int cellValue) {
		// The low five bits hold index + 1, so a cell with no piece gives -1.
		return (cellValue & 31) - 1;
	}

	public static boolean isBarrierValue(int cellValue) {
		// A wall or a shield of either owner makes the cell a barrier.
		return (cellValue & (WALL | 0xc0)) != 0;
	}

	static int ownerOf(int pieceIdx) {
		// Indices below 11 belong to player 1.
		return pieceIdx < 11 ? 1 : 2;
	}

	/** 1 Adept, 2 Water, 3 Fire, 4 Earth, 5 Shield */
	static int typeOf(int pieceIdx) {
		return SLOT[pieceIdx % 11];
	}

	/** The reserve cell of the mover for a slot: 1 Adept, 2 Water, 3 Fire, 4 Earth, 5 Shield, 6 Wall */
	public int offCell(int slot) {
		return offCell(mover, slot);
	}

	int offCell(int who, int slot) {
		int rows = topology.dimensions()[1];
		// E.g. with 8 rows, player 2's Fire slot 3 is cellCount + 8 + 2.
		return topology.cellCount() + (who - 1) * rows + slot - 1;
	}

	/** The first index of the list whose piece is still in reserve, or -1 */
	public int findOff(int[] idxs) {
		for (int idx : idxs)
			if (pieces[idx] == OFF)
				return idx;
		return -1;
	}

	// ---------------------------------------------------------------- changes made by the actions

	/** Places a reserve piece; this is a whole action */
	public void addPiece(int cell, int pieceIdx) {
		// The cell must be empty: its old value is overwritten without its hash being removed.
		board[cell] = toCellValue(0, 0, pieceIdx);
		hash ^= hashes[board[cell]][cell];
		pieces[pieceIdx] = cell;
		// The placed piece counts as having acted this turn.
		moved |= 1 << pieceIdx;
		nextAction();
	}

	/** The piece acts in the current action (starting it if needed) and uses a step of that kind */
	public void markMoved(int pieceIdx, int cell, int kind) {
		// A different piece starts a new action with the step allowance of its kind.
		if (activePiece != pieceIdx) {
			activePiece = pieceIdx;
			stepsRemaining = STEPS[kind];
		}
		moved |= 1 << pieceIdx;
		// Never goes below zero.
		if (stepsRemaining > 0)
			stepsRemaining--;
	}

	/** Removes what stands on the cell: pieces are lost, a shield goes back to its owner's reserve */
	public void capture(int cell) {
		int v = board[cell];
		// An empty cell is left as it is.
		if (v == 0)
			return;
		hash ^= hashes[v][cell];
		int idx = toPieceIndex(v);
		if (idx >= 0) {
			pieces[idx] = GONE;
			// Taking an Adept ends the game and the other player wins, since 1 ^ 3 = 2 and 2 ^ 3 =
			// 1.
			if (idx == ADEPT_IDX[1] || idx == ADEPT_IDX[2])
				winner = ownerOf(idx) ^ 3;
		}
		int shieldOwner = (v >> 6) & 3;
		// A shield on the cell goes back to its owner's reserve.
		if (shieldOwner != 0)
			pieces[SHIELD_IDX[shieldOwner]] = OFF;
		// The whole cell is cleared, wall bit included.
		board[cell] = 0;
	}

	/** Burns a piece (a Fire) standing on the barrier of the cell */
	public void destroyPiecesOnBarrier(int cell) {
		int v = board[cell];
		int idx = toPieceIndex(v);
		if (idx < 0)
			return;
		hash ^= hashes[v][cell];
		pieces[idx] = GONE;
		// Keeps the wall and shield bits and drops only the piece.
		board[cell] = v & ~31;
		hash ^= hashes[board[cell]][cell];
	}

	/** Moves a piece that is not a Fire (so alone in its cell) to an empty cell */
	public void movePieceNotFire(int from, int to, int kind) {
		int v = board[from];
		int idx = toPieceIndex(v);
		// markMoved may start a new action before the move.
		markMoved(idx, to, kind);
		hash ^= hashes[v][from] ^ hashes[v][to];
		board[to] = v;
		board[from] = 0;
		pieces[idx] = to;
		// An Adept action ends after its last step unless the Shield was placed or moved during
		// it.
		if (kind == 2 && stepsRemaining == 0 && !isShieldDeployed)
			nextAction();
	}

	/** Moves a Fire, alone or with the shield it stands on; walls stay where they are */
	public void fireWalkWithMe(int from, int to, boolean fireOnly) {
		int v = board[from];
		int idx = toPieceIndex(v);
		markMoved(idx, to, 0);
		// fireOnly moves just the piece bits; otherwise the shield bits travel too, while a wall
		// never does.
		int moving = fireOnly ? v & 31 : v & ~WALL;
		int left = v & ~moving;
		int arrived = board[to] | moving;
		// Old and new values of both cells are swapped in the hash.
		hash ^= hashes[v][from] ^ hashes[left][from] ^ hashes[board[to]][to] ^ hashes[arrived][to];
		board[from] = left;
		board[to] = arrived;
		pieces[idx] = to;
		int shieldOwner = (moving >> 6) & 3;
		if (shieldOwner != 0)
			pieces[SHIELD_IDX[shieldOwner]] = to;
	}

	/** Ends the current action; the turn passes once its actions are used */
	public void nextAction() {
		activePiece = -1;
		stepsRemaining = 0;
		// The flag and its hash key are cleared together.
		if (isShieldDeployed) {
			hash ^= phashes[0];
			isShieldDeployed = false;
		}
		// The turn does not change once someone has won.
		if (--actionsLeft <= 0 && winner == 0)
			advancePlayer();
	}

	@Override
	public void advancePlayer() {
		// The mover key is taken out and put back in around the player change.
		hash ^= phashes[mover];
		super.advancePlayer();
		hash ^= phashes[mover];
		activePiece = -1;
		stepsRemaining = 0;
		actionsLeft = ACTIONS_PER_TURN;
		moved = 0;
	}

	// ---------------------------------------------------------------- move generation

	@Override
	public List<ActionInstance> generateActions() {
		if (!actions.isEmpty() || winner != 0)
			return actions;
		// A pending Water relocation must be resolved before anything else.
		if (waterTarget >= 0)
			relocations();
		else if (activePiece >= 0)
			continuations(activePiece);
		else
			newActions();
		// Pass is offered when nothing else exists, or to stop a piece's action early.
		if (actions.isEmpty() || activePiece >= 0)
			actions.add(new VoluntaryPass());
		return actions;
	}

	private boolean isFree(int idx) {
		return (moved & (1 << idx)) == 0;
	}

	private void newActions() {
		int adept = ADEPT_IDX[mover];
		// The Adept must be placed first, on the mover's home row: row 0 for player 1, the last
		// row for player 2.
		if (pieces[adept] == OFF) {
			int rows = topology.dimensions()[1];
			for (int cell : topology.liveCells())
				if (board[cell] == 0 && topology.getCell(cell).gridPos[1] == (mover == 1 ? 0 : rows - 1))
					actions.add(new AddAdept(cell));
			return;
		}
		// Reserve pieces enter on empty cells next to the Adept.
		for (int cell : topology.neighbours()[pieces[adept]]) {
			if (board[cell] != 0)
				continue;
			if (findOff(WATER_IDX[mover]) >= 0)
				actions.add(new AddWater(cell));
			if (findOff(FIRE_IDX[mover]) >= 0)
				actions.add(new AddFire(cell));
			if (findOff(EARTH_IDX[mover]) >= 0)
				actions.add(new AddEarth(cell));
		}
		// Walls may go on any empty live cell while the shared reserve lasts.
		if (wallsOff > 0)
			for (int cell : topology.liveCells())
				if (board[cell] == 0)
					actions.add(new AddWall(cell));
		// Each on-board piece of the mover that has not acted may start an action. Shields move
		// only through their Adept.
		for (int idx = (mover - 1) * 11; idx < mover * 11; ++idx)
			if (pieces[idx] >= 0 && isFree(idx) && typeOf(idx) != 5)
				continuations(idx);
	}

	/** The next steps of a piece acting (or about to act) */
	private void continuations(int idx) {
		int from = pieces[idx];
		// A piece in reserve or removed has no steps.
		if (from < 0)
			return;
		int[][] adj = topology.adjacencies();
		switch (typeOf(idx)) {
		case 1: // Adept, which also handles its Shield
			for (int to : topology.neighbours()[from])
				if (board[to] == 0)
					actions.add(new MoveAdept(from, to));
			int shield = pieces[SHIELD_IDX[mover]];
			for (int to : topology.neighbours()[from]) {
				if (board[to] != 0)
					continue;
				if (shield == OFF)
					actions.add(new AddShield(to));
				else if (shield >= 0)
					actions.add(new MoveShield(shield, to));
			}
			break;
		case 2: // Water
			for (int d = 0; d < adj[from].length; ++d) {
				int to = adj[from][d];
				// adj[to][d] is the next cell in the same direction, the piece to relocate.
				if (to >= 0 && board[to] == 0)
					actions.add(new MoveWater(from, to, adj[to][d]));
			}
			break;
		case 3: // Fire
			for (int to : topology.neighbours()[from]) {
				// Fire may step onto empty cells and onto barriers that hold no piece.
				if (toPieceIndex(board[to]) >= 0)
					continue;
				actions.add(new MoveFireOnly(from, to));
				// Carrying needs the mover's own shield under the Fire and an empty destination.
				if ((board[from] & 0xc0) == mover << 6 && board[to] == 0)
					actions.add(new MoveFireAll(from, to));
			}
			for (int[] ray : topology.radials()[from]) {
				// A shot stops at the first occupied cell and hits only an enemy piece on a cell
				// without wall or shield.
				for (int cell : ray) {
					if (board[cell] == 0)
						continue;
					int target = toPieceIndex(board[cell]);
					if (!isBarrierValue(board[cell]) && target >= 0 && ownerOf(target) != mover)
						actions.add(new FireShoot(from, cell));
					break;
				}
			}
			break;
		case 4: // Earth
			for (int d = 0; d < adj[from].length; ++d) {
				int to = adj[from][d];
				if (to < 0)
					continue;
				// Earth moves into empty cells and captures enemy pieces not on barriers.
				int v = board[to];
				int beyond = adj[to][d];
				if (v == 0)
					actions.add(new MoveEarth(from, to));
				else if (!isBarrierValue(v) && ownerOf(toPieceIndex(v)) != mover)
					actions.add(new EarthCapture(from, to));
				// A push needs an empty cell beyond. A barrier can be pushed only if it is the
				// mover's own shield with no wall.
				if (v != 0 && beyond >= 0 && board[beyond] == 0) {
					if (!isBarrierValue(v))
						actions.add(new EarthPush(from, to, beyond));
					else if (((v >> 6) & 3) == mover && (v & WALL) == 0)
						actions.add(new EarthPushShield(from, to, beyond));
				}
			}
			break;
		default:
		}
	}

	private void relocations() {
		// Cell of the active Water, or -1 if the active piece is not a Water.
		int water = -1;
		for (int idx : WATER_IDX[mover])
			if (idx == activePiece)
				water = pieces[idx];
		// The piece goes to an empty neighbour of its own cell.
		for (int to : topology.neighbours()[waterTarget])
			if (board[to] == 0)
				actions.add(new WaterRelocate(waterTarget, to, water));
	}

	@Override
	protected void applyAction(ActionInstance ai) {
		if (ai instanceof HermeticaAction ha) {
			ha.applyMe(this);
		} else {
			// Passing during a relocation drops it together with its hash key.
			if (waterTarget >= 0) {
				hash ^= hashes[23][waterTarget];
				waterTarget = -1;
			}
			// A pass ends the current action.
			nextAction();
		}
	}

	@Override
	public void nullMove() {
		// A null move switches player with a full two actions and a clear acted set, leaving the
		// board alone.
		hash ^= phashes[mover];
		super.advancePlayer();
		hash ^= phashes[mover];
		actionsLeft = ACTIONS_PER_TURN;
		activePiece = -1;
		moved = 0;
		histCount++;
		resetActions();
	}

	// ---------------------------------------------------------------- display

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new HermeticaTileSkins());
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		Drawer drawer = (Drawer) resolver;
		for (int cell = 0; cell < board.length; ++cell) {
			int v = board[cell];
			if (v == 0)
				continue;
			int flags = 0;
			int idx = toPieceIndex(v);
			// Pieces that acted this turn carry the X mark.
			if (idx >= 0)
				flags |= HermeticaTileSkins.LOOKUP[ownerOf(idx)][typeOf(idx)] | (isFree(idx) ? 0 : HermeticaTileSkins.X);
			int shieldOwner = (v >> 6) & 3;
			if (shieldOwner != 0)
				flags |= HermeticaTileSkins.LOOKUP[shieldOwner][5];
			if ((v & WALL) != 0)
				flags |= HermeticaTileSkins.WALL;
			results.add(new DrawableItem(cell, HermeticaTileSkins.key(flags)));
		}
		for (int who = 1; who <= numPlayers; ++who) {
			// Reserve kinds in slot order 1 to 5. Slot 6 shows the shared walls in every player's
			// column.
			int[][] kinds = { { ADEPT_IDX[who] }, WATER_IDX[who], FIRE_IDX[who], EARTH_IDX[who], { SHIELD_IDX[who] } };
			for (int k = 0; k < kinds.length; ++k) {
				int count = 0;
				for (int idx : kinds[k])
					if (pieces[idx] == OFF)
						++count;
				if (count > 0) {
					results.add(new DrawableItem(offCell(who, k + 1), HermeticaTileSkins.key(HermeticaTileSkins.LOOKUP[who][k + 1])));
					drawText(results, drawer, "" + count, offCell(who, k + 1), Color.WHITE);
				}
			}
			if (wallsOff > 0) {
				results.add(new DrawableItem(offCell(who, 6), HermeticaTileSkins.key(HermeticaTileSkins.WALL)));
				drawText(results, drawer, "" + wallsOff, offCell(who, 6), Color.WHITE);
			}
		}
		if (waterTarget >= 0)
			results.add(new DrawableItem(waterTarget, HermeticaTileSkins.WATERMARK));
		return results;
	}

	@Override
	protected String stateDescription() {
		if (isTerminal())
			return super.stateDescription();
		return getOwnerName() + " to move" + (activePiece >= 0 ? " (" + stepsRemaining + " steps left)" : "");
	}

	@Override
	public int[] getOwnedPieceCounts() {
		int[] counts = new int[numPlayers + 1];
		// Pieces in reserve or removed are not counted.
		for (int idx = 0; idx < NUM_PIECES; ++idx)
			if (pieces[idx] >= 0)
				counts[ownerOf(idx)]++;
		return counts;
	}
}
