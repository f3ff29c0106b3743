/*
 * Plays a two-player game on a square grid in which a turn mixes placing a stone with exchanges
 * that undo crosscuts. Bitboard 0 holds the cells exchanged this turn and bitboards 1 and 2 hold
 * the stones. generateActions finds crosscuts with chained bit shifts, and applyAction runs a
 * small turn-type state machine together with lastPiece, which makes the same stone keep
 * exchanging while it is still in a crosscut. Every change to stones, forbidden marks, turn type,
 * mover and lastPiece is mirrored in the hash, and checkWinner tests each player's stones against
 * their two edges in sides.
 */
package game.ae.resolve;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Exchange;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

/**************************************************************************
 *
 * Resolve.
 *
 * Stone placement blended with exchange moves that resolve crosscuts.
 * Connecting your two sides wins.
 *
 **************************************************************************
 */

public final class ResolveGame extends BaseGame
{
	// TT: Turn Type
	private static final int	TT_START				= 0;
	/**
	 * An exchange opened the turn, so further exchanges or an add may follow.
	 */
	private static final int	TT_EXCHANGED_FIRST		= 1;
	/**
	 * An add opened the turn. This state always comes with lastPiece set, so only exchanges
	 * follow.
	 */
	private static final int	TT_ADDED_FIRST			= 2;
	/**
	 * An exchange left no crosscut, so generateActions offers only adds.
	 */
	private static final int	TT_MUST_ADD_IF_POSSIBLE	= 3;

	// L: Last
	private static final int	L_LAST					= 3;
	/**
	 * Board index of the cells where an exchange happened this turn; advancePlayer clears it.
	 */
	private static final int	L_FORBIDDEN				= 0;

	//-------------------------------------------------------------------------

	private Context2D			context;
	private IBitBoard2D[]		board;
	/**
	 * sides[who][0] and sides[who][1] are player who's two opposite edges, built once in init.
	 */
	private IBitBoard2D[][]		sides;

	// Piece that must continue exchanging, or -1.
	private int					lastPiece;
	private int					turnType;
	/**
	 * One key per turn type, indexed by turnType.
	 */
	private long[]				tthashes;

	//-------------------------------------------------------------------------

	public ResolveGame()
	{
	}

	@Override
	public final ResolveGame deepCopy()
	{
		return new ResolveGame(this);
	}

	public ResolveGame(ResolveGame that)
	{
		super(that);

		// Context, sides and tthashes are shared because nothing in this class changes them after
		// setup, while stones and forbidden marks are deep-copied.
		this.context = that.context;

		this.board = new IBitBoard2D[that.board.length];
		for (int who = 0; who < board.length; ++who)
		{
			this.board[who] = that.board[who].deepCopy();
		}
		this.lastPiece = that.lastPiece;
		this.sides = that.sides;
		this.turnType = that.turnType;
		this.tthashes = that.tthashes;
	}

	@Override
	public final void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);

		this.context = new Context2D(topology.dimensions());
		this.board = new IBitBoard2D[numPlayers + 1];
		for (int who = 0; who < board.length; ++who)
		{
			board[who] = context.createBitBoard2D();
		}

		IBitBoard2D[][] sideBoards = new IBitBoard2D[3][];
		sideBoards[1] = new IBitBoard2D[] { context.createBitBoard2D(), context.createBitBoard2D() };
		sideBoards[2] = new IBitBoard2D[] { context.createBitBoard2D(), context.createBitBoard2D() };
		this.sides = sideBoards;

		// A cell with no neighbour in direction 5 lies on one of player 2's edges and a cell with
		// none in direction 1 on the opposite one; player 1 uses directions 7 and 3.
		for (int cell : topology.liveCells())
		{
			// Player 2's opposite edges.
			if (topology.adjacencies()[cell][5] < 0)
			{
				sides[2][0].set(cell);
			}
			if (topology.adjacencies()[cell][1] < 0)
			{
				sides[2][1].set(cell);
			}
			// Player 1's opposite edges.
			if (topology.adjacencies()[cell][7] < 0)
			{
				sides[1][0].set(cell);
			}
			if (topology.adjacencies()[cell][3] < 0)
			{
				sides[1][1].set(cell);
			}
		}

		lastPiece = -1;
		turnType = TT_START;
	}

	//-------------------------------------------------------------------------

	@Override
	public final List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty())
		{
			return actions;
		}

		// Each call yields one crosscut orientation; their union is used for the first exchange of
		// a turn.
		IBitBoard2D testNW = crosscut(0, 3, 6, 3);
		IBitBoard2D testNE = crosscut(2, 7, 4, 7);
		IBitBoard2D testSE = crosscut(4, 7, 2, 7);
		IBitBoard2D testSW = crosscut(6, 3, 0, 3);

		IBitBoard2D test = testNW.deepCopy();
		test.or(testNE);
		test.or(testSE);
		test.or(testSW);

		// While a stone must keep exchanging, only its own exchanges are listed, skipping any
		// neighbour already forbidden this turn; if none remain, a pass ends the turn.
		if (lastPiece >= 0)
		{
			int[] adj = topology.adjacencies()[lastPiece];
			// Each orthogonal neighbour (1, 3, 5 or 7) is a candidate when either crosscut pattern
			// touching that side holds.
			if (testNW.get(lastPiece) || testNE.get(lastPiece))
			{
				if (!board[L_FORBIDDEN].get(adj[1]))
				{
					actions.add(new Exchange(lastPiece, adj[1]));
				}
			}
			if (testNE.get(lastPiece) || testSE.get(lastPiece))
			{
				if (!board[L_FORBIDDEN].get(adj[3]))
				{
					actions.add(new Exchange(lastPiece, adj[3]));
				}
			}
			if (testSE.get(lastPiece) || testSW.get(lastPiece))
			{
				if (!board[L_FORBIDDEN].get(adj[5]))
				{
					actions.add(new Exchange(lastPiece, adj[5]));
				}
			}
			if (testSW.get(lastPiece) || testNW.get(lastPiece))
			{
				if (!board[L_FORBIDDEN].get(adj[7]))
				{
					actions.add(new Exchange(lastPiece, adj[7]));
				}
			}

			if (actions.isEmpty())
			{
				actions.add(new ForcedPass());
			}
			return actions;
		}

		// Exchanges are offered only as a turn's first action; forbidden cells are empty then
		// because advancePlayer cleared them.
		if (turnType == TT_START)
		{
			// Exchange moves.
			for (int cell = test.nextSetBit(0); cell >= 0; cell = test.nextSetBit(cell + 1))
			{
				if (testNW.get(cell) || testNE.get(cell))
				{
					actions.add(new Exchange(cell, topology.adjacencies()[cell][1]));
				}
				if (testNE.get(cell) || testSE.get(cell))
				{
					actions.add(new Exchange(cell, topology.adjacencies()[cell][3]));
				}
				if (testSE.get(cell) || testSW.get(cell))
				{
					actions.add(new Exchange(cell, topology.adjacencies()[cell][5]));
				}
				if (testSW.get(cell) || testNW.get(cell))
				{
					actions.add(new Exchange(cell, topology.adjacencies()[cell][7]));
				}
			}
		}

		// Add.
		IBitBoard2D empties = board[1].deepCopy();
		empties.or(board[2]);
		empties.flip(context);
		for (int cell = empties.nextSetBit(0); cell >= 0; cell = empties.nextSetBit(cell + 1))
		{
			actions.add(new Add(cell));
		}

		if (actions.isEmpty())
		{
			actions.add(new ForcedPass());
		}
		return actions;
	}

	//----------------------------------------------------------------------

	private IBitBoard2D crosscut(int d1, int d2, int d3, int d4)
	{
		// Each shift moves the whole plane one step and each and keeps only the bits that land on
		// the required colour: a mover stone after d1, then an opponent stone after d2 and after
		// d3. A bit survives only where that walk exists, and the final d4 shift puts it on the
		// mover stone the caller exchanges from.
		IBitBoard2D plane = board[mover].deepCopy();
		BitBoard2DUtils.squareAllShift(context, plane, d1);
		plane.and(board[mover]);
		BitBoard2DUtils.squareAllShift(context, plane, d2);
		plane.and(board[mover ^ 3]);
		BitBoard2DUtils.squareAllShift(context, plane, d3);
		plane.and(board[mover ^ 3]);
		BitBoard2DUtils.squareAllShift(context, plane, d4);
		return plane;
	}

	//-------------------------------------------------------------------------

	@Override
	public final void applyAction(ActionInstance ai)
	{
		// The old turn type, mover and lastPiece keys are removed before anything changes and the
		// new ones are added at the end, so the hash follows all three.
		hash ^= tthashes[turnType];
		hash ^= phashes[mover];
		if (lastPiece >= 0)
		{
			hash ^= hashes[3][lastPiece];
		}
		lastPiece = -1;

		int from = ai.fromCell(this);
		int to = ai.toCell(this);

		// A pass at the start of a turn sets winner to -1 and toggles phashes[0]; a later pass
		// only ends the turn.
		if (ai.isPass())
		{
			if (turnType == TT_START)
			{
				winner = -1;
				hash ^= phashes[0];
			}
			advancePlayer();
		}
		else if (ai.idx() == 0)
		{
			doAdd(to);
			// After an add from TT_START, a stone in a crosscut must keep exchanging as lastPiece;
			// otherwise the turn ends. TT_ADDED_FIRST cannot occur here because lastPiece is
			// always set in that state, which offers exchanges only.
			switch (turnType)
			{
			case TT_START:
				turnType = TT_ADDED_FIRST;
				if (isCrosscut(to))
				{
					lastPiece = to;
				}
				else
				{
					advancePlayer();
				}
				break;
			case TT_EXCHANGED_FIRST:
			case TT_MUST_ADD_IF_POSSIBLE:
				advancePlayer();
				break;
			case TT_ADDED_FIRST:
				throw new IllegalStateException("Can't get here!");
			default:
				break;
			}
		}
		else
		{
			doExchange(from, to);
			// The exchanged stone stays in play as lastPiece while it is still in a crosscut.
			// Otherwise a turn opened by an exchange moves to TT_MUST_ADD_IF_POSSIBLE and a turn
			// opened by an add ends. TT_MUST_ADD_IF_POSSIBLE offers no exchanges, so that case is
			// unreachable.
			switch (turnType)
			{
			case TT_START:
			case TT_EXCHANGED_FIRST:
				// Can continue to exchange or to add.
				turnType = TT_EXCHANGED_FIRST;
				if (isCrosscut(to))
				{
					lastPiece = to;
				}
				else
				{
					turnType = TT_MUST_ADD_IF_POSSIBLE;
				}
				break;

			case TT_ADDED_FIRST:
				// Can continue to exchange only.
				if (isCrosscut(to))
				{
					lastPiece = to;
				}
				else
				{
					advancePlayer();
				}
				break;
			case TT_MUST_ADD_IF_POSSIBLE:
				throw new IllegalStateException("Can't get here!");
			default:
				break;
			}
		}

		if (lastPiece >= 0)
		{
			hash ^= hashes[3][lastPiece];
		}
		hash ^= phashes[mover];
		hash ^= tthashes[turnType];
	}

	private final void doExchange(int from, int to)
	{
		// The mover's stone at from becomes the opponent's and the opponent's stone at to becomes
		// the mover's; mover 1 exchanging 10 with 11 leaves a 2 on 10 and a 1 on 11.
		hash ^= hashes[mover][from];
		hash ^= hashes[mover ^ 3][from];
		board[mover].clear(from);
		board[mover ^ 3].set(from);
		// Mark where exchange occured as forbidden.
		if (!board[L_FORBIDDEN].get(from))
		{
			hash ^= hashes[L_FORBIDDEN][from];
		}
		board[L_FORBIDDEN].set(from);
		hash ^= hashes[mover][to];
		hash ^= hashes[mover ^ 3][to];
		board[mover].set(to);
		board[mover ^ 3].clear(to);

		checkWinner();
	}

	private final void doAdd(int to)
	{
		hash ^= hashes[mover][to];
		board[mover].set(to);
		checkWinner();
	}

	/**
	 * Ending a turn clears the forbidden cells and resets turnType; applyAction handles the mover
	 * key around this call.
	 */
	@Override
	protected final void advancePlayer()
	{
		clearForbidden();
		lastPlayer = mover;
		mover ^= 3;
		turnType = TT_START;
	}

	private final void clearForbidden()
	{
		for (int cell = board[L_FORBIDDEN].nextSetBit(0); cell >= 0; cell = board[L_FORBIDDEN].nextSetBit(cell + 1))
		{
			hash ^= hashes[0][cell];
		}
		board[L_FORBIDDEN].clear();
	}

	private final void checkWinner()
	{
		// An exchange also hands a stone to the opponent, so their connection is checked as well
		// when the mover has not won; the mover is checked first.
		checkWinner(mover);
		if (winner == 0)
		{
			checkWinner(mover ^ 3);
		}
	}

	private final void checkWinner(int who)
	{
		// The seed is the player's stones on the first edge, expanded within their own stones;
		// meeting the opposite edge wins.
		IBitBoard2D test = sides[who][0].deepCopy();
		test.and(board[who]);

		BitBoard2DUtils.accreteSquareOrtho(context, test, board[who]);

		if (test.intersects(sides[who][1]))
		{
			winner = who;
		}
	}

	//-------------------------------------------------------------------------

	private boolean isCrosscut(final int cell)
	{
		// Checks the four 2x2 blocks around the cell: a mover stone on the diagonal with opponent
		// stones on both orthogonal cells between them.
		int[] adj = topology.adjacencies()[cell];
		if (isLegalSwap(adj, 0, 1, 7))
		{
			return true;
		}
		if (isLegalSwap(adj, 2, 1, 3))
		{
			return true;
		}
		if (isLegalSwap(adj, 4, 5, 3))
		{
			return true;
		}
		if (isLegalSwap(adj, 6, 5, 7))
		{
			return true;
		}
		return false;
	}

	private final boolean isLegalSwap(int[] adj, int d1, int d2, int d3)
	{
		// The pattern still counts while at least one of the two opponent stones is not forbidden;
		// enemies at d2 and d3 with only d2 forbidden returns true.
		if (isFriend(adj, d1) && isEnemy(adj, d2) && isEnemy(adj, d3))
		{
			if (isForbidden(adj, d2) && isForbidden(adj, d3))
			{
				return false;
			}
			return true;
		}
		return false;
	}

	private final boolean isForbidden(int[] adj, int dirn)
	{
		// A negative adjacency means the cell is off the board, so isForbidden, isFriend and
		// isEnemy all return false for it.
		if (adj[dirn] >= 0 && board[L_FORBIDDEN].get(adj[dirn]))
		{
			return true;
		}
		return false;
	}

	private final boolean isFriend(int[] adj, int dirn)
	{
		if (adj[dirn] >= 0 && board[mover].get(adj[dirn]))
		{
			return true;
		}
		return false;
	}

	private final boolean isEnemy(int[] adj, int dirn)
	{
		if (adj[dirn] >= 0 && board[mover ^ 3].get(adj[dirn]))
		{
			return true;
		}
		return false;
	}

	//-------------------------------------------------------------------------

	@Override
	public final List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	//-------------------------------------------------------------------------

	@Override
	public final String stateDescription()
	{
		if (isTerminal())
		{
			return super.stateDescription();
		}
		if (lastPiece >= 0)
		{
			// While lastPiece is set, the mover must still swap that stone.
			return getOwnerName() + " to swap";
		}
		return super.stateDescription();
	}

	@Override
	public final List<DrawableItem> drawables(final Object resolver)
	{
		final List<DrawableItem> drawables = super.drawables(resolver);

		for (int who = 1; who <= numPlayers; ++who)
		{
			for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
			{
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));
			}
		}

		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		// Index 0 counts forbidden cells, alongside each player's stone count.
		int[] counts = new int[board.length];

		for (int who = 0; who < board.length; ++who)
		{
			if (board[who] != null)
			{
				counts[who] = board[who].cardinality();
			}
		}

		return counts;
	}

	//-------------------------------------------------------------------------

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		Random r = HashGenerator.classRng(this.getClass());
		// Row 0 keys forbidden marks, rows 1 and 2 the stones and row 3 the lastPiece marker, so
		// at least four rows are needed.
		hashes = HashGenerator.hashArray2D(r, pieceDim + 1, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
		//						TT_START			TT_EXCHANGED_FIRST	TT_ADDED_FIRST		TT_MUST_ADD_IF_POSSIBLE
		tthashes = HashGenerator.hashArray1D(r, 4);
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
