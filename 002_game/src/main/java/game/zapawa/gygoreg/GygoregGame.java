/*
 * Keeps Gygoreg state as bitboards: board[0] marks empty onboard cells and board[1] and board[2]
 * mark each player's pieces. init fills the diamond with a fixed starting pattern and XORs each
 * piece into the hash. Actions are numbered with every placement first, in ascending cell order,
 * then one removal per opposing piece; generateActions, numActions and applyNthAction all follow
 * this order. Each move updates the hash by XOR of piece, mover and winner keys, and evaluate
 * plays random moves until the game ends.
 */
package game.zapawa.gygoreg;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Remove;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.BaseGame;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Gygoreg, played on the onboard cells of a diamond-shaped area of a rectangular grid.<br>
 * 
 * The mover either adds a piece orthogonally adjacent to one of their own pieces,
 * or removes an orthogonally connected group of opposing pieces.
 * A player whose pieces form a single connected group wins.
 */
public final class GygoregGame extends BaseGame
	{
	private Context2D context;
	private IBitBoard2D[] board; // empty cells (0) and each player's pieces
	/**
	 * Player 1's starting piece count, used by checkWinner to skip the connectivity test early in
	 * the game.
	 */
	private int pieceCount;
	private boolean isEndGame;
	
	public GygoregGame()
		{
		}
	
	@Override
	public final GygoregGame deepCopy()
		{
		return new GygoregGame(this);
		}
	
	public GygoregGame(final GygoregGame that) 
		{
		super(that);
		// The copy shares the same context reference; only the bitboards are deep-copied.
		this.context = that.context;
		this.board = new IBitBoard2D[that.board.length];
		for (int i=0;i<board.length;i++) if (that.board[i]!=null) board[i] = that.board[i].deepCopy();
		this.pieceCount=that.pieceCount;
		this.isEndGame=that.isEndGame;
		}

	@Override
	public final void init(final Object resolver,final Object json) throws FactoryException
		{
		super.init(resolver,json);
		this.context = new Context2D(topology.dimensions());
		// One more slot than players, because index 0 holds the empty cells.
		this.board = new IBitBoard2D[numPlayers + 1];
		for (int i=0;i<board.length;i++) board[i] = context.createBitBoard2D();
		
		for (int c = 0; c < (topology.cellCount()); c++)
			{
			final int[] g = topology.getCell(c).gridPos;
			final int x = g[0];
			final int y = g[1];
			// Even rows start with player 1 and odd rows with player 2.
			int who = (y&1) +1;
			if (!isOnboard(topology,x,y)) continue;
			board[0].set(c);
			// Only cells where x+y is odd get a piece; for example (1,0) goes to player 1 and
			// (0,1) to player 2, while (0,0) stays empty.
			if ( (x+y&1) == 1)
				{	
				board[0].clear(c);
				board[who].set(c);
				hash = hash ^ hashes[who][c];
				if(who == 1)
					{
					pieceCount = pieceCount + 1;
					}
				}
			}
		isEndGame = false;
		}
	
	static boolean isOnboard(Topology t,int x, int y)
		{
		// Each row is trimmed by its distance from the middle row; with dimensions 9x9, cline is
		// 4, so row 0 keeps only x=4 and row 4 keeps x=0..8.
		int cline = t.dimensions()[1]/2;
		int minx = Math.abs(cline - y);
		int maxx = t.dimensions()[0] - minx - 1;
		if(x < minx || x > maxx)
			{
			return false;
			}
		else
			{
			return true;
			}
		}
	
	@Override
	public String name()
		{
		return super.defaultName();
		}
	
	@Override
	public String getInitialStateDescription()
		{
		return super.getInitialStateDescription();
		}

	@Override
	public final List<ActionInstance> generateActions()
		{
		// The list is cached until applyNthAction calls resetActions.
		if (!actions.isEmpty()) return actions;
		
		IBitBoard2D adj = getAdjacent();
		
		for (int c = adj.nextSetBit(0);c>=0;c=adj.nextSetBit(c+1))
			{
			actions.add(new Add(c));
			}
		// Every opposing piece gives its own Remove, so several indices can clear the same group.
		for(int c = board[mover^3].nextSetBit(0);c>=0;c=board[mover^3].nextSetBit(c+1))
			{
			actions.add(new Remove(c));
			}
		if (actions.isEmpty()) actions.add(new ForcedPass());
			
		return actions;
		}
	
	private IBitBoard2D getAdjacent()
		{
		// Orthogonal neighbours of the mover's pieces, kept only where the cell is empty.
		IBitBoard2D adj = (board[mover].allOrthAdjacent(context));
		adj.and(board[0]);
		return adj;
		}
	
	@Override
	public int numActions()
		{
		return countAdjacent() + countCaptures();
		}
	
	private int countCaptures()
		{
		return board[mover^3].cardinality();
		}
	
	private int countAdjacent()
		{
		return getAdjacent().cardinality();
		}
	
	@Override
	public void applyNthAction(int n)
		{
		long oldHash = hash;
		IBitBoard2D adj = getAdjacent();
		int numAdj = adj.cardinality();
		// With 3 placements and 5 opposing pieces, n=4 removes the group holding the opponent's
		// second piece in cell order.
		if(n < numAdj)
			{
			doAdd(adj.nthSetBit(n));
			}
		else
			{
			doRemove(board[mover^3].nthSetBit(n - numAdj));
			}
		// The old mover's key is XORed out and the new mover's key in, so the hash tracks whose
		// turn it is.
		hash = hash ^ phashes[mover];
		advancePlayer();
		hash = hash ^ phashes[mover];
		histCount++;
		lastHashDelta = oldHash ^ hash;
		resetActions();		
		}
	
	private void doAdd(int o)
		{
		board[0].clear(o);
		board[mover].set(o);
		hash = hash ^ hashes[mover][o];
		checkWinner(mover);
		}
	
	private void doRemove(int o)
		{
		IBitBoard2D capt = getIsland(mover^3,o);
		for(int c=capt.nextSetBit(0);c>=0;c=capt.nextSetBit(c+1))
			{
			board[0].set(c);
			board[mover^3].clear(c);
			hash = hash ^ hashes[mover^3][c];
			}
		// After a capture the opponent's remaining pieces are tested, so a removal can make the
		// opponent win.
		checkWinner(mover^3);
		}
	
	private void checkWinner(int w)
		{
		// While histCount is below pieceCount-2 the test is skipped.
		if(histCount < pieceCount - 2)
			{
			return;
			}
		// The group is grown from the lowest set piece; if it equals all of w's pieces, they form
		// a single group.
		IBitBoard2D capt = getIsland(w,board[w].nextSetBit(0));
		if (capt.equals(board[w]))
			{
			winner = w;
			hash = hash ^ chashes[winner];
			}
		// Once set, the flag stays true; it is raised when this group holds more than half of w's
		// pieces.
		isEndGame = isEndGame || ((capt.cardinality() > board[w].cardinality()/2));
		}
	
	private IBitBoard2D getIsland(int p,int o)
		{
		// The island starts at cell o and is grown orthogonally, but only through cells in
		// board[p].
		IBitBoard2D capt = context.createBitBoard2D(o);
		BitBoard2DUtils.accreteSquareOrtho(context, capt, board[p]);
		return capt;
		}
	
	@Override
	public void applyActionOrIndex(int n, ActionInstance a)
		{
		applyNthAction(n);
		}
	
	@Override
	public final void applyAction(ActionInstance ai)
		{
		throw new UnsupportedOperationException("use applyNthAction instead");
		}

	@Override
	public final List<Skin> skins()
		{
		List<Skin> skins = super.skins();
		skins.add(new SquareCounterSkin()); // draw counters
		return skins;
		}
	
	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver)
		{
		List<DrawableItem> drawables = super.drawables(resolver);
		for(int i=1;i<=numPlayers;i++)
			{
			for (int c=board[i].nextSetBit(0);c>=0;c=board[i].nextSetBit(c+1))
				{
				drawables.add(new DrawableItem(c,SquareCounterSkin.key(i)));	
				}
			}
		return drawables;
		}
	
	@Override
	public int[] getOwnedPieceCounts()
		{
		int[] counts = new int[board.length];
		for(int i=0;i<board.length;i++)
			{
			if(board[i] != null)
				{
				counts[i] = board[i].cardinality();
				}
			}
		return counts;	
		}
	
	@Override
	public String getPlayerName(int i)
		{
		return i==1 ? "Blue" : "Red";
		}
	
	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim)
		{
		Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r,pieceDim,boardDim);
		this.phashes = HashGenerator.hashArray1D(r,playerDim);
		// The winner key array holds two more entries than the player count.
		this.chashes = HashGenerator.hashArray1D(r,playerDim+2);
		}
	
	@Override
	public void nullMove()
		{
		defaultNullMove();
		}
	
	@Override
	public void evaluate()
		{
		ThreadLocalRandom r = ThreadLocalRandom.current(); // random rollout, preferring placements while any exist
		while(!isTerminal())
			{
			// While placements exist, only the first countAdjacent() indices are drawn, and these
			// are all placements.
			int numActions = countAdjacent() > 0 ? countAdjacent() : this.numActions() ;
			int m = r.nextInt(numActions);
			applyNthAction(m);
			}
		}
	}
