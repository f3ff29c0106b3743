package game.panades.cornerbase;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;
import game.panades.cornerbase.actions.AddPiece;
import game.panades.cornerbase.actions.CornerbaseAction;
import game.panades.cornerbase.actions.DiagonalMove;
import game.panades.cornerbase.actions.DiscardPieceAction;
import game.panades.cornerbase.actions.DrawPieceAction;
import game.panades.cornerbase.actions.HackParent;
import game.panades.cornerbase.actions.JumpMove;
import game.panades.cornerbase.actions.MimeParent;
import game.panades.cornerbase.actions.PullMove;
import game.panades.cornerbase.actions.PushMove;
import game.panades.cornerbase.actions.StandardMove;
import game.panades.cornerbase.actions.Suicide;
import game.panades.cornerbase.actions.SwapMove;
import game.panades.cornerbase.actions.ThrowMove;

import java.util.List;
import java.util.Random;

/**
 * Cornerbase on a 5x5 board. Each player owns one piece of every kind, all starting in the bag.
 * A turn is one action: draw a piece from the bag into the hand (when the hand is empty), enter
 * the hand piece on a free cell of the home corner, step a piece orthogonally, use a piece's
 * ability, or remove a piece that cannot step. The piece that acted may not act again on its
 * owner's next turn. An enemy piece whose orthogonal neighbours are all the mover's pieces (the
 * edge counts as a wall) is removed. A player wins by standing on the opponent's corner, or
 * when the opponent has no pieces left.
 */
public final class CornerbaseGame extends BaseGame
{
	/** The piece kinds; each name starts with a different letter, the one drawn on the piece. */
	public enum Piece
	{
		/**
		 * The ordinal is the piece index in pieceLocations, so reordering changes hashes and
		 * notation.
		 */
		RUNNER, DIAGONAL, JUMPER, PUSHER, GRABBER, SWAPPER, THROWER, MIME, HACKER
	}

	public static final int SIZE = 5, CELLS = SIZE * SIZE;
	/** Locations past the board: removed, in the hand, in the bag. */
	public static final int REMOVED = 25, DRAWN = 26, IN_BAG = 27;
	/** The home corner of each player; the opponent's is the target. */
	public static final int[] CORNER = { -1, 0, CELLS - 1 };
	/**
	 * Read at d and d + 1: ORTHO gives (0,1), (1,0), (0,-1), (-1,0), and DIAG gives (1,1), (1,-1),
	 * (-1,-1), (-1,1).
	 */
	private static final int[] ORTHO = { 0, 1, 0, -1 }, DIAG = { 1, 1, -1, -1 };

	public int[][] pieceLocations;
	public long[][][] pieceStateHashes;
	public Piece[] pieceMapping = Piece.values();
	public int numAdds;
	/** The piece that caused each player's last action, or -1. */
	int[] lastActor;
	long[][] actorHashes;

	public CornerbaseGame()
	{
	}

	public CornerbaseGame(CornerbaseGame that)
	{
		super(that);
		pieceLocations = new int[that.pieceLocations.length][];
		for (int p = 0; p < pieceLocations.length; ++p)
			pieceLocations[p] = that.pieceLocations[p].clone();
		// The hash tables are shared, not copied; only the locations and last actors are cloned,
		// being per-game state.
		pieceStateHashes = that.pieceStateHashes;
		actorHashes = that.actorHashes;
		numAdds = that.numAdds;
		lastActor = that.lastActor.clone();
	}

	@Override
	public CornerbaseGame deepCopy()
	{
		return new CornerbaseGame(this);
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		pieceLocations = new int[numPlayers + 1][pieceMapping.length];
		// Indexed by player, entry 0 unused; -1 means no piece acted yet.
		lastActor = new int[] { -1, -1, -1 };
		numAdds = 0;
		hash = phashes[mover];
		for (int p = 1; p <= numPlayers; ++p)
			for (int i = 0; i < pieceMapping.length; ++i)
			{
				pieceLocations[p][i] = IN_BAG;
				// Each piece's bag key enters the hash, matching its location.
				hash ^= pieceStateHashes[p][i][IN_BAG];
			}
	}

	@Override
	protected void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		super.initHashes(pieceDim, boardDim, playerDim);
		Random r = new Random(HashGenerator.classRng(getClass()).nextLong());
		pieceStateHashes = new long[pieceDim][pieceMapping.length][];
		for (int p = 0; p < pieceDim; ++p)
			for (int i = 0; i < pieceMapping.length; ++i)
				pieceStateHashes[p][i] = HashGenerator.hashArray1D(r, IN_BAG + 1);
		// One slot more than the pieces, because lastActor -1 maps to index 0.
		actorHashes = HashGenerator.hashArray2D(r, playerDim, pieceMapping.length + 1);
	}

	// ----------------------------------------------------------------- board queries

	/**
	 * Piece description for notation: the kind's letter, lower case and primed for player 2, since
	 * moves are looked up ignoring case.
	 */
	public String pd(int owner, int pidx)
	{
		String s = pieceMapping[pidx].name().substring(0, 1);
		// Player 2's runner is "r'".
		return owner == 1 ? s : s.toLowerCase() + "'";
	}

	/** The index of the piece on the cell, or -1. */
	public int pieceIndex(int cell)
	{
		for (int p = 1; p <= numPlayers; ++p)
			for (int i = 0; i < pieceMapping.length; ++i)
				if (pieceLocations[p][i] == cell)
					return i;
		return -1;
	}

	/** The owner of the piece on the cell, or 0. */
	public int cellOwner(int cell)
	{
		for (int p = 1; p <= numPlayers; ++p)
			for (int i = 0; i < pieceMapping.length; ++i)
				if (pieceLocations[p][i] == cell)
					return p;
		return 0;
	}

	/** The display cell of the mover's off-board piece: player 1 left of the board, player 2 right. */
	public int offboardDisplayCell(int pidx)
	{
		// Player 1 uses display cells 25 to 33, player 2 35 to 43: mover 2's piece 3 is 25 + 10 +
		// 3 = 38.
		return CELLS + (mover == 1 ? 0 : 2 * SIZE) + pidx;
	}

	private int offboardDisplayCell(int who, int pidx)
	{
		return CELLS + (who == 1 ? 0 : 2 * SIZE) + pidx;
	}

	/** The cell dx,dy away, or -1 off the board. */
	private static int step(int cell, int dx, int dy)
	{
		int x = cell % SIZE + dx, y = cell / SIZE + dy;
		// Bounds are checked per axis, so stepping right from cell 4 gives -1 instead of wrapping
		// to cell 5.
		return x < 0 || y < 0 || x >= SIZE || y >= SIZE ? -1 : x + SIZE * y;
	}

	// ----------------------------------------------------------------- rules

	/** Removes every enemy of the mover whose orthogonal neighbours are all the mover's pieces. */
	public void killSurroundedEnemies()
	{
		int enemy = 3 - mover;
		for (int i = 0; i < pieceMapping.length; ++i)
		{
			int cell = pieceLocations[enemy][i];
			// Pieces off the board cannot be surrounded.
			if (cell >= CELLS)
				continue;
			boolean surrounded = true;
			for (int d = 0; d < 4 && surrounded; ++d)
			{
				int n = step(cell, ORTHO[d], ORTHO[(d + 1) % 4]);
				// The edge counts as a wall.
				surrounded = n < 0 || cellOwner(n) == mover;
			}
			if (surrounded)
			{
				hash ^= pieceStateHashes[enemy][i][cell];
				pieceLocations[enemy][i] = REMOVED;
				hash ^= pieceStateHashes[enemy][i][REMOVED];
			}
		}
	}

	/** A piece on the opponent's corner wins; so does leaving the opponent without pieces. */
	public void checkWin()
	{
		// The corners are checked before the piece counts, the mover first.
		for (int who : new int[] { mover, 3 - mover })
			if (cellOwner(CORNER[3 - who]) == who)
			{
				winner = who;
				return;
			}
		// The opponent is checked first, so if both players are emptied the mover wins. Pieces in
		// the bag or hand count as alive.
		for (int who : new int[] { 3 - mover, mover })
		{
			boolean alive = false;
			for (int loc : pieceLocations[who])
				alive |= loc != REMOVED;
			if (!alive)
			{
				winner = 3 - who;
				return;
			}
		}
	}

	/** Records the piece that caused the action (-1 for none) and passes the turn. */
	public void advanceTurn(int rootCausePidx)
	{
		// Swap the old actor's key for the new one, offset by 1 so -1 uses slot 0.
		hash ^= actorHashes[mover][lastActor[mover] + 1];
		lastActor[mover] = rootCausePidx;
		hash ^= actorHashes[mover][lastActor[mover] + 1];
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty() || winner != 0)
			return actions;
		int[] mine = pieceLocations[mover];
		int hand = -1;
		boolean bag = false;
		for (int i = 0; i < mine.length; ++i)
		{
			if (mine[i] == DRAWN)
				hand = i;
			bag |= mine[i] == IN_BAG;
		}
		// The hand piece enters on the corner or its two neighbours toward the board. Player 1
		// uses cells 0, 1 and 5, player 2 cells 24, 23 and 19. It is discarded only when all three
		// are taken.
		if (hand >= 0)
		{
			int corner = CORNER[mover];
			int size = actions.size();
			for (int cell : new int[] { corner, step(corner, mover == 1 ? 1 : -1, 0), step(corner, 0, mover == 1 ? 1 : -1) })
				if (cellOwner(cell) == 0)
					actions.add(new AddPiece(mover, hand, cell));
			if (actions.size() == size)
				actions.add(new DiscardPieceAction(mover, hand));
		}
		else if (bag)
			for (int i = 0; i < mine.length; ++i)
				if (mine[i] == IN_BAG)
					actions.add(new DrawPieceAction(mover, i));
		for (int i = 0; i < mine.length; ++i)
		{
			int cell = mine[i];
			// Pieces off the board and the piece that acted last turn cannot act.
			if (cell >= CELLS || i == lastActor[mover])
				continue;
			int size = actions.size();
			for (int d = 0; d < 4; ++d)
			{
				int to = step(cell, ORTHO[d], ORTHO[(d + 1) % 4]);
				if (to >= 0 && cellOwner(to) == 0)
					actions.add(new StandardMove(mover, i, cell, to));
			}
			// Measured before the abilities are added, so a piece with no free step gets Suicide
			// even if it has an ability.
			boolean stuck = actions.size() == size;
			special(mover, i, cell, pieceMapping[i], null);
			if (stuck)
				actions.add(new Suicide(mover, i, cell));
		}
		if (actions.isEmpty())
			actions.add(new ForcedPass());
		return actions;
	}

	/** Adds the actions of the ability kind, used by the owner's piece pidx on cell, under parent. */
	private void special(int owner, int pidx, int cell, Piece kind, CornerbaseAction parent)
	{
		for (int d = 0; d < 4; ++d)
		{
			int dx = ORTHO[d], dy = ORTHO[(d + 1) % 4];
			int n = step(cell, dx, dy);
			int nOwner = n < 0 ? 0 : cellOwner(n);
			switch (kind)
			{
			case DIAGONAL:
				int to = step(cell, DIAG[d], DIAG[(d + 1) % 4]);
				if (to >= 0 && cellOwner(to) == 0)
					actions.add(new DiagonalMove(owner, pidx, cell, to, parent));
				break;
			case JUMPER:
				// n < 0 must not reach step: -1 % 5 and -1 / 5 give on-board coordinates.
				int over = step(n < 0 ? cell : n, dx, dy);
				if (n >= 0 && nOwner != 0 && over >= 0 && cellOwner(over) == 0)
					actions.add(new JumpMove(owner, pidx, cell, over, parent));
				break;
			case PUSHER:
				if (nOwner != 0)
				{
					// beyond may be -1: the neighbour, of either owner, is pushed off the board.
					int beyond = step(n, dx, dy);
					if (beyond < 0 || cellOwner(beyond) == 0)
						actions.add(new PushMove(owner, pidx, n, beyond, parent));
				}
				break;
			case GRABBER:
				// Scans outward from an empty neighbour; only the first piece met is pulled next
				// to the grabber.
				if (n >= 0 && nOwner == 0)
					for (int far = step(n, dx, dy); far >= 0; far = step(far, dx, dy))
						if (cellOwner(far) != 0)
						{
							actions.add(new PullMove(owner, pidx, far, n, parent));
							break;
						}
				break;
			case SWAPPER:
				if (nOwner != 0)
					actions.add(new SwapMove(owner, pidx, cell, n, parent));
				break;
			case THROWER:
				int behind = step(cell, -dx, -dy);
				// The neighbour is thrown to the empty cell on the grabber's far side, over the
				// thrower.
				if (nOwner != 0 && behind >= 0 && cellOwner(behind) == 0)
					actions.add(new ThrowMove(owner, pidx, n, behind, parent));
				break;
			case MIME:
				// A mime uses the ability of a neighbour; copying a mime or a runner gives nothing.
				if (parent == null && nOwner != 0)
				{
					Piece copied = pieceMapping[pieceIndex(n)];
					if (copied != Piece.MIME)
						special(owner, pidx, cell, copied, new MimeParent(owner, pidx, n, parent));
				}
				break;
			case HACKER:
				// A hacker makes a neighbouring enemy use its own ability.
				if (nOwner == 3 - owner)
				{
					int victim = pieceIndex(n);
					if (pieceMapping[victim] != Piece.HACKER)
						special(nOwner, victim, n, pieceMapping[victim], new HackParent(owner, pidx, parent));
				}
				break;
			default:
				// RUNNER has no ability.
				return;
			}
		}
	}

	@Override
	protected void applyAction(ActionInstance ai)
	{
		// Actions outside this game, such as ForcedPass, only pass the turn, recording no actor.
		if (ai instanceof CornerbaseAction)
			((CornerbaseAction) ai).applyMe(this);
		else
			advanceTurn(-1);
	}

	// ----------------------------------------------------------------- display

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		char[] letters = new char[pieceMapping.length];
		for (int i = 0; i < letters.length; ++i)
			letters[i] = pieceMapping[i].name().charAt(0);
		skins.add(new CornerbasePieceSkin(letters));
		skins.add(new CornerbaseDecorators());
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int who = 1; who <= numPlayers; ++who)
		{
			// Each corner is marked as the other player's target.
			drawables.add(new DrawableItem(CORNER[who], CornerbaseDecorators.key(3 - who, CornerbaseDecorators.TARGET)));
			for (int i = 0; i < pieceMapping.length; ++i)
			{
				int loc = pieceLocations[who][i];
				char letter = pieceMapping[i].name().charAt(0);
				if (loc < CELLS)
					drawables.add(new DrawableItem(loc, CornerbasePieceSkin.key(who, letter)));
				else if (loc != REMOVED)
					drawables.add(new DrawableItem(offboardDisplayCell(who, i), CornerbasePieceSkin.key(who, letter) + (loc == DRAWN ? "" : "x")));
			}
		}
		// Landing marks come from the cached action list, so no new actions are built here.
		for (ActionInstance ai : generateActions())
			if (ai instanceof AddPiece)
				drawables.add(new DrawableItem(ai.toCell(this), CornerbaseDecorators.key(mover, CornerbaseDecorators.LANDING)));
		return drawables;
	}

	@Override
	protected String stateDescription()
	{
		return super.stateDescription() + "\nPieces entered: " + numAdds;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] counts = new int[numPlayers + 1];
		for (int who = 1; who <= numPlayers; ++who)
			for (int loc : pieceLocations[who])
				if (loc < CELLS)
					counts[who]++;
		return counts;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
