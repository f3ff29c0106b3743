package game.ae.benediction;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;

/**
 * Benediction: each player first sets their King on a start cell of their two home rows, then puts
 * a block anywhere in the middle. Afterwards a turn is one of: drop a new piece next to your King
 * (six in reserve); move a piece or stack in a straight line up to its height through empty cells,
 * capturing an enemy no taller than it at the end; merge onto a friendly piece (stacks are at most
 * two high); or split one piece off a stack to a neighbouring cell. A piece that ends its move next
 * to its own King is blessed (it counts one higher when capturing), next to the enemy King it is
 * cursed (it cannot capture). Take the enemy King, or leave the enemy without a move, to win.
 */
public class BenedictionGame extends BaseGame implements MinimaxGame {
	/**
	 * Merging needs both heights to sum to at most 2, so two singles may merge but nothing joins a
	 * two-stack. Each player may drop six new pieces.
	 */
	static final int MAX_HEIGHT = 2, RESERVE = 6;

	Piece[] board;
	int[] reserve;
	int[] startCells;
	int[] kings;
	int basePieceWt, heightWt;
	int[][] pst;

	public BenedictionGame() {
	}

	public BenedictionGame(BenedictionGame that) {
		super(that);
		board = that.board.clone(); // pieces are immutable
		reserve = that.reserve.clone();
		startCells = that.startCells.clone();
		kings = that.kings.clone();
		basePieceWt = that.basePieceWt;
		heightWt = that.heightWt;
		// Shared between copies, not cloned; this class writes it only in init.
		pst = that.pst;
	}

	@Override
	public BenedictionGame deepCopy() {
		return new BenedictionGame(this);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		board = new Piece[topology.cellCount()];
		// Slot 0 is unused; players are 1 and 2.
		reserve = new int[] { 0, RESERVE, RESERVE };
		// -1 means that player has not placed their King yet.
		startCells = new int[] { -1, -1, -1 };
		kings = new int[] { -1, -1, -1 };
		Object h = JSONUtilities.objectFromPath(json, "heuristics", null);
		basePieceWt = JSONUtilities.findInt(h, "basePieceWt", 100);
		heightWt = JSONUtilities.findInt(h, "heightWt", 20);
		// pieces score more towards the centre
		pst = new int[numPlayers + 1][topology.cellCount()];
		int[] dims = topology.dimensions();
		for (int cell = 0; cell < topology.cellCount(); ++cell) {
			int[] xy = topology.getCell(cell).gridPos;
			// Distance to the nearest edge in x plus in y. On an 8x8 grid, cell (3,4) gives 3+3=6
			// and a score of 12, and a corner gives 0.
			int centrality = Math.min(xy[0], dims[0] - 1 - xy[0]) + Math.min(xy[1], dims[1] - 1 - xy[1]);
			for (int p = 1; p <= numPlayers; ++p)
				pst[p][cell] = 2 * centrality;
		}
	}

	@Override
	protected void initHashes() {
		initHashes(128, topology.cellCount(), numPlayers + 1);
	}

	private int row(int cell, int who) {
		int y = topology.getCell(cell).gridPos[1];
		// Rows count from the player's own edge: with 8 rows, y=7 is row 0 for player 2.
		return who == 1 ? y : topology.dimensions()[1] - 1 - y;
	}

	private boolean isBlock(Piece p) {
		return p != null && p.owner == 0;
	}

	@Override
	public List<ActionInstance> generateActions() {
		// The list is built once per position. Once someone has won, it stays empty.
		if (!actions.isEmpty() || winner != 0)
			return actions;
		// The first two actions place the Kings on the mover's own two rows. The next two place
		// blocks.
		if (histCount < 2) {
			for (int cell : topology.liveCells())
				if (board[cell] == null && row(cell, mover) < 2)
					actions.add(new DropStart(cell));
			return actions;
		}
		if (histCount < 4) {
			// Blocks go only outside both players' two home rows.
			for (int cell : topology.liveCells())
				if (board[cell] == null && row(cell, 1) >= 2 && row(cell, 2) >= 2)
					actions.add(new DropBlock(cell));
			return actions;
		}
		// kings[mover] is set by this point, because every player placed a King in the first two
		// actions.
		if (reserve[mover] > 0)
			for (int cell : topology.neighbours()[kings[mover]])
				if (board[cell] == null)
					actions.add(new Drop(cell));
		for (int from : topology.liveCells()) {
			Piece p = board[from];
			if (p == null || p.owner != mover)
				continue;
			for (int[] ray : topology.radials()[from]) {
				// A piece of height h reaches at most h cells along a ray. The first occupied cell
				// ends the ray, whether or not it gave an action.
				for (int i = 0; i < ray.length && i < p.height; ++i) {
					int to = ray[i];
					Piece there = board[to];
					if (there == null) {
						actions.add(new MovePiece(p, to, blesses(to), false));
						continue;
					}
					if (there.owner == mover) {
						// Merges only onto the adjacent cell, never with a King, and never above
						// MAX_HEIGHT.
						if (i == 0 && !p.isKing() && !there.isKing() && p.height + there.height <= MAX_HEIGHT)
							actions.add(new MergePiece(p, to, p.height, blesses(to)));
					} else if (canCapture(p, p.height, there)) {
						actions.add(new MovePiece(p, to, blesses(to), true));
					}
					break;
				}
			}
			// A split always moves exactly one piece, as height 1, to a neighbouring cell.
			if (p.height > 1)
				for (int to : topology.neighbours()[from]) {
					Piece there = board[to];
					// && binds tighter than ||: the cell is empty, or it holds an enemy that a
					// height-1 piece may take.
					if (there == null || there.owner != mover && canCapture(p, 1, there))
						actions.add(new SplitPiece(p, to, 1, blesses(to), there != null));
				}
		}
		if (actions.isEmpty())
			actions.add(new ForcedPass());
		return actions;
	}

	/** A piece (or part of it) of this height may take the target: blessed counts one higher, cursed never takes */
	private boolean canCapture(Piece p, int height, Piece target) {
		// Example: a blessed piece of height 1 takes a height-2 target (1+1 >= 2). Blocks (owner
		// 0) are never taken.
		return !isBlock(target) && !p.isCursed() && height + (p.isBlessed() ? 1 : 0) >= target.height;
	}

	/** Ending next to one's own King blesses */
	private boolean blesses(int cell) {
		return isNextTo(cell, kings[mover]);
	}

	private boolean isNextTo(int cell, int other) {
		for (int n : topology.neighbours()[cell])
			if (n == other)
				return true;
		return false;
	}

	@Override
	protected void applyAction(ActionInstance ai) {
		if (ai instanceof DropStart ds) {
			startCells[mover] = ds.cell();
			kings[mover] = ds.cell();
			// The King keeps F_KING; settle never blesses or curses a King.
			put(ds.cell(), new Piece(mover, ds.cell(), 1, Piece.F_KING));
		} else if (ai instanceof DropBlock db) {
			// A block has owner 0 and height 0.
			put(db.cell(), new Piece(0, db.cell(), 0, Piece.F_CURSED));
		} else if (ai instanceof Drop d) {
			reserve[mover]--;
			put(d.cell(), settle(new Piece(mover, d.cell(), 1, Piece.F_VANILLA), d.cell()));
		} else if (ai instanceof MovePiece m) {
			Piece p = board[m.getFrom()];
			// The source is cleared before landing, so the hash drops p's old key exactly once.
			put(m.getFrom(), null);
			take(m.getTo());
			land(p, m.getTo(), p.height);
		} else if (ai instanceof MergePiece m) {
			Piece p = board[m.getFrom()];
			// Both heights are read before either cell is cleared.
			int height = p.height + board[m.getTo()].height;
			put(m.getFrom(), null);
			put(m.getTo(), null);
			land(p, m.getTo(), height);
		} else if (ai instanceof SplitPiece s) {
			Piece p = board[s.getFrom()];
			// The part left behind keeps its old states; it is not settled again.
			put(s.getFrom(), new Piece(p.owner, p.cell, p.height - s.count, p.states));
			take(s.getTo());
			land(p, s.getTo(), s.count);
		} else {
			// Only a ForcedPass reaches here. mover ^ 3 swaps 1 and 2, so the other player wins.
			winner = mover ^ 3; // no move at all
		}
		if (winner == 0)
			advancePlayer();
		// Flips the side-to-move keys on every action, including a winning one that did not
		// advance the player.
		hash ^= phashes[1] ^ phashes[2];
	}

	private void land(Piece p, int to, int height) {
		put(to, settle(new Piece(p.owner, to, height, p.states), to));
		if (p.isKing())
			kings[p.owner] = to;
	}

	/** Blessing and curses from the Kings next to the cell */
	private Piece settle(Piece p, int cell) {
		if (p.isKing())
			return p;
		// Old blessing and curse are cleared first. Being next to one's own King wins over being
		// next to the enemy King.
		int states = p.states & ~(Piece.F_BLESSED | Piece.F_CURSED);
		if (isNextTo(cell, kings[p.owner]))
			states |= Piece.F_BLESSED;
		else if (kings[p.owner ^ 3] >= 0 && isNextTo(cell, kings[p.owner ^ 3]))
			states |= Piece.F_CURSED;
		return new Piece(p.owner, cell, p.height, states);
	}

	private void take(int cell) {
		Piece victim = board[cell];
		// Taking a King ends the game at once in the mover's favour.
		if (victim != null && victim.isKing())
			winner = mover;
		put(cell, null);
	}

	private void put(int cell, Piece p) {
		// Every board write goes through here, so the hash always matches the board: remove the
		// old piece's key, add the new one's.
		if (board[cell] != null)
			hash ^= board[cell].hash(this);
		board[cell] = p;
		if (p != null)
			hash ^= p.hash(this);
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}

	@Override
	public int[] calcHeuristics() {
		int[] scores = new int[numPlayers + 1];
		for (Piece p : board)
			if (p != null && p.owner > 0)
				scores[p.owner] += p.score(this);
		return scores;
	}

	@Override
	public boolean isStable() {
		return true;
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new BenedictionSkin());
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		for (int who = 1; who <= numPlayers; ++who)
			if (startCells[who] >= 0)
				results.add(new DrawableItem(startCells[who], BenedictionSkin.startKey(who)));
		for (int cell = 0; cell < board.length; ++cell) {
			Piece p = board[cell];
			if (isBlock(p))
				results.add(new DrawableItem(cell, BenedictionSkin.blockKey()));
			else if (p != null)
				results.add(new DrawableItem(cell, BenedictionSkin.key(p.owner, p.height, p.states & ~Piece.F_START)));
		}
		return results;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		int[] counts = new int[numPlayers + 1];
		for (Piece p : board)
			if (p != null && p.owner > 0)
				counts[p.owner] += p.height;
		return counts;
	}
}
