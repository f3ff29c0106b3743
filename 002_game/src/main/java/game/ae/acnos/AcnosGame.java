package game.ae.acnos;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.utility.FactoryException;

import game.BaseGame;
import game.ae.acnos.actions.AcnosMergeAction;
import game.ae.acnos.actions.AcnosMoveAction;
import game.ae.acnos.actions.AcnosRotateFlipAction;
import game.ae.acnos.piece.AcnosPiece;
import game.ae.acnos.piece.AcnosSimplePiece;
import game.ae.acnos.piece.AcnosTreasure;

import java.util.List;

/**
 * Acnos: pieces are sets of arrows and step one cell along any of their arrows, capturing enemies.
 * Instead of moving, a piece may be turned or flipped. A piece that steps off its own back row
 * wraps round to the far row and gains a level. Every other round is a merge round, in which a
 * piece may also step onto another piece (if their heights fit their levels): the two become one
 * piece of the mover's with the arrows of both. Each side has a treasure on its back row; taking
 * the enemy treasure wins, as does leaving the enemy without a move.
 */
public class AcnosGame extends BaseGame implements MinimaxGame {
	public AcnosPiece[] board;
	public boolean isMergeTurn;
	public int[] treasureLocations;
	public AcnosHeuristics heuristics;

	/** Arrow masks of the start: player 1's back row and front row, from column a; T = treasure */
	private static final int T = -1;
	/**
	 * Bits follow the DIRN_NAMES order: NW is bit 0, N bit 1, NE bit 2, E bit 3 and W bit 7.
	 */
	private static final int N = 1 << 1, NE = 1 << 2, NW = 1, E = 1 << 3, W = 1 << 7;
	/**
	 * Column e (index 4) of the back row holds the treasure.
	 */
	private static final int[] BACK = { N | E, N, N | NE, N | NW | NE, T, N | NW, N, N | W };
	private static final int[] FRONT = { N, N | NE, NW | N, N, N, N | NE, NW | N, N };

	public AcnosGame() {
	}

	public AcnosGame(AcnosGame that) {
		super(that);
		board = that.board.clone(); // pieces are immutable
		isMergeTurn = that.isMergeTurn;
		treasureLocations = that.treasureLocations.clone();
		// The heuristics object is shared between copies.
		heuristics = that.heuristics;
	}

	@Override
	public AcnosGame deepCopy() {
		return new AcnosGame(this);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		// The constant tables are built for 64 cells.
		if (topology.cellCount() != AcnosConstants.SIZE * AcnosConstants.SIZE)
			throw new FactoryException("Acnos needs an 8x8 board");
		heuristics = new AcnosHeuristics(json);
		board = new AcnosPiece[topology.cellCount()];
		treasureLocations = new int[3];
		for (int col = 0; col < AcnosConstants.SIZE; ++col) {
			setup(1, col, 0, BACK[col]);
			setup(1, col, 1, FRONT[col]);
			// Player 2 gets the mirror image on the far two rows.
			setup(2, col, AcnosConstants.SIZE - 1, mirror(BACK[col]));
			setup(2, col, AcnosConstants.SIZE - 2, mirror(FRONT[col]));
		}
		isMergeTurn = false;
		// The hash is rebuilt from scratch after setup and after every action.
		rehash();
	}

	private void setup(int owner, int col, int row, int mask) {
		int cell = topology.calcCellId(col, row);
		if (mask == T) {
			board[cell] = new AcnosTreasure(owner);
			treasureLocations[owner] = cell;
		} else {
			board[cell] = AcnosConstants.PIECES[owner][mask];
		}
	}

	/** North and south swapped */
	private static int mirror(int mask) {
		// Entry 4 is "flip -", which sends d to 6 - d. N (1) becomes S (5), NE (2) becomes SE (4),
		// and E and W stay.
		return mask == T ? T : AcnosRotateFlip.R_PETURBATIONS[4].peturb(mask);
	}

	@Override
	public List<ActionInstance> generateActions() {
		// Once the game is won, no actions are offered.
		if (!actions.isEmpty() || winner != 0)
			return actions;
		for (int cell = 0; cell < board.length; ++cell)
			if (board[cell] != null && board[cell].getOwner() == mover)
				board[cell].generate(this, cell);
		// A mover with no legal move gets only a ForcedPass, which loses in applyAction.
		if (actions.isEmpty())
			actions.add(new ForcedPass());
		return actions;
	}

	@Override
	protected void applyAction(ActionInstance ai) {
		if (ai instanceof AcnosRotateFlipAction rf) {
			board[rf.cell()] = board[rf.cell()].perturb(this, rf.peturbation);
		} else if (ai instanceof AcnosMoveAction m) {
			AcnosPiece piece = board[m.getFrom()];
			// Capture only looks for the treasure; any other victim is dropped when the cell is
			// overwritten.
			capture(m.getTo());
			board[m.getFrom()] = null;
			// A wrapping move raises the piece one level unless it is already at MAX_LEVEL.
			board[m.getTo()] = m.isWrap && piece.getLevel() < AcnosConstants.MAX_LEVEL ? piece.levelUp(this) : piece;
		} else if (ai instanceof AcnosMergeAction m) {
			AcnosPiece top = board[m.getFrom()];
			AcnosPiece bottom = board[m.getTo()];
			board[m.getFrom()] = null;
			board[m.getTo()] = merge(top, bottom, m.isWrap);
		} else {
			// no move at all: the mover loses
			winner = mover ^ 3;
		}
		// The turn passes only while the game goes on. The merge flag flips each time play returns
		// to player 1, so every other round allows merges.
		if (winner == 0) {
			advancePlayer();
			if (mover == 1)
				isMergeTurn = !isMergeTurn;
		}
		rehash();
	}

	private void capture(int cell) {
		AcnosPiece victim = board[cell];
		if (victim != null && victim.isTreasure()) {
			// -1 marks the treasure as taken.
			treasureLocations[victim.getOwner()] = -1;
			winner = mover;
		}
	}

	/** The mover's piece with the arrows of both, at the higher level (a wrap adds one to the mover's) */
	static AcnosPiece merge(AcnosPiece top, AcnosPiece bottom, boolean isWrap) {
		int mask = top.directions() | bottom.directions();
		// For example, a level-2 top that wraps onto a level-2 bottom gives level 3; the result is
		// capped at MAX_LEVEL.
		int level = Math.min(AcnosConstants.MAX_LEVEL, Math.max(top.getLevel() + (isWrap ? 1 : 0), bottom.getLevel()));
		// Level 2 reuses the shared piece, while any other level gets a new piece.
		return level == 2 ? AcnosConstants.PIECES[top.getOwner()][mask] : new AcnosSimplePiece(top.getOwner(), mask, mask, level);
	}

	private void rehash() {
		// Combines the mover, the merge-round flag and every piece's own hash.
		long h = phashes[mover] ^ (isMergeTurn ? chashes[0] : 0L);
		for (int cell = 0; cell < board.length; ++cell)
			if (board[cell] != null)
				h ^= board[cell].getHash(this, cell);
		hash = h;
	}

	@Override
	public void nullMove() {
		// Flips the merge flag exactly as applyAction does, so merge rounds stay in step.
		advancePlayer();
		if (mover == 1)
			isMergeTurn = !isMergeTurn;
		rehash();
		histCount++;
		resetActions();
	}

	@Override
	public int[] calcHeuristics() {
		int[] scores = new int[numPlayers + 1];
		for (int cell = 0; cell < board.length; ++cell)
			if (board[cell] != null)
				scores[board[cell].getOwner()] += board[cell].score(this, cell, false);
		return scores;
	}

	@Override
	public boolean isStable() {
		return true;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		Drawer drawer = (Drawer) resolver;
		for (int cell = 0; cell < board.length; ++cell)
			if (board[cell] != null) {
				board[cell].render(drawer);
				results.add(new DrawableItem(cell, board[cell].getKey()));
			}
		return results;
	}

	@Override
	protected String stateDescription() {
		if (isTerminal())
			return super.stateDescription();
		// Also shows whether this round allows merges.
		return getOwnerName() + " to move" + (isMergeTurn ? " (merges allowed)" : "");
	}

	@Override
	public int[] getOwnedPieceCounts() {
		// Index 0 is unused; treasures count as pieces.
		int[] counts = new int[numPlayers + 1];
		for (AcnosPiece p : board)
			if (p != null)
				counts[p.getOwner()]++;
		return counts;
	}
}
